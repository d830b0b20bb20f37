/*
 * Hosts the main screen once external storage permission is settled. Start runs from onCreate when
 * write permission is already held and a gravity sensor exists, or from onRequestPermissionsResult
 * once both storage permissions come back granted. Start inflates the layout, binds the views,
 * takes the shared HTTP helpers and data manager from the application object and registers with
 * EventBus. After that, most screen changes arrive through the two onEventMainThread handlers,
 * including a one-second clock tick that a self-reposting Handler runnable posts. The message box
 * slides between its shown and hidden positions through ShowMsgBox, which shares the
 * m_bIsAnimation and m_bShowMsgBox flags with the click listeners and the event handler.
 */
package com.p2p.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventDeviceState;
import com.velmetia.HSEventUI;
import com.hs.util.file.CustomLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.db.PSOUDataManager;
import com.p2p.httpapi.HTTPApp;
import com.p2p.httpapi.HTTPFeed;
import com.p2p.httpapi.HTTPGetFile;
import com.p2p.httpapi.HTTPMsg;
import com.p2p.httpapi.HTTPNeighbor;
import com.p2p.httpapi.HTTPSearch;
import com.p2p.httpapi.HTTPSession;
import com.p2p.httpapi.HTTPUserInfo;
import com.p2p.main.HSApplication;
import com.psou.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import view.acg.ViewTouchBase;

public class ActivityMain extends Activity {



    /**
     * Requesting external storage permissions
     */
    protected final int REQUEST_EXTERNAL_STORAGE = 1;


