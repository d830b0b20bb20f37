/*
 * Builds an animated, scripted scene from an OHDataScene_V1 inside a host ViewGroup, then runs the
 * scene's action list. Play tears down the previous views and worker threads. It then creates a
 * main background layer, extra background layers, event layers, one scaled stand layer per stand
 * group, a text layer and the aside and face overlays, and posts run to the UI thread. run queues
 * the opening camera moves and starts three threads: DoIt, which plays queued AnimatorSets one at
 * a time; ACTION, which consumes m_listAction; and a feed thread, which fills that queue once the
 * front layers are shown. Most actions are posted on the EventBus and handled on the UI thread by
 * the onEventMainThread overloads, while wait_tap, choose and roll_777 block the ACTION thread on
 * the m_avHost monitor until a tap, a dialog click or a 777 result notifies it. A shake thread
 * drifts the camera at random while nothing else is queued, and Stop and WaitThreadFinish end the
 * threads.
 */
package com.nortavia.scene;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.hs.util.file.CustomLog;
import com.hs.util.graphic.HSAnimator;
import com.hs.util.graphic.HSAnimatorEvent;
import com.hs.util.sensor.HSVibrator;
import com.hs.util.ui.HSHtmlTextView;
import com.hs.util.ui.ViewUtils;
import com.nortavia.db.OHDataAnimator;
import com.nortavia.db.OHDataEmotion;
import com.nortavia.db.OHDataFace;
import com.nortavia.db.OHDataLayer;
import com.nortavia.db.OHDataSceneAction;
import com.nortavia.db.OHDataScene_V1;
import com.nortavia.db.OHDataStand;
import com.nortavia.db.OHDataTexture;
import com.nortavia.db.OHSave;
import com.nortavia.event.EventGoNext;
import com.nortavia.event.EventQuit;
import com.nortavia.graphic.OHBitmapUtil;
import com.nortavia.main.OHApplication;
import com.nortavia.main.OHResourceMgr;
import com.nortavia.surface.OH777_V1;
import com.nortavia.surface.OHDymanicImage;
import com.nortavia.surface.OHEvent;
import com.nortavia.surface.OHLayer;
import com.nortavia.surface.OHLayerMgr;
import com.nortavia.surface.OHStand;
import com.nortavia.surface.OHTextView;
import com.nortavia.surface.OHTouchView;
import com.nortavia.surface.OHViewUtil;
import com.psou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Serves as its own touch controller, as the animator listener for FocusOn, and as the Runnable
 * that Play posts to start the scene. Init must be called before Play, because Play relies on
 * m_avHost, m_vgHost and m_RM being set.
 */
public class OHScene implements OHTouchView.ICtrl, Animator.AnimatorListener, Runnable {
    /**
     * Growth factor between stand levels. Play scales the first stand layer by 1.05, the second by
     * 1.05 × 1.05 = 1.1025, and so on. DebugLayer marks a layer whose scale equals this value in
     * yellow.
     */
    protected float m_rLevelScale = 1.05f;
    /**
     * Exit flag polled by the ACTION, shake and DoIt loops. The go_next and quit actions and Stop
     * set it; Play sets it only while WaitThreadFinish runs, then clears it so the new threads can
     * loop.
     */
    protected boolean m_bStop = false;

    protected OHResourceMgr m_RM;


    /**
     * Scene data assigned in Play; run, DebugLayer, LoadBKLayer, ShowFace and the emote handler
     * all read it, so none of them may run before Play.
     */
    protected OHDataScene_V1 m_scene;

    /**
     * Context for every view created here. As a plain object, it is also the monitor on which the
     * ACTION thread waits for a tap, a choice or a 777 result.
     */
    protected Activity m_avHost;
    /**
     * Container that Play empties and refills. Its current width and height size the overlays and
     * feed the parallax and tilt maths in MoveTo and MoveEV.
     */
    protected ViewGroup m_vgHost;
    protected GestureDetector m_GD = null;

    protected OHFloatAnimator m_oa = new OHFloatAnimator();
    /**
     * Rounded box holding the aside text. Its visibility also tells the show_aside thread whether
     * an earlier aside is still on screen.
     */
    protected RelativeLayout m_rlScroll;
    protected ScrollView m_svContent;
    protected TextView m_tvContent;
    protected OHLayer m_layerText;
    protected ImageView m_ivFace;

    protected Bitmap m_bmpBK;
    protected OHLayer m_layerBK;
    /**
     * Extra background layers built by LoadBKLayer. MoveTo moves them in step with m_layerBK, and
     * GetBKLayer looks them up by ID for the ShowBK and PlayBK events.
     */
    protected ArrayList<OHLayer> m_listBK = new ArrayList<>();
    /**
     * Event layers built in Play, looked up by ID through GetEventLayer for MoveEV, PlayEV, ShowEV
     * and ShowTexure.
     */
    protected ArrayList<OHEvent> m_listEvent = new ArrayList<>();
    /**
     * Stands keyed by stand ID. A later stand with the same ID replaces the earlier entry, so the
     * stand and emote handlers reach only the last one put.
     */
    protected HashMap<String,OHStand> m_mapStand = new HashMap<>();
    protected ArrayList<ObjectAnimator> m_listOA = new ArrayList<>();
    /**
     * Queue of AnimatorSets built by MoveTo and MoveEV and played one at a time by the DoIt
     * thread. The same object is also the monitor the shake thread waits on, and it guards
     * m_bRunningDoItQueue.
     */
    protected LinkedBlockingQueue<AnimatorSet> m_listAS = new LinkedBlockingQueue<>();
    /**
     * Actions consumed by the ACTION thread. The feed thread fills it with the scene's list, and
     * MoveCenter may add one. Its size also tells MoveCenter and the shake thread whether scripted
     * work is pending.
     */
    protected LinkedBlockingQueue<OHDataSceneAction> m_listAction = new LinkedBlockingQueue<>();

    protected OHActionMgr m_AM;

    /**
     * True from the moment DoIt takes a set until that set ends, and cleared again by FocusOn's
     * end callback. The shake thread will not start a shake while it is set, and FocusOn refuses
     * to run.
     */
    protected boolean m_bRunningDoItQueue = false;

    /**
     * Front layers: the text layer at index 0, followed by one layer per stand group. Index 0 is
     * the text layer because Play inserts it at the head. They stay hidden until the second
     * opening move ends, and the list object doubles as the monitor that releases the feed thread.
     */
    protected ArrayList<OHLayer> m_listFront = new ArrayList<>();
    /**
     * Enables the idle camera drift. Play takes the default from the scene's background layer, and
     * the shake action changes it at run time.
     */
    protected boolean m_bShake = false;
    protected Thread m_threadShake = null;
    protected Thread m_threadDoIt;
    /**
     * Every worker thread started for the current scene, so that WaitThreadFinish can interrupt
     * and join them before the next Play.
     */
    protected ArrayList<Thread> m_listThreadPool = new ArrayList<>();
    /**
     * Set while the ACTION thread is inside a sleep action, which lets the shake thread drift even
     * though actions are still queued.
     */
    protected boolean m_bSleep = false;
    /**
     * True while a wait_tap image is on screen. A touch on that image or a call to Tap clears it
     * and wakes the ACTION thread.
     */
    protected boolean m_bTap = false;

    /**
     * The set DoAnimiter last started, cleared when that set ends. MoveCenter refuses to queue
     * anything while it is non-null.
     */
    protected AnimatorSet m_handlerMove;
    protected OHLayerMgr m_LM;
    /**
     * Branch tag. The ACTION thread skips every action whose tag differs from it; Play resets it,
     * and a click in the choose dialog replaces it with the chosen item's tag.
     */
    protected String m_strTag = "";

    public OHScene() {
    }
    /**
     * Records the host activity and container, fetches the resource manager, and registers with
     * the EventBus so the onEventMainThread overloads start receiving events. Always returns 0,
     * and must be called once before Play.
     */
    public int Init(Activity avHost, ViewGroup vgHost) {
        CustomLog.v("ouhe_scene", "OHScene Init: %s",this.toString());
        m_RM = OHApplication.GetInstance().GetRM();
        m_avHost = avHost;
        EventBus.getDefault().register(this);
        m_GD = new GestureDetector(m_avHost,new Gesture());
        m_vgHost = vgHost;
        return  0;
    }

