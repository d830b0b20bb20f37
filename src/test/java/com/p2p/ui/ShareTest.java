package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.p2p.db.FeedWebItem;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;
import com.velmetia.HSEventJob;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sharing a web page of the stand-in: the page is fetched, uploaded to the object store and
 * published, then shows on the user's home page and in the latest shares.
 */
public class ShareTest extends AppTestBase {
    static final String TITLE = "P搜分享测试页";
    HSApplication m_app;

    /**
     * greenrobot EventBus finds onEventMainThread by its name and calls it on the main thread, so
     * m_list is only appended there.
     */
    public static class JobEvents {
        public final ArrayList<HSEventJob.enumEvent> m_list = new ArrayList<>();

        public void onEventMainThread(HSEventJob e) {
            m_list.add(e.m_enumEvent);
        }
    }

    void Start() throws Exception {
        m_app = StartApplication(true, true);
        // StartApp() signs in without building ActivityMain.
        m_app.StartApp();
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
    }

    String Page() {
        return "http://127.0.0.1:" + s_nPort + "/page/share.html";
    }

    /**
     * Object-store path: /psou-webpage/webpage/<MID>/<CID>.html. A missing page makes openStream()
     * throw FileNotFoundException.
     */
    String Stored(ActivityShare share) throws Exception {
        URL url = new URL("http://127.0.0.1:" + s_nOSSPort + "/psou-webpage/webpage/" + m_app.GetDM().GetMID()
                + "/" + share.m_strCID + ".html");
        return new String(url.openStream().readAllBytes(), "utf-8");
    }

