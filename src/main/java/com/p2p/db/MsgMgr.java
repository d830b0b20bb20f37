/*
 * Drives a message box view. init binds the no-message label, creates the box helper and registers
 * with EventBus, so it has to run before any event arrives. On each reload event, handled on the
 * main thread, it clears the rows, sorts the messages newest first, fills two rows from the head
 * of the list and then posts a count-change event.
 */
package com.p2p.db;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.p2p.main.HSObject;
import com.psou.R;

import java.util.Collections;
import java.util.LinkedList;

public class MsgMgr extends HSObject {
    protected View m_viewMsgBox;
    protected LinearLayout m_llMsg;
    protected PSOUDataManager m_dm;
    protected UI_MsgBox m_mb;
    protected int m_nCurrentMsgCount;
    protected TextView m_tvNoMsg;

    class UI_MsgItem{
        FrameLayout m_flThis;
        ImageView m_ivIcon;
        TextView m_tvContent;
        ImageView m_ivClose;
        RelativeLayout m_rlMsg;
        RelativeLayout m_rlEmpty;
        TextView m_tvEmpty;
        public UI_MsgItem(MsgItem mi){


        }
    }

    class UI_MsgBox{
        public UI_MsgBox(){

        }
        /**
         * Giving each row a weight of 1 makes the added rows share the height of the box equally.
         */
        public int AddMsg(UI_MsgItem umi){
            LinearLayout.LayoutParams llp = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.MATCH_PARENT);
            llp.weight = 1;
            m_llMsg.addView(umi.m_flThis, llp);
            return 0;
        }
    }

    public MsgMgr(){
        m_nCurrentMsgCount = 0;
    }

    public int init(View vMsgBox){
        m_viewMsgBox = vMsgBox;
        m_tvNoMsg = (TextView)m_viewMsgBox.findViewById(R.id.tv_nomsg);
        m_tvNoMsg.setVisibility(View.VISIBLE);
        m_dm = m_app.GetDM();
        m_mb = new UI_MsgBox();
        EventBus.getDefault().register(this);
        return 0;
    }

    public int ClearMsg(){
        m_llMsg.removeAllViewsInLayout();
        return 0;
    }
    /**
     * EventBus calls this method by its name on the main thread for each HSEventUI; all event
     * kinds other than the reload of the message list are ignored.
     */
    public void onEventMainThread(HSEventUI event) {
        if(event.m_enumEvent == HSEventUI.enumEvent.Event_ReloadData_MSGList){
            ClearMsg();
            LinkedList<MsgItem> listMsgItems = new LinkedList<>();
            Collections.sort(listMsgItems);
            m_nCurrentMsgCount = listMsgItems.size();
            // The no-message label is first made visible and is hidden only when a first item
            // exists.
            m_tvNoMsg.setVisibility(View.VISIBLE);
            MsgItem item = null;
            if(listMsgItems.size() >0){
                item = listMsgItems.pop();
                m_tvNoMsg.setVisibility(View.INVISIBLE);
            }
            // A row is added even when its item is null, so the box holds two rows after each
            // reload.
            UI_MsgItem umi = new UI_MsgItem(item);
            m_mb.AddMsg(umi);
            item = null;
            if(listMsgItems.size() >0)
                item = listMsgItems.pop();
            UI_MsgItem umi1 = new UI_MsgItem(item);
            m_mb.AddMsg(umi1);
            EventBus.getDefault().post(new HSEventUI(HSEventUI.enumEvent.Event_MsgCountChange));
        }
    }
    public int GetMsgCount(){
        return m_nCurrentMsgCount;
    }
}