    /**
     * Posted by Play to the background view, so it runs on the UI thread after every view has been
     * added. It queues the opening moves, then starts the DoIt, ACTION and feed threads, in that
     * order.
     */
    @Override
    public void run() {
        CustomLog.v("ouhe_scene","OHScene run");
        // Debug guides are drawn now, rather than in Play, because the layer's width and height
        // are known only after layout.
        DebugLayer(m_layerBK,1.0f);
        OHViewUtil vu = m_layerBK.GetVU();
        // The scene's start point is given in centre-relative coordinates and converted to the
        // background's absolute translation. Both opening moves reuse this value.
        final float rXStart = vu.GetDXAbsolutely_Center(m_scene.GetStartX());
        final float rYStart = vu.GetDYAbsolutely_Center(m_scene.GetStartY());
        // A zero-duration jump that is only queued here, because DoIt has not started yet. When it
        // ends, the background becomes visible and the second jump to the same point is queued.
        MoveTo(rXStart, rYStart, 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                m_layerBK.GetView().setVisibility(View.VISIBLE);
                // Queued from inside the first end callback, so it runs after the background is
                // visible; its end reveals the front layers and releases threadFeed.
                MoveTo(rXStart, rYStart, 0, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (OHLayer layer : m_listFront) {
                            layer.GetView().setVisibility(View.VISIBLE);
                        }
                        // Wakes threadFeed, which only then feeds the scene's actions into m_listAction,
                        // so no action runs before the front layers are shown.
                        synchronized (m_listFront){
                            m_listFront.notifyAll();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, null);

        // Started after the first set is queued. Because the MoveTo listener is added to a set
        // before DoIt's own listener, set 1's end queues set 2 before DoIt checks the queue. Set 1
        // therefore ends with Next, and set 2 ends with Finish, which starts the idle shake once
        // the opening is done.
        DoIt(new HSAnimatorEvent() {
            @Override
            public int Finish() {
                StartShake();
                return super.Finish();
            }
        });

        // Filled now on the UI thread but handed to the feed thread rather than m_listAction, so
        // no action can run before the front layers are revealed.
        final ArrayList<OHDataSceneAction> listAction = new ArrayList<>();
        m_scene.GetActionList(listAction);
        Thread threadAction = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!m_bStop) {
                    try {
                        // Blocks until the feed thread or MoveCenter adds an action. An interrupt
                        // from WaitThreadFinish lands in the catch below, after which the loop
                        // re-checks m_bStop.
                        final OHDataSceneAction action =  m_listAction.take();
                        OHDataSceneAction.enumAction e = action.GetAction();
                        CustomLog.v("ouhe_scene","ACTION:%s, remain: %d",e.name(),m_listAction.size());
                        // Branch filter. Actions that belong to a choice the player did not take
                        // are dropped here and never run.
                        if(!action.GetTAG().equals(m_strTag)){
                            CustomLog.i("ouhe_scene","[ACTION:%s,Tag:%s], Need: %s, continue",e.name(),action.GetTAG(),m_strTag);
                            continue;
                        }
                        // Play runs on the UI thread and itself sets m_bStop and interrupts this
                        // thread through WaitThreadFinish, so the reload ends the current ACTION
                        // loop along with the old scene.
                        if(e == OHDataSceneAction.enumAction.reload){
                            m_vgHost.post(new Runnable() {
                                @Override
                                public void run() {
                                    Play(m_scene);
                                }
                            });
                        }
                        else if(e == OHDataSceneAction.enumAction.wait_tap){
                            // ShowTap places the image on the UI thread, and this thread then
                            // sleeps on m_avHost until the image's touch listener or Tap calls
                            // notifyAll.
                            final OHDataSceneAction.WaitTap tap = action.GetWaitTap();
                            CustomLog.v("ouhe_scene","Wait Tap Start");
                            ShowTap(tap);
                            synchronized (m_avHost) {
                                m_avHost.wait();
                            }
                            CustomLog.v("ouhe_scene","Wait Tap End");

                        }
                        else if(e == OHDataSceneAction.enumAction.choose){
                            // The dialog cannot be cancelled, so only an item click releases this
                            // wait. That click also sets m_strTag, which filters every action
                            // after this one.
                            final OHDataSceneAction.Choose choose = action.GetChoose();
                            CustomLog.v("ouhe_scene","Show Choose Dlg Start");
                            ShowChooseDlg(choose);
                            synchronized (m_avHost){
                                m_avHost.wait();
                            }
                            CustomLog.v("ouhe_scene","Show Choose Dlg Finish");
                        }
                        else if(e == OHDataSceneAction.enumAction.write_db){
                           // Stores the action's value in the save config under its key. This
                           // thread performs the write directly, without posting an event.
                           OHDataSceneAction.WriteDB db = action.GetWriteDB();
                           OHSave.GetInstance().SetConfig(db.m_strKey,db.m_strDB);
                        }
                        else if(e == OHDataSceneAction.enumAction.go_next){
                            // Once m_bStop is set, the loop exits after the 50 ms pause below, so
                            // the actions still queued are never taken.
                            EventBus.getDefault().post(new EventGoNext());
                            m_bStop = true;
                        }
                        else if(e == OHDataSceneAction.enumAction.quit){
                            EventBus.getDefault().post(new EventQuit());
                            m_bStop = true;
                        }
                        else if(e == OHDataSceneAction.enumAction.show_texure){
                            // This branch and the ones down to play_stand forward the action's
                            // payload to the EventBus without waiting. The onEventMainThread
                            // overload for that payload type then applies it on the UI thread
                            // while this thread moves on to the next action.
                            CustomLog.v("ouhe_scene","ShowTexture Begin");
                            final OHDataSceneAction.ShowTexure texure = action.GetShowTexture();
                            EventBus.getDefault().post(texure);
                            CustomLog.v("ouhe_scene","ShowTexture End");
                        }
                        else if(e == OHDataSceneAction.enumAction.play_bk){
                            CustomLog.v("ouhe_scene","GetPlayBK Begin");
                            final OHDataSceneAction.PlayBK bk = action.GetPlayBK();
                            EventBus.getDefault().post(bk);
                            CustomLog.v("ouhe_scene","GetPlayBK End");
                        }
                        else if(e == OHDataSceneAction.enumAction.show_bk){
                            CustomLog.v("ouhe_scene","ShowBK Begin");
                            final OHDataSceneAction.ShowBK bk = action.GetShowBK();
                            EventBus.getDefault().post(bk);
                            CustomLog.v("ouhe_scene","showBK End");
                        }
                        else if(e == OHDataSceneAction.enumAction.show_ev){
                            CustomLog.v("ouhe_scene","ShowEV Begin");
                            final OHDataSceneAction.ShowEV ev = action.GetShowEV();
                            EventBus.getDefault().post(ev);
                            CustomLog.v("ouhe_scene","showEV End");
                        }
                        else if(e == OHDataSceneAction.enumAction.show_face){
                            CustomLog.v("ouhe_scene","ShowFace Begin");
                            final OHDataSceneAction.ShowFace face = action.GetShowFace();
                            EventBus.getDefault().post(face);
                            CustomLog.v("ouhe_scene","ShowFace End");
                        }
                        else if(e == OHDataSceneAction.enumAction.play_ev){
                            CustomLog.v("ouhe_scene","GetPlayEV Begin");
                            final OHDataSceneAction.PlayEV ev = action.GetPlayEV();
                            EventBus.getDefault().post(ev);
                            CustomLog.v("ouhe_scene","GetPlayEV End");
                        }
                        else if(e == OHDataSceneAction.enumAction.play_stand){
                            CustomLog.v("ouhe_scene","GetPlayStand Begin");
                            final OHDataSceneAction.PlayStand stand = action.GetPlayStand();
                            EventBus.getDefault().post(stand);
                            CustomLog.v("ouhe_scene","GetPlayStand End");

                        }
                        // 这里只支持单个EV，不支持多个EV一起移动
                        else if(e == OHDataSceneAction.enumAction.move_ev) {
                            // MoveEV returns 1 when no event layer has this ID. The wait below
                            // happens only on 0, so an unknown ID does not stall the action queue.
                            final OHDataSceneAction.MoveEV moveEV = action.GetMoveEV();
                            CustomLog.v("ouhe_scene", "move EV: %s =>%f, %f", moveEV.m_strID, moveEV.m_rX, moveEV.m_rY);
                            int nRet = MoveEV(moveEV.m_strID, moveEV.m_rX, moveEV.m_rY, moveEV.m_nDuration, new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Runs on the UI thread when the queued set ends, releasing
                                    // the ACTION thread that waits on the same action object.
                                    synchronized (moveEV) {
                                        moveEV.notifyAll();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }, null);
                            if (0 == nRet) {
                                synchronized (moveEV) {
                                    try {
                                        moveEV.wait();
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                        else if(e == OHDataSceneAction.enumAction.move) {
                            final OHDataSceneAction.Move move = action.GetMove();
                            CustomLog.v("ouhe_scene", "move : %f, %f", move.m_rX, move.m_rY);
                            // 居中坐标转换为绝对坐标
                            if(move.m_type == OHDataSceneAction.enumMoveType.center_bmp){
                                move.m_rX = vu.GetDXAbsolutely_Center(move.m_rX);
                                move.m_rY = vu.GetDYAbsolutely_Center(move.m_rY);
                            }
                            MoveTo(move.m_rX, move.m_rY, move.m_nDuration, new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    synchronized (move) {
                                        move.notifyAll();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }, null);
                            // Blocks until the set queued above has been played by DoIt and its
                            // end callback notifies the move object, so later actions start only
                            // after the camera arrives.
                            synchronized (move) {
                                try {
                                    move.wait();
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        else if(e == OHDataSceneAction.enumAction.show_aside) {
                            // Runs on its own thread, so the ACTION loop continues while the aside
                            // is shown.
                            final OHDataSceneAction.ASide aside = action.GetASide();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gives an aside that is still visible up to five one-second
                                    // checks to be hidden before this one replaces it. The loop
                                    // leaves early as soon as the box is hidden.
                                    for(int i = 0;i<5;i++){
                                        if (m_rlScroll.getVisibility()==View.VISIBLE){
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        else{
                                            break;
                                        }
                                    }

                                    // Each line becomes its own AsideContrl. The 1000 ms floor
                                    // applies only to the duration posted to the handler; the
                                    // pause between lines uses aside.m_nDuration as given.
                                    String arrText[] = aside.m_strText.split("\n");
                                    for (String str : arrText) {
                                        AsideContrl aside_contrl = new AsideContrl();
                                        aside_contrl.m_bShow = true;
                                        {//change data
                                            aside_contrl.m_strText = str;
                                            aside_contrl.m_strFaceID = aside.m_strFaceID;
                                            aside_contrl.m_nDuration = aside.m_nDuration;
                                            if(aside_contrl.m_nDuration<1000)
                                                aside_contrl.m_nDuration = 1000;
                                        }
                                        // An interrupt from WaitThreadFinish ends the line loop
                                        // through the break below, but the hide event after the
                                        // loop is still posted.
                                        EventBus.getDefault().post(aside_contrl);
                                        try {
                                            Thread.sleep(aside.m_nDuration);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    }
                                    {
                                        // The hide event sets m_rlScroll to GONE, which is what
                                        // lets a later show_aside thread stop waiting.
                                        AsideContrl aside_contrl = new AsideContrl();
                                        aside_contrl.m_bShow = false;
                                        EventBus.getDefault().post(aside_contrl);
                                    }
                                }
                            });
                            thread.setName("ASIDE");
                            m_listThreadPool.add(thread);
                            thread.start();
                        }
                        else if(e == OHDataSceneAction.enumAction.show_stand) {
                            // The show flag and stand ID are copied into a StandContrl, so the
                            // UI-thread handler fades the stand in or out.
                            final OHDataSceneAction.ShowStand stand = action.GetShowStand();
                            CustomLog.v("ouhe_scene", "ACTION:%s =>%s", e.name(), stand.m_strID);
                            StandContrl stand_contrl = new StandContrl();
                            stand_contrl.m_bShow = stand.m_bShow;
                            stand_contrl.m_strID = stand.m_strID;
                            EventBus.getDefault().post(stand_contrl);
                        }
                        else if(e == OHDataSceneAction.enumAction.move_stand){
                            final OHDataSceneAction.MoveStand stand = action.GetMoveStand();
                            CustomLog.v("ouhe_scene", "ACTION:%s =>%s , %f, %f", e.name(), stand.m_strID,stand.m_rX,stand.m_rY);
                            EventBus.getDefault().post(stand);
                        }
                        else if(e == OHDataSceneAction.enumAction.emote_stand){
                            EventBus.getDefault().post(action.GetEmoteStand());
                        }
                        else if(e == OHDataSceneAction.enumAction.show_dlg){
                            final OHDataSceneAction.Dlg dlg = action.GetDlg();
                            EventBus.getDefault().post(dlg);
                        }
                        else if(e == OHDataSceneAction.enumAction.shake){
                            EventBus.getDefault().post(action.GetShake());
                        }
                        else if(e == OHDataSceneAction.enumAction.sleep){
                            CustomLog.v("ouhe_scene","sleep: %d",action.GetSleep().m_nDuration);
                            // m_bSleep tells the shake thread it may drift during the pause, even
                            // though more actions are queued.
                            m_bSleep = true;
                            try {
                                Thread.sleep(action.GetSleep().m_nDuration);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            m_bSleep = false;
                            CustomLog.v("ouhe_scene","sleep, DONE");
                        }
                        else if(e == OHDataSceneAction.enumAction.roll_777){
                            // Show777 starts another activity, and this thread waits until the
                            // Result777 event handler notifies m_avHost.
                            final OHDataSceneAction.Roll777 r777 = action.Get777();
                            CustomLog.v("ouhe_scene","Show 777 Start");
                            Show777(r777);
                            synchronized (m_avHost){
                                m_avHost.wait();
                            }
                            CustomLog.v("ouhe_scene","Show 777 Finish");
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A 50 ms gap between actions. It also gives a go_next or quit action's
                        // event time to be delivered before the loop re-checks m_bStop.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                CustomLog.v("ouhe_scene","Thread Stop , return");
                return;
            }
        });
        threadAction.setName("ACTION");
        m_listThreadPool.add(threadAction);
        threadAction.start();
        Thread threadFeed = new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits for the second opening move's end callback to call notifyAll on
                // m_listFront, and only then copies the scene's actions into the queue.
                synchronized (m_listFront){
                    try {
                        m_listFront.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                m_listAction.addAll(listAction);
            }
        });
        threadFeed.start();
        m_listThreadPool.add(threadFeed);
    }

    /**
     * Used by Play to end the previous scene's threads; it blocks whatever thread calls it. Each
     * thread is interrupted every 200 ms until it dies, which breaks it out of a take, wait or
     * sleep so that its loop can see m_bStop, which the caller must have set. Always returns 0.
     */
    public int WaitThreadFinish(){

        CustomLog.v("ouhe_scene","[BEGIN][WaitThreadFinish] Thread: %d",m_listThreadPool.size());
        // only advance once the current thread has stopped
        for(int i=0;i<m_listThreadPool.size();){
            Thread thread = m_listThreadPool.get(i);
            if(thread.isAlive() ){
                CustomLog.v("ouhe_scene","[BEGIN][WaitThreadFinish]Wait: [%s] %s", thread.getId(), thread.getName());
                thread.interrupt();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else{
                i++;
            }
        }

        // The queues are cleared only after every thread has died. An interrupted feed thread
        // still runs its addAll, so clearing earlier could leave the old scene's actions queued.
        m_listAction.clear();
        m_listFront.clear();
        m_listAS.clear();
        m_listOA.clear();
        m_listThreadPool.clear();
        CustomLog.v("ouhe_scene","[END][WaitThreadFinish]");
        return 0;
    }
    /**
     * Draws debug guides onto the given layer when the scene is in debug mode, and returns 1
     * without drawing otherwise. Green lines are drawn at 1/4, 1/2 and 3/4 of the width and
     * height, and they turn yellow when rScale is above 1.
     */
    protected int DebugLayer(OHLayer layer,float rScale) {
        if (!m_scene.isDebug())
            return 1;
        int nColor = Color.GREEN;
        if(rScale>1.0f){
            nColor = Color.YELLOW;
        }
        LinearLayout lyHor = new LinearLayout(m_avHost);
        lyHor.setBackgroundColor(nColor);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.setMargins((int) (layer.GetView().getWidth() / 2 - 1 * 1.0f / 2), 0, 0, 0);
        layer.GetView().addView(lyHor, lp1);

        lyHor = new LinearLayout(m_avHost);
        lyHor.setBackgroundColor(nColor);
        lp1.setMargins((int) (layer.GetView().getWidth() / 4 - 1 * 1.0f / 2), 0, 0, 0);
        layer.GetView().addView(lyHor, lp1);

        lyHor = new LinearLayout(m_avHost);
        lyHor.setBackgroundColor(nColor);
        lp1.setMargins((int) (layer.GetView().getWidth() * 3 / 4 - 1 * 1.0f / 2), 0, 0, 0);
        layer.GetView().addView(lyHor, lp1);

        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lyHor = new LinearLayout(m_avHost);
        lyHor.setBackgroundColor(nColor);
        lp4.setMargins(0, (int) (layer.GetView().getHeight() / 2 - 1 * 1.0f / 2), 0, 0);
        layer.GetView().addView(lyHor, lp4);

        lyHor = new LinearLayout(m_avHost);
        lyHor.setBackgroundColor(nColor);
        lp4.setMargins(0, (int) (layer.GetView().getHeight() / 4 - 1 * 1.0f / 2), 0, 0);
        layer.GetView().addView(lyHor, lp4);

        lyHor = new LinearLayout(m_avHost);
        lyHor.setBackgroundColor(nColor);
        lp4.setMargins(0, (int) (layer.GetView().getHeight() * 3 / 4 - 1 * 1.0f / 2), 0, 0);
        layer.GetView().addView(lyHor, lp4);

        final int nWidth = m_layerBK.GetView().getWidth();
        // Algebraically, this is 540 × (rScale − 1) / rScale, so it does not depend on the width.
        // For example, rScale 1.05 gives 1134 − 1107 = 27 at width 1080, and 27 / 1.05 truncates
        // to 25.
        int nXT = (int) ((int) (nWidth * rScale - ((nWidth - 540) * rScale + 540.0f)) / rScale);
        {
            final LinearLayout lyMark = new LinearLayout(m_avHost);
            lyMark.setAlpha(0.5f);
            lyMark.setTag("l2");
            // For the first stand level, the marker moves one pixel further right and turns
            // yellow; any other scale gets a blue marker.
            if (rScale == m_rLevelScale){
                nXT++;
                lyMark.setBackgroundColor(Color.YELLOW);
            }else {
                lyMark.setBackgroundColor(Color.BLUE);
            }
            LinearLayout.LayoutParams lpCenter = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            lpCenter.setMargins(nXT, 0, 0, 0);
            layer.GetView().addView(lyMark, lpCenter);
        }
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout lyR = new LinearLayout(m_avHost);
        lyR.setAlpha(0.5f);
        lyR.setBackgroundColor(Color.RED);
        LinearLayout lyG = new LinearLayout(m_avHost);
        lyG.setAlpha(0.5f);
        lyG.setBackgroundColor(Color.YELLOW);
        LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        // This yellow line sits 60 scaled pixels in from the right edge. For a layer 1080 wide at
        // scale 1.0, that puts it at 1080 − 60 − 1 = 1019.
        lp9.setMargins(((int) (layer.GetView().getWidth() - 60 * rScale - 1)), 0, 0, 0);
        layer.GetView().addView(lyG, lp9);
        return 0;
    }
    /**
     * Builds one extra background layer from its data: a base image, positioned textures, and the
     * animators named for each texture. The layer starts hidden, is added to the host, and is
     * appended to m_listBK, where MoveTo, ShowBK and PlayBK find it. Always returns 0.
     */
    protected int LoadBKLayer(OHDataLayer data){
        OHLayer layer = new OHLayer(data.GetID());
        layer.Init(m_avHost, m_scene);

        layer.GetView().setVisibility(View.INVISIBLE);
        {
            final Bitmap bmp = OHBitmapUtil.Load(data.GetBaseImage());
            layer.AddImageBK(bmp);
        }
        layer.AddToViewGroup(m_vgHost,data.GetScale());
        ArrayList<OHDataTexture> listTexture = new ArrayList<>();
        data.GetTexture(listTexture);
        for (OHDataTexture texture : listTexture){
            Bitmap bmpNew = OHBitmapUtil.Load(texture.GetImage(),texture.GetX(),texture.GetY(),texture.GetW(),texture.GetH(),texture.GetAlphaColor());
            // Uses the overload without pivot arguments, unlike the main background in Play, which
            // passes each texture's pivot.
            layer.AddImageTexture(texture.GetID(),bmpNew,texture.GetScaleType(),texture.GetRect());
        }
        String[] listID = data.GetTextureAnimatorsIDs();
        for (String ID :listID){
            String[] listAnimatorID = data.GetTextureAnimatorsByID(ID);
            // Every texture ID may list several animator IDs, and each one is resolved through the
            // scene and started on that texture.
            for(String animatorID:listAnimatorID){
                OHDataAnimator animator = m_scene.GetAnimatorByID(animatorID);
                layer.Play(ID, animator.GetAction(), animator.GetRepeatMode(), animator.GetRepeatCount(), animator.GetDuration(), animator.GetFloats());
            }
        }
        m_listBK.add(layer);
        return 0;
    }
    /**
     * Resets all state, stops the previous scene's threads, builds every layer and overlay for the
     * new scene, then posts run. It must be called on the UI thread, because it removes and adds
     * views; the overlay sizes use m_vgHost's current size, so the host must already be laid out.
     * Always returns 0.
     */
    public int Play(final OHDataScene_V1 scene){
        CustomLog.v("ouhe_scene", "[BEGIN]Play");
        m_bSleep = false;
        m_strTag = "";
        m_listBK.clear();
        m_listFront.clear();
        m_listEvent.clear();
        m_listAction.clear();
        m_listOA.clear();
        m_listAS.clear();
        m_vgHost.removeAllViews();

        // The stop flag must be set before the threads are interrupted so their loops exit, and
        // cleared afterwards so the threads run starts for this scene keep looping.
        m_bStop = true;
        WaitThreadFinish();
        m_bStop = false;

        m_scene = scene;
        ArrayList<OHDataLayer> listBK = new ArrayList<>();
        m_scene.GetBKList(listBK);
        m_bShake = m_scene.GetLayerBK().GetShake().GetDefault();
        {
            // The main background is the camera. It has no ID here, and every move is computed
            // against its translation.
            m_layerBK = new OHLayer();
            m_layerBK.Init(m_avHost, m_scene);
            m_layerBK.GetView().setVisibility(View.INVISIBLE);
            final OHDataLayer data = m_scene.GetLayerBK();
            final Bitmap bmp = OHBitmapUtil.Load(data.GetBaseImage());
            m_layerBK.AddImageBK(bmp);
            m_layerBK.AddToViewGroup(m_vgHost,data.GetScale());
            ArrayList<OHDataTexture> listTexture = new ArrayList<>();
            data.GetTexture(listTexture);
            for (OHDataTexture texture : listTexture){
                Bitmap bmpNew = OHBitmapUtil.Load(texture.GetImage(),texture.GetX(),texture.GetY(),texture.GetW(),texture.GetH(),texture.GetAlphaColor());
                // Unlike LoadBKLayer, this passes each texture's pivot point, so the main
                // background's textures rotate and scale around their own pivots.
                m_layerBK.AddImageTexture(texture.GetID(),bmpNew,texture.GetScaleType(),texture.GetRect(),texture.GetPivotX(),texture.GetPivotY());
            }
            String[] listID = data.GetTextureAnimatorsIDs();
            for (String ID :listID){
                String[] listAnimatorID = data.GetTextureAnimatorsByID(ID);
                for(String animatorID:listAnimatorID){
                    OHDataAnimator animator = m_scene.GetAnimatorByID(animatorID);
                    m_layerBK.Play(ID, animator.GetAction(), animator.GetRepeatMode(), animator.GetRepeatCount(), animator.GetDuration(), animator.GetFloats());
                }
            }



        }
        // Extra background layers are added after the main one, so they are drawn above it.
        for(OHDataLayer data : listBK){
            LoadBKLayer(data);
        }
        ArrayList<OHDataLayer> listEvent = new ArrayList<>();
        m_scene.GetEventLayerList(listEvent);

        for(OHDataLayer data : listEvent){
            OHEvent event = new OHEvent(data.GetID());
            event.Init(m_avHost, data, m_scene);
            event.AddToViewGroup(m_vgHost,data.GetScale());
            m_listEvent.add(event);
        }
        ArrayList<ArrayList<OHDataStand>> listListStand = new ArrayList<>();
        m_scene.GetStandList(listListStand);
        float rLevelXNow = m_rLevelScale;
        // Each stand group gets an empty clone of the background as its own layer. The clone's
        // scale grows per level through rLevelXNow, which makes the layers nearer the front move
        // further in MoveTo.
        for(ArrayList<OHDataStand> listStand : listListStand){
            final OHLayer layerStand = m_layerBK.CloneEmpty();
            layerStand.GetView().setVisibility(View.INVISIBLE);
            layerStand.AddToViewGroup(m_vgHost);
            final float rScaleNow = rLevelXNow;
            // Posted because the layer's width and height are known only after layout. A left
            // margin of width × (scale − 1) / 2 offsets the centred growth; for a width of 1000 at
            // 1.05, that is 25 pixels.
            layerStand.GetView().post(new Runnable() {
                @Override
                public void run() {
                    layerStand.GetVU().Scale(rScaleNow);
                    FrameLayout.LayoutParams lp1= (FrameLayout.LayoutParams) layerStand.GetView().getLayoutParams();
                    lp1.setMargins((int) (layerStand.GetView().getWidth()*(rScaleNow-1.0f)/2.0f),(int) (layerStand.GetView().getHeight()*(rScaleNow-1.0f)/2.0f),0,0);
                    layerStand.GetView().setLayoutParams(lp1);
                    layerStand.GetView().setPivotY(layerStand.GetView().getHeight()/2.0f);
                    layerStand.GetView().setPivotX(layerStand.GetView().getWidth()/2.0f);
                    layerStand.GetView().setScaleY(rScaleNow);
                    layerStand.GetView().setScaleX(rScaleNow);
                    DebugLayer(layerStand,rScaleNow);
                }
            });
            m_listFront.add(layerStand);

            for(OHDataStand stand : listStand){
                m_RM.SetStand(stand.GetID(),stand);
                final OHStand standHost = new OHStand(layerStand,stand.GetID());
                m_mapStand.put(stand.GetID(),standHost);
                Bitmap bmp = OHBitmapUtil.Load(stand.GetBase());
                // The stand's pixel height is the background's layout height times the stand's
                // scale, rounded. For example, 1920 × 0.5 gives 960.
                standHost.Init(m_avHost,Math.round(m_layerBK.GetView().getLayoutParams().height*stand.GetScale()),bmp,m_scene);
                ArrayList<OHDataEmotion> listEmotion = new ArrayList<>();
                stand.GetEmotions(listEmotion);
                for(OHDataEmotion emotion : listEmotion){
                    // elf_0 crops a region out of an alpha-loaded sheet and skips the emotion when
                    // the image fails to load; ouhe_0 uses the whole image; ouhe_1 loads at a set
                    // size and is added without combining.
                    if(emotion.GetType() == OHDataEmotion.enumType.elf_0){
                        OHDataEmotion.Elf_0 elf = emotion.GetElf();
                        final Bitmap bmp1 = OHBitmapUtil.Load(elf.m_strImage,elf.m_nAlpha);
                        if (bmp1 == null) continue;
                        Bitmap bmp2 = OHBitmapUtil.GetSquareAt(bmp1,elf.m_nX,elf.m_nY,elf.m_nWidth,elf.m_nHeight);
                        standHost.AddEmotion(emotion.GetID(),bmp2);

                    }
                    else if(emotion.GetType() == OHDataEmotion.enumType.ouhe_0){
                        Bitmap bmp1 = OHBitmapUtil.Load(emotion.GetOuhe0().m_strImage);
                        standHost.AddEmotion(emotion.GetID(), bmp1);
                    }
                    else if(emotion.GetType() == OHDataEmotion.enumType.ouhe_1){
                        OHDataEmotion.Ouhe_1 ouhe1 = emotion.GetOuhe1();
                        Bitmap bmp1 = OHBitmapUtil.Load(ouhe1.m_strImage,ouhe1.m_nWidth,ouhe1.m_nHeight);
                        standHost.AddEmotionNoCombine(emotion.GetID(), bmp1);
                    }
                }
                ArrayList<OHDataStand.OHDataStandEmote> arrEmotes = new ArrayList<>();
                stand.GetEmote(arrEmotes);
                for(OHDataStand.OHDataStandEmote emote : arrEmotes){
                   standHost.AddEmote(emote.m_strID,emote.m_listPlay,emote.m_nX,emote.m_nY);
                }


                // Stands start invisible, and only a show_stand action fades them in.
                standHost.AddToViewGroup(layerStand.GetView());
                standHost.GetView().setVisibility(View.INVISIBLE);
            }
            rLevelXNow *= m_rLevelScale;
        }

        // The text layer is cloned after the stand layers, so it sits above them. It is put at
        // index 0 of m_listFront, so the opening reveal and MoveTo handle it along with the
        // stands.
        m_layerText = m_layerBK.CloneEmpty();
        m_layerText.AddToViewGroup(m_vgHost);
        m_listFront.add(0,m_layerText);
        m_layerBK.Start();

        m_tvContent = new TextView(m_avHost);
        m_svContent = new ScrollView(m_avHost);
        int nPadding = ViewUtils.getPXbyDP(m_avHost,12.0f);
        m_tvContent.setMinLines(3);
        m_tvContent.setTextColor(Color.WHITE);
        m_tvContent.setTextSize(18);
        m_tvContent.setVisibility(View.VISIBLE);
        m_svContent.setVisibility(View.VISIBLE);
        m_tvContent.setLineSpacing(0,1.2f);
        m_svContent.setVerticalScrollBarEnabled(false);
        // Consumes every touch, so the player cannot scroll the aside; the AsideContrl handler
        // scrolls it instead.
        m_svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams lpTopLevel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout rlTopLevel = new RelativeLayout(m_avHost);
        m_vgHost.addView(rlTopLevel,lpTopLevel);

        RelativeLayout lyFaceFrame = new RelativeLayout(m_avHost);
        // The face frame takes the bottom-right quarter of the host's height and half its width.
        // For a 1080 × 1920 host, that is 540 × 480.
        RelativeLayout.LayoutParams lpFace = new RelativeLayout.LayoutParams(m_vgHost.getWidth()/2, m_vgHost.getHeight()/4);
        lpFace.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpFace.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlTopLevel.addView(lyFaceFrame, lpFace);

        m_ivFace = new ImageView(m_avHost);
        lyFaceFrame.addView(m_ivFace,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // The aside box is a sixth of the host's height, inset by 12 dp on every side and anchored
        // at the bottom. It starts invisible.
        RelativeLayout.LayoutParams lpAsid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, m_vgHost.getHeight()/6);
        lpAsid.setMargins(nPadding,nPadding,nPadding,nPadding);
        lpAsid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        m_rlScroll = new RelativeLayout(m_avHost);
        m_rlScroll.setVisibility(View.INVISIBLE);
        m_rlScroll.setPadding(nPadding,nPadding,nPadding,nPadding);
        m_rlScroll.setBackgroundResource(R.drawable.ouhe_v1_bk_aside_gray_round);
        m_rlScroll.addView(m_svContent,lpTopLevel);
        rlTopLevel.addView(m_rlScroll, lpAsid);

        FrameLayout.LayoutParams lpTextContent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        m_tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        m_svContent.addView(m_tvContent,lpTextContent);

        // Deferred to the background view's queue, so that run measures laid-out views.
        m_layerBK.GetView().post(this);
        CustomLog.v("ouhe_scene", "[END]Play");
        return  0 ;
    }
    /**
     * Places the tap image on the text layer on the UI thread and marks m_bTap. A touch on it
     * vibrates, removes the image, clears the flag and wakes the ACTION thread waiting on
     * m_avHost. The return value is always 0, before the image exists.
     */
    protected  int ShowTap(final OHDataSceneAction.WaitTap tap){
        m_vgHost.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = OHBitmapUtil.Load(tap.m_strImage);
                // The rectangle is m_rW by m_rH, moved so its top-left corner is at m_rX, m_rY.
                RectF rect = new RectF(0,0,tap.m_rW,tap.m_rH);
                rect.offsetTo(tap.m_rX,tap.m_rY);
                final OHDymanicImage odi = new OHDymanicImage(m_layerText, rect, tap.m_rRotation);
                odi.Init(tap.m_nDuration, tap.m_listAlpha);
                odi.AddBmpTexure(bmp, tap.m_nSample);
                m_bTap = true;
                odi.GetView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        HSVibrator vibrator = new HSVibrator();
                        vibrator.Init(m_avHost);
                        vibrator.Shake(tap.m_nVibrator);
                        odi.Remove();
                        m_bTap = false;
                        synchronized (m_avHost) {
                            m_avHost.notifyAll();
                        }
                        return true;
                    }
                });
            }
        });
        return 0;
    }
    /**
     * Queues a 30 ms decelerating move to the right edge at height rTop. When that move ends with
     * the queue empty, it calls itself with the edges swapped, so the camera keeps swinging
     * between the two until something else is queued.
     */
    protected int RollLeftRight(final float rLeft, final float rRight, final float rTop, final float rDown) {
        MoveTo(rRight,rTop, 30, new Animator.AnimatorListener() {
            boolean m_bCancel = false;
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(m_listAS.size() == 0)
                    RollLeftRight(rRight,rLeft,rTop,rDown);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                m_bCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        },new DecelerateInterpolator(3.0f));
        return 0;
    }
    /**
     * Queues one 3000 ms eased camera move to a random point inside the given bounds. Each
     * coordinate is uniform across the range: |u − 0.5| is uniform on [0, 0.5], and the coin picks
     * either that fraction or one minus it. For example, with left 0, right 100, u = 0.2 and the
     * coin true, the fraction is 0.3, giving X = 30.
     */
    protected int Shake(final float rLeft, final float rRight, final float rTop, final float rDown) {
        CustomLog.v("ouhe_scene", "shake %f, %f, %f, %f", rLeft, rRight, rTop, rDown);
        float rX = rLeft + (new Random().nextBoolean() ? Math.abs(new Random().nextFloat() - 0.5f) : 1.0f - Math.abs(new Random().nextFloat() - 0.5f)) * (rRight - rLeft);
        float rY  = (new Random().nextBoolean() ? rTop + Math.abs(new Random().nextFloat() - 0.5f) * (rDown - rTop) : rTop + (1.0f - Math.abs(new Random().nextFloat() - 0.5f)) * (rDown - rTop));
        Animator.AnimatorListener listenerShake = new Animator.AnimatorListener() {
            boolean m_bCancel = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When drift has been switched off, the chain stops here and the waiting shake
                // thread is released.
                if(!m_bShake) {
                    synchronized (m_listAS) {
                        m_listAS.notifyAll();
                    }
                    return ;
                }
                // With nothing else queued, the next random move is chained directly and the shake
                // thread keeps waiting. Otherwise, the shake thread is woken so a queued scripted
                // move can play first.
                if(m_listAS.size() == 0)
                    Shake(rLeft, rRight, rTop, rDown);
                else{
                    synchronized (m_listAS){
                        m_listAS.notifyAll();
                    }
                }
            }


            @Override
            public void onAnimationCancel(Animator animation) {
                m_bCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        CustomLog.v("ouhe_scene", "shake move %f, %f", rX,rY);
        MoveTo(rX,rY, 3000, listenerShake,new AccelerateDecelerateInterpolator());

        return 0;
    }
    /**
     * Starts the idle-drift thread, unless one is still alive, in which case it logs and returns
     * 1. The thread exits when m_bStop is set, and is registered in m_listThreadPool so
     * WaitThreadFinish can end it.
     */
    public int StartShake() {
        CustomLog.v("ouhe_scene","start shake");
        if(m_threadShake!=null && m_threadShake.isAlive()){
            CustomLog.w("ouhe_scene","[Warning] start shake, is shaking now! ");
            return 1;
        }
        m_threadShake = new Thread(new Runnable() {
            int m_nWait = 0;
            @Override
            public void run() {
                // Drift starts only when it is enabled, the animation queue is empty, no actions
                // are pending (or the ACTION thread is sleeping), and DoIt is not playing a set.
                while(!m_bStop){
                    if(!m_bShake){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    if(m_listAS.size() == 0){
                        if (m_listAction.size()!=0 && !m_bSleep){
                            continue;
                        }
                        boolean bShaking = false;
                        synchronized (m_listAS){
                            bShaking = m_bRunningDoItQueue;
                        }
                        // m_nWait counts consecutive idle 20 ms ticks, so about 100 × 20 ms = 2
                        // seconds of calm pass before a drift begins. A queued set resets the
                        // count.
                        if(!bShaking){
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            m_nWait++;
                            if (m_nWait<100)
                                continue;

                            m_nWait = 0;
                            CustomLog.v("ouhe_scene", "start shake for m_listAS.size() == 0");

                            // Both insets are a fifteenth of the host's width. For a width of
                            // 1080, that is 72 pixels, kept clear of the background's edges when
                            // bounding the drift.
                            int nXSpace = m_vgHost.getWidth()/15;
                            int nYSpace = m_vgHost.getWidth()/15;



                            OHViewUtil vu = m_layerBK.GetVU();
                            float rLeft = vu.GetLeft(m_layerBK.GetView().getTranslationX(),nXSpace);
                            float rRight = vu.GetRight(m_layerBK.GetView().getTranslationX(),nXSpace);
                            float rTop = vu.GetUp(m_layerBK.GetView().getTranslationY(),nYSpace);
                            float rDown = vu.GetDown(m_layerBK.GetView().getTranslationY(),nYSpace);
                            // Shake is called while holding the monitor, so that the end
                            // listener's notifyAll cannot arrive before this thread waits. The
                            // thread then sleeps until the drift chain stops or yields to a queued
                            // move.
                            synchronized (m_listAS) {
                                Shake(rLeft,rRight,rTop,rDown);
                                try {
                                    m_listAS.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else{
                        m_nWait = 0;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                CustomLog.v("ouhe_scene", "shake thread exit. %s,%s",Thread.currentThread().getId(),Thread.currentThread().getName());
            }
        },"shake");
        m_threadShake.start();
        m_listThreadPool.add(m_threadShake);
        return 0;
    }
    /**
     * Starts the thread that plays m_listAS in order, one set at a time. Each set is started on
     * the UI thread through DoAnimiter, and the thread waits on m_layerBK until that set ends.
     * When a set ends, the event gets Finish if the queue is empty and Next otherwise. Always
     * returns 0.
     */
    public int DoIt(final HSAnimatorEvent event){
        m_threadDoIt = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!m_bStop){
                    try {
                        CustomLog.v("ouhe_scene", "before m_listAS.take()");
                        AnimatorSet as = m_listAS.take();
                        if(as == null)
                            return ;
                        synchronized (m_listAS) {
                            // Set under the m_listAS monitor so the shake thread's read of it is
                            // ordered with this write.
                            m_bRunningDoItQueue = true;
                        }
                        CustomLog.v("ouhe_scene", "after m_listAS.take()");
                        as.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                CustomLog.v("ouhe_scene", "DoIt: end");
                                // Releases the DoIt thread that is waiting below, so it can take
                                // the next set.
                                synchronized (m_layerBK) {
                                    m_layerBK.notifyAll();
                                }
                                m_bRunningDoItQueue = false;
                                if (event != null) {
                                    if (m_listAS.size() == 0) {
                                        event.Finish();
                                    } else {
                                        event.Next();
                                    }
                                }
                                // Clearing this lets MoveCenter queue again.
                                m_handlerMove = null;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // ObjectAnimators are started on the UI thread by posting to the
                        // background view, not from this worker thread.
                        m_layerBK.GetView().post(new DoAnimiter(as));

                        // Stop also notifies this monitor, which releases the wait when the scene
                        // is stopped before a set ends.
                        synchronized (m_layerBK) {
                            m_layerBK.wait();
                        }
                        CustomLog.v("ouhe_scene", "m_layerBK.wait() finish");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A 100 ms gap between consecutive sets.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        },"DoIt");
        m_listThreadPool.add(m_threadDoIt);
        m_threadDoIt.start();
        return 0 ;
    }
    /**
     * Converts the point against the background's current translation. It returns 1 without
     * queueing anything when actions are already pending or a set is playing. Otherwise it puts a
     * newly constructed OHDataSceneAction on m_listAction and returns 0.
     */
    public int MoveCenter(float rX,float rY) {
        CustomLog.v("OUHE_BK", "MoveCenter %f, %f", rX, rY);
        OHViewUtil vu = m_layerBK.GetVU();
        rX = vu.GetTX(m_layerBK.GetView().getTranslationX(), rX);
        rY = vu.GetTY(m_layerBK.GetView().getTranslationY(), rY);
        if(m_listAction.size()!=0)
            return 1;
        if(m_handlerMove!=null)
            return 1;
        OHDataSceneAction action = new OHDataSceneAction();

        try {
            synchronized (m_listAction){
                m_listAction.put(action);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Releases a pending wait_tap and returns 0 when a tap image is showing; returns 1 otherwise.
     * The notify wakes the ACTION thread blocked on m_avHost.
     */
    public int Tap(MotionEvent event) {
        CustomLog.v("OUHE_BK", "Tap %f, %f", event.getX(), event.getY());
        if (m_bTap){
            m_bTap = false;
            synchronized (m_avHost) {
                m_avHost.notifyAll();
            }
        }
        else
            return 1;
        return 0;
    }

    /**
     * Same as the full MoveTo, with no start delay.
     */
    public int MoveTo(float rX,float rY, int nDuration, Animator.AnimatorListener listener, TimeInterpolator interpolator){
        return MoveTo(rX,rY,nDuration,listener,interpolator,0);
    }

    /**
     * Same as the full MoveEV, with no start delay.
     */
    public int MoveEV(String strEV,float rX,float rY, int nDuration, Animator.AnimatorListener listener, TimeInterpolator interpolator){
        return MoveEV(strEV,rX,rY,nDuration,listener,interpolator,0);
    }

    /**
     * Queues an animation that moves one event layer to a centre-relative point with a slight
     * tilt, for DoIt to play. Returns 1 when no event layer has that ID, and 0 once the set is
     * queued. The caller's listener is attached, so its end callback fires on the UI thread after
     * the move.
     */
    public int MoveEV(String strEV,float rX,float rY, int nDuration, Animator.AnimatorListener listener, TimeInterpolator interpolator, int startDelay){

        OHLayer layer = GetEventLayer(strEV);
        if(layer == null)
            return 1;
        OHViewUtil vu = layer.GetVU();
        rX = vu.GetDXAbsolutely_Center(rX);
        rY = vu.GetDYAbsolutely_Center(rY);
        ArrayList<Animator> listAnimator = new ArrayList<>();
        {

            OHFloatAnimator oa1 = new OHFloatAnimator();
            oa1.Init("translationX",rX);
            final ObjectAnimator oaTranslateX = oa1.GetOA(layer.GetView());

            OHFloatAnimator oa2 = new OHFloatAnimator();
            oa2.Init("translationY",rY);
            final ObjectAnimator oaTranslateY = oa2.GetOA(layer.GetView());
            listAnimator.add(oaTranslateX);
            listAnimator.add(oaTranslateY);

            // The Y rotation is the relative offset from the layer's centre, negated and in
            // degrees. For example, with a centre at 400 and a target of 600, the offset is 0.5,
            // giving rotationY −0.5.
            float rYPercent = (rX - vu.GetDXAbsolutely_Center(layer.GetBaseWidth() / 2.0f)) / vu.GetDXAbsolutely_Center(layer.GetBaseWidth() / 2.0f);
            final ObjectAnimator oaRotateY = ObjectAnimator.ofFloat(layer.GetView(), "rotationY", -1.0f * rYPercent);

            float rXPercent = (rY - vu.GetDYAbsolutely_Center(layer.GetBaseHeight() / 2.0f)) / vu.GetDYAbsolutely_Center(layer.GetBaseHeight() / 2.0f);
            // The X tilt is scaled by the layer-to-host height ratio over the layer-to-host width
            // ratio, then halved when set below.
            rXPercent = rXPercent * (layer.GetView().getHeight() * 1.0f / m_vgHost.getHeight()) / (layer.GetView().getWidth() * 1.0f / m_vgHost.getWidth());
            CustomLog.v("ouhe_scene", "%f,%f", rYPercent, rXPercent);
            final ObjectAnimator oaRotateX = ObjectAnimator.ofFloat(layer.GetView(), "rotationX", rXPercent * 0.5f);
            String strDeviceID = Build.ID.toLowerCase();
            String strManufacturer = Build.MANUFACTURER.toLowerCase();
            // When the build ID or manufacturer contains this vendor string and the SDK is 24 or
            // lower, the rotations are left out and the layer only translates.
            if(strDeviceID.indexOf("huawei")!=-1 || strManufacturer.indexOf("huawei")!=-1){
                if (Build.VERSION.SDK_INT > 24) {
                    listAnimator.add(oaRotateY);
                    listAnimator.add(oaRotateX);
                }
            }
            else {
                listAnimator.add(oaRotateY);
                listAnimator.add(oaRotateX);
            }
        }


        // All animators share one duration, interpolator and start delay, and play together.
        AnimatorSet as = new AnimatorSet();
        as.playTogether(listAnimator);
        if(interpolator!=null)
            as.setInterpolator(interpolator);
        as.setDuration(nDuration);
        if(listener!=null){
            as.addListener(listener);
        }
        as.setStartDelay(startDelay);
        CustomLog.v("ouhe_scene", "ADD to List: move ev to %f %f ",rX,rY);
        m_listAS.add(as);
        return  0;
    }






    /**
     * Queues a single set that moves the camera: the main background, every extra background
     * layer, and every front layer together. DoIt plays it later. Always returns 0. The listener's
     * end callback marks when the whole camera move has finished, which the scripted moves and the
     * opening sequence rely on.
     */
    public int MoveTo(float rX,float rY, int nDuration, Animator.AnimatorListener listener, TimeInterpolator interpolator, int startDelay){

        ArrayList<Animator> listAnimator = new ArrayList<>();
        // the front layers reuse the last computed rotation
        float rYPercent;
        float rXPercent;
        {

            OHFloatAnimator oa1 = new OHFloatAnimator();
            oa1.Init("translationX",rX);
            // The one-value form animates from the view's current translation to the target.
            final ObjectAnimator oaTranslateX = oa1.GetOA(m_layerBK.GetView());

            OHFloatAnimator oa2 = new OHFloatAnimator();
            oa2.Init("translationY",rY);
            final ObjectAnimator oaTranslateY = oa2.GetOA(m_layerBK.GetView());
            listAnimator.add(oaTranslateX);
            listAnimator.add(oaTranslateY);

            OHViewUtil vu = m_layerBK.GetVU();
            rYPercent = (rX - vu.GetDXAbsolutely_Center(m_layerBK.GetBaseWidth() / 2.0f)) / vu.GetDXAbsolutely_Center(m_layerBK.GetBaseWidth() / 2.0f);
            final ObjectAnimator oaRotateY = ObjectAnimator.ofFloat(m_layerBK.GetView(), "rotationY", -1.0f * rYPercent);

            rXPercent = (rY - vu.GetDYAbsolutely_Center(m_layerBK.GetBaseHeight() / 2.0f)) / vu.GetDYAbsolutely_Center(m_layerBK.GetBaseHeight() / 2.0f);
            rXPercent = rXPercent * (m_layerBK.GetView().getHeight() * 1.0f / m_vgHost.getHeight()) / (m_layerBK.GetView().getWidth() * 1.0f / m_vgHost.getWidth());
            CustomLog.v("ouhe_scene", "%f,%f", rYPercent, rXPercent);
            final ObjectAnimator oaRotateX = ObjectAnimator.ofFloat(m_layerBK.GetView(), "rotationX", rXPercent * 0.5f);
            String strDeviceID = Build.ID.toLowerCase();
            String strManufacturer = Build.MANUFACTURER.toLowerCase();
            if(strDeviceID.indexOf("huawei")!=-1 || strManufacturer.indexOf("huawei")!=-1){
                if (Build.VERSION.SDK_INT > 24) {
                    listAnimator.add(oaRotateY);
                    listAnimator.add(oaRotateX);
                }
            }
            else {
                listAnimator.add(oaRotateY);
                listAnimator.add(oaRotateX);
            }
        }
        // Extra background layers get the same target translation, but each gets its own tilt
        // computed from its own size.
        for(OHLayer layer : m_listBK){
            OHFloatAnimator oa1 = new OHFloatAnimator();
            oa1.Init("translationX",rX);
            final ObjectAnimator oaTranslateX = oa1.GetOA(layer.GetView());

            OHFloatAnimator oa2 = new OHFloatAnimator();
            oa2.Init("translationY",rY);
            final ObjectAnimator oaTranslateY = oa2.GetOA(layer.GetView());
            listAnimator.add(oaTranslateX);
            listAnimator.add(oaTranslateY);

            OHViewUtil vu = layer.GetVU();
            rYPercent = (rX - vu.GetDXAbsolutely_Center(layer.GetBaseWidth() / 2.0f)) / vu.GetDXAbsolutely_Center(layer.GetBaseWidth() / 2.0f);
            final ObjectAnimator oaRotateY = ObjectAnimator.ofFloat(layer.GetView(), "rotationY", -1.0f * rYPercent);

            rXPercent = (rY - vu.GetDYAbsolutely_Center(layer.GetBaseHeight() / 2.0f)) / vu.GetDYAbsolutely_Center(layer.GetBaseHeight() / 2.0f);
            rXPercent = rXPercent * (layer.GetView().getHeight() * 1.0f / m_vgHost.getHeight()) / (layer.GetView().getWidth() * 1.0f / m_vgHost.getWidth());
            CustomLog.v("ouhe_scene", "%f,%f", rYPercent, rXPercent);
            final ObjectAnimator oaRotateX = ObjectAnimator.ofFloat(layer.GetView(), "rotationX", rXPercent * 0.5f);
            String strDeviceID = Build.ID.toLowerCase();
            String strManufacturer = Build.MANUFACTURER.toLowerCase();
            if(strDeviceID.indexOf("huawei")!=-1 || strManufacturer.indexOf("huawei")!=-1){
                if (Build.VERSION.SDK_INT > 24) {
                    listAnimator.add(oaRotateY);
                    listAnimator.add(oaRotateX);
                }
            }
            else {
                listAnimator.add(oaRotateY);
                listAnimator.add(oaRotateX);
            }

        }
        float rLevelXNow = m_rLevelScale;
        for(OHLayer layer : m_listFront){
            // Each front layer's target is scaled about the host centre by that layer's own scale,
            // so deeper stand levels move further. For a host width of 1080, rX of −100 and scale
            // 1.05, the target is (−100 − 540) × 1.05 + 540 = −132.
            float rScale = layer.GetView().getScaleX();

            OHFloatAnimator oa1 = new OHFloatAnimator();
            oa1.Init("translationX",layer.GetView().getTranslationX(),((rX - m_vgHost.getWidth()/2.0f)*rScale + m_vgHost.getWidth()/2.0f));
            final ObjectAnimator oaTranslateX = oa1.GetOA(layer.GetView());

            OHFloatAnimator oa2 = new OHFloatAnimator();
            oa2.Init("translationY",layer.GetView().getTranslationY(),((rY - m_vgHost.getHeight()/2.0f)*rScale + m_vgHost.getHeight()/2.0f));
            final ObjectAnimator oaTranslateY = oa2.GetOA(layer.GetView());
            final ObjectAnimator oaRotateY = ObjectAnimator.ofFloat(layer.GetView(), "rotationY", -1.0f * rYPercent);
            final ObjectAnimator oaRotateX = ObjectAnimator.ofFloat(layer.GetView(), "rotationX", rXPercent * 0.5f);
            listAnimator.add(oaTranslateX);
            listAnimator.add(oaTranslateY);

            String strDeviceID = Build.ID.toLowerCase();
            String strManufacturer = Build.MANUFACTURER.toLowerCase();
            if(strDeviceID.indexOf("huawei")!=-1 || strManufacturer.indexOf("huawei")!=-1){
                if (Build.VERSION.SDK_INT > 24) {
                    listAnimator.add(oaRotateX);
                    listAnimator.add(oaRotateY);
                }
            }
            else {
                listAnimator.add(oaRotateY);
                listAnimator.add(oaRotateX);
            }
            rLevelXNow = rScale *= m_rLevelScale;
        }


        AnimatorSet as = new AnimatorSet();
        as.playTogether(listAnimator);
        if(interpolator!=null)
            as.setInterpolator(interpolator);
        as.setDuration(nDuration);
        if(listener!=null){
            as.addListener(listener);
        }
        as.setStartDelay(startDelay);
        CustomLog.v("ouhe_scene", "ADD to List: move to %f %f ",rX,rY);
        m_listAS.add(as);
        return 0;
    }
    /**
     * Pulses the background to 1.2 times its scale and back over 2000 ms, starting the set at once
     * on the calling thread rather than through m_listAS. It returns 1 without animating while
     * DoIt is playing a set.
     */
    public int FocusOn(MotionEvent event){
        if (m_bRunningDoItQueue)
            return 1;
        OHFloatAnimator oa1 = new OHFloatAnimator();
        oa1.Init("scaleX", m_layerBK.GetView().getScaleX(), m_layerBK.GetView().getScaleX() * 1.2f, m_layerBK.GetView().getScaleX());
        final ObjectAnimator oaScaleX = oa1.GetOA(m_layerBK.GetView());

        OHFloatAnimator oa2 = new OHFloatAnimator();
        oa2.Init("scaleY", m_layerBK.GetView().getScaleY(), m_layerBK.GetView().getScaleY() * 1.2f, m_layerBK.GetView().getScaleY());
        final ObjectAnimator oaScaleY = oa2.GetOA(m_layerBK.GetView());


        CustomLog.v("OUHE_BK", "%f", m_layerBK.GetView().getTranslationX());
        // Scales the translation so that the same edge stays in view at the larger size. For a
        // view width of 1200, a host width of 1000 and a translation of −100, the factor is (1440
        // − 1000) / 200 = 2.2, giving −220.
        final float rXFixMax = (m_layerBK.GetView().getWidth() * 1.2f - m_vgHost.getWidth()) / (m_layerBK.GetView().getWidth() - m_vgHost.getWidth()) * m_layerBK.GetView().getTranslationX();

        OHFloatAnimator oa3 = new OHFloatAnimator();
        oa3.Init("translationX", m_layerBK.GetView().getTranslationX(), rXFixMax, m_layerBK.GetView().getTranslationX());
        final ObjectAnimator oaScrollX = oa3.GetOA(m_layerBK.GetView());

        final float rYFixMax = (m_layerBK.GetView().getHeight() * 1.2f - m_vgHost.getHeight()) / (m_layerBK.GetView().getHeight() - m_vgHost.getHeight()) * m_layerBK.GetView().getTranslationY();
        OHFloatAnimator oa4 = new OHFloatAnimator();
        oa4.Init("translationY", m_layerBK.GetView().getTranslationY(), rYFixMax, m_layerBK.GetView().getTranslationY());
        final ObjectAnimator oaScrollY = oa4.GetOA(m_layerBK.GetView());

        AnimatorSet as = new AnimatorSet();
        // This class's onAnimationEnd clears m_bRunningDoItQueue when the pulse ends.
        as.addListener(this);
        as.play(oaScaleX).with(oaScaleY).with(oaScrollX).with(oaScrollY);
        as.setDuration(2000);
        as.start();
        return  0;
    }

    /**
     * Unregisters from the EventBus, sets the stop flag, and wakes the shake thread waiting on
     * m_listAS and the DoIt thread waiting on m_layerBK so their loops can see the flag. Always
     * returns 0.
     */
    public int Stop(){
        EventBus.getDefault().unregister(this);
        m_bStop = true;

        if(m_listAS!=null){
            synchronized (m_listAS){
                m_listAS.notifyAll();
            }
        }
        if(m_layerBK!=null){
            synchronized (m_layerBK) {
                m_layerBK.notifyAll();
            }
        }
        return 0;
    }
    /**
     * Called when FocusOn's set ends.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        m_bRunningDoItQueue = false;
    }

    /**
     * Forwards every touch to the gesture detector and always returns 0.
     */
    @Override
    public int onTouchEvent(MotionEvent event) {
        m_GD.onTouchEvent(event);
        return 0;
    }

    /**
     * Shows or hides the aside box, with its face on the UI thread. Showing sets the HTML text,
     * resets the scroll, and starts an auto-scroll that begins 3 seconds later. Hiding sets the
     * box to GONE, which lets a waiting show_aside thread continue.
     */
    public void onEventMainThread(AsideContrl contrl) {

        CustomLog.v("OHScene","onEventMainThread AsideContrl %s",this.toString());
        if (contrl.m_bShow){
            m_rlScroll.setVisibility(View.VISIBLE);
            ShowFace(contrl.m_strFaceID,true);
            HSHtmlTextView.SetHtmlText(m_tvContent,contrl.m_strText);
            m_svContent.scrollTo(0,0);
            // Five seconds of the display time are reserved: the 3-second delay before scrolling
            // starts, plus a pause at the end.
            final int nDuration = contrl.m_nDuration - 5000;
            m_svContent.post(new Runnable() {
                int m_nCurrent = 0;
                @Override
                public void run() {
                    // The step is the text overflow divided by the number of 100 ms ticks. For
                    // example, text 600 tall in a 200 box with a duration of 9000 gives nDuration
                    // 4000, 40 ticks, and a step of 10 pixels per tick. There is no scroll when
                    // the text fits.
                    final int nDY = (int) Math.ceil((m_tvContent.getHeight()*1.0f - m_svContent.getHeight())/(nDuration/100*1.0f));
                    if(nDY>0){
                        m_svContent.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int nDivisor = nDY == 0 ? 1 : nDY;
                                // m_nCurrent is a field of the outer Runnable, so every tick
                                // shares and advances the same elapsed time.
                                int nScrolled = nDivisor * (m_nCurrent / 100);
                                m_svContent.smoothScrollBy(0,nDY);
                                // Once the elapsed ticks pass nDuration, it jumps by the whole
                                // text height to reach the end and stops rescheduling.
                                if(m_nCurrent>nDuration){
                                    m_svContent.smoothScrollBy(0,m_tvContent.getHeight());
                                    return ;
                                }
                                m_nCurrent +=100;
                                // Stops early when the estimated scrolled distance exceeds the
                                // text height. Pushing m_nCurrent past nDuration marks the scroll
                                // as finished.
                                if(nScrolled>m_tvContent.getHeight()){
                                    m_nCurrent += nDuration;
                                    return ;
                                }
                                m_svContent.postDelayed(this,100);
                            }
                        },3000);

                    }

                }
            });
       }
        else{
            ShowFace(contrl.m_strFaceID,false);
            m_rlScroll.setVisibility(View.GONE);
        }
    }
    /**
     * Fades a stand in or out over 600 ms. Logs and returns when the ID is not in m_mapStand. A
     * stand is made visible before fading in, and is set invisible only in the fade-out's Next
     * callback, so it stays visible while fading out.
     */
    public void onEventMainThread(StandContrl contrl){
        final OHStand s = m_mapStand.get(contrl.m_strID);
        if(s == null) {
            CustomLog.e("ouhe_scene","ShowStand is empty: %s",contrl.m_strID);
            return ;
        }
        if(contrl.m_bShow) {
            s.GetView().setVisibility(View.VISIBLE);
            s.GetView().setAlpha(0);
            ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(s.GetView(),"alpha",0.0f,1.0f);
            oaAlpha.setDuration(600);
            HSAnimator.Play(oaAlpha, new HSAnimatorEvent() {
                @Override
                public int Next() {
                    return super.Next();
                }
            });

        } else {
            s.GetView().setAlpha(1.0f);
            ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(s.GetView(),"alpha",1.0f,0.0f);
            oaAlpha.setDuration(600);
            HSAnimator.Play(oaAlpha, new HSAnimatorEvent() {
                @Override
                public int Next() {
                    s.GetView().setVisibility(View.INVISIBLE);
                    return super.Next();
                }
            });
        }
    }
    public void onEventMainThread(OHDataSceneAction.Sleep sleep){

    }
    /**
     * Repositions a stand: the X translation comes from the host layer's scale-fixed rectangle,
     * and the Y translation from the stand's own. A visible stand fades out over 400 ms, jumps,
     * then fades back in over 400 ms; a hidden stand jumps at once. m_bRotation mirrors it by
     * turning it 180 degrees about Y.
     */
    public void onEventMainThread(final OHDataSceneAction.MoveStand ms){
        final OHStand s = m_mapStand.get(ms.m_strID);
        final RectF rectStand = s.GetVU().GetScaleFixedRect(new RectF(0, 0, ms.m_rX, ms.m_rY));
        final RectF rectHost = s.GetHostLayer().GetVU().GetScaleFixedRect(new RectF(0, 0, ms.m_rX, ms.m_rY));
        if(s.GetView().getVisibility() == View.VISIBLE) {
            ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(s.GetView(),"alpha",1.0f,0.0f);
            oaAlpha.setDuration(400);
            HSAnimator.Play(oaAlpha, new HSAnimatorEvent() {
                @Override
                public int Next() {
                    s.setTranslationX(rectHost.width());
                    s.setTranslationY(rectStand.height());
                    if(ms.m_bRotation){
                        s.GetView().setRotationY(180.0f);
                    }
                    else{
                        s.GetView().setRotationY(0.0f);
                    }
                    ObjectAnimator oaAlpha2 = ObjectAnimator.ofFloat(s.GetView(),"alpha",0.0f,1.0f);
                    oaAlpha2.setDuration(400);
                    oaAlpha2.start();
                    return super.Next();
                }
            });
        } else {
            s.setTranslationX(rectHost.width());
            s.setTranslationY(rectStand.height());
            if(ms.m_bRotation){
                s.GetView().setRotationY(180.0f);
            }
            else{
                s.GetView().setRotationY(0.0f);
            }
        }
    }
    /**
     * Plays the named emote of a stand. Each entry of its play list pairs an emotion ID with an
     * animator ID, the animator being resolved through the scene. When the event asks to stop,
     * only the first entry is played with the stop flag set.
     */
    public void onEventMainThread(OHDataSceneAction.EmoteStand emote){
        CustomLog.v("ouhe_scene", "emote: %s %s", emote.m_strTarget,emote.m_strEmote);
        OHStand s = m_mapStand.get(emote.m_strTarget);
        OHStand.OHStandEmote standEmote = s.GetEmoteByID(emote.m_strEmote);

        if(standEmote.m_listPlay == null){
            CustomLog.e("ouhe_scene","emote empty %s %s", emote.m_strTarget,emote.m_strEmote);
            return ;
        }
        for(int i = 0 ;i<standEmote.m_listPlay.length;i++){
            String[] ele = standEmote.m_listPlay[i];
            CustomLog.i("ouhe_scene","emote list: %s",ele[0]);
            OHDataAnimator data1 = m_scene.GetAnimatorByID(ele[1]);
            if (emote.m_bStop && i == 0) {
                s.PlayEmotion(ele[0], data1, standEmote.m_nX, standEmote.m_nY, true);
            }
            else {
                s.PlayEmotion(ele[0], data1, standEmote.m_nX, standEmote.m_nY, false);
            }
        }
    }
    /**
     * The shake thread reads this flag. Clearing it also ends the current drift chain at the end
     * of its next move.
     */
    public void onEventMainThread(OHDataSceneAction.Shake shake){
        m_bShake = shake.m_bShake;
    }
    /**
     * Plays the listed animations together on one event layer, or logs a warning when the ID is
     * unknown.
     */
    public void onEventMainThread(OHDataSceneAction.PlayEV ev){
        CustomLog.v("ouhe_scene","play ev: %s",ev.m_strID);
        OHEvent evShow = GetEventLayer(ev.m_strID);
        if (evShow == null){
            CustomLog.w("ouhe_scene","play ev, doesn't exist : %s", ev.m_strID);
            return ;
        }
        evShow.Play(ev.m_listPlayTogether);
    }
    /**
     * Plays the listed animations together on one stand, or logs a warning when the ID is unknown.
     */
    public void onEventMainThread(OHDataSceneAction.PlayStand ev){
        CustomLog.v("ouhe_scene","play st: %s",ev.m_strID);
        OHStand st = m_mapStand.get(ev.m_strID);
        if (st == null){
            CustomLog.w("ouhe_scene","play st, doesn't exist : %s", ev.m_strID);
            return ;
        }
        st.Play(ev.m_listPlayTogether);
    }
    /**
     * Hides the face and returns 1 for an empty ID. Returns 1 without changing anything when the
     * scene has no face with that ID. Otherwise it shows the cropped face image aligned to the
     * bottom-right of its frame, or hides it, and returns 0. The image is loaded from disk on
     * every show.
     */
    protected int ShowFace(String strFaceID,boolean show){
        CustomLog.v("ouhe_scene", "show face : %s", strFaceID);
        if(TextUtils.isEmpty(strFaceID)){
            m_ivFace.setVisibility(View.GONE);
            return 1;
        }
        OHDataFace face = m_scene.GetFace(strFaceID);
        if (face == null) {
            CustomLog.w("ouhe_scene","show face, doesn't exist : %s", strFaceID);
            return 1;
        }
        if(show) {
            final Bitmap bmp = OHBitmapUtil.Load(face.GetImagePath(), face.GetX(), face.GetY(), face.GetW(), face.GetH());
            m_ivFace.setImageBitmap(bmp);
            m_ivFace.setScaleType(ImageView.ScaleType.FIT_END);
            m_ivFace.setVisibility(View.VISIBLE);
        }
        else{
            m_ivFace.setVisibility(View.GONE);
        }
        return  0;
    }
    /**
     * Direct show or hide of a face, independent of any aside.
     */
    public void onEventMainThread(OHDataSceneAction.ShowFace face){
       ShowFace(face.m_strID,face.m_bShow);
    }
    /**
     * Looks only among the extra background layers, not the main one. INVISIBLE keeps the layer's
     * space in the layout.
     */
    public void onEventMainThread(OHDataSceneAction.ShowBK bk){
        CustomLog.v("ouhe_scene", "ShowBK : %s", bk.m_strID);
        OHLayer layer = GetBKLayer(bk.m_strID);
        if (layer == null){
            CustomLog.w("ouhe_scene","show bk, doesn't exist : %s", bk.m_strID);
            return ;
        }
        if (bk.m_bShow){
            layer.GetView().setVisibility(View.VISIBLE);
        }
        else{
            layer.GetView().setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Plays the listed animations together on an extra background layer, or logs a warning when
     * the ID is unknown.
     */
    public void onEventMainThread(OHDataSceneAction.PlayBK bk){
        CustomLog.v("ouhe_scene","play bk: %s",bk.m_strID);
        OHLayer layer = GetBKLayer(bk.m_strID);
        if (layer == null){
            CustomLog.w("ouhe_scene","play bk, doesn't exist : %s", bk.m_strID);
            return ;
        }
        layer.Play(bk.m_listPlayTogether);
    }
    /**
     * GONE removes the event layer from layout, unlike ShowBK, which uses INVISIBLE.
     */
    public void onEventMainThread(OHDataSceneAction.ShowEV ev){
        CustomLog.v("ouhe_scene","ShowEV : %s",ev.m_strID);
        OHEvent evShow = GetEventLayer(ev.m_strID);
        if (ev.m_bShow){
            evShow.GetView().setVisibility(View.VISIBLE);
        }
        else{
            evShow.GetView().setVisibility(View.GONE);
        }
    }
    /**
     * Searches the event layers first, then falls back to the main background when its ID matches;
     * extra background layers are not searched. Unknown layers or textures are ignored without a
     * log.
     */
    public void onEventMainThread(OHDataSceneAction.ShowTexure texure){
        CustomLog.v("ouhe_scene","show texture : [ev]%s [texture]%s",texure.m_strLayerID,texure.m_strTextID);
        View view = null;
        OHLayer layer = GetEventLayer(texure.m_strLayerID);
        if (layer == null){
            if(m_layerBK.GetID().equals(texure.m_strLayerID)){
                layer = m_layerBK;
            }
        }
        if(layer!=null){
            view = layer.GetViewByID(texure.m_strTextID);
            if (view!=null){
                if(texure.m_bShow){
                    view.setVisibility(View.VISIBLE);
                }
                else{
                    view.setVisibility(View.GONE);
                }
            }
        }

    }
    /**
     * Linear search by ID in m_listBK that returns the first match, or null.
     */
    public OHLayer GetBKLayer(String strBKID) {
        for(OHLayer layer: m_listBK){
            if (layer.GetID().equals(strBKID)){
                return layer;
            }
        }
        return null;
    }
    /**
     * Linear search by ID in m_listEvent that returns the first match, or null.
     */
    public OHEvent GetEventLayer(String strEVID) {
        for(OHEvent ev: m_listEvent){
            if (ev.GetID().equals(strEVID)){
                return ev;
            }
        }
        return null;
    }
    /**
     * Creates a timed text box on the text layer, m_nWidth wide. A negative Y is measured up from
     * the layer's bottom; for a base height of 1920 and a Y of −300, the top sits at 1620. Each
     * newline-separated line is added separately, and the box is started by posting it to its own
     * text view.
     */
    public void onEventMainThread(OHDataSceneAction.Dlg dlg){
        RectF rect = new RectF(0,0,dlg.m_nWidth,0);
        if (dlg.m_nY>=0){
            rect.offsetTo(dlg.m_nX,dlg.m_nY);
        }
        else {
            rect.offsetTo(dlg.m_nX,m_layerText.GetBaseHeight() +dlg.m_nY);
        }
        final OHTextView textView = new OHTextView(m_layerText, rect,dlg.m_nDuration);
        String[] arrText = dlg.m_strText.split("\n");
        for(String text: arrText){
            textView.AddText(text);
        }
        textView.GetTextView().post(textView);
    }
    /**
     * Stores the roll data in the resource manager under its ID, then starts the activity for the
     * "ouhe.777.v1.play" action with that ID as an extra, so it can fetch the data. Always returns
     * 0.
     */
    protected  int Show777(OHDataSceneAction.Roll777 r777){
        m_RM.Set777(r777.m_strID,r777);
        Intent intent =  new Intent("ouhe.777.v1.play");
        intent.putExtra("id",r777.m_strID);
        m_avHost.startActivity(intent);
        return 0;
    }
    /**
     * Wakes a single thread waiting on m_avHost: the ACTION thread blocked after Show777.
     */
    public void onEventMainThread(OH777_V1.Result777 result){

        synchronized (m_avHost){
            m_avHost.notify();
        }
    }
    /**
     * Shows a non-cancellable list dialog on the UI thread. Each item is a pair: index 0 is the
     * label shown, and index 1 is the tag stored in m_strTag when that item is clicked, before the
     * waiting ACTION thread is woken. Returns 0 as soon as the dialog is posted.
     */
    public int ShowChooseDlg(final OHDataSceneAction.Choose choose){


        m_vgHost.post(new Runnable() {
            @Override
            public void run() {
                String arrText[] = new String[choose.m_listItem.size()];
                for(int i = 0;i<arrText.length;i++) {
                    arrText[i] = choose.m_listItem.get(i)[0];
                }

                new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle(choose.m_strTitle)
                        .setCancelable(false)
                        .setItems(arrText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_strTag = choose.m_listItem.get(which)[1];
                                synchronized (m_avHost){
                                    m_avHost.notifyAll();
                                }

                            }
                        })
                        .show();
            }
        });
        return 0;
    }
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
    /**
     * Uses the default fling handling, so the detector that onTouchEvent feeds consumes no flings.
     */
    class Gesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
    /**
     * Starts a queued set on the UI thread and records it in m_handlerMove, so MoveCenter can see
     * that a move is in progress.
     */
    class DoAnimiter implements Runnable{
        AnimatorSet m_as;
        public DoAnimiter(AnimatorSet as){
            m_as = as;
        }
        @Override
        public void run() {
            CustomLog.v("ouhe_scene", "DoIt: Start");
            m_as.start();
            m_handlerMove = m_as;
        }
    }
    /**
     * Event the ACTION thread posts for show_stand, naming the stand to fade in or out.
     */
    class StandContrl{
        String m_strID = "";
        boolean m_bShow = false;
    }
    /**
     * Event for one aside line; a false m_bShow hides the box and the face.
     */
    class AsideContrl{
        String m_strText = "";
        boolean m_bShow = false;
        int m_nDuration = 0;
        String m_strFaceID = "";
    }
}
