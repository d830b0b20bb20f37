/*
 * Runs one search for a keyword on a worker thread and reports to HttpHandler with codes 1
 * (started), 2 (first batch), 3 (further batches) and 4 (finished). It first queries a service
 * that returns JSON wrapped in a back(...) callback, then three services that return XML. Each
 * reply is parsed into a SearcherItem list whose first element is a tag item holding the keyword,
 * so the handler can drop batches from a search that is no longer current. IDs run on across
 * batches: JSON items are numbered from 0, and each XML batch continues from the running count.
 */
package com.Solnovel.p2psearcher.biz;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Xml;

import com.Solnovel.p2psearcher.data.SearcherItem;
import com.Solnovel.p2psearcher.until.common;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SearchRunnable implements Runnable {
	private String m_strKey = "";
	private HttpHandler mHandle = null;
	
	public SearchRunnable(HttpHandler handler, String strKey) {
		m_strKey = strKey;
		mHandle = handler;
	}
	
	/**
	 * Builds the marker placed at index 0 of every batch, with ID -1, empty text fields and item
	 * type 0. Its keyword is what HttpHandler matches before removing it.
	 */
	public SearcherItem GetTagItem() {
		SearcherItem tagItem = new SearcherItem();
		tagItem.setID(-1);
		tagItem.setStrKey(m_strKey);
		tagItem.SetName("");
		tagItem.SetURL("");
		tagItem.SetType("");
		tagItem.SetStrSize("");
		tagItem.SetDesc("");
		tagItem.setItemType(0);//结束的tag
		return tagItem;
	}
	
	/**
	 * An inner, non-static class, so it can read m_strKey and call GetTagItem of the enclosing
	 * runnable.
	 */
	public class PullService {
	      
	       /**
	        * An item start tag opens a new SearcherItem, and the title, url, desc, format and size
	        * tags inside it fill its fields. The item end tag classifies the item and adds it. IDs
	        * start at nID and rise by one per item; this int is a copy, so the caller advances its
	        * own count separately.
	        */
	       public ArrayList<SearcherItem> getResultItems(String strResult, int nID) throws Exception {
	    	   ArrayList<SearcherItem> items = new ArrayList<SearcherItem>();
	           items.add(GetTagItem());//添加开始和结束的tag
		       // A null reply, or one shorter than 10 characters, yields a list holding only the
		       // tag item, which the caller still posts.
		       if (strResult == null || strResult.length() < 10) return items;
	    	   
	           XmlPullParser parser = Xml.newPullParser();  
	           parser.setInput(new StringReader(strResult));  
	           int event = parser.getEventType();    //产生第一个事件  

	           SearcherItem item1 = null;         
	           while(event != XmlPullParser.END_DOCUMENT){     
	               switch(event){ 
	                   case XmlPullParser.START_DOCUMENT:   
	                       break;  
	                   case XmlPullParser.START_TAG:  
	                   { 
	                	  String name = parser.getName(); 
	                	  
	                      if("item".equals(name)) {
	                    	  item1 = new SearcherItem();
	                    	  item1.setStrKey(m_strKey); //设置关键字
	                      }
	                      
	                      // Field tags met outside an item are skipped, because item1 is null
	                      // there.
	                      if(item1 != null) { 
	                          if("title".equals(name)) {
	                              item1.SetName(new String(parser.nextText()));
	                          }
	                          if("url".equals(name)) {
	                    	      item1.SetURL(new String(parser.nextText()));
	                          }
	                          if("desc".equals(name)) {
	                    	      item1.SetDesc(new String(parser.nextText()));
	                          }
	                          if("format".equals(name)) {
	                    	      item1.SetType(new String(parser.nextText()));
	                          }
	                          if("size".equals(name)) 
	                    	      item1.SetStrSize(new String(parser.nextText()));
	                         
	                      }  
	                  }
	                  	break;
	                  
	                  case XmlPullParser.END_TAG:{  
	                	  if("item".equals(parser.getName())) { 
	                		  // A format of apk in any letter case gives type 999. Otherwise, a
	                		  // lower-cased URL containing common.getMagnetName() gives type 1.
	                		  // Anything else stays 0.
	                		  int nType = 0;
	                		  if (item1.GetType().equalsIgnoreCase("apk"))//下载的是APK文件，标识为999
	                			  nType = 999;
	                		  if (nType == 0) {
	                			  String strLink = item1.GetURL();
	                		      strLink = strLink.toLowerCase();
	                		      int nIdx = strLink.indexOf(common.getMagnetName());
	                		      if (nIdx >= 0) nType = 1; //磁力链接
	                		  }
	                		  item1.setID(nID++);//设置ID
	                		  item1.setItemType(nType);//设置类型
	                              items.add(item1);  
	                              item1 = null;  
	                      }  
	                  }  
	                  	break; 
	              }     
	                 // nextText already leaves the parser on the field's end tag, so this step
	                 // moves past it.
	                 event = parser.next();    //产生后续的事件    

	           }      
	           
	           return items;
	       }
	}	
	
	/**
	 * Expects data.res to be an array of objects with desc, format, size, url and title strings,
	 * and uses the array index as each item's ID. On a JSONException, the items parsed so far are
	 * still returned after the tag item.
	 */
	@SuppressLint("DefaultLocale")
	private ArrayList<SearcherItem> PaserJson(String str){
		ArrayList<SearcherItem> results = new ArrayList<SearcherItem>();
		results.add(GetTagItem());//添加开始和结束的tag
		
		try {
			// Strips the callback wrapper: for back({...}); the first substring drops the 5
			// characters back( and the second drops the trailing );, leaving {...}.
			if (str.length() > 5 && str.indexOf("back") == 0) { //说明前面带有: back(...);
				str = str.substring(5, str.length());
				str = str.substring(0, str.length() - 2);
			}
			
			JSONObject jsonBack = new JSONObject(str);
			JSONObject jsonData = jsonBack.getJSONObject("data");
			JSONArray jsonObjs = jsonData.getJSONArray("res");
			if(jsonObjs != null && jsonObjs.length() > 0) {
				JSONObject myjObject;
				for (int i = 0; i < jsonObjs.length(); i++) {
					myjObject = jsonObjs.getJSONObject(i);
					String strDesc = myjObject.getString("desc");
					String strType = myjObject.getString("format");
					String strSize = myjObject.getString("size");
					String strLink = myjObject.getString("url");
					String strTitle = myjObject.getString("title");
					
					int nType = 0;
					// This comparison is case-sensitive, unlike the XML path.
					if ("apk".equals(strType))//下载的是APK文件，标识为999
						nType = 999;
					if (nType == 0) {
						String strLink1 = strLink.toLowerCase();
						int nIdx = strLink1.indexOf(common.getMagnetName());
						if (nIdx >= 0) nType = 1; //磁力链接
					}
					
					SearcherItem item = new SearcherItem();
					item.setID(i);//设置ID
					item.setStrKey(m_strKey);
					item.SetName(strTitle);
					item.SetURL(strLink);
					item.SetType(strType);
					item.SetStrSize(strSize);
					item.SetDesc(strDesc);
					item.setItemType(nType);//设置类型
					results.add(item);
				}				
			}
			
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
		
		return results;
	}
	
	@Override
	public void run() {		
		int nID = 0;
		// The start message goes out before the current-word check; the handler filters it by the
		// word it carries.
		Message msgStart = mHandle.obtainMessage();
		msgStart.what = 1; //开始某个搜索词的搜索
		msgStart.obj = m_strKey;
		mHandle.sendMessage(msgStart);

		boolean bSendMessage = false;
		// If the keyword is no longer the current search word, nothing is fetched and no finish
		// message is sent.
		if (mHandle.getApp().getCurSearchWord().equals(m_strKey)) {//当前搜索词是本关键字
			//搜索词编码后才能放入URL
			String strWord = m_strKey;
			try {
				// For example, a space becomes + and each non-ASCII character becomes its UTF-8
				// bytes as %XX escapes.
				strWord = URLEncoder.encode(m_strKey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			
			String strUrl = String.format("http://www.films.example/movie/api.php?ap=res&callback=back&wd=%1$s", strWord);
			HttpGet httpGet = new HttpGet(strUrl);
			HttpParams params = new BasicHttpParams(); 
			
			//设置连接超时
			HttpConnectionParams.setConnectionTimeout(params, 60000); //请求超时
			
			httpGet.setParams(params);
			HttpResponse httpResponse;
			
			try {
				httpResponse = HttpClientHelper.getHttpClient().execute(httpGet);
				//EntityUtils.toString默认采用ISO-8859-1解码，会乱码
				byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());//从httpResponse中获取返回json
				String result = new String(bytes);
				try {
					result = URLDecoder.decode(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				
				ArrayList<SearcherItem> items = PaserJson(result); //解析服务器返回的json
				// PaserJson always returns at least the tag item, so this posts whenever no
				// exception was thrown.
				if (items != null && items.size() > 0)
				{
					// Leaves nID equal to the number of real items. For a tag plus 3 items it
					// becomes 3, so the first XML item gets ID 3, after JSON IDs 0 to 2.
					for (int i = 0; i < items.size() - 1; i ++) nID ++;
					Message msg = mHandle.obtainMessage();
			        msg.what = 2; //从服务器获得搜索关键字搜索后的内容
			        msg.obj = items;
					mHandle.sendMessage(msg);
					bSendMessage = true;
				}
			}
			catch (Exception ex) {
			    ex.printStackTrace();
			}
			
			// A network failure or other exception leaves the flag false, so a tag-only batch is
			// posted. The handler then stores an empty result set, which clears the previous
			// search's results.
			if (bSendMessage == false)//解析不到结果也要发消息
			{
				ArrayList<SearcherItem> items = new ArrayList<SearcherItem>();
				items.add(GetTagItem());//添加开始和结束的tag
				Message msg = mHandle.obtainMessage();
		        msg.what = 2; //从服务器获得搜索关键字搜索后的内容
		        msg.obj = items;
				mHandle.sendMessage(msg);
			}
			
			ArrayList<String> urls = new ArrayList<String>();
			urls.add("http://api.lookup.example/?ap=tk&callback=test&wd=%1$s");
			urls.add("http://api.lookup.example/?ap=btdigg&wd=%1$s");
			urls.add("http://api.lookup.example/?ap=dht&wd=%1$s");
			for (int i = 0; i < urls.size(); i ++) {
				// Checked before each request so that a changed search word stops the loop;
				// returning here also skips the finish message.
				if (!mHandle.getApp().getCurSearchWord().equals(m_strKey)) return;//当前搜索词已经改变了，退出
				
				// The %1$s in each template takes the encoded word.
				strUrl = String.format(urls.get(i), strWord);
				HttpGet httpGet1 = new HttpGet(strUrl);
				HttpParams params1 = new BasicHttpParams(); 
				
				//设置连接超时
				HttpConnectionParams.setConnectionTimeout(params1, 60000); //请求超时
				
				httpGet1.setParams(params1);
				try {
					httpResponse = HttpClientHelper.getHttpClient().execute(httpGet1);
					//EntityUtils.toString默认采用ISO-8859-1解码，会乱码
					byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());//从httpResponse中获取返回xml
					String result = new String(bytes);
					try {
						result = URLDecoder.decode(result, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					
					PullService pXml = new PullService();
					ArrayList<SearcherItem> items = pXml.getResultItems(result, nID); //解析服务器返回的xml
					if (items != null && items.size() > 0) {
						// Adds the count of real items so the next batch continues the numbering.
						nID += items.size() - 1;
						Message msg = mHandle.obtainMessage();
				        msg.what = 3; //从服务器获得搜索关键字搜索后的内容
				        msg.obj = items;
						mHandle.sendMessage(msg);
					}
				}
				catch (Exception ex) {
				    // A failure on one service is only logged; the loop moves on to the next URL
				    // with nID unchanged.
				    ex.printStackTrace();
				}
			}
			
			// Sent once every service has been tried, whatever the outcome of each.
			Message msgFinished = mHandle.obtainMessage();
			msgFinished.what = 4; //完成某个搜索词的搜索
			msgFinished.obj = m_strKey;
			mHandle.sendMessage(msgFinished);
			
		}
		
		
	}

}
