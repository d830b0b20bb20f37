/*
 * Withdrawal form: the OK handler checks the typed amount and account, converts the amount to
 * hundredths and calls HTTPPurse.Withdraw. The reply arrives as an HSEventHttp for
 * "money.py/withdraw"; success refreshes the balance and closes the screen, and failure shows the
 * server message.
 */
package com.p2p.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.event.HSEventHttp;
import com.p2p.httpapi.HTTPPurse;
import com.psou.R;

public class ActivityWithDraw extends SACActivitySingleTask {

	class UI
	{
		EditText m_etMoney;
		EditText m_etAliPay;
		Button m_btOK;
		TextView m_tvMoney;
	}
	protected UI m_ui = new UI();
	/**
	 * Balance from the "total" extra, in the same hundredths unit as nMoney below; it is 0 if the
	 * extra is absent, which makes every withdrawal fail the balance check.
	 */
	protected int m_nTotalMoney = 0;
	
	protected HTTPPurse m_httpPurse;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purse_withdraw);
		
		m_ui.m_btOK = (Button) findViewById(R.id.bt_ok);
		m_ui.m_etMoney = (EditText) findViewById(R.id.et_money);
		m_ui.m_etAliPay = (EditText) findViewById(R.id.et_zhifubao);
		m_ui.m_tvMoney = (TextView) findViewById(R.id.tv_money);
		
		m_nTotalMoney = getIntent().getIntExtra("total", 0);
		ShowMenu(false);
		SetTitle("转出");
		AttachEvent();
		m_httpPurse = m_app.GetHttpPurse();
	}
	@Override
	protected int AttachEvent()
	{
		m_ui.m_etMoney.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) 
			{
				String strMoney = m_ui.m_etMoney.getText().toString();
				m_ui.m_tvMoney.setText("人民币：￥"+strMoney+"元");
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) 
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{

			}});
		
		m_ui.m_btOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				String strMoney = m_ui.m_etMoney.getText().toString();
				String[] strArray = strMoney.split("\\.");
				int nLen = strArray.length;
				// For "12.345" the split gives ["12","345"]; three decimal digits are rejected, as
				// is an integer part over two digits such as "123.4".
				if(nLen==2)
				{
					if(strArray[1].length()>2)
					{
						m_app.Alert("最多支持小数点后两位");
						return;
					}
					if(strArray[0].length()>2)
					{
						m_app.Alert("金额超额-01");
						return;
					}
				}
				else if(nLen==0)
				{
					if(strMoney.length()>2)
					{
						m_app.Alert("金额超额-02");
						return;
					}
				}
				
				int nMoney = 0;
				try {
					float fMoney = Float.parseFloat(strMoney);
					// Converts yuan to hundredths with rounding, so 5.5 becomes 550; text that is
					// not a number lands in the catch.
					nMoney = Math.round(fMoney*100);
				} catch (Exception e) {
					e.printStackTrace();
					m_app.Alert("输入错误");
					return;
				}
				
				// The allowed range is 1 to 1000 hundredths, i.e. 0.01 to 10.00 yuan; 12.5 gives
				// 1250 and is refused.
				if(nMoney<=0 || nMoney>1000)
				{
					m_app.Alert("金额超额-03");
					return;
				}
				
				if(nMoney>m_nTotalMoney)
				{
					m_app.Alert("金额超额-03");
					return;
				}

				String strZhifubao = m_ui.m_etAliPay.getText().toString();
				if(strZhifubao.length()<=3 || strZhifubao.length()>30)
				{
					m_app.Alert("账号错误-01");
					return;
				}
				m_httpPurse.Withdraw(nMoney, strZhifubao);
				
				// This alert only confirms submission; the outcome is handled in
				// onEventMainThread.
				m_app.Alert("提交申请");

			}});
		return super.AttachEvent();
	}

	public void onEventMainThread(HSEventHttp event) 
	{
		if(event.m_strCMD.equals("money.py/withdraw"))
		{
			// A missing ret defaults to 1, so it is treated as a failure.
			int nRet = event.m_joData.optInt("ret", 1);
			if(nRet==0)
			{
				m_app.Alert("转出成功");
				m_httpPurse.GetMyMoney();
				finish();
			}
			else
			{
				String strMsg  =event.m_joData.optString("msg");
				if(!TextUtils.isEmpty(strMsg))m_app.Alert(strMsg);
			}
			return;
		}
	}
	
}
