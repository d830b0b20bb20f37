/*
 * Fetches the navigation data from common.getNavUrl on a worker thread, parses it into a NavInfo
 * and posts it to the HttpHandler as message 16; if the request or the parse throws, it posts
 * message 5 instead.
 */
package com.Solnovel.p2psearcher.biz;

import android.os.Message;

import com.Solnovel.p2psearcher.data.NavInfo;
import com.Solnovel.p2psearcher.until.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NavRunnable implements Runnable {
	private String m_strUrl = "";
	private HttpHandler mHandle = null;
		
	public NavRunnable(HttpHandler handler) {
		m_strUrl = common.getNavUrl();
		mHandle = handler;
	}

	@Override
	public void run() {
		HttpGet httpGet= new HttpGet(m_strUrl);
		HttpParams params = new BasicHttpParams();
		
		//设置连接超时
		HttpConnectionParams.setConnectionTimeout(params, 60000); //请求超时
		
		// Only the connect timeout is set here, at 60000 ms (one minute).
		httpGet.setParams(params);
		HttpResponse httpResponse;
		
		try {
			httpResponse = HttpClientHelper.getHttpClient().execute(httpGet);
			//EntityUtils.toString默认采用ISO-8859-1解码，会乱码
			byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());//从httpResponse中获取返回json
			// The bytes become text in the platform default charset and are then URL-decoded as
			// UTF-8, which expands percent-escapes; if the charset is unsupported, the undecoded
			// text is kept.
			String result = new String(bytes);
			try {
				result = URLDecoder.decode(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
				
			NavInfo info = new NavInfo();
			info.Parse(result);
			
			Message msg = mHandle.obtainMessage();
			msg.what = 16; //得到图聚导航的json
			msg.obj = info;
			mHandle.sendMessage(msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Any exception ends up here, whether from the network or from NavInfo.Parse.
			mHandle.sendEmptyMessage(5); //向线程发送请求失败的消息
		}		
	}
	
}
