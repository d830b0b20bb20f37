/*
 * Drives one on-screen partition of a playing action. SetView binds the child views, Show starts a
 * FalloutAction.IE's effective, and the caller's periodic Poll advances it and redraws through
 * SyncText. When the top fragment changes, a BEAM fragment runs a linear ValueAnimator on the
 * progress bar and hands the QTE to a FTrickVerticalBeam. The beam's success, error and timeout
 * callbacks pop or stop the effective and record a result. m_bRunning, set by Show and cleared by
 * Stop, gates the animator end handler and the beam callbacks.
 */
package com.fenvelix.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.db.FalloutQTE;
import com.fenvelix.main.FalloutObject;
import com.fenvelix.trick.FTrickVerticalBeam;
import com.fenvelix.ui.ActivityBase;
import com.hs.util.file.CustomLog;
import com.hs.util.ui.HSHtmlTextView;
import com.psou.R;

public class FalloutPartition extends FalloutObject
{
    /**
     * Owner callback, fired when Poll gets a nonzero step result or a BEAM timer ends or is
     * cancelled while running.
     */
    static public interface IEvent
    {
        public int OnUpdate();
    }

    /**
     * Checked by the animator end handler and the beam callbacks, so events that arrive after Stop
     * are ignored.
     */
    protected boolean m_bRunning = false;

    protected ViewGroup m_v;

    protected ProgressBar m_pbTimer;

    protected TextView m_tvNameLabel;
    protected TextView m_tvNameFull;

    protected ScrollView m_svContent;
    protected TextView m_tvContent;

    protected TextView m_tvDebug;

    protected RelativeLayout m_rlTouchRight;

    protected FalloutAction.IE m_ie;

    protected int m_nFlushRate = 1;

    /**
     * Identifies this partition in log lines.
     */
    protected int m_nIndex = -1;

    /**
     * Incremented at the start of every Poll, so the first Poll makes it 0; it is shown only in
     * the debug line.
     */
    protected int m_nFrameCounter = -1;

    /**
     * ID of the top fragment that SyncText last set up.
     */
    protected String m_strCurrentFID = "";

    /**
     * Created only when the view's context is an ActivityBase; Stop checks it for null.
     */
    protected FTrickVerticalBeam m_FTVB = null;

    protected IEvent m_event;

    protected ValueAnimator m_animator;

    protected RelativeLayout m_rlTouchLeft;

    public FalloutPartition(int nIndex)
    {
        m_nIndex = nIndex;
    }

    public int SetView(ViewGroup v)
    {
        m_v = v;

        m_tvNameLabel = (TextView)v.findViewById(R.id.tv_name_label);
        m_tvNameFull = (TextView)v.findViewById(R.id.tv_name_full);

        m_tvContent = (TextView)v.findViewById(R.id.tv_content);
        m_tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        m_svContent = (ScrollView)v.findViewById(R.id.sv_content);

        // Content, debug text and timer start hidden, and SyncText reveals them according to the
        // fragment type.
        m_tvContent.setVisibility(View.GONE);

        m_tvDebug = (TextView)v.findViewById(R.id.tv_debug);
        m_tvDebug.setVisibility(View.GONE);

        m_pbTimer = (ProgressBar)v.findViewById(R.id.pb_timer);
        m_pbTimer.setVisibility(View.GONE);

        m_rlTouchRight = (RelativeLayout)v.findViewById(R.id.rl_touch_right);

        Context context = v.getContext();

        if (context instanceof ActivityBase)
        {
            ActivityBase activity = (ActivityBase)context;

            m_FTVB = new FTrickVerticalBeam();
            m_FTVB.Init(activity, m_rlTouchRight);
        }

        return 0;
    }

    public int Show(FalloutAction.IE ie, int nFlushRate, IEvent event)
    {
        m_v.setVisibility(View.VISIBLE);

        m_nFlushRate = nFlushRate;

        m_ie = ie;
        // Cleared so that the next SyncText sets the views up for whatever fragment is on top. The
        // effective is then reloaded from the database and started at the flush rate.
        m_strCurrentFID = "";
        m_ie.GetFE().LoadFromDB();
        m_ie.GetFE().Start(m_nFlushRate);

        m_event = event;

        m_bRunning = true;

        return 0;
    }

    public int Clear()
    {
        m_tvContent.setText("");
        m_pbTimer.setProgress(0);
        return 0;
    }

