package com.hs.util.graphic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Starts an animator and calls the event's Next() once it has ended.
 */
public class HSAnimator {
	public static int Play(Animator animator, final HSAnimatorEvent event) {
		// The listener is added before start. onAnimationEnd also runs after a cancel, so Next()
		// follows either way.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				event.Next();
			}
		});
		animator.start();
		return 0;
	}
}
