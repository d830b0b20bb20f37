/*
 * Shows an overlay that wires its close and buy controls to listeners from the caller, sets help
 * text on demand, and on Start fades the frame in, then starts the girl image's frame animation.
 * Its Init takes neither the texts nor the touch and tap handling of the base Init, so that logic
 * never runs here.
 */
package view.acg;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.psou.R;

public class ViewTouchPromotionGirl extends ViewTouchBase {
	protected TextView m_tvClose;
	protected Button m_btBuy;
	/**
	 * Shadows the base field of the same name, so base code reading m_tvHelp does not see the view
	 * found here.
	 */
	protected TextView m_tvHelp;
	
	public ViewTouchPromotionGirl(Context c) {
		super(c);
	}
	
	public int Init(FrameLayout flBase, View.OnClickListener closeListener, View.OnClickListener buyListener) {
		m_flBase = flBase;
		m_tvClose = (TextView) m_flBase.findViewById(R.id.tv_close);
		m_btBuy = (Button) m_flBase.findViewById(R.id.bt_buy);
		m_tvHelp = (TextView) m_flBase.findViewById(R.id.tv_help);
		m_tvClose.setOnClickListener(closeListener);
		m_btBuy.setOnClickListener(buyListener);
		return 0;
	}
	
	public int SetHelpText(String strText) {
		m_tvHelp.setText(Html.fromHtml(strText));
		return 0;
	}
	
	public int Show(boolean bShowHide) { 
		if (bShowHide) {
			m_flBase.setVisibility(View.VISIBLE);
		} else {
			m_flBase.setVisibility(View.GONE);
		}
		return 0;
	}

	public int Start() {
		m_flBase.setAlpha(0.0f);
		m_flBase.setVisibility(View.VISIBLE);
		m_flBase.animate().alpha(1.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The iv_girl image must hold an AnimationDrawable, or the cast throws; it starts
				// only once the fade-in ends.
				AnimationDrawable m_anim_girl = (AnimationDrawable)
						((ImageView)m_flBase.findViewById(R.id.iv_girl)).getDrawable();
				m_anim_girl.start();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationStart(Animator arg0) {}
		});
		return 0;
	}
}
