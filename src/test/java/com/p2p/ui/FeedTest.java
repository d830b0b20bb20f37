package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import android.widget.ListView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The feed screens page through what the stand-in holds (its start data: 6 news, 3 software and
 * 2 video shares, 5 to a page, newest first).
 */
public class FeedTest extends AppTestBase {
    HSApplication m_app;

    /**
     * Every test starts logged in, because the feed requests need the session; login gets up to 10
     * s.
     */
    void Start() throws Exception {
        m_app = StartApplication(true, true);
        m_app.StartApp();
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
    }

    /**
     * Builds a fresh row view through the adapter, so rows beyond the visible area can be read
     * too.
     */
    static String Text(ListView lv, int nRow, int nID) {
        return ((TextView) lv.getAdapter().getView(nRow, null, lv).findViewById(nID)).getText().toString();
    }

    /**
     * The last adapter row is the trailing "more" row; clicking it asks for the next page.
     */
    static void GetMore(ListView lv) {
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
    }

    @Test
    public void FeedPagesThroughEachCategory() throws Exception {
        Start();
        ActivityFeed feed = Robolectric.buildActivity(ActivityFeed.class).setup().get();
        ListView lv = feed.findViewById(R.id.list_main);
        // 6 rows are the first page of 5 news shares plus the trailing row.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 6, 10000));
        assertEquals("资讯", ((TextView) feed.findViewById(R.id.tv_category_00)).getText().toString());
        assertEquals("视频", ((TextView) feed.findViewById(R.id.tv_category_02)).getText().toString());
        assertEquals("新闻早报：今日要闻汇总", Text(lv, 0, R.id.tv_content));

        GetMore(lv);
        // All 6 news shares plus the trailing row make 7; row 5 is the sixth and oldest share.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 7, 10000));
        assertEquals("地方新闻：新公园开放", Text(lv, 5, R.id.tv_content));

        feed.findViewById(R.id.tv_category_01).performClick();
        // Switching category replaces the list instead of appending to it: 3 software shares plus
        // the trailing row give 4.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 4, 10000));
        assertEquals("开源压缩工具使用指南", Text(lv, 0, R.id.tv_content));
        assertEquals("2019-05-22 10:00:00", Text(lv, 0, R.id.tv_date));
    }

    @Test
    public void FeedRowOpensThePageInfoAndItsAddress() throws Exception {
        Start();
        ActivityFeed feed = Robolectric.buildActivity(ActivityFeed.class).setup().get();
        ListView lv = feed.findViewById(R.id.list_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 6, 10000));
        lv.getAdapter().getView(0, null, lv).performClick();
        // The row click only records the intent it starts, so that intent is replayed to build the
        // info page.
        ActivityWebInfo wi = Robolectric.buildActivity(ActivityWebInfo.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        assertTrue(WaitFor(() -> Text(wi, R.id.tv_webtitle).equals("新闻早报：今日要闻汇总"), 10000));
        assertEquals("http://news.example.com/0.html", Text(wi, R.id.tv_url));
        assertEquals("小明", Text(wi, R.id.tv_nickname));
        assertEquals("2019-05-28 10:00:00", Text(wi, R.id.tv_date));
        wi.findViewById(R.id.bt_open).performClick();
        Intent itOpen = shadowOf(wi).getNextStartedActivity();
        assertEquals("ixsatix.openwebpage", itOpen.getAction());
        assertEquals("http://news.example.com/0.html", itOpen.getStringExtra("url"));

        // A search result's page has no address to open; an unknown cid is refused.
        ActivityWebInfo wiFound = Robolectric.buildActivity(ActivityWebInfo.class, new Intent().putExtra("cid", "w01")).setup().get();
        // A page opened by cid alone still loads its title.
        assertTrue(WaitFor(() -> Text(wiFound, R.id.tv_webtitle).startsWith("Linux 入门教程"), 10000));
        assertEquals(View.GONE, wiFound.findViewById(R.id.bt_open).getVisibility());
        // An unknown cid closes the page and shows a toast.
        ActivityWebInfo wiGone = Robolectric.buildActivity(ActivityWebInfo.class, new Intent().putExtra("cid", "gone")).setup().get();
        assertTrue(WaitFor(() -> wiGone.isFinishing(), 10000));
        assertEquals("没有该分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void LatestSharesPageThroughAllCategories() throws Exception {
        Start();
        ActivityWebList wl = Robolectric.buildActivity(ActivityWebList.class).setup().get();
        ListView lv = wl.findViewById(R.id.list_main);
        // The latest list mixes all 11 shares: 5+1, then 10+1, then 11+1 rows.
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 6, 10000));
        GetMore(lv);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 11, 10000));
        GetMore(lv);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 12, 10000));
        // Row 10 is the eleventh and oldest share.
        assertEquals("公开课视频合集", Text(lv, 10, R.id.tv_content));
    }

    @Test
    public void FeedRefusedAfterTheSessionEndsShowsTheServerMessage() throws Exception {
        Start();
        String strCookie = m_app.GetDM().GetCookie();
        // The list must not open before state.json has dropped the old cookie. A failed read
        // counts as not yet.
        m_app.GetHttpSession().Clear();
        File fState = new File(s_dirData, "state.json");
        assertTrue(WaitFor(() -> { try { return !Files.readString(fState.toPath()).contains(strCookie); }
                catch (Exception e) { return false; } }, 10000));
        ActivityWebList wl = Robolectric.buildActivity(ActivityWebList.class).setup().get();
        assertTrue(WaitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // With the request refused, only the single trailing row is left.
        assertEquals(1, ((ListView) wl.findViewById(R.id.list_main)).getAdapter().getCount());
    }
}
