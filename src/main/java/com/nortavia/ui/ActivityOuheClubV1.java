/*
 * Loads a scene description, makes sure its resource packages are on disk, then plays it in an
 * OHScene drawn into fl_ouhe. Scene JSON comes from a debug file, from an asset named by the
 * "scene" extra, or from a server request whose reply arrives as an HSEventHttp event. Play
 * registers the scene and starts a loader thread. That thread downloads missing packages one at a
 * time, blocking on m_hu, unzips them and finally posts this activity, whose run starts the scene.
 * Failures and EventQuit go through Close, which stops the scene, waits for its thread and then
 * finishes.
 */
package com.nortavia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.eventbus.FalloutEventDB;
import com.fenvelix.main.FalloutApplication;
import com.fenvelix.network.HTTPFalloutEngine;
import com.fenvelix.ui.ActivityBase;
import com.hs.encrypt.HSDes;
import com.hs.event.HSEventHttp;
import com.hs.http.HSHttpFrame;
import com.hs.util.file.CustomLog;
import com.hs.util.file.FileManager;
import com.hs.util.file.FileWRHelper;
import com.hs.util.file.HSZip;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nortavia.db.OHDataScene_V1;
import com.nortavia.event.EventGoNext;
import com.nortavia.event.EventQuit;
import com.nortavia.main.OHApplication;
import com.nortavia.main.OHResourceMgr;
import com.nortavia.scene.OHScene;
import com.nortavia.surface.OHTouchView;
import com.p2p.ui.DialogPrompt;
import com.psou.R;
import com.util.Base64;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOuheClubV1 extends ActivityBase implements Runnable {
    /**
     * Fetched when the activity is constructed, before onCreate; onCreate takes m_http from it.
     */
    protected FalloutEngineMain m_fem= FalloutApplication.GetInstatnce().GetFEM();
    protected UI m_ui=new UI();
    protected GestureDetector m_GD=null;
    protected HTTPFalloutEngine m_http;
    /**
     * Serves as both the download client and the monitor the loader thread waits on until each
     * download reports back.
     */
    protected HttpUtils m_hu;
    protected String m_strSID;
    /**
     * Set by the failure callback before it notifies, and read by the loader thread once it wakes.
     * Once it is true the loader stops for good, because nothing resets it.
     */
    protected boolean m_bDLFailed=false;
    protected OHScene m_scene=null;
    protected OHResourceMgr m_ouheRM;
    protected OHTouchView m_viewCTRL;
    /**
     * Work that starts on background threads reaches the UI by posting through this root view.
     */
    protected ViewGroup m_viewRoot;

    class UI{
        FrameLayout m_flOuhe;
        FrameLayout m_flSys;
        TextView m_tvPrompt;
        ProgressBar m_pbLoading;
        ImageView m_ivLogo;
        TextView m_tvScene;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        block screenshots outside debug builds
         */
        if (!m_app.isAppDebug())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        //ouhe init
        m_ouheRM= OHApplication.GetInstance().GetRM();
        //ouhe init end
        //ui init
        m_viewRoot = (ViewGroup)getLayoutInflater().inflate(R.layout.ouhe_activity_play_v1, null);
        setContentView(m_viewRoot);
        m_ui=new UI();
        m_ui.m_flOuhe=(FrameLayout)m_viewRoot.findViewById(R.id.fl_ouhe);
        m_ui.m_flSys=(FrameLayout)m_viewRoot.findViewById(R.id.fl_sys);
        m_ui.m_tvPrompt=(TextView)m_viewRoot.findViewById(R.id.tv_prompt);
        m_ui.m_pbLoading=(ProgressBar)m_viewRoot.findViewById(R.id.pb_download);
        m_ui.m_ivLogo=(ImageView)m_viewRoot.findViewById(R.id.iv_logo);
        m_ui.m_tvScene=(TextView)m_viewRoot.findViewById(R.id.tv_scene);
        m_ui.m_tvPrompt.setText("启动中...");
        //ui init end
        // sys ui
        m_ui.m_flSys.setBackgroundColor(0xff990066);
        // The logo bitmap is read from the app assets at ouhe/ouheclub.png.
        Bitmap bp=FileWRHelper.readAssetBMP(m_app, "ouhe/ouheclub.png");
        ((ImageView)m_ui.m_flSys.findViewById(R.id.iv_logo)).setImageBitmap(bp);

        m_http=m_fem.GetHTTP();
        m_viewCTRL=(OHTouchView)findViewById(R.id.view_ctrl);
        if (m_scene==null)
        {
            m_scene=new OHScene();
            // The scene is created once and given m_flOuhe as its container; the touch view below
            // is advised of it.
            m_scene.Init(this, m_ui.m_flOuhe);
        }
        m_viewCTRL.Init();
        m_viewCTRL.Advise(m_scene);
        m_hu=new HttpUtils();
        String strBaseScene=getIntent().getStringExtra("scene");
        // Without a "scene" extra the sources are tried in order: plain debug_v1.json, then
        // encoded debug_v1.b64, then a server request. With the extra, the asset ouhe/<name> is
        // decoded instead.
        if (TextUtils.isEmpty(strBaseScene))
        {
            File fDebug= FileManager.getFile(OHApplication.S_BASE, "debug_v1.json");
            if(fDebug.exists())
            {
                Play(m_ouheRM.LoadSceneByFile(fDebug));
            }
            else
            {
                fDebug= FileManager.getFile(OHApplication.S_BASE, "debug_v1.b64");
                if (fDebug.exists())
                {
                    Play(m_ouheRM.LoadSceneJSON(DeCodeOUHEv1_B65(
                            FileWRHelper.readFile(fDebug))));
                }
                else
                {
                    // The request runs asynchronously; its reply is handled by
                    // onEventMainThread(HSEventHttp), which calls Play.
                    m_http.GetOUHENextScene();
                }
            }
        }
        else
        {
            String strResult=FileWRHelper.readAssetFile(m_app, "ouhe/"+strBaseScene);
            // A missing or empty asset starts nothing and closes nothing, so the screen keeps
            // showing the startup prompt.
            if(strResult!=null && !TextUtils.isEmpty(strResult))
            {
                Play(m_ouheRM.LoadSceneJSON(DeCodeOUHEv1_B65(strResult)));
            }
        }
    }
    /**
     * Decodes in three stages: Base64, then b_decode_ouhe_v1 with the fixed key string, then
     * decompression to UTF-8 text. An exception at any stage yields "", which the next-scene
     * handler treats as a failure.
     */
    protected String DeCodeOUHEv1_B65(String b64_base)
    {
        try {
            return HSZip.uncompressToString(new HSDes().b_decode_ouhe_v1(Base64.decode(b64_base), "ouhe_v10"),
                    "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * A null scene goes straight to Close. Otherwise the scene is stored under its ID and made
     * current, and the system panel shows its ID. Play returns 0 as soon as the loader thread
     * starts, before any package is present.
     */
    public int Play(OHDataScene_V1 scene)
    {
        if (scene==null)
        {
            return Close();
        }
        m_ouheRM.SetScene(scene.GetID(), scene);
        m_ui.m_tvPrompt.setText("正在加载...");
        m_ui.m_tvScene.setText(scene.GetID());
        m_ui.m_flSys.setVisibility(View.VISIBLE);
        m_ouheRM.SetCurrentScene(scene.GetID());
        // The progress bar stays hidden unless a package actually has to be downloaded.
        m_ui.m_pbLoading.setVisibility(View.INVISIBLE);
        //search resource
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resources are handled in order for the scene that Play made current just before
                // this thread started.
                for(String strRe: m_ouheRM.GetCurrentScene().GetResource())
                {
                    // Packages live at S_BASE/dl/<name>. One that is already there is only
                    // unzipped.
                    File fPackage= new File(FileManager.getFile(OHApplication.S_BASE, "dl").getAbsolutePath(),
                            strRe);
                    if (new File(fPackage.getAbsolutePath()).exists())
                    {
                        LoadFromDL(strRe);
                    }
                    else
                    {
                        m_viewRoot.post(new Runnable() {
                            @Override
                            public void run() {
                                m_ui.m_pbLoading.setVisibility(View.VISIBLE);
                            }
                        });

                        HSHttpFrame.SyncHttpResult shr;
                        // A synchronous call that blocks this thread. It succeeds only on http_ok
                        // with JSON whose "ret" is 0, and the download URL comes from "url".
                        shr=m_http.GetOUHEPackageURL(strRe);
                        boolean bDone=false;
                        String strURL="";
                        if (shr.m_enumHttpResult== HSHttpFrame.enumHttpResult.http_ok)
                        {
                            try {
                                JSONObject jo=new JSONObject(shr.m_strResp);
                                bDone=jo.optInt("ret", -1)==0;
                                strURL=jo.optString("url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bDone=false;
                            }
                        }
                        // A failed lookup alerts, closes, and ends the loader thread, so the
                        // remaining resources are skipped and the scene never plays.
                        if (!bDone)
                        {
                                m_app.PostAlert(m_viewRoot, "加载失败.");
                            Close();
                                return;
                        }
                        // Held from before the download, so its callbacks cannot notify before the wait.
                        synchronized (m_hu)
                        {
                        // Downloads to "<package>.part" and renames the file only on success, so a
                        // partial file never passes the existence check above.
                        m_hu.download(strURL, fPackage.getAbsolutePath()+".part", new RequestCallBack<File>() {
                            @Override
                            public void onLoading(final long total, final long current, boolean isUploading) {
                                m_viewRoot.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The long byte counts are cast to int for the progress
                                        // bar, and the update is posted to the UI thread.
                                        m_ui.m_pbLoading.setMax((int)total);
                                        m_ui.m_pbLoading.setProgress((int)current);
                                    }
                                });
                                super.onLoading(total, current, isUploading);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // After the rename, notify releases the waiting loader; the unzip
                                // then runs inside this callback.
                                new File(fPackage.getAbsolutePath()+".part").renameTo(fPackage);
                                synchronized (m_hu)
                                {
                                    m_hu.notify();
                                }
                                LoadFromDL(strRe);
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // The flag is set before notify, so the loader sees it as soon as
                                // it wakes.
                                m_bDLFailed=true;
                                synchronized (m_hu)
                                {
                                    m_hu.notify();
                                }
                                m_app.Alert("加载失败..");
                                Close();
                            }

                        });
                            try {
                                // wait releases m_hu so that a callback can enter its synchronized
                                // block and notify. An interrupt is only logged and falls through
                                // to the flag check.
                                m_hu.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (m_bDLFailed)
                        {
                            // The failure callback has already called Close, so the loader just
                            // exits.
                            return;
                        }
                    }
                }
                // Reached only after every resource was found or downloaded. It posts this
                // activity, whose run executes on the UI thread.
                m_viewRoot.post(ActivityOuheClubV1.this);
            }
        }).start();

        return 0;
    }

    /**
     * Sets the prompt, then posts again so the prompt update is handled before the scene starts
     * playing and the system panel is hidden.
     */
    @Override
    public void run() {
        m_ui.m_tvPrompt.setText("加载素材...");
        m_viewRoot.post(new Runnable() {
            @Override
            public void run() {
                m_scene.Play(m_ouheRM.GetCurrentScene());
                m_ui.m_flSys.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Safe to call from any thread because all of its UI work is posted. The scene is stopped
     * first; a later post waits for the scene thread and then finishes. Returns 0 at once.
     */
    protected  int Close()
    {
        m_viewRoot.post(new Runnable() {
            @Override
            public void run() {
                m_ui.m_tvPrompt.setText("正在退出...");
                m_ui.m_pbLoading.setVisibility(View.INVISIBLE);
                m_ui.m_flSys.setBackgroundColor(0xff990066);
                m_ui.m_flSys.setVisibility(View.VISIBLE);
                if (m_scene!=null)
                {
                    m_scene.Stop();
                }
                m_ui.m_flSys.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_scene!=null) m_scene.WaitThreadFinish();
                        ActivityOuheClubV1.this.finish();
                    }
                });
            }
        });
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation; only OK dismisses the dialog and closes the activity.
        final DialogPrompt dlg = new DialogPrompt(this);
        dlg.SetTitle("提示");
        dlg.SetAvatarResource(R.drawable.ouhe);
        dlg.SetContent("是否退出？");
        dlg.SetOnClickOK(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Close();
            }
        });
        dlg.show();
        dlg.ShowCancel(true);
    }

    /**
     * Unzips S_BASE/dl/<name> into S_BASE/<name> and always returns 0, whatever UnZipFile does.
     */
    protected int LoadFromDL(String strName)
    {
        CustomLog.v("ouhe_bk", "LoadFromDL: %s", strName);
        File fDLDir= FileManager.getFile(OHApplication.S_BASE, "dl");
        File fOhe= new File(fDLDir.getAbsolutePath(),
                strName);
        HSZip.UnZipFile(fOhe.getAbsolutePath(),
                FileManager.getFile(OHApplication.S_BASE,strName).getAbsolutePath(), "");
        return 0;
    }

    //---------------------------------event handler----------------------------------------
    public void onEventMainThread(HSEventHttp httpres)
    {
        // Only replies to "ouhe_v1.py/get_next_scene" are handled. A non-OK reply, an empty decode
        // or an unparsable scene each close the activity. ProcessMsg sees the reply data before
        // decoding.
        if (httpres.m_strCMD.equals("ouhe_v1.py/get_next_scene"))
        {
            if (httpres.m_enumHttpEvent != HSEventHttp.enumEvent.HTTP_OK)
            {
                Close();
                return;
            }
            m_app.ProcessMsg(httpres.m_joData);
            String strScene=DeCodeOUHEv1_B65(httpres.m_joData.optString("data"));
            if (TextUtils.isEmpty(strScene))
            {
                Close();
                return;
            }
            OHDataScene_V1 scene;
            scene=m_ouheRM.LoadSceneJSON(strScene);
            if (scene==null)
            {
                Close();
                return;
            }
            Play(scene);
        }
    }

    public void onEventMainThread(FalloutEventDB dbres)
    {
        // A downloaded scene starts the "ouhe.fallout.play.v1" action with its sid and debug set
        // to false, then finishes. A download error only finishes.
        if (dbres.m_enumEvent== FalloutEventDB.enumEvent.DownloadedScene)
        {
            m_strSID=dbres.joData.optString("sid");
            Intent intent=new Intent();
            intent.putExtra("sid", m_strSID);
            intent.putExtra("debug", false);
            intent.setAction("ouhe.fallout.play.v1");
            startActivity(intent);
            finish();
        }
        else if (dbres.m_enumEvent== FalloutEventDB.enumEvent.DownloadErrorScene)
        {
            finish();
        }
    }
    /**
     * Clears the panel background and hides the logo, then requests another scene; the reply comes
     * back through the HSEventHttp handler.
     */
    public void onEventMainThread(EventGoNext evGoNext)
    {
        m_ui.m_flSys.setBackgroundColor(0);
        m_ui.m_ivLogo.setVisibility(View.INVISIBLE);
        m_http.GetOUHENextScene();
    }

    public void onEventMainThread(EventQuit evQuit)
    {
        Close();
    }


    /**
     * Stops the scene and drops the reference after the base class has been torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_scene.Stop();
        m_scene=null;
    }
}