    /**
     * External storage permissions required
     */
    String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };


    /**
     * Check permissions
     */
    protected int GetPermission() {
        // Returns 0 when write permission is already held, so the caller may go on to Start.
        // Otherwise it asks the system for both storage permissions, shows a blocking prompt and
        // returns 1, which leaves Start to onRequestPermissionsResult.
        int permission = 0;
        try {

            permission = 0;

            // Only the write permission is checked here, though both entries of
            // PERMISSIONS_STORAGE are requested below.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


                CustomLog.v("ixsatix","requestPermissions");
                // We don't have permission so prompt the user

                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );


                // An existing prompt is reused and reconfigured. It cannot be closed by the user,
                // and OK is hidden after show, so Cancel is the button left; Cancel ends the
                // process with status -1.
                if(m_dPrompt==null)
                    m_dPrompt = new DialogPrompt(ActivityMain.this);
                m_dPrompt.CanClose(false);
                m_dPrompt.SetTitle("提示您");
                m_dPrompt.SetContent("hi，P搜需要存储授权，否则不能正常工作。");

                m_dPrompt.SetOnClickCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(-1);
                    }
                });

                m_dPrompt.SetOnClickOK(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If OK is shown, it only reminds the user to grant storage and drops the
                        // reference, so a later call builds a fresh dialog.
                        m_app.Alert("请在弹出提示框或者系统设置界面授权P搜使用存储介质。");
                        m_dPrompt.dismiss();
                        m_dPrompt = null;

                    }
                });

                m_dPrompt.show();
                m_dPrompt.ShowOK(false);
                m_dPrompt.ShowCancel(true);
                permission = 1;

            }



        } catch (Exception e) {

            // Any exception while checking or prompting is fatal: the user gets an alert and the
            // process exits with status 1.
            m_app.Alert("授权错误，需要存储权限!");
            e.printStackTrace();
            System.exit(1);
        }

        return permission;
    }


    /**
     * Control permission request response
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Start runs only when both storage permissions come back in the order requested and both
        // are granted. For example, grantResults {GRANTED, DENIED} raises an alert and returns,
        // leaving the prompt on screen. Results for other request codes fall through the switch
        // untouched.
        switch (requestCode) {

            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (permissions.length < PERMISSIONS_STORAGE.length
                        || grantResults.length < PERMISSIONS_STORAGE.length) {
                    return;
                }

                // check permission
                for(int i=0;i<PERMISSIONS_STORAGE.length;i++) {
                    // Entries are compared by position, so permissions returned in another order
                    // are ignored silently.
                    if (!permissions[i].equals(PERMISSIONS_STORAGE[i])) {
                        return;
                    }

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        m_app.Alert("授权错误");
                        return;
                    }
                }

                // The storage prompt from GetPermission is closed before the main layout replaces
                // the screen.
                m_dPrompt.dismiss();
                m_dPrompt = null;




                Start();


                break;


        }
    }




    /**
     * Data manager taken from the application object in Start; it is read for user state and
     * profile fields and used to clear messages, and it stays null until Start runs.
     */
    protected PSOUDataManager m_dm;
    protected HTTPSearch m_httpSearch;
    protected HTTPSession m_httpSession;













    /**
     * Created in onCreate once permission is held. Without a gravity sensor it is shown as a
     * blocking notice; otherwise it is only prepared with the face-down unlock text and its
     * buttons.
     */
    DialogPrompt m_dLock = null;

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // Umeng analytics needs paired onResume and onPause calls to measure how long this screen
        // is in front.
        MobclickAgent.onResume(this);
        m_app.IsDebug();
    }


    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        MobclickAgent.onPause(this);
        m_app.IsDebug();
    }

    /**
     * Process-wide application object, set first in onCreate; every other dependency here is
     * fetched through it.
     */
    protected HSApplication m_app;


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The EventBus registration made in Start is undone first. Then every pending callback on
        // the ticker Handler is removed, which stops the self-reposting clock runnable; without
        // that it would keep posting Event_FlushTime after the activity is gone.
        EventBus.getDefault().unregister(this);
        if(m_hTicker!=null){
            m_hTicker.removeCallbacksAndMessages(null);
            m_hTicker = null;
        }
        // Dismissing an open prompt keeps its dialog window from outliving the activity.
        if(m_dPrompt!=null){
            m_dPrompt.dismiss();
            m_dPrompt = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_app = HSApplication.getApplication();

        // Outside debug builds, FLAG_SECURE keeps this window out of screenshots and screen
        // recordings.
        if(!m_app.isAppDebug()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        CustomLog.d("ixsatix", "ActivityMain::OnCreate");

        // If permission is still pending, nothing more happens here and the permission callback
        // later calls Start.
        if(GetPermission()==0){

            // permission is ok
            m_dLock = new DialogPrompt(ActivityMain.this);

            SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            // Without a gravity sensor, the dialog's only button exits with status 2 and the
            // method returns before Start, so the main layout is never inflated.
            if(sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)==null) {

                // no gravity sensor
                m_dLock.CanClose(false);
                // The title is prefixed with the build code; for example, build code 123 gives a
                // title starting with [123].
                m_dLock.SetTitle(String.format("[%d]提示您", m_app.GetHSFrame().GetBuildCode()));
                m_dLock.SetContent("因为没有找到手机的重力感应器，所以无法使用本应用。");


                m_dLock.SetOnClickCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(2);
                    }
                });

                m_dLock.show();
                m_dLock.ShowOK(false);
                m_dLock.ShowCancel(true);


                return;
            } else {
                m_dLock.CanClose(false);
                m_dLock.SetTitle(String.format("[%d]提示您", m_app.GetHSFrame().GetBuildCode()));
                m_dLock.SetContent("已锁屏！<br/>请将手机翻转过来，令屏幕<font color='#FF7700'><b>朝向地面</b></font>来解锁。（就是把<font color='#FF7700'>手机倒扣</font>过来。）");

                m_dLock.SetOnClickCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(2);
                    }
                });

                // Relabels the two dialog buttons; the Cancel action set above still exits with
                // status 2.
                m_dLock.SetButtonText("确定", "看不懂");



                m_app.isAppDebug();

                // With permission and sensor both present, the main UI is built right away.
                Start();


            } // sensor


        }
    } // OnCreate()









    // UI
    class UI {
        /**
         * Holder for the views looked up in GetViewByID; every field stays null until Start has
         * inflated the layout.
         */
        RelativeLayout m_rlLoading;

        TextView	m_tvVersion;
        TextView 	m_tvVer;
        TextView 	m_tvAPK;
        TextView 	m_tvRSSList;
        TextView 	m_tvMailTo;


        TextView	m_tvNew;


        ImageView   m_ivBK;

        ImageView m_ivAvatar;


        RelativeLayout m_rlHost;

        RelativeLayout m_rlMsgBox;
        RelativeLayout m_rlMyInfo;
        RelativeLayout m_rlTime;
        RelativeLayout m_rlBar;
        TextView m_tvStatus;

        /**
         * Hour, colon and minute are separate views, so the colon alone can blink.
         */
        TextView m_tvTime_h;
        TextView m_tvTime_fenhao;
        TextView m_tvTime_m;

        TextView m_tvDate;

        RelativeLayout m_rlP2PNetwork;
        GridView m_gvApp;
        TextView m_tvStatusLinju;

        RelativeLayout m_rlNew;

        TextView m_tvNoMsgPrompt;
        ListView m_lvMsg;

        TextView    m_tvDebug;


    }




    UI m_ui = new UI();



    protected HTTPGetFile m_httpsGetFile = null;
    protected HTTPMsg m_httpMSG;
    protected HTTPUserInfo m_httpUserInfo;
    protected HTTPNeighbor m_httpNeighbor;

    protected DialogPrompt m_dPrompt;

    protected HTTPApp m_httpApp;
    protected AdapterApp m_adapterApp = new AdapterApp();

    protected ImageLoader m_imageLoader;


    /**
     * Whether the message box is in its shown position. ShowMsgBox flips it as the slide begins,
     * and the message reload handler reads it to decide whether to flag new messages.
     */
    protected boolean m_bShowMsgBox = false;
    protected HTTPFeed m_httpFeed;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    protected long m_nFirstTime = 0;
    /**
     * Counts clock ticks; its parity decides whether the colon is visible.
     */
    protected int m_nSec = 0;
    /**
     * Set true in onAnimationStart and false in onAnimationEnd. While true, ShowMsgBox refuses new
     * moves and the clock stops redrawing.
     */
    protected boolean m_bIsAnimation = false; // if in animation or not

    protected ViewTouchBase m_viewHelp;

    protected int m_nMsgCount=0;

    /**
     * Handler that drives the one-second clock; it is kept so onDestroy can remove its callbacks.
     */
    private Handler m_hTicker = null;


    /**
     * Builds the main screen and always returns 0. GetViewByID must run before AttachEvent and the
     * adapter setup, because both dereference the views it fills.
     */
    protected int Start(){


        setContentView(R.layout.activity_main);



        /**
         * Make EventBus GlobalContext
         */
        EventBus.getDefault().register(this);



        GetViewByID();

        // Each helper is a shared instance held by the application object. They are assigned
        // before AttachEvent and the adapters, so listeners and event handlers find them set.
        m_dm = m_app.GetDM();
        m_httpSearch = m_app.GetHttpSearch();
        m_httpSession = m_app.GetHttpSession();

        m_httpFeed = m_app.GetHTTPFeed();
        m_httpApp = m_app.GetHttpApp();




        m_httpMSG = m_app.GetHttpMsg();

        m_httpUserInfo = m_app.GetHttpUserInfo();
        m_httpNeighbor = m_app.GetHttpNeighbor();


        AttachEvent();

        // A Handler made without a looper binds to the current one, and Start runs on the UI
        // thread, so each tick runs there.
        final Handler handler = new Handler();
        m_hTicker = handler;

        // refresh the clock once per second
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Each tick goes through EventBus into onEventMainThread(HSEventUI), where
                // Event_FlushTime redraws the clock.
                EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_FlushTime));

                // Re-posts itself, so the tick runs for as long as the handler's looper lives.
                // onDestroy removes it when the activity is destroyed.
                handler.postDelayed(this, 1000);
            }

        }, 1000);


        // 初始化软件信息列表
        m_adapterApp.Init(this);


        // The message adapter is built here and bound to the list before its first AddData.
        m_adapterMSG = new AdapterMsg();
        m_adapterMSG.Init(ActivityMain.this);
        m_ui.m_lvMsg.setAdapter(m_adapterMSG);



        m_ui.m_gvApp.setAdapter(m_adapterApp);
        // The app list is fetched now only for a user already logged in; otherwise the login
        // success event triggers the fetch.
        if(m_dm.GetUserState() == PSOUDataManager.enumState_User.Login){
            m_httpApp.GetAppList();
        }

        m_ui.m_tvStatusLinju.setText(m_app.GetPNetworkState());


        // AddData returning 0 means there are messages, as in the reload handler. The list then
        // replaces the empty prompt that GetViewByID made visible.
        if(m_adapterMSG.AddData()==0){
            m_ui.m_tvNoMsgPrompt.setVisibility(View.INVISIBLE);
            m_ui.m_lvMsg.setVisibility(View.VISIBLE);
            m_adapterMSG.notifyDataSetChanged();
        }


        // The first line joins the version string and build code; for example, version 1.0 and
        // build 5 give PSOU 1.0.5.
        m_ui.m_tvVersion.setText(String.format("PSOU %s.%d - 2019\nFree Software Union\nMassachusetts Avenue（Boston）\nGNU General Public License，GPL\nLocal laws should be observed\n请遵守相关地区的法律条款",
                m_app.GetHSFrame().GetVer(),
                m_app.GetHSFrame().GetBuildCode()));




        /**
         程序初始post一次刷新列表和数据
         */
        m_adapterApp.AddData();
        // The grid is filled once from stored data at start, instead of waiting for
        // Event_ReloadData_AppList.
        m_adapterApp.notifyDataSetChanged();


        // StartApp is called last, after every view, adapter and the EventBus subscription are in
        // place.
        m_app.StartApp();


        return 0;
    }





    /**
     * Looks up every view of activity_main into m_ui and sets the starting visibility:
     * empty-message prompt shown, list and new-message badge hidden, debug label only in debug
     * builds. It must follow setContentView, or every lookup returns null. Always returns 0.
     */
    public int GetViewByID(){


        // Only fetches the shared image loader instance; nothing here configures it.
        m_imageLoader = ImageLoader.getInstance();

        m_ui.m_rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);

        m_ui.m_tvVersion = (TextView) findViewById(R.id.tv_version);
        m_ui.m_tvNew = (TextView) findViewById(R.id.tv_new);

        m_ui.m_ivBK = (ImageView) findViewById(R.id.iv_bk);


        m_ui.m_rlMsgBox = (RelativeLayout) findViewById(R.id.rl_msgbox);
        m_ui.m_rlHost = (RelativeLayout) findViewById(R.id.rl_msgbox_host);

        m_ui.m_rlMyInfo = (RelativeLayout) findViewById(R.id.rl_myinfo);

        m_ui.m_rlTime = (RelativeLayout) findViewById(R.id.rl_time);
        m_ui.m_rlBar = (RelativeLayout) findViewById(R.id.rl_bar);

        m_ui.m_tvStatus = (TextView) findViewById(R.id.tv_status);

        m_ui.m_tvTime_h = (TextView) findViewById(R.id.tv_time_h);
        m_ui.m_tvTime_fenhao = (TextView) findViewById(R.id.tv_time_fenhao);
        m_ui.m_tvTime_m = (TextView) findViewById(R.id.tv_time_m);

        m_ui.m_tvDate = (TextView) findViewById(R.id.tv_date);


        m_ui.m_rlP2PNetwork = (RelativeLayout) findViewById(R.id.rl_p2pnetwork);
        m_ui.m_gvApp = (GridView) findViewById(R.id.gv_main);
        m_ui.m_tvStatusLinju = (TextView) findViewById(R.id.tv_status);


        m_ui.m_rlNew = (RelativeLayout) findViewById(R.id.rl_new);


        m_ui.m_tvNoMsgPrompt = (TextView) findViewById(R.id.tv_nomsg);
        m_ui.m_lvMsg = (ListView) findViewById(R.id.lv_msg);


        m_ui.m_tvDebug = (TextView) findViewById(R.id.tv_debug);

        if(m_app.isAppDebug()){
            m_ui.m_tvDebug.setVisibility(View.VISIBLE);
        }else{
            m_ui.m_tvDebug.setVisibility(View.GONE);
        }

        m_ui.m_tvNoMsgPrompt.setVisibility(View.VISIBLE);
        m_ui.m_lvMsg.setVisibility(View.INVISIBLE);

        m_ui.m_rlNew.setVisibility(View.INVISIBLE);


        return 0;
    }



    /**
     * Called on login success and on Event_ReloadData_MyInfo; always returns 0.
     */
    protected int CheckUserInfo(){



        // A missing nickname, or HasAvatar() returning false, counts as an incomplete profile. The
        // prompt sends the user to ActivityUserInfo with request code 2, and cancelling exits the
        // process.
        if(TextUtils.isEmpty(m_dm.GetNickName()) || m_dm.HasAvatar()==false){// no/wrong user infomation
            // m_dPrompt is shared with GetPermission, so an existing dialog is reconfigured rather
            // than stacked.
            if(m_dPrompt == null)
                m_dPrompt = new DialogPrompt(ActivityMain.this);

            m_dPrompt.CanClose(false);
            m_dPrompt.SetTitle("提示您");
            m_dPrompt.SetContent("hi，欢迎使用“P搜”7.8版本。\n这是您首次使用，需要先设置昵称和头像。");

            m_dPrompt.SetOnClickCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.exit(-1);
                }
            });

            m_dPrompt.SetOnClickOK(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent it = new Intent(ActivityMain.this, ActivityUserInfo.class);
                    it.putExtra("mid", m_dm.GetMID());
                    // Request code 2 is not one that onActivityResult acts on. The profile is
                    // checked again whenever Event_ReloadData_MyInfo arrives.
                    startActivityForResult(it,2);
                }
            });

            m_dPrompt.show();
            m_dPrompt.ShowOK(true);
            m_dPrompt.ShowCancel(true);

        } else { // has right user information
            // With a complete profile, the config is fetched only when a prompt is currently
            // showing and gets dismissed; a call with nothing showing does nothing.
            if(m_dPrompt!=null){
                if(m_dPrompt.isShowing()){
                    m_dPrompt.dismiss();

                    m_app.GetJSONConfig();

                }
            }
        }

        return 0;
    }





    /**
     * EventBus delivers to methods named onEventMainThread on the main thread, so this handler may
     * touch views; only Event_Login_Success is acted on.
     */
    public void onEventMainThread(HSEventDeviceState event){



        if(event.m_enumEvent == HSEventDeviceState.enumEvent.Event_Login_Success){ // Login OK

            CheckUserInfo();

            // The app list fetch runs after CheckUserInfo even when the profile prompt is up.
            m_httpApp.GetAppList();

        }





    }



    /**
     * Dispatches on the event's enum value. Each value matches at most one branch across the
     * separate if chains, and other values fall through with no effect.
     */
    public void onEventMainThread(HSEventUI event){



        /**
         Show dialog when show new message.
         */
        if(event.m_enumEvent == HSEventUI.enumEvent.Event_UMengMsg){

            // Neither button's handler does more than dismiss; the message text comes from the
            // event.
            AlertDialog.Builder  builder = new AlertDialog.Builder(this, R.style.HsRadioSelectDialog);
            builder.setTitle("您有信息回复");
            builder.setMessage(event.getMSG());


            builder.setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {

                        }
                    });
            builder.setNegativeButton("查看",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {

                            dialog.dismiss();

                        }
                    });



            builder.create().show();


        } // if Event_UMengMsg






        if(event.m_enumEvent == HSEventUI.enumEvent.Event_HideMsgBox){
            ShowMsgBox(false);
        } else if(event.m_enumEvent == HSEventUI.enumEvent.Event_ShowMsgBox){
            ShowMsgBox(true);

        } else // Event_HideMsgBox

        if(event.m_enumEvent == HSEventUI.enumEvent.Event_MsgCountChange){

            // message count changes need no UI update here

        } else if(event.m_enumEvent == HSEventUI.enumEvent.Event_FlushTime){




            // While the box slides, the clock text is left as is, but m_nSec still advances below,
            // so the colon phase keeps counting.
            if(m_bIsAnimation==false) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String sData = dateFormat.format(new Date());
                m_ui.m_tvDate.setText(sData);

                dateFormat = new SimpleDateFormat("HH");
                sData = dateFormat.format(new Date());
                m_ui.m_tvTime_h.setText(sData);

                dateFormat = new SimpleDateFormat("mm");
                sData = dateFormat.format(new Date());
                m_ui.m_tvTime_m.setText(sData);

                // blink the colon every other second
                if (m_nSec % 2 == 0) {
                    m_ui.m_tvTime_fenhao.setVisibility(View.VISIBLE);
                } else {
                    m_ui.m_tvTime_fenhao.setVisibility(View.INVISIBLE);
                }

            } // m_bIsAnimation

            m_nSec++;


        } else

        if(event.m_enumEvent == HSEventUI.enumEvent.Event_Loading){
            // Event_Loading shows the loading overlay, and Event_Normal removes it from the
            // layout.
            m_ui.m_rlLoading.setVisibility(View.VISIBLE);
        } else if(event.m_enumEvent == HSEventUI.enumEvent.Event_Normal){
            m_ui.m_rlLoading.setVisibility(View.GONE);
        }


        /**
         *  Top prompt
         */
        if(event.m_enumEvent == HSEventUI.enumEvent.Event_ShowTopPromptMsg){
            // The top status line takes the msg field of the event's JSON data; optString does not
            // throw when the field is missing.
            m_ui.m_tvStatusLinju.setText(event.m_joData.optString("msg"));
        }






        /**
         *  Reload the message list
         */
        if(event.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_MSGList){



            // When messages exist, the list replaces the empty prompt and is redrawn.
            if(m_adapterMSG.AddData() == 0){ // have messages

                m_ui.m_tvNoMsgPrompt.setVisibility(View.INVISIBLE);
                m_ui.m_lvMsg.setVisibility(View.VISIBLE);

                m_adapterMSG.notifyDataSetChanged();


                // New messages with the box hidden light the badge and play the default
                // notification sound; with the box shown, the list update is all that happens.
                if(m_bShowMsgBox==false){

                    m_ui.m_rlNew.setVisibility(View.VISIBLE);
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(),uri);

                    rt.play();

                }




            } else { // no message

                // With no messages, the list is set GONE, not INVISIBLE as in GetViewByID, and the
                // empty prompt returns.
                m_ui.m_tvNoMsgPrompt.setVisibility(View.VISIBLE);
                m_ui.m_lvMsg.setVisibility(View.GONE);


            }



        } else if(event.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_AppList){


            // update APP List
            m_adapterApp.AddData();
            m_adapterApp.notifyDataSetChanged();



        } else if(event.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_MyInfo){
            // Reruns the nickname and avatar check, which either raises the setup prompt or closes
            // an open one.
            CheckUserInfo();
        }




    }




    /**
     * Slides the message box between the top and a hidden position pushed down by its height minus
     * the m_rlMyInfo height. Returns 1 when the call is ignored (a slide is running or the box is
     * already there) and 0 when an animation starts.
     */
    protected int ShowMsgBox(boolean bShow){




        if(m_bIsAnimation == true){
            return 1;
        }


        // Asking for the current state does nothing, so repeated Event_ShowMsgBox posts do not
        // restart the slide.
        if(m_bShowMsgBox == bShow){
            return 1;
        }


        // The state flips before the 500 ms animation runs, so later toggles and the reload
        // handler see the target state at once.
        m_bShowMsgBox = bShow;




        final int nHeight;

        TranslateAnimation ta;

        // Example: a box 800 px tall and m_rlMyInfo 200 px tall give a hide move of 600 px down,
        // and a show move of 600 px up from the hidden spot.
        nHeight = m_ui.m_rlMyInfo.getHeight();



        if(bShow==false) { // HIDE MSG

            ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, m_ui.m_rlMsgBox.getHeight()-nHeight);


        } else {

            ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, nHeight- m_ui.m_rlMsgBox.getHeight());
            m_ui.m_rlNew.setVisibility(View.INVISIBLE);

        }


        ta.setDuration(500);
        // With no fill, the view snaps back to its laid-out place when the animation ends, which
        // is why onAnimationEnd moves the real layout.
        ta.setFillBefore(false);
        ta.setFillAfter(false);




        ta.setAnimationListener(new Animation.AnimationListener(){

            public void onAnimationEnd(Animation animation) {

                m_bIsAnimation = false;

                // The finished animation is removed so only the new layout position counts.
                m_ui.m_rlMsgBox.clearAnimation();

                if(bShow==false) { // HIDE MSG

                    // Both the layout and the top margin are set: layout moves the view at once,
                    // and the margin keeps it there when the parent lays out again. With 800 and
                    // 200, the box spans 600 to 1400.
                    m_ui.m_rlMsgBox.layout(0
                            , m_ui.m_rlMsgBox.getHeight()- nHeight
                            , m_ui.m_rlMsgBox.getWidth()
                            , m_ui.m_rlMsgBox.getHeight()*2-nHeight);

                    ((RelativeLayout.LayoutParams) m_ui.m_rlMsgBox.getLayoutParams()).setMargins(0, m_ui.m_rlMsgBox.getHeight() - nHeight, 0, 0);


                } else { // SHOW MSG

                    // Shown means back at the top with a zero margin.
                    m_ui.m_rlMsgBox.layout(0
                            , 0
                            , m_ui.m_rlMsgBox.getWidth()
                            , m_ui.m_rlMsgBox.getHeight());

                    ((RelativeLayout.LayoutParams) m_ui.m_rlMsgBox.getLayoutParams()).setMargins(0, 0, 0, 0);


                }



            }
            public void onAnimationRepeat(Animation animation) {

            }
            public void onAnimationStart(Animation animation) {
                // The busy flag goes up only when the animation actually starts, not when
                // startAnimation is called.
                m_bIsAnimation = true;


            }
        });



        m_ui.m_rlMsgBox.startAnimation(ta);



        return 0;
    }



    /**
     * Wires the click listeners; it needs m_ui filled and m_dm set, which Start ensures by calling
     * it after both. Always returns 0.
     */
    protected int AttachEvent(){




        m_httpsGetFile = m_app.GetHTTPGetFile();




        /**
         *  Show MsgBox method when click msgbox bar.
         */
        m_ui.m_rlBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bar and the clock area both toggle the message box; ShowMsgBox
                        // ignores the click while a slide runs.
                        ShowMsgBox(!m_bShowMsgBox);
                    }
                }
        );


        m_ui.m_rlTime.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ShowMsgBox(!m_bShowMsgBox);

                    }
                }
        );

        m_ui.m_rlP2PNetwork.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The menu item index picks the action: 0 joins the network, 1 leaves it,
                        // 2 clears stored messages, and any other index ends the process.
                        new AlertDialog.Builder(ActivityMain.this, R.style.HsRadioSelectDialog)
                                .setTitle("菜单")
                                .setItems(new String[]{"加入网络", "离开网络", "清除消息", "退出"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which==0){ // login
                                            // Joining or leaving when already in that state only
                                            // shows an alert, and the early return skips the
                                            // explicit dismiss.
                                            if(m_app.GetBinder().IsConnected()) {
                                                m_app.Alert("已经登陆");
                                                return;
                                            } else
                                                m_app.GetBinder().Start();

                                        } else if(which==1){ // logout
                                            if(!m_app.GetBinder().IsConnected()) {
                                                m_app.Alert("已经离开");
                                                return;
                                            } else
                                                m_app.GetBinder().Stop();
                                        } else if(which==2){

                                            // The reload event goes through the UI handler, so the
                                            // message list is rebuilt from the cleared data.
                                            m_dm.CleaerMsgData();
                                            EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_ReloadData_MSGList));

                                        } else {


                                            System.exit(0);
                                        }

                                        dialog.dismiss();

                                    }
                                })
                                .show();


                    }
                }
        );





        return 0;
    }










    /**
     * Created in Start and refilled by the message reload handler.
     */
    protected AdapterMsg m_adapterMSG;







    /**
     Send the message text returned by the started activity.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled: the returned mid and content are sent as
        // a text message through m_httpMSG. Other codes, including the 2 used by CheckUserInfo,
        // are ignored.
        if(requestCode==1){

            if(resultCode==RESULT_OK){
                String sMID = data.getStringExtra("mid");
                String sContent = data.getStringExtra("content");
                m_httpMSG.Text(sMID, sContent);

            }

        }
    }






    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the process. Example: a press at 10000 with m_nFirstTime
        // 0 gives a gap of 10000, shows the toast and stores 10000; a press at 11500 gives 1500
        // and exits, while one at 12500 gives 2500 and shows the toast again.
        long nNow = System.currentTimeMillis();

        if (nNow - m_nFirstTime > 2000) {

            Toast.makeText(ActivityMain.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            m_nFirstTime = nNow;
        } else {
            System.exit(0);
        }


        return;

    }
}