    public int Stop()
    {
        // Cleared first, so the end callback that the animator cancel below triggers returns at
        // once.
        m_bRunning = false;

        if (m_FTVB != null)
        {
            m_FTVB.Stop();
        }

        if (m_animator != null)
        {
            m_animator.cancel();
            m_animator = null;
        }

        return 0;
    }

    public int SyncText()
    {
        if (m_ie == null)
        {
            return 1;
        }

        FalloutInteractor ia = m_ie.GetFI();
        FalloutEffective fe = m_ie.GetFE();

        // Name
        FalloutInteractor.ANE aBind = ia.GetANEByEffective(fe.GetID());

        // The interactor's name entry bound to this effective's ID supplies the full name.
        m_tvNameFull.setText(aBind.GetDName());

        FalloutFregment ff = fe.GetTopFregment();

        int nTotalFrames = fe.GetTotalFrames();
        int nRemainFrames = fe.GetRemainFrames();

        // When the effective has no top fragment, only the name is updated.
        if (ff != null)
        {
            // Timer
            String strFID = ff.GetID();
            // View setup runs once per fragment, when its ID differs from the last one seen; later
            // calls only refresh the HTML text and the debug line.
            if (!m_strCurrentFID.equals(strFID))
            {
                CustomLog.v("FalloutPartition", "[%d]ProgressBar Reset: %s %s", m_nIndex, strFID, m_strCurrentFID);

                m_strCurrentFID = strFID;
                if (ff.GetQTE().GetType() == FalloutQTE.enumType.BEAM)
                {
                    m_pbTimer.setVisibility(View.VISIBLE);

                    m_pbTimer.setProgress(0);

                    int nScale = 100;
                    // The bar counts in hundredths of a frame: 30 frames give a maximum of 3000,
                    // so the animator has 3000 steps to draw rather than 30.
                    int nMax = ff.GetTotalFrames() * nScale;
                    m_pbTimer.setMax(nMax);

                    // Cancelling the previous timer makes Android call its listener's
                    // onAnimationCancel and then onAnimationEnd, which cancels that beam and, if
                    // still running, calls OnUpdate.
                    if (m_animator != null)
                    {
                        m_animator.cancel();
                    }

                    // ValueAnimator drives the progress bar
                    m_animator = ValueAnimator.ofInt(0, nMax).setDuration(ff.GetTotalDuration() * 1000);
                    // setDuration takes milliseconds, so GetTotalDuration() is scaled by 1000, and
                    // the linear interpolator fills the bar at a constant rate.
                    m_animator.setInterpolator(new LinearInterpolator());
                    m_animator.addUpdateListener(
                            new ValueAnimator.AnimatorUpdateListener()
                            {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation)
                                {
                                    m_pbTimer.setProgress((Integer) animation.getAnimatedValue());
                                }
                            }
                    );

                    m_animator.addListener(
                            new Animator.AnimatorListener()
                            {
                                // Kept per listener, so cancelling one timer does not change how
                                // the next timer's end is handled.
                                protected boolean m_bCanceled = false;

                                @Override
                                public void onAnimationStart(Animator animation)
                                {
                                    m_FTVB.Start(ff.GetQTE().GetLevel());
                                }

                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    CustomLog.v("FalloutPartition", "Timer onAnimationEnd");

                                    if (!m_bRunning)
                                    {
                                        return;
                                    }

                                    // A cancelled timer cancels the beam, and one that ran to its
                                    // end stops it; the owner is notified either way.
                                    if (m_bCanceled)
                                    {
                                        m_FTVB.Cancel();
                                    }
                                    else
                                    {
                                        m_FTVB.Stop();
                                    }

                                    m_event.OnUpdate();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation)
                                {
                                    CustomLog.v("FalloutPartition", "Timer onAnimationCancel");

                                    m_bCanceled = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation)
                                {

                                }
                            }
                    );

                    // A handler is advised for each new BEAM fragment, and each of its callbacks
                    // returns 1 and does nothing once Stop has run.
                    m_FTVB.Advise(new FTrickVerticalBeam.IEventBeam()
                    {
                        @Override
                        public int OnSuccess()
                        {
                            CustomLog.v("FalloutPartition", "IEventBeam OnSuccess");

                            if (!m_bRunning)
                            {
                                return 1;
                            }

                            // Cancelling before the pop sends the end callback down the cancelled
                            // path, which cancels the beam and notifies the owner.
                            m_animator.cancel();

                            m_ie.GetFE().PopTop();

                            m_ie.GetFE().SetResult(FalloutEffective.enumResult.QTE_Success);

                            return 0;
                        }

                        @Override
                        public int OnError()
                        {
                            if (!m_bRunning)
                            {
                                return 1;
                            }

                            // For Key and AccAND inputs a failed beam stops the whole effective;
                            // any other input type only drops the current fragment.
                            if (m_ie.GetType() == FalloutAction.enumTypeIE.Key)
                            {
                                m_ie.GetFE().Stop();
                            }
                            else if (m_ie.GetType() == FalloutAction.enumTypeIE.AccAND)
                            {
                                m_ie.GetFE().Stop();
                            }
                            else
                            {
                                m_ie.GetFE().PopTop();
                            }

                            m_animator.cancel();

                            m_ie.GetFE().SetResult(FalloutEffective.enumResult.QTE_Fail);

                            return 0;
                        }

                        @Override
                        public int OnTimeOut()
                        {
                            CustomLog.v("FalloutPartition", "IEventBeam OnTimeOut");

                            if (!m_bRunning)
                            {
                                return 1;
                            }

                            // Uses the same branching as OnError, but does not cancel the timer.
                            if (m_ie.GetType() == FalloutAction.enumTypeIE.Key)
                            {
                                m_ie.GetFE().Stop();
                            }
                            else if (m_ie.GetType() == FalloutAction.enumTypeIE.AccAND)
                            {
                                m_ie.GetFE().Stop();
                            }
                            else
                            {
                                m_ie.GetFE().PopTop();
                            }

                            m_ie.GetFE().SetResult(FalloutEffective.enumResult.QTE_TimeOut);

                            return 0;
                        }
                    });

                    m_animator.start();
                }
                else if (ff.GetType() == FalloutFregment.enumType.SILENCE)
                {
                    // INVISIBLE hides the content but keeps its layout space, and its text is
                    // cleared.
                    m_pbTimer.setVisibility(View.GONE);

                    m_tvContent.setVisibility(View.INVISIBLE);
                    HSHtmlTextView.SetHtmlText(m_tvContent, "");
                }
                else if (ff.GetType() == FalloutFregment.enumType.FERMATA)
                {
                    // views stay as they are
                }
                else if (ff.GetType() == FalloutFregment.enumType.HTML)
                {
                    m_pbTimer.setVisibility(View.GONE);

                    m_tvContent.setVisibility(View.VISIBLE);
                }
            }

