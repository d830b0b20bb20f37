/*
 * Keeps a content TextView and an effective, and Init stores the view and registers the object on
 * the default EventBus.
 */
package com.fenvelix.engine;

import android.app.Activity;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.main.FalloutObject;
import com.hs.ui.HSAdapter;

public class FalloutTextView extends FalloutObject
{
    /**
     * Groups a text view with its host activity and adapter.
     */
    class TextHolder
    {
        TextView m_tvContent;

        Activity m_avHost;
        HSAdapter m_adapter;
    }

    protected TextView m_tvContent;

    protected FalloutEffective m_fe;

    public int Init(TextView tvContent)
    {
        m_tvContent = tvContent;

        EventBus.getDefault().register(this);

        return 0;
    }

    public int AddTextHolder(TextHolder th)
    {
        return 0;
    }
}
