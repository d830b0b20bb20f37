/*
 * Lists the sequence steps of one scene, each either an action to play or a jump, and gives each
 * row menus for editing. LoadBySceneID gets the scene from m_db and fills m_listSeq, which
 * getCount and getView then read; the click handlers also use m_fs, so a scene must be loaded
 * before rows are tapped. Edits go through the FalloutScene object: Up, Down or DelSeq for
 * ordering, SetNext or a new m_type for jumps. After any edit, FalloutEventDB.ReloadScene is
 * called with the scene ID. Jump edits also call FlushToDB before the reload and then
 * notifyDataSetChanged.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutScene;
import com.fenvelix.db.FalloutScene.Sequence;
import com.fenvelix.db.FalloutScene.enumTypeJUMP;
import com.fenvelix.db.FalloutScene.enumTypeSeq;
import com.fenvelix.eventbus.FalloutEventDB;
import com.hs.util.ui.HSHtmlTextView;
import com.hs.util.ui.ViewUtils;
import com.psou.R;

import java.util.ArrayList;

/**
 * 场景中的序列适配器，显示行为序列和跳转序列
 * 
 */
public class AdapterSeqScene extends AdapterBase {
    // 当前场景
    protected FalloutScene                m_fs;
    // 当前操作的序列链表
    protected ArrayList<FalloutScene.Sequence> m_listSeq  = new ArrayList<FalloutScene.Sequence>();

    /**
     * View holder kept in each row's tag, so a recycled row reuses its looked-up views instead of
     * calling findViewById again.
     */
    class UI {
        TextView     m_tvName;
        TextView     m_tvContent;
        TextView     m_tvType;
        TextView     m_tvIndex;
        TextView     m_tvNext;

        RelativeLayout m_rlBottom;
    }

    @Override
    public int getCount() {
        // The row count follows m_listSeq, which stays empty until LoadBySceneID fills it.
        return m_listSeq.size();
    }

