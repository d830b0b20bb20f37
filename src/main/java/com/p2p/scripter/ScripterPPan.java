/*
 * Turns a command string into either an HTTPPPan request or an HSEventPPan posted on EventBus for
 * other subscribers. Slot and slot-file refreshes go straight to the HTTP object obtained from the
 * app at construction. Reloading the current slot files, file previews and own info are left to
 * whoever handles the posted events.
 */
package com.p2p.scripter;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventPPan;
import com.hs.util.file.CustomLog;
import com.p2p.httpapi.HTTPPPan;
import com.p2p.main.HSObject;

import org.json.JSONObject;

public class ScripterPPan extends HSObject
{
    public ScripterPPan()
    {
        m_httpPPan = m_app.GetHttpPPan();
    }

    public int Execute( String strExec )
    {
        // Callers without parameters get a new, empty JSON object, so any parameter lookup finds
        // nothing.
        return Execute( strExec, new JSONObject() );
    }

    public int Execute( String strExec, JSONObject js )
    {
        CustomLog.d( "ScripterPPan", strExec );

        if( strExec.equals( "REFLUSH_SLOTS" ) )
        {
            m_httpPPan.GetSlots();
        }
        else if( strExec.equals( "REFLUSH_SLOTFILE" ) )
        {
            String strSlotID = js.optString( "slot_id" );
            m_httpPPan.GetSlotFiles( strSlotID );
        }
        else if( strExec.equals( "REFLUSH_CURRENTSLOTFILE" ) )
        {
            HSEventPPan e = new HSEventPPan( HSEventPPan.enumEvent.Event_ReloadSlotFiles );
            EventBus.getDefault().post( e );
        }
        else if( strExec.equals( "REFLUSH_FILE_PREVIEW" ) )
        {
            HSEventPPan e = new HSEventPPan( HSEventPPan.enumEvent.Event_GetFileInfo );
            e.m_joData = js;

            EventBus.getDefault().post( e );
        }
        else if( strExec.equals( "REFLUSH_MYINFO" ) )
        {
            HSEventPPan e = new HSEventPPan( HSEventPPan.enumEvent.Event_GetMyInfo );
            e.m_joData = js;

            EventBus.getDefault().post( e );
        }

        // Unrecognised commands fall through with no action, and the result is 0 in every case.
        return  0;
    }

    protected HTTPPPan  m_httpPPan;
}
