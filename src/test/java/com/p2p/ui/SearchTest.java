package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.util.file.FileWRHelper;
import com.p2p.AppTestBase;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The search screens against the stand-in's search data (stubs/server/search_data.json).
 */
public class SearchTest extends AppTestBase {
    /**
     * Set by Start(), or directly by tests that must stay logged out.
     */
    HSApplication m_app;
    /**
     * A field rather than a local, because the lambda in WaitForStart assigns it.
     */
    Intent m_it;

    /**
     * Building ActivityMain signs the user in. Start() waits up to 10 s for the Login state. Tests
     * that skip Start() run logged out.
     */
    void Start() throws Exception {
        m_app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
    }

    /**
     * getNextStartedActivity() hands each started intent out once. The intent is kept on the poll
     * that returns it, because a second call would give the next intent or null.
     */
    Intent WaitForStart(Activity a) throws Exception {
        assertTrue(WaitFor(() -> (m_it = shadowOf(a).getNextStartedActivity()) != null, 10000));
        return m_it;
    }

    /**
     * Builds a fresh row with no convertView, so rows can be read without the list being laid out.
     */
    static View Row(ListView lv, int nPos) {
        return lv.getAdapter().getView(nPos, null, lv);
    }

    /**
     * The adapter's last row is not a result: clicking it loads the next page (see
     * SearchBoxResultsGetMorePages). It is left out, so an adapter with only that row gives "".
     */
    static String Titles(ListView lv) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++)
            list.add(Text(Row(lv, i), R.id.tv_title));
        return String.join("|", list);
    }

    /** A saved search as the app keeps it: its words, and its search times newest first. */
    static JSONObject Saved(String strWords, int... arrMinutesAgo) throws Exception {
        // Each word becomes one compound, tagged with the word and listing only the word itself.
        JSONArray arrCompounds = new JSONArray();
        for (String str : strWords.split(" "))
            arrCompounds.put(new JSONObject().put("tag", str).put("list", new JSONArray().put(str)));
        JSONArray arrTimes = new JSONArray();
        for (int n : arrMinutesAgo)
            arrTimes.put(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - n * 60000L)));
        // The saved search's sid is simply its words as typed.
        return new JSONObject().put("sid", strWords).put("compounds", arrCompounds).put("search_time", arrTimes);
    }

    /**
     * Tests write this before StartApplication, so the saved searches are in the file when the
     * screens load them.
     */
    static void WriteHistory(JSONObject... arrSaved) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "p2psearch/search/db_search");
        // The directory may not exist in a fresh environment.
        f.getParentFile().mkdirs();
        FileWRHelper.writeFile(f, new JSONObject().put("list_si", new JSONArray(Arrays.asList(arrSaved))).toString());
    }

    /** Types the words into the compound search screen and searches the first row's magnets. */
    ActivitySearchResult SearchMagnets(ActivitySearchHistory sh, String strWords) throws Exception {
        ((EditText) sh.findViewById(R.id.et_search)).setText(strWords);
        // Row 0 is the new search built from the typed words.
        Row(sh.findViewById(R.id.list_main), 0).findViewById(R.id.rl_result_magnet).performClick();
        Intent it = WaitForStart(sh);
        // "BTIH" marks a magnet search; the web-page search sends "WebPage".
        assertEquals("BTIH", it.getStringExtra("type"));
        return Robolectric.buildActivity(ActivitySearchResult.class, it).setup().get();
    }

    ActivitySearchResult SearchFromSearchBox(String strWord) throws Exception {
        ActivitySearch s = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ((EditText) s.findViewById(R.id.et_search)).setText(strWord);
        s.findViewById(R.id.bt_search).performClick();
        return Robolectric.buildActivity(ActivitySearchResult.class, WaitForStart(s)).setup().get();
    }

    @Test
    public void HistoryScreenFindsMagnetsAndWebPages() throws Exception {
        Start();
        ActivitySearchHistory sh = Robolectric.buildActivity(ActivitySearchHistory.class).setup().get();
        ListView lr = SearchMagnets(sh, "Linux").findViewById(R.id.list_main);
        // Five results plus the load-more row.
        assertTrue(WaitFor(() -> lr.getAdapter().getCount() == 6, 10000));
        assertEquals("Arch Linux 2024.05.01 x86_64", Text(Row(lr, 0), R.id.tv_title));
        assertEquals("1.18G", Text(Row(lr, 0), R.id.tv_filesize));

        // The same history row also offers a web-page search for the same words.
        Row(sh.findViewById(R.id.list_main), 0).findViewById(R.id.rl_result_webpage).performClick();
        Intent it = WaitForStart(sh);
        assertEquals("WebPage", it.getStringExtra("type"));
        ActivitySearchResult wr = Robolectric.buildActivity(ActivitySearchResult.class, it).setup().get();
        ListView lw = wr.findViewById(R.id.list_main);
        assertTrue(WaitFor(() -> lw.getAdapter().getCount() == 3, 10000));
        assertEquals("来源：docs.example.org", Text(Row(lw, 0), R.id.tv_domain));
        Row(lw, 0).performClick();
        // Read without waiting: the click starts the activity at once.
        it = shadowOf(wr).getNextStartedActivity();
        assertEquals("psou.feed.webinfo", it.getAction());
        assertEquals("w01", it.getStringExtra("cid"));
    }

    @Test
    public void SynonymsWidenTheSearchAndSurviveARestart() throws Exception {
        Start();
        ActivitySearchHistory sh = Robolectric.buildActivity(ActivitySearchHistory.class).setup().get();
        ((EditText) sh.findViewById(R.id.et_search)).setText("电影");
        // Opens the compounds panel for the first word.
        Row(sh.findViewById(R.id.list_main), 0).findViewById(R.id.bt_word_0).performClick();
        assertEquals(View.VISIBLE, sh.findViewById(R.id.ll_compounds).getVisibility());
        ListView lc = sh.findViewById(R.id.list_compounds);
        // The word itself, then the stand-in's suggestions for it.
        assertTrue(WaitFor(() -> lc.getAdapter().getCount() == 3, 10000));
        // Row 0 is the word itself, so suggestions start at 1.
        for (int i = 1; i < 3; i++) {
            if (Text(Row(lc, i), R.id.tv_content).equals("film"))
                Row(lc, i).performClick();
        }
        // Adds a synonym of its own through a text dialog.
        sh.findViewById(R.id.tv_add).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("movie");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button delivers its click through a main-looper message. Idling runs it
        // before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        sh.findViewById(R.id.bt_ok).performClick();

        Row(sh.findViewById(R.id.list_main), 0).findViewById(R.id.rl_result_magnet).performClick();
        ListView lr = Robolectric.buildActivity(ActivitySearchResult.class, WaitForStart(sh)).setup().get()
                .findViewById(R.id.list_main);
        // A "movie" title now matches, which only happens once the search widens to the chosen
        // synonyms.
        assertTrue(WaitFor(() -> lr.getAdapter().getCount() == 4, 10000));
        assertEquals("Night of the Living Dead 1968 movie", Text(Row(lr, 1), R.id.tv_title));

        // The screen reloads the history from its file when it opens again.
        sh.finish();
        ActivitySearchHistory sh2 = Robolectric.buildActivity(ActivitySearchHistory.class).setup().get();
        View row = Row(sh2.findViewById(R.id.list_main), 0);
        // With nothing typed, row 0 is the search saved above, read back from the file.
        assertEquals("电影", Text(row, R.id.bt_word_0));
        row.findViewById(R.id.bt_word_0).performClick();
        ListView lc2 = sh2.findViewById(R.id.list_compounds);
        // Synonyms come back in the order they were added.
        assertEquals("film", Text(Row(lc2, 1), R.id.tv_content));
        assertEquals("movie", Text(Row(lc2, 2), R.id.tv_content));
    }

    @Test
    public void SearchBoxResultsGetMorePages() throws Exception {
        Start();
        ListView lr = SearchFromSearchBox("linux").findViewById(R.id.list_main);
        assertTrue(WaitFor(() -> lr.getAdapter().getCount() == 6, 10000));
        // Row 5 is the load-more row.
        Row(lr, 5).performClick();
        assertTrue(WaitFor(() -> lr.getAdapter().getCount() == 8, 10000));
        // The first page keeps its rows; the next page is appended after them (Kali is new).
        assertEquals("Debian Linux 12.5 DVD amd64", Text(Row(lr, 4), R.id.tv_title));
        assertEquals("Kali Linux 2024.2 Installer", Text(Row(lr, 5), R.id.tv_title));
    }

    @Test
    public void MagnetInfoShowsTheHashCopiesItAndTranslatesTheTitle() throws Exception {
        Start();
        ActivitySearchResult sr = SearchFromSearchBox("movie");
        ListView lr = sr.findViewById(R.id.list_main);
        // One result plus the load-more row.
        assertTrue(WaitFor(() -> lr.getAdapter().getCount() == 2, 10000));
        Row(lr, 0).performClick();
        Intent it = shadowOf(sr).getNextStartedActivity();
        assertEquals("psou.search.magnetinfo", it.getAction());
        ActivityMagnetInfo mi = Robolectric.buildActivity(ActivityMagnetInfo.class, it).setup().get();
        assertEquals("Night of the Living Dead 1968 movie", Text(mi.getWindow().getDecorView(), R.id.tv_magnet_title));
        assertEquals("2", Text(mi.getWindow().getDecorView(), R.id.tv_filecount));
        TextView tvBTIH = mi.findViewById(R.id.tv_btih);
        // The hash arrives later. A hex BTIH is 40 characters.
        assertTrue(WaitFor(() -> tvBTIH.getText().length() == 40, 10000));

        mi.findViewById(R.id.tv_copy).performClick();
        // Copy puts a full magnet URI on the clipboard, not the bare hash.
        assertEquals("magnet:?xt=urn:btih:" + tvBTIH.getText(), m_app.GetClipboardText());
        mi.findViewById(R.id.bt_fanyi).performClick();
        it = WaitForStart(mi);
        assertEquals("ixsatix.openwebpage", it.getAction());
        // The title is URL-encoded, with spaces as %20.
        assertEquals("http://127.0.0.1:" + s_nPort + "/magnet.py/fanyi?text=Night%20of%20the%20Living%20Dead%201968%20movie",
                it.getStringExtra("url"));
    }

    @Test
    public void HistoryListChoiceGoesBackToTheSearchBox() throws Exception {
        Start();
        ActivitySearchResult sr = SearchFromSearchBox("ubuntu");
        // This search puts "ubuntu" into the history the list below shows.
        assertTrue(WaitFor(() -> sr.<ListView>findViewById(R.id.list_main).getAdapter().getCount() == 2, 10000));

        ActivitySearch s = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        s.findViewById(R.id.tv_menu).performClick();
        Intent it = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(ActivityRSSList.class.getName(),
                m_app.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        ActivityRSSList rl = Robolectric.buildActivity(ActivityRSSList.class, new Intent(it)).setup().get();
        View row = Row(rl.findViewById(R.id.list_main), 0);
        assertEquals("ubuntu", Text(row, R.id.tv_title));
        assertEquals("1", Text(row, R.id.tv_btih));
        row.performClick();
        assertTrue(rl.isFinishing());
        // Robolectric does not pass results between separately built activities, so the result is
        // delivered by hand.
        shadowOf(s).receiveResult(it, shadowOf(rl).getResultCode(), shadowOf(rl).getResultIntent());
        assertEquals("ubuntu", ((EditText) s.findViewById(R.id.et_search)).getText().toString());

        // The list's menu button clears the history.
        rl.findViewById(R.id.tv_menu).performClick();
        assertEquals(0, rl.<ListView>findViewById(R.id.list_main).getAdapter().getCount());
    }

    @Test
    public void RefusedSearchShowsTheServerMessageAndOpensNoResults() throws Exception {
        // No Start(): the user is not logged in, so the server refuses the search.
        m_app = StartApplication(true, true);
        ActivitySearchHistory sh = Robolectric.buildActivity(ActivitySearchHistory.class).setup().get();
        ((EditText) sh.findViewById(R.id.et_search)).setText("linux");
        Row(sh.findViewById(R.id.list_main), 0).findViewById(R.id.rl_result_magnet).performClick();
        assertTrue(WaitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // WaitFor gives false after 500 ms with no activity started.
        assertFalse(WaitFor(() -> shadowOf(sh).getNextStartedActivity() != null, 500));
    }

    @Test
    public void WordsSplitOnSpacesOnceEachWithoutDollarSigns() throws Exception {
        m_app = StartApplication(true, true);
        ActivitySearchHistory sh = Robolectric.buildActivity(ActivitySearchHistory.class).setup().get();
        ((EditText) sh.findViewById(R.id.et_search)).setText("h g$ c c   f e d ab");
        View row = Row(sh.findViewById(R.id.list_main), 0);
        // Seven words, in tag order; six buttons show them.
        String[] arrShown = {"ab", "c", "d", "e", "f", "g"};
        // bt_word_0 to bt_word_5 are looked up by name.
        for (int i = 0; i < 6; i++)
            assertEquals(arrShown[i], Text(row, sh.getResources().getIdentifier("bt_word_" + i, "id", sh.getPackageName())));
    }

    @Test
    public void SavedSearchesFilterAsYouTypeWithANewSearchFirst() throws Exception {
        // "linux mint" is the newest, 10 minutes ago.
        WriteHistory(Saved("linux mint", 10), Saved("ubuntu", 20), Saved("电影", 30));
        m_app = StartApplication(true, true);
        ActivitySearchHistory sh = Robolectric.buildActivity(ActivitySearchHistory.class).setup().get();
        ListView lv = sh.findViewById(R.id.list_main);
        EditText et = sh.findViewById(R.id.et_search);
        assertEquals(4, lv.getAdapter().getCount());
        et.setText("lin");
        // "lin" matches only "linux mint". Row 0 is the typed search.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("lin", Text(Row(lv, 0), R.id.bt_word_0));
        // The saved row's words are in tag order, so "mint" is the second word.
        assertEquals("mint", Text(Row(lv, 1), R.id.bt_word_1));
        et.setText("mint linux");
        assertEquals(2, lv.getAdapter().getCount());
        // The words match in either order, and the row shows them sorted.
        assertEquals("linux", Text(Row(lv, 0), R.id.bt_word_0));
        et.setText("");
        assertEquals(4, lv.getAdapter().getCount());
    }

    @Test
    public void SavedSearchTimesLoadNewestFirst() throws Exception {
        // Searched 30 and then 90 minutes ago; the list shows the first, newest time.
        JSONObject jo = Saved("ubuntu", 30, 90);
        WriteHistory(jo);
        m_app = StartApplication(true, true);
        ActivityRSSList rl = Robolectric.buildActivity(ActivityRSSList.class).setup().get();
        assertEquals(jo.getJSONArray("search_time").getString(0), Text(Row(rl.findViewById(R.id.list_main), 0), R.id.tv_time));
    }

    @Test
    public void EachSortChoiceListsInItsOrder() throws Exception {
        String strArch = "Arch Linux 2024.05.01 x86_64", strMint = "Linux Mint 21.3 Cinnamon 64bit",
                strFedora = "Fedora Linux Workstation 40 Live", strAlpine = "Alpine Linux 3.20 Standard",
                strDebian = "Debian Linux 12.5 DVD amd64", strKali = "Kali Linux 2024.2 Installer",
                strKernel = "Linux 内核源码 6.9 全集";
        // One entry per item of the sort menu, by position. The sorts differ in which results they
        // list, not only in order.
        String[] arrExpected = {
                String.join("|", strArch, strMint, strFedora, strAlpine, strDebian),
                String.join("|", strMint, strFedora, strDebian, strKali),
                String.join("|", strKernel, strAlpine, strArch, strFedora, strMint),
                String.join("|", strKali, strDebian, strMint, strFedora, strArch),
                String.join("|", strMint, strFedora, strArch, strAlpine)};
        Start();
        ActivitySearchResult sr = SearchFromSearchBox("linux");
        ListView lr = sr.findViewById(R.id.list_main);
        assertTrue(WaitFor(() -> lr.getAdapter().getCount() == 6, 10000));
        for (int i = 0; i < arrExpected.length; i++) {
            sr.findViewById(R.id.tv_menu).performClick();
            // Picks menu item i.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
            // Copied into an effectively final local for the lambda.
            String str = arrExpected[i];
            // Re-sorting reloads asynchronously, so the titles are polled.
            assertTrue(WaitFor(() -> Titles(lr).equals(str), 10000));
        }
    }
}
