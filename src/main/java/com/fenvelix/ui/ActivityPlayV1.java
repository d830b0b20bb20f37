/*
 * Plays a scene's list of steps. A PlayAction step lays out an action's IEs across
 * FalloutPartition views, and a JUMP step branches on the last action's JMP result. onCreate loads
 * the scene named by the sid extra and finishes when sid is empty; OnShow starts m_FEM. Each
 * OnPulse posts an EventPulse that reaches OnFrame on the main thread. OnFrame polls the
 * partitions and calls Play to advance m_nCurrentSeq once they allow it. An action marked for
 * commit sends one CommitAction request, and frames pause until a FalloutEventEngine success or
 * failure event arrives.
 */
package com.fenvelix.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutScene;
import com.fenvelix.engine.FalloutPartition;
import com.fenvelix.eventbus.FalloutEventEngine;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.util.file.CustomLog;
import com.psou.R;

import java.util.ArrayList;

public class ActivityPlayV1 extends ActivityBase {
    // data
    protected long m_nFirstTime = 0;

    /**
     * onEventMainThread(EventPulse) divides 10 by this rate to decide which pulses run OnFrame,
     * and it is also passed to each partition's Show.
     */
    protected int m_nFlushRate = 10;

    protected boolean m_bStart = false;

    class UI {
        LinearLayout m_llMain;
        TextView     m_tvDebug;

        public UI() {
        };
    }

    // control
    protected UI                        m_ui               = new UI();

    // Scenario
    protected FalloutScene               m_fs;

    // Kernel

    protected ArrayList<FalloutPartition> m_listPartition    = new ArrayList<FalloutPartition>();

    // Action
    protected ArrayList<FalloutScene.Sequence> m_listSeq    = new ArrayList<FalloutScene.Sequence>();
    protected FalloutAction             m_fa;
    protected ArrayList<FalloutAction.IE> m_listIE          = new ArrayList<FalloutAction.IE>();


