/*
 * Lets the user create a purse bound to this phone. It first makes sure READ_PHONE_STATE is
 * granted, then reads SIM and device identifiers into an HSTelephonyInfo and wires two controls.
 * The request link sends the typed mobile number to HTTPPurse.RequestCode, and the create button
 * sends the mobile number, the code and the identifier JSON to HTTPPurse.Create. Replies arrive in
 * onEventMainThread, which tells request_code and create replies apart by command string; a
 * successful create stores the returned purse id and opens the purse main screen. If permission is
 * missing, Start defers to GetPermission and runs again from onRequestPermissionsResult once it is
 * granted.
 */
package com.p2p.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.event.HSEventHttp;
import com.hs.main.HSTelephonyInfo;
import com.hs.util.file.CustomLog;
import com.p2p.httpapi.HTTPPurse;
import com.psou.R;

public class ActivityPurseCreate extends SACActivitySingleTask 
{
	/**
	 * Must stay in the same order as the permissions passed to requestPermissions, because
	 * onRequestPermissionsResult compares the returned names index by index.
	 */
	String[]   PERMISSIONS_STATES={Manifest.permission.READ_PHONE_STATE};		
	/**
	 * Request code that onRequestPermissionsResult checks to recognise the reply to this
	 * activity's own permission request.
	 */
	protected final int REQUEST_READSTATUS=1;
	/**
	 * Non-null only while the permission explanation dialog is up; it is cleared when that dialog
	 * is dismissed.
	 */
	protected DialogPrompt m_dPrompt;
	protected HTTPPurse m_httpPurse;
	class UI 
	{
		EditText m_etMobile;
		EditText m_etCode;
		TextView m_tvReq;
		Button m_btCreate;
	}
	protected UI m_ui;
	public ActivityPurseCreate() 
	{
		m_ui=new UI();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purse_create);
		// Start does the permission check itself, so the layout must be set first for its
		// findViewById calls.
		Start();
	}
	/**
	 * Returns 1 when the permission was missing and both the system request and the explanation
	 * dialog were shown, and 0 when it is already granted. The dialog cannot be closed, and its
	 * only visible button is cancel, which exits the process, so the activity then waits for
	 * onRequestPermissionsResult.
	 */
	protected int GetPermission()
	{
		try
		{
			if(ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
			{
				CustomLog.v("appdev", "requestPermissions");
				// The system request is asynchronous, so the dialog below is shown alongside it
				// rather than after the answer.
				ActivityCompat.requestPermissions(this, PERMISSIONS_STATES, REQUEST_READSTATUS);
				if(null==m_dPrompt)
					m_dPrompt=new DialogPrompt(this);
				m_dPrompt.CanClose(false);
				m_dPrompt.SetTitle("提示您");
				m_dPrompt.SetContent("hi，需要读取“设备ID”生成本手机的钱包秘钥，否则不能正常工作。");
				m_dPrompt.SetOnClickCancel(new OnClickListener() 
				{				
					@Override
					public void onClick(View v) 
					{
						System.exit(-1);
					}
				});
				m_dPrompt.SetOnClickOK(new OnClickListener() 
				{				
					@Override
					public void onClick(View v) 
					{
						m_app.Alert("请在弹出提示框或者系统设置界面授权读取本设备的ID。");
						m_dPrompt.dismiss();
						m_dPrompt=null;
					}
				});
				m_dPrompt.show();
				m_dPrompt.ShowOK(false);
				m_dPrompt.ShowCancel(true);
				return 1;
			}
		}
		catch(Exception e)
		{
			// Any exception while asking shows an alert and ends the process with status 1.
			m_app.Alert("授权错误，需要存储权限!");
			e.printStackTrace();
			System.exit(1);
		}
		return 0;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] ss, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, ss, grantResults);
		// Only the reply to REQUEST_READSTATUS is handled. A mismatched permission name at any
		// index drops the reply silently, and any denial shows an alert and closes the activity.
		if(requestCode==REQUEST_READSTATUS) 
		{
			for(int i=0;i<PERMISSIONS_STATES.length;i++)
			{
				if(!ss[i].equals(this.PERMISSIONS_STATES[i]))
					return ;
				if(grantResults[i]!=PackageManager.PERMISSION_GRANTED)
				{
					m_app.Alert("授权错误");
					finish();
					return ;
				}
			}
			// Every permission was granted, so the explanation dialog is closed and Start runs
			// again, this time passing the permission check.
			m_dPrompt.dismiss();
			m_dPrompt = null;
			Start();
		}
	}
	/**
	 * Returns 1 when it stopped to ask for permission, and 0 once identifiers are collected and
	 * the controls are wired.
	 */
	protected int Start()
	{
		m_httpPurse=m_app.GetHttpPurse();
		TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Without the permission the TelephonyManager getters below cannot be used, so setup stops
		// here until the grant arrives.
		if(ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
		{
			GetPermission();
			return 1;
		}
		HSTelephonyInfo ti=new HSTelephonyInfo();
		ti.m_strSimOperatorName=tm.getSimOperatorName();
		ti.m_strIMEI=tm.getDeviceId();
        // getImei exists only from API 26, so on older devices that field is left unset.
        if( Build.VERSION.SDK_INT >= 26 )
        {
            ti.m_strIMEIAPI26=tm.getImei();
        }
		ti.m_strTel=tm.getLine1Number();
		ti.m_strIMSI=tm.getSubscriberId();
		ti.m_strICC=tm.getSimSerialNumber();
        // Reads every row of the siminfo provider, since the selection 0=0 matches all rows, and
        // adds one SIM entry per row to ti; a null cursor just skips this step.
        Uri simUri = Uri.parse("content://telephony/siminfo");
        Cursor cursor = getApplicationContext().getContentResolver().query(simUri,
                new String[]{"_id", "sim_id", "icc_id", "display_name"},
                "0=0",new String[0],null);
        if (cursor != null)
        {
            while(cursor.moveToNext())
            {
                String icc_id = cursor.getString(cursor.getColumnIndex("icc_id"));
                String sim_disp_name = cursor.getString(cursor.getColumnIndex("display_name"));
                Integer slot_id = cursor.getInt(cursor.getColumnIndex("sim_id"));
                Integer sub_id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Slot and subscription ids are stored as strings, e.g. sim_id 1 becomes "1".
                ti.AddSIM(icc_id, slot_id.toString(), sub_id.toString(), sim_disp_name);
            }
        }
		CustomLog.v(ti.DumpToJSONObject().toString());
		m_ui.m_etMobile=(EditText)findViewById(R.id.et_mobile);
		m_ui.m_etCode=(EditText)findViewById(R.id.et_code);
		m_ui.m_tvReq=(TextView)findViewById(R.id.tv_sendcode);
		m_ui.m_btCreate=(Button)findViewById(R.id.bt_create);
		m_ui.m_tvReq.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String mobile=m_ui.m_etMobile.getText().toString();
				m_httpPurse.RequestCode(mobile);
			}
		});
		m_ui.m_btCreate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				String strMobile = m_ui.m_etMobile.getText().toString();
				String strCode = m_ui.m_etCode.getText().toString();
				// This listener captures ti, so the identifier JSON is rebuilt from the same
				// object at each click.
				m_httpPurse.Create(strMobile,strCode,ti.DumpToJSONObject().toString());
			}
		});
		return 0;
	}
	public void onEventMainThread(HSEventHttp event)
	{
		// Any non-OK HTTP event alerts a network error before the command is checked, so failures
		// of other commands also raise this alert.
		if (event.m_enumHttpEvent != HSEventHttp.enumEvent.HTTP_OK)
		{
			m_app.Alert("网络错误");
			return;
		}
		if(event.m_strCMD.equals("money.py/request_code")) 
		{
			// A ret of 0 means the code was sent; any other ret is handed to ProcessMsg.
			if (event.m_joData.optInt("ret") == 0)
			{
				m_app.Alert("验证码已经发送");
				return;
			}
			m_app.ProcessMsg(event.m_joData);
			return;
		}
		if(event.m_strCMD.equals("money.py/create"))
		{
			if (event.m_joData.optInt("ret") == 0)
			{
				m_app.Alert("创建成功");
				String purse_id = event.m_joData.optString("purse");
				// The new purse id is saved in config before the purse main screen is opened by an
				// implicit intent action; this activity then finishes.
				m_app.GetJSONConfig().SetConfig("purse_id",purse_id);
				startActivity(new Intent("psou.purse.main"));
				finish();
			}
            else
            {
                m_app.ProcessMsg(event.m_joData);
            }
			return;
		}


	}
}
