package com.p2p.scripter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.p2p.AppTestBase;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * Jobs the stand-in hands out after login (job.py/get): a page whose publish request never got
 * its upload is fetched, uploaded by PSOUJob's "dspider" worker and reported back.
 */
public class PSOUJobMgrTest extends AppTestBase {
    HSApplication m_app;

    /**
     * Each call starts the app again and waits for Login. The job list is fetched after login, so
     * a second call picks up publish requests made since the first.
     */
    void Login() throws Exception {
        m_app.StartApp();
        assertTrue(WaitFor(() -> m_app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
    }

    /**
     * The stand-in's feed state: publish requests and job reports (read again while it is being
     * written).
     */
    static JSONObject Feed() throws Exception {
        File f = new File(s_dirData, "state.json");
        // The state file may be read mid-write. Up to 51 reads are tried, 20 ms apart (about 1 s);
        // the last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                JSONObject jo = new JSONObject(new String(Files.readAllBytes(f.toPath()), "utf-8")).getJSONObject("extra");
                // Until any feed entry exists, this behaves as no publish requests and no reports.
                return jo.has("feed") ? jo.getJSONObject("feed") : new JSONObject("{\"publish\":{},\"done\":[]}");
            } catch (Exception e) {
                if (i == 50)
                    throw e;
                Thread.sleep(20);
            }
        }
    }

    /**
     * Only reports whose mid is this device's count.
     */
    JSONArray Reports() throws Exception {
        JSONArray ja = Feed().getJSONArray("done"), mine = new JSONArray();
        for (int i = 0; i < ja.length(); i++)
            if (ja.getJSONObject(i).getString("mid").equals(m_app.GetDM().GetMID()))
                mine.put(ja.getJSONObject(i).getJSONObject("result"));
        return mine;
    }

    void RequestPublish(String strURL) throws Exception {
        // The count is taken before the request, so the wait sees exactly one new entry.
        int n = Feed().getJSONObject("publish").length();
        m_app.GetHTTPFeed().RequestPublish(strURL);
        // A read that fails inside the wait counts as not yet, since the lambda cannot throw.
        assertTrue(WaitFor(() -> { try { return Feed().getJSONObject("publish").length() == n + 1; }
                catch (Exception e) { return false; } }, 10000));
    }

    boolean ReportsAre(int n) {
        try {
            return Reports().length() == n;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void PendingUploadIsRunAfterLoginAndReported() throws Exception {
        m_app = StartApplication(true, true);
        Login();
        RequestPublish("http://127.0.0.1:" + s_nPort + "/page/share.html");
        // This login hands out the pending upload as a job.
        Login();
        assertTrue(WaitFor(() -> ReportsAre(1), 20000));
        JSONObject result = Reports().getJSONObject(0);
        assertEquals(0, result.getInt("ret"));
        String strPage = new String(new URL("http://127.0.0.1:" + s_nOSSPort + "/psou-webpage/webpage/"
                + m_app.GetDM().GetMID() + "/" + result.getString("cid") + ".html").openStream().readAllBytes(), "utf-8");
        assertTrue(strPage.contains("P搜分享测试页"));
    }

    @Test
    public void EveryJobOfAListRunsOnceAndAFailedOneIsReportedAndHandedOutAgain() throws Exception {
        m_app = StartApplication(true, true);
        Login();
        RequestPublish("http://127.0.0.1:" + s_nPort + "/page/share.html");
        // Nothing answers on port 1, so this job fails.
        RequestPublish("http://127.0.0.1:1/unreachable.html");
        Login();
        assertTrue(WaitFor(() -> ReportsAre(2), 20000));
        JSONArray ja = Reports();
        // A sum of 1 means one job reported 0 and the other 1, in either order.
        assertEquals(1, ja.getJSONObject(0).getInt("ret") + ja.getJSONObject(1).getInt("ret"));

        Login();
        assertTrue(WaitFor(() -> ReportsAre(3), 20000));
        // A condition that is never true makes WaitFor a plain 2 s pause.
        WaitFor(() -> false, 2000); // no job of the first list runs again
        assertEquals(3, Reports().length());
        assertEquals("http://127.0.0.1:1/unreachable.html", Reports().getJSONObject(2).getString("url"));
        assertEquals(1, Reports().getJSONObject(2).getInt("ret"));
    }
}
