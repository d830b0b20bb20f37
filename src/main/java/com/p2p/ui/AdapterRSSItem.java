package com.p2p.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsator.pyun.R;
import com.p2p.db.RSSItem;
import com.p2p.main.HSApplication;

import java.util.ArrayList;

/**
 * List：收藏列表Item
 */

public class AdapterRSSItem extends SACAdapter {
    /**
     * This is replaced as a whole on each reload and is null until ReloadData first runs.
     */
    protected ArrayList<RSSItem> m_list;

    /** ItemView */
    class ViewRSSItem extends View{
        TextView m_tvTitle;
        TextView m_tvBtih;
        TextView m_tvTime;
        TextView m_tvNew;
        public ViewRSSItem(Context context) {
            super(context);
        }
    }

    @Override
    public int getCount() {
        // This throws if it is called before ReloadData has set the list.
        return m_list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewRSSItem v;
        // A recycled row keeps its view holder in its tag, so the child lookups run only once for
        // each inflated row.
        if(convertView == null){
            convertView = View.inflate(m_avHost, R.layout.layout_rssitem, null);
            v = new ViewRSSItem(m_avHost);
            v.m_tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            v.m_tvBtih = (TextView) convertView.findViewById(R.id.tv_btih);
            v.m_tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            v.m_tvNew = (TextView) convertView.findViewById(R.id.tv_new);
            convertView.setTag(v);
        }else {
            v = (ViewRSSItem) convertView.getTag();
        }

        // The item is captured as final so the click listener sees this row's item, even after the
        // view is recycled.
        final RSSItem r = m_list.get(position);
        v.m_tvTitle.setText(r.m_strSearch);

        if(r.m_state== RSSItem.enumRSSItemState.searching){
            v.m_tvBtih.setText("搜索中...");
        }else if((r.m_state== RSSItem.enumRSSItemState.updating)){
            v.m_tvBtih.setText("更新中...");
        }else if((r.m_state== RSSItem.enumRSSItemState.complete)){
            // Counts above 99 are capped for display, so 150 shows as "99+" and 99 shows as "99".
            if(r.m_nBtih>99){
                v.m_tvBtih.setText("99+");
            }else{
                v.m_tvBtih.setText(String.valueOf(r.m_nBtih));
            }
        }else{
            v.m_tvBtih.setText("错误");
        }
        // INVISIBLE is used instead of GONE so that the row layout keeps the same space whether or
        // not the item is new.
        if(r.m_bDirty){
            v.m_tvNew.setVisibility(View.VISIBLE);
        }else{
            v.m_tvNew.setVisibility(View.INVISIBLE);
        }
        if(r.m_dateUpdate!=null){
            v.m_tvTime.setText(r.m_dateUpdate.formatStart());
        }else{
            v.m_tvTime.setText("");
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only completed items go back to the caller, with the sid and search word in the
                // result. Error items do nothing when clicked, and every other state shows a wait
                // message.
                if(r.m_state== RSSItem.enumRSSItemState.complete){
                    Intent i = new Intent(m_avHost, ActivitySearchResult.class);
                    i.putExtra("sid", r.m_strSID);
                    i.putExtra("word", r.m_strSearch);
                    m_avHost.setResult(Activity.RESULT_OK, i);
                    m_avHost.finish();
                }else if(r.m_state== RSSItem.enumRSSItemState.error){
                }else{
                    HSApplication.getApplication().Alert("请稍候");
                }
            }
        });
        return convertView;
    }

    /** 加载数据 */
    public int ReloadData(){
        // A fresh list is built each time, so rows that were deleted do not remain after a reload.
        m_list = new ArrayList<>();
        m_dm.GetRSSList(m_list);
        return 0;
    }
}
