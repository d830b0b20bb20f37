// Stand-in for the daimajia slider's SliderLayout (not served by any registry): a FrameLayout that shows one
// slide at a time and moves to the next every "duration" ms while attached, with a dot indicator (its own
// preset one, or a custom one from the layout). No swiping and no slide animation.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    public enum PresetIndicators {
        Center_Bottom
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final List<ViewPagerEx.OnPageChangeListener> mListeners = new ArrayList<>();
    private FrameLayout mPages;
    private PagerIndicator mPresetIndicator;
    private PagerIndicator mIndicator;
    private BaseAnimationInterface mAnimation;
    private long mDuration = 4000;
    private int mCurrent;
    private boolean mAttached;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mSliders.size() > 1) {
                int next = (mCurrent + 1) % mSliders.size();
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(mListeners)) {
                    l.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
                }
                showPage(next);
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(mListeners)) {
                    l.onPageSelected(next);
                    l.onPageScrolled(next, 0f, 0);
                    l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                }
            }
            schedule();
        }
    };

    public SliderLayout(Context context) {
        super(context);
        init(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPages = new FrameLayout(context);
        addView(mPages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPresetIndicator = new PagerIndicator(context);
        addView(mPresetIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mIndicator = mPresetIndicator;
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams lp = (LayoutParams) mPresetIndicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mPresetIndicator.setLayoutParams(lp);
        mPresetIndicator.setVisibility(View.VISIBLE);
        mIndicator = mPresetIndicator;
        updateIndicator();
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        if (indicator == null) {
            return;
        }
        if (indicator != mPresetIndicator) {
            mPresetIndicator.setVisibility(View.GONE);
        }
        mIndicator = indicator;
        updateIndicator();
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mAnimation = animation;
    }

    public void setDuration(long duration) {
        if (duration >= 500) {
            mDuration = duration;
            schedule();
        }
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSliders.add(slider);
        if (mSliders.size() == 1) {
            showPage(0);
        } else {
            updateIndicator();
        }
        schedule();
    }

    private void showPage(int position) {
        mCurrent = position;
        View v = mSliders.get(position).getView();
        mPages.removeAllViews();
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        mPages.addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateIndicator();
    }

    private void updateIndicator() {
        mIndicator.showPosition(mSliders.size(), mCurrent);
    }

    private void schedule() {
        mHandler.removeCallbacks(mCycle);
        if (mAttached && mSliders.size() > 1) {
            mHandler.postDelayed(mCycle, mDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }
}
