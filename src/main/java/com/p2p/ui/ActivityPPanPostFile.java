/*
 * Opens a single-task screen that shows the login layout and does nothing else.
 */
package com.p2p.ui;

import android.os.Bundle;
import android.widget.Button;

import com.psou.R;

public class ActivityPPanPostFile extends SACActivitySingleTask {
    protected UI m_ui = new UI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ppan_login);
    }

    class UI {
        Button m_btLogin;

    }
}