    /**
     * Shares the page through p2psearcher.shareweb and publishes it; returns the home page it opens.
     */
    ActivityHomePage ShareAndOpenHomePage() throws Exception {
        Intent it = new Intent("p2psearcher.shareweb").putExtra("url", Page());
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, it).setup().get();
        Button bt = share.findViewById(R.id.bt_ok);
        // With p2psearcher.shareweb, the first click analyses the page. The button reads "分享" once
        // it can publish, and the second click publishes.
        bt.performClick();
        assertTrue(WaitFor(() -> bt.getText().toString().equals("分享"), 20000));
        bt.performClick();
        assertTrue(WaitFor(share::isFinishing, 10000));
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals("psou.openhomepage", home.getAction());
        return Robolectric.buildActivity(ActivityHomePage.class, home).setup().get();
    }

    static String Title(ListView lv, int nRow) {
        return ((TextView) lv.getAdapter().getView(nRow, null, lv).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void SharedTextIsUploadedPublishedAndListed() throws Exception {
        Start();
        // The URL sits after other text in EXTRA_TEXT.
        Intent it = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "看看这个 " + Page());
        assertEquals(ActivityShare.class.getName(),
                m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, it).setup().get();
        Button bt = share.findViewById(R.id.bt_ok);
        // For ACTION_SEND, the analysis starts without a click.
        assertTrue(WaitFor(() -> bt.getText().toString().equals("分享"), 20000));
        assertEquals(TITLE, ((TextView) share.findViewById(R.id.tv_webpage_title)).getText().toString());
        assertEquals("一个用来分享的小网页", ((TextView) share.findViewById(R.id.et_webpage_desc)).getText().toString());
        assertTrue(Stored(share).contains("<title>" + TITLE + "</title>"));

        bt.performClick();
        assertTrue(WaitFor(share::isFinishing, 10000));
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals("psou.openhomepage", home.getAction());
        ActivityHomePage hp = Robolectric.buildActivity(ActivityHomePage.class, home).setup().get();
        ListView lvHome = hp.findViewById(R.id.list_main);
        // The share plus one more row.
        assertTrue(WaitFor(() -> lvHome.getAdapter().getCount() == 2, 10000));
        assertEquals(TITLE, Title(lvHome, 0));

        ActivityWebList wl = Robolectric.buildActivity(ActivityWebList.class).setup().get();
        ListView lv = wl.findViewById(R.id.list_main);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() > 1, 10000));
        assertEquals(TITLE, Title(lv, 0));
    }

    @Test
    public void HomePageTabsSwitchBetweenWebAndQRFeeds() throws Exception {
        Start();
        ActivityHomePage hp = ShareAndOpenHomePage();
        ListView lv = hp.findViewById(R.id.list_main);
        View tvEmpty = hp.findViewById(R.id.tv_nomsg);
        assertTrue(WaitFor(() -> lv.getAdapter().getCount() == 2, 10000));

        // The QR tab swaps in AdapterQRFeed. This user has no QR feed, so the empty view shows and
        // the list hides.
        hp.findViewById(R.id.tv_qrcode).performClick();
        assertTrue(WaitFor(() -> tvEmpty.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, lv.getVisibility());
        assertTrue(lv.getAdapter() instanceof AdapterQRFeed);

        hp.findViewById(R.id.tv_web).performClick();
        assertTrue(WaitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 2, 10000));
        assertEquals(View.GONE, tvEmpty.getVisibility());
        assertEquals(TITLE, Title(lv, 0));
    }

    @Test
    public void OwnShareIsRemovedFromTheHomePageAndTheLatestShares() throws Exception {
        Start();
        ActivityHomePage hp = ShareAndOpenHomePage();
        ListView lv = hp.findViewById(R.id.list_main);
        // The children count, not the adapter count, because the long click needs a laid-out row
        // view.
        assertTrue(WaitFor(() -> lv.getChildCount() == 2, 10000));

        String strCID = ((AdapterWebFeed) lv.getAdapter()).m_listFeedItem.get(0).m_strCID;
        lv.getChildAt(0).performLongClick();
        // Item 0 of the long-press menu removes the share.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Removing the only share leaves the home page empty.
        assertTrue(WaitFor(() -> hp.findViewById(R.id.tv_nomsg).getVisibility() == View.VISIBLE, 10000));

        ActivityWebList wl = Robolectric.buildActivity(ActivityWebList.class).setup().get();
        ListView lvLatest = wl.findViewById(R.id.list_main);
        assertTrue(WaitFor(() -> lvLatest.getAdapter().getCount() > 1, 10000));
        for (FeedWebItem fi : ((AdapterShareFeed) lvLatest.getAdapter()).m_listFeedItem)
            assertFalse(fi.m_strCID.equals(strCID));
    }

    @Test
    public void UploadRefusedByTheStoreFailsTheJobAndPublishesNothing() throws Exception {
        // A store that does not trust the API server's credentials.
        Process oss = new ProcessBuilder("python3", "stubs/server/oss_server.py", "--port", "0", "--key", "other")
                .redirectErrorStream(true).start();
        try {
            // Port 0 lets the store pick a free port, which ReadPort takes from its output. The
            // config must point at this store before Start().
            WriteConfig(s_nPort, ReadPort(new BufferedReader(new InputStreamReader(oss.getInputStream()))));
            Start();
            JobEvents events = new JobEvents();
            EventBus.getDefault().register(events);
            Intent it = new Intent("p2psearcher.shareweb").putExtra("url", Page());
            ActivityShare share = Robolectric.buildActivity(ActivityShare.class, it).setup().get();
            share.findViewById(R.id.bt_ok).performClick();
            assertTrue(WaitFor(() -> events.m_list.contains(HSEventJob.enumEvent.Event_Job_Failed), 20000));
            assertFalse(events.m_list.contains(HSEventJob.enumEvent.Event_Job_Done));
            // The button stays on "分析"; publishing never became possible.
            assertEquals("分析", ((Button) share.findViewById(R.id.bt_ok)).getText().toString());
            try {
                // The store holds no page, so this must throw FileNotFoundException.
                Stored(share);
                throw new AssertionError("the page was stored");
            } catch (FileNotFoundException e) {
            }
        } finally {
            // In finally, so the store process never outlives the test.
            oss.destroy();
        }
    }
}
