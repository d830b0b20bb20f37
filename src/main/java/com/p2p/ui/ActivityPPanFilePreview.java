/*
 * Shows a preview page for one stored file, identified by the "fid" intent extra, and offers the
 * download, play or pay action that fits the server's reply. onCreate binds the views into a UI
 * holder and sends a file-info request. The HSEventHttp handler then fills the page from the
 * get_info_by_fid reply, branching on the ret code and then on file type, snapshot status and
 * encode status. Each branch wires click listeners that start other screens through intent
 * actions. A successful pay_calculate_trade reply or an Event_GetFileInfo event sends the same
 * request again, so the page is rebuilt from the new server state.
 */
package com.p2p.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.velmetia.HSEventUI;
import com.hs.event.HSEventHttp;
import com.hs.main.HSFramework;
import com.hs.util.file.FileManager;
import com.p2p.httpapi.HTTPPPan;
import com.psou.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPPanFilePreview extends ActivityPPanBase
{
	/**
	 * File id read from the "fid" intent extra in onCreate; it is null if the extra is absent. It
	 * is sent with every file-info request and put into each payment parameter object.
	 */
	protected String m_strFID;
	/**
	 * HTTP client taken from the application object in onCreate; every request on this screen goes
	 * through it.
	 */
	protected HTTPPPan	 m_httpPPan;
	/**
	 * Holds the views looked up in onCreate so the response handler can reach them without calling
	 * findViewById again.
	 */
	UI	 m_ui = new UI();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be inflated before the findViewById calls below, or they return null and
		// the handler later fails when it sets text.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppan_filepreview);
		m_ui.m_ivPreview = (ImageView) findViewById(R.id.iv_preview);
		m_ui.m_tvPrice = (TextView) findViewById(R.id.tv_price);
		m_ui.m_tvPromptImage = (TextView) findViewById(R.id.tv_prompt_image);
		m_ui.m_tvDesc	= (TextView) findViewById(R.id.tv_desc);
		m_ui.m_tvBuy	= (TextView) findViewById(R.id.tv_buy);
		m_ui.m_tvPromptMoneyTitle = (TextView) findViewById(R.id.tv_prompt_money_title);
		m_ui.m_tvDownload = (TextView) findViewById(R.id.tv_download);
		m_ui.m_tvFileName = (TextView) findViewById(R.id.tv_filename);
		m_ui.m_rlDownload = (RelativeLayout) findViewById(R.id.rl_download);
		m_ui.m_SliderMain = (SliderLayout) findViewById(R.id.slider_main);
		m_ui.m_tvFileSize = (TextView) findViewById(R.id.tv_filesize);
		// Both HSEventHttp branches below read m_strFID, so it must be set before the request is
		// sent.
		Intent i = getIntent();
		m_strFID = i.getStringExtra("fid");
		
		// The client must be assigned before GetFileInfo is called on it a few lines down.
		m_httpPPan = m_app.GetHttpPPan();
		AttachEvent();
		ShowMenu(false);
		// Starts the fetch; the page content is filled in only when the handler below receives the
		// get_info_by_fid reply.
		m_httpPPan.GetFileInfo(m_strFID);
		// Placeholder title, replaced by page_title from the server reply when the reply is
		// handled.
		SetTitle("文件预览");
		
	}
	/**
	 * Only delegates to the base class and returns 0; this screen adds no subscriptions of its
	 * own.
	 */
	@Override
	protected int AttachEvent()
	{
		super.AttachEvent();


		
		return 0;
	}
	/**
	 * Following greenrobot EventBus naming, this runs on the UI thread. An Event_GetFileInfo event
	 * re-requests the same fid so the page is rebuilt; every other HSEventPPan value is ignored.
	 */
	public void onEventMainThread(HSEventPPan e) {
		if(e.m_enumEvent == HSEventPPan.enumEvent.Event_GetFileInfo) {
			m_httpPPan.GetFileInfo(m_strFID);
		}
	}
	/**
	 * Runs on the UI thread and handles the replies to requests sent by this screen. Only HTTP_OK
	 * results are processed; any other outcome leaves the page as it was.
	 */
	public void onEventMainThread(HSEventHttp e)
	{
		// Any command starting with "ppan_" posts an Event_Normal UI event, whatever the HTTP
		// result and before the success check below.
		if (e.m_strCMD.startsWith("ppan_"))
			EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_Normal));


		if (e.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK)
		{
			if(e.m_strCMD.equals("ppan_file.py/get_info_by_fid")){
				
				try {
					// getInt throws if "ret" is missing; the catch at the end of this block then
					// swallows it and the page stays unfilled. A ret of 0 gives a full preview, 2
					// gives a paid-download prompt, and any other value changes nothing.
					int ret = e.m_joData.getInt("ret");
					if(ret == 0){
						final JSONObject joData = e.m_joData.getJSONObject("data");
						String strInfoTitle = joData.optString("info_title");
						String strPrice = joData.optString("price");
						String strPageTitle = joData.optString("page_title");
						String strDesc = joData.optString("description");
						final String strDownloadURL = joData.optString("download_url");
						
						m_ui.m_tvDesc.setText(strDesc);
						m_ui.m_tvPromptMoneyTitle.setText(strInfoTitle);
						m_ui.m_tvPrice.setText(strPrice);
						SetTitle(strPageTitle);
		

						// file_info is required: if it is absent the JSONException skips
						// everything below, but the texts already set above stay on screen.
						JSONObject file_info = joData.getJSONObject("file_info");
						final String strFileName = file_info.optString("file_name");
						m_ui.m_tvFileName.setText(strFileName);
						// A missing file_size defaults to 0 and is still passed to GetFileSize for
						// display.
						int nFileSize = file_info.optInt("file_size",0);
						m_ui.m_tvFileSize.setText(FileManager.GetFileSize(nFileSize));
						String strFileType = file_info.optString("file_type");
						
						// optString returns "" for a missing key, so a missing or empty
						// download_url hides the whole download row.
						if(TextUtils.isEmpty(strDownloadURL))
							m_ui.m_rlDownload.setVisibility(View.GONE);
						else{
							m_ui.m_rlDownload.setVisibility(View.VISIBLE);
							m_ui.m_tvDownload.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent i = new Intent();
									i.putExtra("url", strDownloadURL);
									i.putExtra("filename", strFileName);
									i.putExtra("type", ActivityDownloadList.enumType.create_task.toString());
									i.setAction("hs.psou.downloadlist");
									startActivity(i);
								}
							});
						}
						
						// Video branch. The snapshot status decides whether the slider is shown,
						// and when snapshots are done the encode status decides what the buy
						// button does.
						if(strFileType.equals("V")){ //视频 需要转码支付
							String strSnapshotStatus = file_info.optString("snapshot_status");
							
							
							// While snapshots are being made, the slider, buy button and price are
							// hidden and only the prompt text shows.
							if(strSnapshotStatus.equals("submitted")){ //正在截图
								m_ui.m_tvPromptImage.setText("正在截图");
								m_ui.m_SliderMain.setVisibility(View.INVISIBLE);
								m_ui.m_tvPromptImage.setVisibility(View.VISIBLE);
								m_ui.m_tvBuy.setVisibility(View.INVISIBLE);
								m_ui.m_tvPrice.setVisibility(View.INVISIBLE);
							}else if (strSnapshotStatus.equals("done")){
								m_ui.m_SliderMain.setVisibility(View.VISIBLE);
								m_ui.m_tvBuy.setVisibility(View.VISIBLE);
								m_ui.m_tvPrice.setVisibility(View.VISIBLE);
								m_ui.m_tvPromptImage.setVisibility(View.INVISIBLE);
								// The slider is configured inside the reply handler, so this setup
								// runs again each time a reply arrives with snapshot_status
								// "done".
								m_ui.m_SliderMain.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
								m_ui.m_SliderMain.setCustomIndicator((PagerIndicator) findViewById(R.id.slider_indicator));
								m_ui.m_SliderMain.setCustomAnimation(null);
								m_ui.m_SliderMain.setDuration(5000);
								m_ui.m_SliderMain.addOnPageChangeListener(new SliderPageChangeListener());
								
								// getJSONArray throws if snapshot_list is missing, which drops the
								// rest of the handler, including the buy-button wiring below.
								JSONArray jSnapshot_list = file_info.getJSONArray("snapshot_list");
								// One slide per snapshot URL, added in array order; clicking a
								// slide does nothing.
								for (int i=0;i<jSnapshot_list.length();++i){
									DefaultSliderView sliderView = new DefaultSliderView(this);
									sliderView
										.image(jSnapshot_list.getString(i))
											.setScaleType(BaseSliderView.ScaleType.Fit)
											.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
												
												@Override
												public void onSliderClick(BaseSliderView slider) {
													
												}
											});
									sliderView.bundle(new Bundle());
									sliderView.getBundle().putString("extra", "");
									m_ui.m_SliderMain.addSlider(sliderView);
								}
								
								
								String strEncode = file_info.optString("encode_status");
								
								if (strEncode.equals("done")){
									// A missing cdn_remain defaults to -1 and counts as expired.
									// For example, 0 is not below 0, so it goes to the play
									// branch, while -1 shows the pay-per-play button.
									int nTimeRemain = file_info.optInt("cdn_remain", -1);
									if (nTimeRemain < 0){ //已过期 点播支付
										m_ui.m_tvBuy.setText("购买点播");
										m_ui.m_tvBuy.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// Opens the pay screen with a JSON parameter holding
												// the fid and the play calculation type. The "debug"
												// extra is "debug" or "online" depending on the
												// framework's debug flag.
												Intent i = new Intent();
												i.setAction("psou.ppan.pay");
												JSONObject jo = new JSONObject();
												try {
													jo.put("fid", m_strFID);
													jo.put(ActivityPay.PAY_CALCULATE_TYPE, ActivityPay.PAY_CALCULATE_PLAY);
												} catch (JSONException e2) {
													e2.printStackTrace();
												}
												i.putExtra(ActivityPay.PAY_ITEM_TYPE,ActivityPay.PAY_ITEM_TYPE_CALCULATE);
												i.putExtra(ActivityPay.PAY_PARAM,jo.toString());
												
												if(HSFramework.GetInstance().IsDebug())
													i.putExtra("debug", "debug");
												else
													i.putExtra("debug", "online");
												startActivity(i);
											}
										});
									}else{//点播未过期 直接播放
										// Within the on-demand period the price texts are replaced
										// with play instructions, and the button opens the video
										// player on the cdn_url.
										m_ui.m_tvBuy.setText("播放");
										m_ui.m_tvPromptMoneyTitle.setText("播放说明");
										m_ui.m_tvDesc.setText("当前视频处于点播有效期内，可以直接播放。");
										
										
										m_ui.m_tvBuy.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent i = new Intent();
												i.setAction("psou.ppan.videoplayer");
												
												try {
													// Reads from the joData captured when the reply was
													// handled, not from a fresh reply. If file_info
													// cannot be read, the player still starts, with no
													// url or filename extras.
													i.putExtra("url",joData.getJSONObject("file_info").optString("cdn_url"));
													i.putExtra("filename",joData.getJSONObject("file_info").optString("file_name"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
												startActivity(i);
											}
										});
										
									}
								}else if (strEncode.equals("origal")){ //需要转码
									m_ui.m_tvBuy.setText("购买转码");
									m_ui.m_tvBuy.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent i = new Intent();
											i.setAction("psou.ppan.pay");
											JSONObject jo = new JSONObject();
											try {
												jo.put("fid", m_strFID);
												jo.put(ActivityPay.PAY_CALCULATE_TYPE, ActivityPay.PAY_CALCULATE_TRANSCODE);
											} catch (JSONException e2) {
												e2.printStackTrace();
											}
											i.putExtra(ActivityPay.PAY_ITEM_TYPE,ActivityPay.PAY_ITEM_TYPE_CALCULATE);
											i.putExtra(ActivityPay.PAY_PARAM,jo.toString());
											
											if(HSFramework.GetInstance().IsDebug())
												i.putExtra("debug", "debug");
											else
												i.putExtra("debug", "online");
											startActivity(i);
										}
									});
								}else if (strEncode.equals("submitted")){
									SetTitle("转码中");
									m_ui.m_tvPromptImage.setVisibility(View.VISIBLE);
									m_ui.m_tvBuy.setVisibility(View.INVISIBLE);
									m_ui.m_tvPrice.setVisibility(View.INVISIBLE);
									m_ui.m_tvBuy.setText("转码中");
								}else{ //暂时不支持格式
									m_ui.m_tvPromptImage.setVisibility(View.VISIBLE);
									m_ui.m_tvPromptImage.setText("暂不支持");
								}
							}else{
								// Any snapshot status other than "submitted" or "done" only sets
								// the prompt text; visibilities stay as they were.
								m_ui.m_tvPromptImage.setText("正在截图");
							}
		
						}else if(strFileType.equals("I")){ //图片 不需要转码支付
							
							m_ui.m_tvBuy.setText("立刻下载");
							DefaultSliderView sliderView = new DefaultSliderView(this);
							sliderView
								.image(joData.optString("image_preview"))
									.setScaleType(BaseSliderView.ScaleType.Fit)
									.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
										
										@Override
										public void onSliderClick(BaseSliderView slider) {
											Intent i = new Intent();
											i.setAction( "psou.ppan.imageviewer" );
											i.putExtra("url", joData.optString("image_preview"));
											startActivity(i);
										}
									});
							sliderView.bundle(new Bundle());
							sliderView.getBundle().putString("extra", "");
							m_ui.m_SliderMain.addSlider(sliderView);
							
							// The button queues a download-list task using file_info's cdn_url and
							// file_name, read when the button is clicked.
							m_ui.m_tvBuy.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										Intent i = new Intent();
										i.putExtra("url", joData.getJSONObject("file_info").optString("cdn_url"));
										i.putExtra("filename", joData.getJSONObject("file_info").optString("file_name"));
										i.putExtra("type", ActivityDownloadList.enumType.create_task.toString());
										i.setAction("hs.psou.downloadlist");
										startActivity(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}else{  //其它格式 不支持预览
							m_ui.m_tvPromptImage.setVisibility(View.VISIBLE);
							m_ui.m_tvPromptImage.setText("该格式无预览图");
							m_ui.m_tvBuy.setText("立刻下载");
							m_ui.m_tvBuy.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent	i = new Intent();
									i.setAction("ixsatix.openwebpage");
									try {
										i.putExtra("url", joData.getJSONObject("file_info").optString("cdn_url"));
										i.putExtra("filename", joData.getJSONObject("file_info").optString("file_name"));
										i.putExtra("type", ActivityDownloadList.enumType.create_task.toString());
										i.setAction("hs.psou.downloadlist");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									startActivity(i);
								}
							});
						}
					}else if (ret == 2){ //购买下载
						// ret 2 means the file must be bought before download. Here the texts fall
						// back to defaults instead of empty strings, and the server's msg is shown
						// in the prompt.
						final JSONObject joData = e.m_joData.getJSONObject("data");
						
						JSONObject file_info = joData.getJSONObject("file_info");
						final String strFileName = file_info.optString("file_name");
						String strInfoTitle = joData.optString("info_title","说明");
						String strPrice = joData.optString("price","-");
						String strPageTitle = joData.optString("page_title","文件预览");
						String strDesc = joData.optString("description","-");
						String strMsg = e.m_joData.optString("msg");
						
						m_ui.m_tvDesc.setText(strDesc);
						m_ui.m_tvPromptMoneyTitle.setText(strInfoTitle);
						m_ui.m_tvPrice.setText(strPrice);
						m_ui.m_tvPromptImage.setVisibility(View.VISIBLE);
						m_ui.m_tvPromptImage.setText(strMsg);
						SetTitle(strPageTitle);
						int nFileSize = file_info.optInt("file_size",0);
						
						m_ui.m_tvFileSize.setText(FileManager.GetFileSize(nFileSize));
						m_ui.m_tvFileName.setText(strFileName);
						
						m_ui.m_tvPromptImage.setVisibility(View.VISIBLE);
						m_ui.m_tvPromptImage.setText(e.m_joData.optString("msg"));
						
						m_ui.m_tvBuy.setText("高速下载");
						// Starts payment with the download calculation type. After a
						// pay_calculate_trade reply, the last branch of this handler fetches the
						// file again.
						m_ui.m_tvBuy.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.setAction("psou.ppan.pay");
								JSONObject jo = new JSONObject();
								try {
									jo.put("fid", m_strFID);
									jo.put(ActivityPay.PAY_CALCULATE_TYPE, ActivityPay.PAY_CALCULATE_DOWNLOAD);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								i.putExtra(ActivityPay.PAY_ITEM_TYPE,ActivityPay.PAY_ITEM_TYPE_CALCULATE);
								i.putExtra(ActivityPay.PAY_PARAM,jo.toString());
								
								if(HSFramework.GetInstance().IsDebug())
									i.putExtra("debug", "debug");
								else
									i.putExtra("debug", "online");
								startActivity(i);
							}
						});
						// Same rule as the ret 0 branch: the direct-download row appears only when
						// download_url is non-empty.
						final String strDownloadURL = joData.optString("download_url");
						if(TextUtils.isEmpty(strDownloadURL))
							m_ui.m_rlDownload.setVisibility(View.GONE);
						else{
							m_ui.m_rlDownload.setVisibility(View.VISIBLE);
							m_ui.m_tvDownload.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent i = new Intent();
									i.putExtra("url", strDownloadURL);
									i.putExtra("filename", strFileName);
									i.putExtra("type", ActivityDownloadList.enumType.create_task.toString());
									i.setAction("hs.psou.downloadlist");
									startActivity(i);
								}
							});
						}
						
						String strFileType = file_info != null ? file_info.optString("file_type") : "";
						// For an image, the prompt is hidden again and a preview slide is added,
						// so in this case the message set above is not visible.
						if(strFileType.equals("I")){
							m_ui.m_tvPromptImage.setVisibility(View.INVISIBLE);
							DefaultSliderView sliderView = new DefaultSliderView(this);
							sliderView
								.image(joData.optString("image_preview"))
									.setScaleType(BaseSliderView.ScaleType.Fit)
									.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
										
										@Override
										public void onSliderClick(BaseSliderView slider) {
											Intent i = new Intent();
											i.setAction( "psou.ppan.imageviewer" );
											i.putExtra("url", joData.optString("image_preview"));
											startActivity(i);
										}
									});
							sliderView.bundle(new Bundle());
							sliderView.getBundle().putString("extra", "");
							m_ui.m_SliderMain.addSlider(sliderView);
						}
						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
				
			}else if(e.m_strCMD.equals("ppan_pay.py/pay_calculate_trade")){
				m_httpPPan.GetFileInfo(m_strFID);
				
			}

			
		}
	}
	/**
	 * Plain view holder; the fields are assigned in onCreate and are null until then.
	 */
	class UI
	{
		ImageView m_ivPreview;
		TextView m_tvPrice;
		TextView m_tvPromptImage;
		TextView m_tvDesc;
		TextView m_tvBuy;
		TextView m_tvPromptMoneyTitle;
		TextView m_tvFileName;
		TextView m_tvDownload;
		RelativeLayout m_rlDownload;
		SliderLayout m_SliderMain;
		TextView m_tvFileSize;
	}
	/**
	 * Page-change callbacks for the snapshot slider; all three are empty. It is registered only
	 * when video snapshots are done.
	 */
	class SliderPageChangeListener implements ViewPagerEx.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			
		}
		
	}
}