            // HTML text is set again on every sync, not only when the fragment changes, and each
            // successful set posts a scroll to the bottom.
            if (ff.GetType() == FalloutFregment.enumType.HTML)
            {
                m_tvContent.setVisibility(View.VISIBLE);

                // Text
                if (HSHtmlTextView.SetHtmlText(m_tvContent, ff.GetContent()) == 0)
                {
                    // scroll after layout so the text height is set
                    m_tvContent.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            m_svContent.smoothScrollTo(0, m_tvContent.getHeight());
                        }
                    });
                }
            }

            // Debug
            if (m_bDebug)
            {
                // Shows the frame counter, the fragment type, then the remaining and total frames
                // of the effective and of the top fragment.
                m_tvDebug.setVisibility(View.VISIBLE);
                m_tvDebug.setText(String.format("[%d][%s]%d/%d %d/%d", m_nFrameCounter, ff.GetType().toString(), nRemainFrames, nTotalFrames,ff.GetRemainFrames(), ff.GetTotalFrames()));
            }
        }

        return 0;
    }

    public int SyncImage()
    {
        return 0;
    }

    /**
     * Returns 1 when there is nothing to play or a non-Key effective has finished, and 2 when a
     * Key effective has finished. Otherwise it returns the effective's own Poll result.
     */
    public int Poll()
    {
        m_nFrameCounter ++;

        if (m_ie == null)
        {
            return 1;
        }

        if (m_ie.GetFE() == null)
        {
            return 1;
        }

        if (m_ie.GetFE().IsFinished())
        {
            if (m_ie.GetType() == FalloutAction.enumTypeIE.Key)
            {
                CustomLog.v("Play_V1", "KEY_FAIL");
                return 2;   // FAIL
            }
            else
            {
                return 1;
            }
        }

        int nResult = m_ie.GetFE().Poll();
        // A nonzero step result clears the text and progress and notifies the owner before the
        // views are synced again.
        if (nResult != 0)
        {
            Clear();

            m_event.OnUpdate();
        }

        SyncText();

        return nResult;
    }
}
