/*
 * A list adapter for the ANE entries of one interactor. Each row shows a display name, an effect
 * name, and the effect's top fragment content or its summary. LoadByInteractorID fetches the
 * interactor from m_db and copies its ANEs into m_listANE; getView reads rows from that copy,
 * while getCount asks m_fi directly. A tap on a row opens Menu. In Select mode Menu returns the
 * effect's ID through the host intent and closes the host; in Mgr mode a dialog renames, replaces,
 * plays or deletes the entry. Poll drives the effects and refreshes the rows when any of them
 * reports 0.
 */
package com.fenvelix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.db.FalloutAction;
import com.fenvelix.db.FalloutEffective;
import com.fenvelix.db.FalloutFregment;
import com.fenvelix.db.FalloutInteractor;
import com.fenvelix.eventbus.FalloutEventIDE;
import com.hs.util.ui.CtrlInputText;
import com.hs.util.ui.HSHtmlTextView;
import com.psou.R;

import java.util.ArrayList;

public class AdapterANE extends AdapterBase {
    class UI {
        TextView m_tvName_L;
        TextView m_tvName_F;
        TextView m_tvEName;
        TextView m_tvContent;


        public UI() {
        };
    }

    protected FalloutInteractor             m_fi;
    /**
     * A copy of m_fi's ANEs taken by LoadByInteractorID; refill it after ANEs are added or removed
     * so it stays in step with getCount.
     */
    protected ArrayList<FalloutInteractor.ANE> m_listANE   = new ArrayList<FalloutInteractor.ANE>();
    protected FalloutAction                 m_fa;

    @Override
    public int getCount() {
        if(m_fi == null) return 0;
        return m_fi.GetANECount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View vw, ViewGroup vg) {
        UI             ui;

        // Row views are reused: a new view gets a UI holder stored as its tag, and a reused one
        // reads that holder back.
        if(vw == null) {
            vw = View.inflate(m_avHost, R.layout.fallout_adapter_ane, null);
            ui  =  new UI();

            ui.m_tvContent = (TextView) vw.findViewById(R.id.tv_content);
            ui.m_tvName_L = (TextView) vw.findViewById(R.id.tv_name_label);
            ui.m_tvName_F = (TextView) vw.findViewById(R.id.tv_name_full);
            ui.m_tvEName = (TextView) vw.findViewById(R.id.tv_ename);

            vw.setTag(ui);
        } else {
            ui = (UI) vw.getTag();
        }

        FalloutInteractor.ANE ane = m_listANE.get(pos);
        if(ane != null) {
            // An ANE with an empty AID shows its name in the full-name view, and any other ANE in
            // the label view; the unused view is hidden so a reused row never shows both.
            if(TextUtils.isEmpty(ane.GetAID())) {
                ui.m_tvName_L.setVisibility(View.GONE);
                ui.m_tvName_F.setVisibility(View.VISIBLE);
                ui.m_tvName_F.setText(ane.GetDName());
            } else {
                ui.m_tvName_L.setVisibility(View.VISIBLE);
                ui.m_tvName_F.setVisibility(View.GONE);
                ui.m_tvName_L.setText(ane.GetDName());
            }

            FalloutEffective fe = ane.GetFE();
            // With no effect both texts are cleared, so a reused row keeps no old text; otherwise
            // the content is the top fragment if there is one, and the effect summary if not.
            if(fe == null) {
                HSHtmlTextView.SetHtmlText(ui.m_tvEName, "");
                HSHtmlTextView.SetHtmlText(ui.m_tvContent, "");
            } else {
                FalloutFregment ff = fe.GetTopFregment();

                HSHtmlTextView.SetHtmlText(ui.m_tvEName, ane.GetFE().GetName());
                if(ff != null) {
                    HSHtmlTextView.SetHtmlText(ui.m_tvContent, ff.GetContent());
                } else {
                    HSHtmlTextView.SetHtmlText(ui.m_tvContent, ane.GetFE().GetSummary());
                }
            }
        }

        // The listener is set on every bind, so a reused view opens the menu for its current
        // position.
        vw.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Menu(pos);
            }});

        return vw;
    }

    public int LoadByInteractorID(String strInteractorID) {
        m_fi = m_db.GetInteractorByID(strInteractorID);

        m_listANE.clear();
        // Clearing first keeps the copy to exactly the interactor's current ANEs.
        m_fi.GetANEList(m_listANE);
        return ReloadData();
    }

    protected int Menu(final int nPos) {
        if(m_type == enumType.Select) {
            FalloutInteractor.ANE ane = m_listANE.get(nPos);

            // An ANE without an effect cannot be chosen; the user is told and the host stays open.
            if(ane.GetFE() == null) {
                m_app.Alert("该特效为空");
                return 1;
            }

            // The chosen effect ID goes into the host's own intent as eid, which SelectEffective
            // receives before the host finishes.
            m_avHost.getIntent().putExtra("eid", ane.GetFE().GetID());
            FalloutEventIDE.SelectEffective(m_avHost.getIntent());
            m_avHost.finish();
        } else if (m_type == enumType.Mgr) {
            final String[] items =
                { "更改名字", "更改效果", "播放", "删除"};

            DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The ANE is fetched from m_fi when an item is clicked, not when the menu
                    // opened.
                    final FalloutInteractor.ANE ebs = m_fi.Get(nPos);

                    if(whichButton == 0) {
                        CtrlInputText.Input(m_avHost, new CtrlInputText.IEventInput() {
                            @Override
                            public int onFinish(String strText) {
                                ebs.SetDName(strText);
                                // A rename writes the changed ANE back at the same position and
                                // refreshes the rows; the count is unchanged, so the copy is not
                                // rebuilt.
                                m_fi.Set(nPos, ebs);
                                ReloadData();
                                return 0;
                            }
                        });
                    } else if(whichButton == 1) {
                        Intent intentEffect = new Intent();
                        // Item 1 opens the effective manager in Select mode and passes this row's
                        // position as current_pos.
                        intentEffect.putExtra("type", enumType.Select.toString());
                        intentEffect.putExtra("current_pos", nPos);
                        intentEffect.setAction("ouhe.fallout.ide.mgr.effective");
                        m_avHost.startActivity(intentEffect);
                    } else if(whichButton == 2) {
                        FalloutEffective fePlay = m_fi.Get(nPos).GetFE();
                        if(fePlay == null) {
                            m_app.Alert("该特效为空");
                        } else {
                            fePlay.Start();
                        }
                    } else  if(whichButton == 3) {
                        // A deletion changes the count, so the copy is rebuilt through
                        // LoadByInteractorID with the same interactor ID.
                        m_fi.Del(nPos);
                        LoadByInteractorID(m_fi.GetID());
                    }
                }
            };

            new AlertDialog.Builder(m_avHost,R.style.HsRadioSelectDialog)
                    .setTitle("菜单")
                    .setItems(items, onclick)
                    .show();
        }

        return 0;
    }

    public int Poll() {
        if(m_fi == null) return 1;
        int nFlag = 1;

        // Each effect's Poll result is multiplied in, and ANEs without an effect are skipped.
        // Polls 1,0,1 give 0 and refresh the rows; polls 1,1 give 1 and leave them.
        for(int i = 0; i < m_fi.GetANECount(); i ++) {
            FalloutEffective fe = m_fi.Get(i).GetFE();
            if(fe == null) continue;
            nFlag *= fe.Poll();
        }

        if(nFlag == 0) {
            notifyDataSetChanged();
        }

        return 0;
    }
}
