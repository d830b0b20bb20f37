/*
 * Common base for P-pan screens, holding a ViewTouchBase field, m_viewHelp, for subclasses.
 */
package com.p2p.ui;

import view.acg.ViewTouchBase;

public class ActivityPPanBase extends SACActivitySingleTask {
    protected ViewTouchBase	m_viewHelp;
}
