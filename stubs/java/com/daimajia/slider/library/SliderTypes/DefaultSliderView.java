// Stand-in for the daimajia slider's DefaultSliderView (not served by any registry): a slide that is only
// an image.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

    private ImageView mView;

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (mView == null) {
            mView = new ImageView(mContext);
            bindEventAndShow(mView, mView);
        }
        return mView;
    }
}
