/*
 * Adapter for partitions. Init runs the base setup and fetches the FalloutEngineMain singleton.
 * getCount reports zero rows, and getView only inflates a row and binds its holder without setting
 * any text.
 */
package com.fenvelix.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.engine.FalloutPartition;
import com.psou.R;

import java.util.ArrayList;

/**
 * 显示一个分区的适配器
 * 
 */
public class AdatperPartition extends AdapterBase {
    protected FalloutEngineMain    m_fem            = null;
    protected ArrayList<FalloutPartition> m_listPartition = new ArrayList<FalloutPartition>();

    @Override
    public int Init(Activity av) {
        // Base setup runs before the engine singleton is fetched.
        super.Init(av);
        m_fem = FalloutEngineMain.GetInstance();
        return 0;
    }

    class UI {
        TextView m_tvName;
        TextView m_tvContent;
    }

    @Override
    public int getCount() {
        // With zero rows, the list never asks this adapter for a view.
        return 0;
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
    public View getView(int position, View view, ViewGroup parent) {
        // A new holder is built on every call, but for a recycled row the one from the tag
        // replaces it.
        UI ui = new UI();
        if (view == null) {
            view = View.inflate(m_avHost, R.layout.fallout_adapter_partition, null);
            ui.m_tvContent = (TextView) view.findViewById(R.id.tv_content);
            ui.m_tvName = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(ui);
        } else {
            ui = (UI) view.getTag();
        }
        
        return view;
    }

}
