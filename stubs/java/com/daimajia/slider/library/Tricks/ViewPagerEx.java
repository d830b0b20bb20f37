// Stand-in for the daimajia slider's ViewPagerEx (not served by any registry): only its page change
// listener type is used; the stand-in SliderLayout has no pager.
package com.daimajia.slider.library.Tricks;

public final class ViewPagerEx {

    private ViewPagerEx() {
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
