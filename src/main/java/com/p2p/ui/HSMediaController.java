package com.p2p.ui;

import android.content.Context;
import android.widget.MediaController;

/**
 * Playback controls of the in-app browser's video view.
 */
public class HSMediaController extends MediaController {
	/**
	 * Only the context constructor is given, so the stock controls are used unchanged.
	 */
	public HSMediaController(Context context) {
		super(context);
	}
}
