/*
 * Scans a QR code with the ZXing integration as soon as the screen opens, then routes the scanned
 * JSON to a payment screen or a register screen. onActivityResult checks the format and decodes
 * the magic_number field with a key built from buildcode. It then uses the first nine characters
 * of that result as the key for the action and data fields. Each failed check shows its own
 * numbered alert and leaves the screen open. Only a JSON error, a cancel or a successful route
 * finishes the activity.
 */
package com.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.integration.android.IntentIntegrator;
import com.hs.encrypt.HSDes;
import com.hs.util.file.CustomLog;
import com.psou.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQRScan extends SACActivitySingleTask
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qrscan);
		// The scan starts right away with camera 0, in any orientation, for QR codes only; its
		// result comes back through onActivityResult.
		IntentIntegrator it = new IntentIntegrator(this);
		it.setPrompt("请扫描付款码\n横竖均可识别");
		it.setCameraId(0);
		it.setOrientationLocked(false);
		it.initiateScan(IntentIntegrator.QR_CODE_TYPES);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if ( resultCode == RESULT_OK )
		{
			String strResult = intent.getStringExtra("SCAN_RESULT");
			String strFormat = intent.getStringExtra("SCAN_RESULT_FORMAT");
			CustomLog.d(String.format("%s, %s", strResult, strFormat));
			if ( !strFormat.equals("QR_CODE") )
			{
				m_app.Alert("当前版本只能识别PSOU二维码");
				return;
			}
			m_app.Alert("识别扫描成功");
			
			try
			{
				JSONObject jo = new JSONObject(strResult);
				int buildcode = jo.optInt("buildcode", -1);
				String magic_number = jo.optString("magic_number");
				if ( TextUtils.isEmpty(magic_number))
				{
					m_app.Alert("数据解析错误1");
					return;
				}
				
				HSDes des = new HSDes();
				// the magic number is decoded with a key derived from the build code
				String strBuildKey = String.format("%d", buildcode * 10000 + buildcode);
				String mid = des.decode(magic_number, strBuildKey);
				// The decoded magic number needs at least nine characters, because those
				// characters form the key for the action and data fields.
				String strKEY = mid.substring(0,9);
				
				int ver = jo.optInt("ver");
				// Only versions 1 and 2 pass; a missing ver reads as 0 and is rejected.
				if ( ver < 1 )
				{
					m_app.Alert("数据解析错误2-1");
					return;
				}
				if ( ver > 2 )
				{
					m_app.Alert("数据解析错误2-2");
					return;
				}
				
				String encrypt_dst_pkg = jo.optString("action");
				if ( TextUtils.isEmpty(encrypt_dst_pkg))
				{
					m_app.Alert("数据解析错误3");
					return;
				}
				
				String dst_pkg = des.decode(encrypt_dst_pkg, strKEY);
				
				if ( dst_pkg.equals("psou.ppan.pay") )
				{
					// Each target has its own minimum buildcode: 1200, for example, passes the
					// register check below but fails this one.
					if ( buildcode < 1300 )
					{
						m_app.Alert("数据解析错误0-1");
						return;
					}

					String encrypt_trade_no = jo.optString("data");
					if ( TextUtils.isEmpty(encrypt_trade_no))
					{
						m_app.Alert("数据解析错误5");
						return;
					}
					String trade_no = des.decode(encrypt_trade_no, strKEY);
					
					Intent it = new Intent(dst_pkg);
					it.putExtra(ActivityPay.PAY_MONEYPAY, false);
					it.putExtra(ActivityPay.PAY_OTHERPAY, false);
					it.putExtra(ActivityPay.PAY_ITEM_TYPE, ActivityPay.PAY_PSOU_CERTIFICATION_BYTRADENO);
					JSONObject joParam = new JSONObject();
					joParam.put("trade_no", trade_no);
					it.putExtra(ActivityPay.PAY_PARAM, joParam.toString());
					startActivity(it);
					
					// Finishing after the start keeps the scanner out of the back stack behind the
					// payment screen.
					finish();
					return;
				}
				if ( dst_pkg.equals("psou.pcsearch.cshap.register") )
				{
					if ( buildcode < 1000 )
					{
						m_app.Alert("数据解析错误0-2");
						return;
					}
					
					Intent it = new Intent(dst_pkg);
					it.putExtra("mid", mid);
					startActivity(it);
					
					finish();
					return;
				}
				
				m_app.Alert("数据解析错误4");
				return;
			}
			catch (JSONException e) 
			{
				m_app.Alert("数据解析错误 999");
				finish();
				return;
			}
		}
		else if ( resultCode == RESULT_CANCELED )
		{
			finish();
		}
	}
}
