/*
 * Shows details for one magnet search result. The title, size and file count come from the
 * launching Intent, while the BTIH hash is fetched asynchronously through the shared HTTPSearch
 * client. onCreate binds the views, wires the search and translate buttons, and then fires
 * GetBTIH. The reply arrives later on the main thread through onEventMainThread, which fills in
 * the source and hash and only then wires the source link, copy and open actions. Translation
 * replies come through the same handler and are opened with the ixsatix.openwebpage action.
 */
package com.p2p.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hs.event.HSEventHttp;
import com.hs.util.file.FileManager;
import com.p2p.httpapi.HTTPSearch;
import com.psou.R;

import org.json.JSONException;

public class ActivityMagnetInfo extends SACActivitySingleTask {
    
    /**
     * Holds the view references, which onCreate fills once.
     */
    protected UI		m_ui		= new UI();
    protected HTTPSearch m_httpSearch;
    /**
     * Built from the fetched hash and empty until the BTIH reply arrives; the copy and open click
     * handlers read it when clicked.
     */
    protected String	m_strMagnet	= "";
    protected String	m_strMangnetTitle	= "";
    protected String	m_strSource	= "";

    class UI {
        TextView	m_tvTitleFanyi;
        TextView	m_tvTitle;
        TextView	m_tvFileCount;
        TextView	m_tvFileSize;
        TextView	m_tvSource;
        TextView	m_tvBTIH;
        TextView	m_tvCopy;
        Button		m_btOpen;
        Button		m_btTrans;
        Button		m_btBaidu;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetinfo);
        // Assigned here because the GetBTIH call at the end of onCreate depends on it.
        this.m_httpSearch = this.m_app.GetHttpSearch();
        
        SetTitle("详细信息");
        ShowMenu(false);
        m_ui.m_tvTitle = (TextView)findViewById(R.id.tv_magnet_title);
        m_ui.m_tvTitleFanyi = (TextView)findViewById(R.id.tv_magnet_title_fanyi);
        m_ui.m_tvFileCount = (TextView)findViewById(R.id.tv_filecount);
        m_ui.m_tvFileSize = (TextView)findViewById(R.id.tv_filesize);
        m_ui.m_tvBTIH = (TextView)findViewById(R.id.tv_btih);
        m_ui.m_tvSource  = (TextView)findViewById(R.id.tv_source);
        m_ui.m_btOpen = (Button)findViewById(R.id.bt_open);
        m_ui.m_tvCopy = (TextView)findViewById(R.id.tv_copy);
        m_ui.m_btTrans = (Button)findViewById(R.id.bt_fanyi);
        m_ui.m_btBaidu = (Button)findViewById(R.id.bt_search);
        // Called only after every view is looked up, because it dereferences m_btBaidu and
        // m_btTrans.
        AttachEvent();
        String strCode = getIntent().getStringExtra("code");
        this.m_strMangnetTitle = getIntent().getStringExtra("title");
        
        // Missing extras default to 0, so the screen shows a zero size and a file count of "0"
        // instead of failing.
        Long fileSize = getIntent().getLongExtra("filesize", 0);
        Integer fileCount = getIntent().getIntExtra("filecount", 0);
        
        m_ui.m_tvTitle.setText(this.m_strMangnetTitle);
        m_ui.m_tvFileSize.setText(FileManager.GetFileSize(fileSize));
        m_ui.m_tvFileCount.setText(fileCount.toString());

        // Asynchronous: the result comes back as an HSEventHttp with the command
        // magnet.py/get_btih_by_code and is handled in onEventMainThread.
        this.m_httpSearch.GetBTIH(strCode, this.m_strMangnetTitle);
        return;
    }

    protected int AttachEvent() {
        m_ui.m_btBaidu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent();
                it.setAction("ixsatix.openwebpage");
                it.putExtra("url", String.format("http://www.baidu.com/s?wd=%s", m_strMangnetTitle));
                // This sends a boolean, while the other "ixsatix.openwebpage" launches in this
                // class send the string "false".
                it.putExtra("p2p", false );
                it.putExtra("nickname", m_dm.GetNickName());
                startActivity(it);
            }
        });
        
        m_ui.m_btTrans.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reply arrives as a magnet.py/get_fanyi_via_google event, and the returned
                // url is opened at that point.
                m_httpSearch.Fanyi(m_strMangnetTitle);
            }
        });
        // Returns the base class result after adding this class's own listeners.
        return super.AttachEvent();
    }
    
    /**
     * Receives every HSEventHttp delivered to this activity. Non-OK events are ignored, and a
     * reply without an integer "ret" is logged and dropped before its command is checked.
     */
    public void onEventMainThread(HSEventHttp evt) {
        if (evt.m_enumHttpEvent == HSEventHttp.enumEvent.HTTP_OK) {
            int ret = 0;
            try {
                ret = evt.m_joData.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (evt.m_strCMD
                    .equals("magnet.py/get_fanyi_via_google")) {
                if (ret == 0) {
                    // optString gives an empty string instead of throwing when the field is
                    // missing.
                    String strURL = evt.m_joData.optString("url");
                    Intent it = new Intent();
                    it.setAction("ixsatix.openwebpage");
                    it.putExtra("url", strURL);
                    it.putExtra("p2p", "false");
                    it.putExtra("nickname", this.m_dm.GetNickName());
                    startActivity(it);
                }
            }
            else if (evt.m_strCMD
              .equals("magnet.py/get_btih_by_code")) {
              if (ret == 0) {	
                String strBTIH = evt.m_joData.optString("btih");
                // Stored in a field so the click handler below reads the current value at click
                // time.
                m_strSource = evt.m_joData.optString("source");
                m_ui.m_tvSource.setText(m_strSource);
                m_ui.m_tvSource.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent it = new Intent();
                        it.setAction("ixsatix.openwebpage");
                        it.putExtra("url", m_strSource);
                        it.putExtra("p2p", "false");
                        it.putExtra("nickname", m_dm.GetNickName());
                        startActivity(it);
                    }
                });
                m_ui.m_tvBTIH.setText(strBTIH);
                
                // For example, a btih of "ABC123" gives "magnet:?xt=urn:btih:ABC123".
                m_strMagnet = "magnet:?xt=urn:btih:" + strBTIH;
                // These listeners are attached here, not in AttachEvent, so copy and open do
                // nothing until a hash exists; a repeated reply replaces them.
                m_ui.m_tvCopy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        m_app.SetClipboardText(m_strMagnet);
                        m_app.Alert("已复制到剪贴板");
                    }
                });
                m_ui.m_btOpen.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(m_strMagnet));
                        try {
                            // ACTION_VIEW on a magnet URI throws when no installed app handles the
                            // scheme, and the catch turns that into an alert instead of a crash.
                            startActivity(it);
                        } catch (Exception e) {
                            m_app.Alert("系统没有安装下载工具");
                        }
                    }
                });
              }
            }
         }
        return;
    };
}
