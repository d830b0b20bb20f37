/*
 * Runs an overlay that steps through an array of HTML help texts on each tap of the help view, and
 * reacts when a finger is dragged over a hot spot on the background image. While the hot spot is
 * held, the device vibrates, the help text is hidden and taps are ignored; lifting the finger
 * restores the text. Call Init once with the frame and texts, then Start to fade the frame in. The
 * shock flag is shared by the touch and click listeners.
 */
package view.acg;

import android.animation.Animator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.util.time.HSTimestamp;
import com.psou.R;

public class ViewTouchBase {
	protected Context m_ccc;
	protected FrameLayout m_flBase;
	protected ImageView m_ivBK;
	protected TextView m_tvHelp;
	protected String m_listText[];
	protected int m_nCurrentText;
	
	protected boolean m_bShock;
	/**
	 * Start of the current vibration interval; it is reset after each pulse.
	 */
	protected HSTimestamp m_time;
	
	protected MediaPlayer m_p;
	
	public ViewTouchBase(Context c) {
		m_nCurrentText = 0;
		m_bShock = false;
		m_time = new HSTimestamp();
		m_ccc = c;
	}
	
	public int Init(FrameLayout flBase, String[] listText) {
		m_flBase = flBase;
		m_ivBK = (ImageView) m_flBase.findViewById(R.id.iv_bk);
		m_tvHelp = (TextView) m_flBase.findViewById(R.id.tv_help);
		m_listText = listText;
		m_flBase.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int nHeight = m_ivBK.getHeight();
				int nWidth = m_ivBK.getWidth();
				// The hot spot is scaled from a 480x720 reference and tested as a square, not a
				// circle: a 960x1440 image gives centre (230, 900) and half-size 100.
				int nCenterX = nWidth * 115 / 480;
				int nCenterY = nHeight * 450 / 720;
				int nRadius = nWidth * 50 / 480;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (((int) event.getX() > (nCenterX - nRadius)) && ((int) event.getX() < (nCenterX + nRadius)) &&
						((int) event.getY() > (nCenterY - nRadius)) && ((int) event.getY() < (nCenterY + nRadius))) {
						// shock
						m_bShock = true;
						Vibrator vibrator = (Vibrator) m_ccc.getSystemService(Context.VIBRATOR_SERVICE);
						
						
						// No delay, then 1000 ms of vibration; the -1 argument means the pattern
						// does not repeat.
						long[] pattern = {0, 1000};
						// Vibrates only when m_time reports more than 1, then restarts the
						// interval, so constant dragging does not retrigger a pulse on every move
						// event.
						if (1 < m_time.GetCostTimeSecond()) {
							vibrator.vibrate(pattern, -1);
							
							m_time = new HSTimestamp();
						}
						m_tvHelp.setVisibility(View.GONE);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// recover
					if (m_bShock) {
						m_tvHelp.setVisibility(View.VISIBLE);
						m_bShock = false;
						
						return true;
					}
				}
				return false;
			}
		});
		
		m_p = new MediaPlayer();
		
		// The text list must be non-empty, or index 0 throws.
		m_tvHelp.setText(Html.fromHtml(new String(m_listText[m_nCurrentText])));
		m_tvHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_bShock) {
					return;
				}
				m_nCurrentText++;
				// After the last text, the frame fades out over 1000 ms and is hidden at the end;
				// the index stays past the end, so later taps rerun the fade.
				if (m_nCurrentText >= m_listText.length) {
					m_flBase.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationCancel(Animator arg0) {}

						@Override
						public void onAnimationEnd(Animator arg0) {
							m_flBase.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {}

						@Override
						public void onAnimationStart(Animator arg0) {
							m_ivBK.setClickable(false);
						}
					});
				} else {
					m_tvHelp.setText(Html.fromHtml(new String(m_listText[m_nCurrentText])));
				}
			}
		});
		return 0;
	}

	public int Start() {
		// Alpha is reset to 0 first so the fade always starts from fully transparent.
		m_flBase.setAlpha(0.0f);
		m_flBase.setVisibility(View.VISIBLE);
		m_flBase.animate().alpha(1.0f).setDuration(1000);
		return 0;
	}
}
