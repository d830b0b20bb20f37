/*
 * Edits one fragment record. onCreate either loads a stored fragment named by the "fid" extra or
 * builds a new one in the "group_name" group, then fills five spinners and the rendered HTML
 * content from it. Button clicks change the fragment's content in memory only: they append the
 * typed text, delete the current piece or move the highlight, then re-render through SyncText. The
 * spinner choices are read back once, in onDestroy, which writes them into the fragment, flushes
 * it to the database and posts a reload event. A menu delete sets m_ff to null so that this save
 * is skipped.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutQTE;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.ui.HSAdapterArrayString;
import com.hs.util.ui.HSSpinner;
import com.psou.R;

public class ActivityEditorFregment extends ActivityBase {

	/**
	 * Holds the views looked up in onCreate. Every field is assigned there before AttachEvent
	 * registers listeners, so the handlers can use the views directly.
	 */
	class UI{
		TextView		m_tvInput;
		TextView		m_tvContent;
		TextView		m_tvDel;
		TextView		m_tvLeft;
		TextView		m_tvRight;
		EditText		m_etText;
		Spinner			m_spGroup;
		Spinner			m_spType;
		Spinner			m_spQTE;
		Spinner			m_spLevel;
		Spinner			m_spFrames;
	}
	protected UI			m_ui		= new UI();
	/**
	 * Fragment being edited. The menu delete sets it to null so onDestroy does not write a deleted
	 * fragment back.
	 */
	protected FalloutFregment		m_ff;
	/**
	 * Optional "eid" extra. If it names an effective that still exists, onDestroy posts a
	 * SelectFregment event with the saved fragment's id.
	 */
	protected String				m_strEID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallout_activity_editer_fregment);
		SetTitle("片段编辑器");
		ShowBack(true);
		ShowMenu(true);
		m_ui.m_tvInput	= (TextView)findViewById(R.id.tv_input);
		m_ui.m_tvContent= (TextView)findViewById(R.id.tv_content);
		m_ui.m_etText	= (EditText)findViewById(R.id.et_text);
		m_ui.m_tvLeft	= (TextView)findViewById(R.id.tv_move_left);
		m_ui.m_tvRight	= (TextView)findViewById(R.id.tv_move_right);
		m_ui.m_tvDel	= (TextView)findViewById(R.id.tv_del);
		m_ui.m_spGroup	= (Spinner)findViewById(R.id.sp_group);
		m_ui.m_spFrames	= (Spinner)findViewById(R.id.sp_frames);
		m_ui.m_spType	= (Spinner)findViewById(R.id.sp_type);
		m_ui.m_spQTE	= (Spinner)findViewById(R.id.sp_qte);
		m_ui.m_spLevel	= (Spinner)findViewById(R.id.sp_level);
		// The same name array backs both the adapter and the initial selection, so spinner
		// positions match indexes into names.
		String[] names	= m_db.GetGroupNames();
		m_ui.m_spGroup.setAdapter(new HSAdapterArrayString(this,android.R.layout.simple_list_item_single_choice,names));
		String strFID = getIntent().getStringExtra("fid");
		// An empty or absent "fid" means a new, unstored fragment placed in the caller's group.
		// Otherwise the stored fragment is loaded by id.
		if(TextUtils.isEmpty(strFID)){
			String strGroup	= getIntent().getStringExtra("group_name");
			m_ff = new FalloutFregment();
			m_ff.SetGroup(strGroup);
		}else{
			m_ff = m_db.GetFregmentByID(strFID);
		}
		HSSpinner.SetData(this, m_ui.m_spGroup, names, m_ff.GetGroup());
		m_strEID = getIntent().getStringExtra("eid");
		// 创建枚举值
		{
			// Frame labels are the strings "1" through "10": i=0 gives "1" and i=9 gives "10". The
			// current value is passed as a string from GetFramesString so it can be matched
			// against these labels.
			String[] strFrames = new String[10];
			for(int i=0;i<strFrames.length;i++){
				strFrames[i] = ""+(i+1);
			}
			HSSpinner.SetData(this, m_ui.m_spFrames,strFrames,m_ff.GetFramesString());
		}
		{
			// Level labels are built the same way, "1" to "10", and matched against the QTE's
			// level string.
			String[] strLevels = new String[10];
			for(int i=0;i<strLevels.length;i++){
				strLevels[i] = ""+(i+1);
			}
			HSSpinner.SetData(this, m_ui.m_spLevel,strLevels,m_ff.GetQTE().GetLevelString());
		}
		// FREGMENT enum
		{	
			// Labels are the enum constants' toString values in declaration order. onDestroy
			// passes the selected label back to SetType, so the value round-trips as text.
			String[] strFregmentType = new String[FalloutFregment.enumType.values().length];
			for(int i=0;i<strFregmentType.length;i++){
				strFregmentType[i] = FalloutFregment.enumType.values()[i].toString();
			}
			HSSpinner.SetData(this, m_ui.m_spType,strFregmentType,m_ff.GetType().toString());
		}
		// QTE
		{	
			// QTE type labels follow the same toString round trip, read back in onDestroy by the
			// QTE's SetType.
			String[] strQTE	= new String[FalloutQTE.enumType.values().length];
			for(int i=0;i<strQTE.length;i++){
				strQTE[i] = FalloutQTE.enumType.values()[i].toString();
			}
			HSSpinner.SetData(this, m_ui.m_spQTE,strQTE,m_ff.GetQTE().GetType().toString());
		}
		// Renders the initial content and clears the input box before the listeners exist.
		SyncText();
		m_ui.m_etText.requestFocus();
		AttachEvent();
	}
	/**
	 * Every content change ends here. It re-renders the fragment's HTML into the content view and
	 * empties the input field, so the field is ready for the next entry. Returns 0.
	 */
	protected int SyncText(){
		String strHtml	= m_ff.GetContent();
		// The two-argument fromHtml overload with FROM_HTML_MODE_COMPACT exists only from API 24
		// (N). Older devices use the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      		m_ui.m_tvContent.setText(Html.fromHtml(strHtml, Html.FROM_HTML_MODE_COMPACT));
		} else {
			m_ui.m_tvContent.setText(Html.fromHtml(strHtml));
		}
		m_ui.m_etText.setText("");
		return 0;
	}
	@Override
	protected int AttachEvent() {
		// None of these handlers touch the database. Their changes live in m_ff until onDestroy
		// flushes it.
		m_ui.m_tvDel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				FalloutFregment ff	= m_ff;
				ff.DelCurrent();
				SyncText();
			}
		});
		m_ui.m_tvLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				FalloutFregment ff	= m_ff;
				// The highlight moves one step per click. Any limit on its range is left to
				// SetHightLight.
				ff.SetHightLight(ff.GetHightLight() - 1);
				SyncText();
			}
		});
		m_ui.m_tvRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				FalloutFregment ff	= m_ff;
				ff.SetHightLight(ff.GetHightLight() + 1);
				SyncText();
			}
		});
		m_ui.m_tvInput.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Whatever is typed is passed to AddContent, including an empty string. SyncText
				// then clears the field.
				String strText = m_ui.m_etText.getText().toString();
				FalloutFregment ff	= m_ff;
				ff.AddContent(strText);
				SyncText();
			}
		});
		SetMenuEvent(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Menu();
			}
		});
		// The base class attaches its own handlers after these.
		return super.AttachEvent();
	}
	/**
	 * Shows a one-item dialog; choosing index 0 deletes the fragment.
	 */
	protected int Menu(){
		String[] strs = {"删除"};
		DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					// The order matters. The reload event needs the id, so the id is read before
					// m_ff is cleared. Clearing it before finish() makes onDestroy skip the save.
					m_ff.Delete();
					FalloutEventDB.ReloadFregment(m_ff.GetID());
					m_ff = null;
					finish();
				}
			}
		};
		new AlertDialog.Builder(this,R.style.HsRadioSelectDialog).setTitle("菜单").
			setItems(strs, lsn).show();
		return 0;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_ff == null)return;
		// Spinner selections are copied in here once rather than on each change. Each selected
		// item's string form feeds the setters, matching how the spinners were filled.
		m_ff.SetGroup(m_ui.m_spGroup.getSelectedItem().toString());
		m_ff.SetType(m_ui.m_spType.getSelectedItem().toString());
		m_ff.SetFrame(m_ui.m_spFrames.getSelectedItem().toString());
		m_ff.GetQTE().SetType(m_ui.m_spQTE.getSelectedItem().toString());
		m_ff.GetQTE().SetLevel(m_ui.m_spLevel.getSelectedItem().toString());
		// The flush runs before the reload event so that listeners read the updated record.
		m_ff.FlushToDB();
		FalloutEventDB.ReloadFregment(m_ff.GetID());
		// With no effective id, or one no longer in the database, there is no selection to report.
		if(TextUtils.isEmpty(m_strEID))return;
		if(m_db.GetEffectiveByID(m_strEID) == null)return;
		FalloutEventIDE.SelectFregment(m_ff.GetID());
	}

}