    /**
     * Index of the next step to play; every call site assigns it the value Play returns.
     */
    protected int                       m_nCurrentSeq      = 0;
    /**
     * Set while a commit request is pending; OnFrame stops advancing until the success or failure
     * event clears it.
     */
    protected boolean                   m_bCommitingAction = false;
    /**
     * Set once m_fa's commit is sent, so the JUMP steps after it do not send it again.
     */
    protected boolean                   m_bCommitted       = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fallout_activity_play_v1);

        m_ui.m_llMain = (LinearLayout) findViewById(R.id.ll_main);
        m_ui.m_tvDebug = (TextView) findViewById(R.id.tv_debug);

        //## Debug
        this.m_bDebug = getIntent().getBooleanExtra("debug", true);
        // In debug mode the debug text is shown, and tapping it calls Play directly, stepping
        // through the sequence outside the frame loop.
        if(this.m_bDebug) {
            m_ui.m_tvDebug.setVisibility(View.VISIBLE);
            m_ui.m_tvDebug.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    m_nCurrentSeq = Play();
                }});
        } else {
            m_ui.m_tvDebug.setVisibility(View.GONE);
        }

        //## Scene
        String sid = getIntent().getStringExtra("sid");
        // Without a sid there is no scene to load, so the activity closes at once.
        if(TextUtils.isEmpty(sid)) {
            this.finish();
            return;
        } else {
            this.m_fs = m_db.GetSceneByID(sid);
        }
        // m_listSeq holds the scene's steps, and Play indexes it with m_nCurrentSeq.
        this.m_fs.GetSeqList(this.m_listSeq);
    }

    @Override
    protected int OnShow() {
        // Returns 1 without starting the engine when no scene was loaded.
        if(m_fs == null) return 1;
        //### Start here ###
        m_FEM.Start();
        return 0;
    }

    protected int Play() {
        CustomLog.v("Play_V1", "Play:%d", m_nCurrentSeq);
        // Past the last step the engine stops, the activity finishes and -1 is returned.
        if(m_nCurrentSeq >= m_listSeq.size()) {
            m_FEM.Stop();
            finish();
            return -1;
        }
        FalloutScene.Sequence seq = m_listSeq.get(m_nCurrentSeq);
        if(seq.GetType() == FalloutScene.enumTypeSeq.JUMP) {
            FalloutScene.JUMP jmp = seq.GetJUMP();
            // m_fa is only set by a PlayAction step, so a JUMP placed before any action
            // has no result to match and moves on to the next step.
            if(m_fa == null) return m_nCurrentSeq + 1;
            CustomLog.v("Play_V1", "%s then JUMP %d, current: %s, ", jmp.GetType().toString(), jmp.GetNext(), m_fa.GetJMPResult().toString());

            // An unset target (-1) never jumps.
            if(jmp.GetNext() >= 0 && m_fa.GetJMPResult() == jmp.GetType()) {
                jmp.SetJMPLog(String.format("【%s】JUMP!", m_fa.GetJMPResult().toString()));
                CustomLog.v("Play_V1", jmp.GetJMPLog());

                return jmp.GetNext();
            } else {
                jmp.SetJMPLog(String.format("【%s】NEXT!", m_fa.GetJMPResult().toString()));
                CustomLog.v("Play_V1", jmp.GetJMPLog());
            }
        } else if(seq.GetType() == FalloutScene.enumTypeSeq.PlayAction) {
            m_fa = seq.GetFA();
            CustomLog.v("Play_V1", "Action, IE:%d", m_fa.GetIECount());
            // Before a new action is shown, the previous partitions are stopped and dropped and
            // m_bCommitted is reset, so each action commits at most once.
            m_listIE.clear();
            for(FalloutPartition fp : m_listPartition) {
                fp.Stop();
            }
            m_listPartition.clear();
            m_bCommitted = false;

            m_fa.GetIEList(m_listIE);
            // clear old partition view
            m_ui.m_llMain.removeAllViews();
            // Twenty hidden partition views are always created, and the IEs go to partitions 0 to
            // n-1 in list order, so an action holds at most 20 IEs; partitions beyond the IE count
            // get no IE.
            for(int i = 0; i < 20; i ++) {
                ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.fallout_adapter_partition, null);
                vg.setVisibility(View.INVISIBLE);
                m_ui.m_llMain.addView(vg);

                FalloutPartition fp = new FalloutPartition(i);
                fp.Debug(m_bDebug);
                fp.SetView(vg);

                m_listPartition.add(fp);
            }

            for(int nPar = 0; nPar < m_listIE.size(); nPar ++) {
                final FalloutAction.IE ie = m_listIE.get(nPar);

                // Each IE is shown at the flush rate, and its update callback only logs the
                // interactor summary, IE type and effect result.
                m_listPartition.get(nPar).Show(ie, m_nFlushRate, new FalloutPartition.IEvent(){
                    @Override
                    public int OnUpdate() {
                        CustomLog.v("FalloutPartition", "OnUpdate:[%s][%s]%s", ie.GetFI().GetSummary(), ie.GetType().toString(), ie.GetFE().GetResult().toString());
                        return 0;
                    }});
            }

        }

        // A PlayAction step and a JUMP whose condition fails both continue with the following
        // step.
        return m_nCurrentSeq + 1;
    }

    @Override
    public int OnPulse(int nCount) {
        if(m_FEM.isStop()) {
            CustomLog.v("Play_V1", "STOPed!");
            return 1;
        } else {
            // Posting an EventPulse hands the frame work to onEventMainThread(EventPulse), which
            // runs on the main thread where the views may be changed.
            EventBus.getDefault().post(new EventPulse(nCount));
        }
        return 0;
    }

    protected int OnFrame(int nCount) {
        m_ui.m_tvDebug.setText(String.format("%d, Wait Commit Ret: %s", nCount, m_bCommitingAction));
        // While a commit is pending, no partition is polled and the sequence does not advance.
        if(m_bCommitingAction) return 1;

        // nRet merges the polls: any 2 makes it 2 for good, and otherwise the polls multiply, so
        // one 0 gives 0 and keeps the step running. Polls 1,0,1 give 0; polls 1,0,2 give 2 and
        // advance. With no partitions, as before the first action, nRet stays 1, so the first
        // frame calls Play.
        int nRet = 1;

        for(FalloutPartition fp : m_listPartition) {
            int nPoll = fp.Poll();
            if(nPoll == 2) {
                nRet = 2;
            } else {
                if(nRet != 2) nRet = nRet * nPoll;
            }
        }

        if(nRet != 0) {
            if(m_fa != null) {
                CustomLog.v("Play_V1", "%d %s", m_nCurrentSeq, m_fa.GetJMPResult().toString());
                // The request goes out before Play advances, so the next step is already chosen
                // while later frames wait on m_bCommitingAction.
                if(m_fa.GetCommit() && !m_bCommitted) {
                    m_bCommitted = true;
                    m_bCommitingAction = true;
                    m_FEM.GetHTTP().CommitAction(
                            this.m_fs.GetID(),
                            this.m_fa.GetID());
                }
                m_fa.GetExit();
            }
            m_nCurrentSeq = Play();
        }

        return 0;
    }

    class EventPulse {
        public int m_nStep = 0;
        public EventPulse(int n){
            m_nStep = n;
        }
    }

    public void onEventMainThread(EventPulse ep) {
        // With the default rate of 10 the divisor is 10 / 10 = 1, so every pulse runs OnFrame; a
        // rate of 5 gives a divisor of 2, so only even steps run it.
        if(ep.m_nStep % (10 / m_nFlushRate) == 0) {
            OnFrame(ep.m_nStep);
        }
    }

    public void onEventMainThread(FalloutEventEngine ee) {
        // Success and failure both clear m_bCommitingAction so OnFrame resumes, and failure also
        // shows an alert; the Start event shows the loading indicator that the other two hide.
        if(ee.m_enumEvent == FalloutEventEngine.enumEvent.Event_CommitAction_Success) {
            m_bCommitingAction = false;
            HideLoading();
        } else if (ee.m_enumEvent == FalloutEventEngine.enumEvent.Event_CommitAction_Failed) {
            m_bCommitingAction = false;
            HideLoading();
            m_app.Alert("提交失败");
        } else if (ee.m_enumEvent == FalloutEventEngine.enumEvent.Event_CommitAction_Start) {
            ShowLoading("正在连接网络...");
        }
    }

    @Override
    public void onBackPressed() {
        long nSecondTime = System.currentTimeMillis();
        // A press more than 2000 ms after the recorded one only shows the toast and records its
        // time; a press within 2000 ms stops the engine and every partition and closes. Presses at
        // 10000 and 11500 ms exit, but presses at 10000 and 12500 ms do not.
        if(nSecondTime - m_nFirstTime > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            this.m_nFirstTime = nSecondTime;
        } else {
            m_FEM.Stop();
            for(FalloutPartition fp : m_listPartition) {
                fp.Stop();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The launching intent goes to FlushSceneSeq before the base class's onDestroy runs.
        FalloutEventIDE.FlushSceneSeq(getIntent());
        super.onDestroy();
    }
}