    @Override
    public View getView(final int nPos, View view, ViewGroup parent) {
        UI ui = null;
        // A recycled row brings its holder in the tag; only a freshly inflated layout builds a new
        // holder.
        if (view == null) {
            view = View.inflate(m_avHost, R.layout.fallout_adapter_seq_scene, null);
            ui = new UI();
            ui.m_tvName = (TextView) view.findViewById(R.id.tv_name);
            ui.m_tvContent = (TextView) view.findViewById(R.id.tv_content);
            ui.m_tvType = (TextView) view.findViewById(R.id.tv_type);
            ui.m_tvIndex = (TextView) view.findViewById(R.id.tv_index);
            ui.m_tvNext = (TextView) view.findViewById(R.id.tv_next);
            ui.m_rlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
            view.setTag(ui);
        } else {
            ui = (UI) view.getTag();
        }
        // The index shown is the zero-based list position, so the third row reads 2; the same nPos
        // reaches Up, Down, DelSeq and the jump editors.
        ui.m_tvIndex.setText(String.format("%d", nPos));
        Sequence seq = m_listSeq.get(nPos);
        ui.m_tvType.setText(seq.GetType().toString());
        // A PlayAction step with no action object gets a red warning and an empty body, and its
        // click listener is cleared, because a recycled view may still hold the listener of an
        // earlier row.
        if(seq.GetType() == enumTypeSeq.PlayAction && seq.GetFA() == null) {
            HSHtmlTextView.SetHtmlText(ui.m_tvName, "<font color='red'>Action缺失</font>");
            ui.m_tvContent.setText("");
            ui.m_tvNext.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
        }else if(seq.GetType() == enumTypeSeq.PlayAction) {
            final FalloutAction fa = seq.GetFA();
            // Flags are joined with no separator, so an action that both commits and exits shows
            // the two words back to back, commit first.
            String strFlags = "";
            if (fa.GetCommit()) {
                strFlags += "提交";
            }
            if (fa.GetExit()) {
                strFlags += "退出";
            }
            HSHtmlTextView.SetHtmlText(ui.m_tvName
                    , String.format("%s-%s <font color='yellow'>%s</font>"
                            , fa.GetGroup()
                            , fa.GetName()
                            , strFlags));
            ui.m_tvNext.setVisibility(View.INVISIBLE);
            HSHtmlTextView.SetHtmlText(ui.m_tvContent, fa.GetSummary());
            // Action rows get a blue bottom strip and jump rows an orange one (119), so each of
            // these two branches recolours a recycled row.
            ui.m_rlBottom.setBackgroundColor(0xFF0077FF);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                    
                    // One-item menu: choosing index 0 sends a commit request through m_FEM's HTTP
                    // helper, carrying the scene ID and this action's ID.
                    String[] strArray = {"提交"};
                    DialogInterface.OnClickListener listenerMenu = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0) {
                                m_FEM.GetHTTP().CommitAction(m_fs.GetID(), fa.GetID());
                            }
                        }
                    };
                    new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("菜单")
                    .setItems(strArray, listenerMenu).show();                    
                }
            });

        }else if(seq.GetType() == enumTypeSeq.JUMP){
            // The hint appears only while the jump log text is empty.
            ui.m_tvContent.setHint("（未播放）");
            ui.m_tvContent.setText(seq.GetJUMP().GetJMPLog());
            ui.m_tvNext.setVisibility(View.VISIBLE);
            FalloutScene.JUMP jmp = seq.GetJUMP();
            ui.m_tvNext.setText(jmp.GetNextString());
            ui.m_tvName.setText(jmp.m_type.GetDisplayName());
            ui.m_rlBottom.setBackgroundColor(0xFFFF7700);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0 opens the numeric target editor and index 1 opens the jump type
                    // picker; both get the final nPos captured by this closure.
                    String[] strArray = {"跳转目标", "跳转类型"};
                    DialogInterface.OnClickListener listenerMenu = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0){
                                UserInputJmpIndex(nPos);
                            } else if(which == 1){
                                UserInputJUMPType(nPos);
                            }
                        }
                    };
                    new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("菜单")
                    .setItems(strArray, listenerMenu).show();                     
                }
            });
        }
        // The long-press menu is set for every row type, including the missing-action row. Indices
        // 0, 1 and 2 move the step up, move it down or delete it on the scene itself, then ask
        // FalloutEventDB to reload the scene by ID; m_listSeq is not rebuilt here.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] strArray = {"上移", "下移", "删除"};
                DialogInterface.OnClickListener listenerMenu = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0){ 
                            m_fs.Up(nPos); 
                            FalloutEventDB.ReloadScene(m_fs.GetID());
                        } else if(which == 1){
                            m_fs.Down(nPos);
                            FalloutEventDB.ReloadScene(m_fs.GetID());
                        } else if(which == 2){
                            m_fs.DelSeq(nPos);
                            FalloutEventDB.ReloadScene(m_fs.GetID());
                        }
                    }
                };
                new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("菜单")
                .setItems(strArray, listenerMenu).show(); 
                // Returning true consumes the long press, so the ordinary click menu does not fire
                // as well.
                return true;

            }
        });
        return view;
    }

    // 用户录入一条JUMP的目标
    public int UserInputJmpIndex(final int nPos){
        // Returns 1 and shows nothing for a non-jump row; 0 means only that the dialog was shown,
        // not that a target was saved.
        final FalloutScene.Sequence seq = m_listSeq.get(nPos);
        if(seq.GetType() != enumTypeSeq.JUMP){
            return 1;
        }
        final EditText et = new EditText(m_avHost);
        et.setTextColor(Color.BLACK);
        et.setBackgroundColor(0xeeeeeeee);
        et.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        et.setMaxLines(1);
        et.setHint("（输入要跳转的目标）");
        et.setMaxEms(10);
        // A plain number input type offers no minus sign on the keyboard; the nNext < 0 check
        // below is a second guard.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        int nPadding = ViewUtils.getPXbyDP(m_avHost, 10.0f);
        et.setPadding(nPadding, nPadding, nPadding, nPadding);
        AlertDialog dialog = new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("跳转目标")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = et.getText().toString();
                        // An empty entry only raises an alert; the dialog still closes because the
                        // positive button dismisses it.
                        if(str.equals("")){
                            m_app.Alert("请输入跳转目标");
                            return;
                        }
                        // The digits are parsed as decimal, so entering "12" sets the jump target
                        // to 12.
                        int nNext = Integer.valueOf(str);
                        if(nNext < 0){
                            m_app.Alert("跳转目标不能小于0");
                            return;
                        }
                        // Order matters: update the jump in memory, write the scene to the DB,
                        // broadcast the reload, then redraw this list.
                        seq.GetJUMP().SetNext(nNext);
                        m_fs.FlushToDB();
                        FalloutEventDB.ReloadScene(m_fs.GetID());
                        AdapterSeqScene.this.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("取消", null).show();
        return 0;
    }
    
    // 选择JMP的类型
    public int UserInputJUMPType(final int nPos) {
        final Sequence seq = m_listSeq.get(nPos);
        // Labels are built from enumTypeJUMP.values() in declaration order, so the clicked index
        // maps straight back to the same constant at 219.
        String strAry[] = new String[enumTypeJUMP.values().length];
        for(int i = 0; i < strAry.length; i ++){
            strAry[i] = enumTypeJUMP.values()[i].GetDisplayName();
        }
        DialogInterface.OnClickListener listenerSelect = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                seq.GetJUMP().m_type = enumTypeJUMP.values()[which];
                m_fs.FlushToDB();
                FalloutEventDB.ReloadScene(m_fs.GetID());
                AdapterSeqScene.this.notifyDataSetChanged();
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(m_avHost, R.style.HsRadioSelectDialog).setTitle("跳转类型")
                .setItems(strAry, listenerSelect).show();        
        return 0;
    }

    // 装入一个场景
    public int LoadBySceneID(String strID) {
        // A null or empty ID returns 1 and leaves the previous scene and list in place.
        if (TextUtils.isEmpty(strID)) {
            return 1;
        }
        // The list is cleared first, so the new scene's steps that GetSeqList puts into it replace
        // the old rows instead of being added after them.
        m_listSeq.clear();
        m_fs = m_db.GetSceneByID(strID);
        m_fs.GetSeqList(m_listSeq);
        return 0;
    }

}
