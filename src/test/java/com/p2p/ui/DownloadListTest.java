package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.AppTestBase;
import com.p2p.download.PSOUDownloadMgr;
import com.p2p.download.PSOUDownloadMgr.enumTaskStatus;
import com.p2p.download.TaskItem;
import com.p2p.main.HSApplication;
import com.psou.R;
import com.util.PSOUFileManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadListTest extends AppTestBase {
    HSApplication m_app;

    /**
     * Every file the tests fetch comes from /files/ on the local server.
     */
    static String Url(String strPath) {
        return "http://127.0.0.1:" + s_nPort + "/files/" + strPath;
    }

    /** The list opened as a browser page opens it: a new task for the address, confirmed. */
    ActivityDownloadList NewTask(String strType, String strPath) {
        Intent it = new Intent("hs.psou.downloadlist").putExtra("type", strType).putExtra("url", Url(strPath));
        ActivityDownloadList dl = Robolectric.buildActivity(ActivityDownloadList.class, it).setup().get();
        // The latest dialog is the download prompt; bt_ok confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        return dl;
    }

    static TaskItem Task(ActivityDownloadList dl, String strPath) {
        // Reloads first so tasks added since the last look are found. Returns null when no task
        // has this address.
        dl.m_adapter.ReloadData();
        for (TaskItem ti : dl.m_adapter.m_listTask)
            if (ti.m_strURL.equals(Url(strPath)))
                return ti;
        return null;
    }

    static View Row(ActivityDownloadList dl, TaskItem ti) {
        ListView lv = dl.findViewById(R.id.lv_main);
        dl.m_adapter.ReloadData();
        // The row is built fresh (null convertView) at the task's index, so the list is reloaded
        // before indexOf.
        return lv.getAdapter().getView(dl.m_adapter.m_listTask.indexOf(ti), null, lv);
    }

    /** The Range headers the file stand-in saw for a path, in order. */
    static String Ranges(String strPath) throws Exception {
        // Each entry is a [path, Range header] pair; a request without a range gives an empty pair
        // of brackets.
        JSONArray a = new JSONObject(new String(Files.readAllBytes(new File(s_dirData, "state.json").toPath()), "UTF-8"))
                .getJSONObject("extra").getJSONObject("files").getJSONArray("requests");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONArray(i).getString(0).equals(strPath))
                sb.append("[").append(a.getJSONArray(i).getString(1)).append("]");
        return sb.toString();
    }

    @Test
    public void TaskFromAnAddressDownloadsAndOpensInTheImageViewer() throws Exception {
        m_app = StartApplication(true, true);
        ActivityDownloadList dl = Robolectric.buildActivity(ActivityDownloadList.class,
                new Intent("hs.psou.downloadlist").putExtra("type", "normal")).setup().get();
        dl.findViewById(R.id.tv_menu).performClick();
        // Item 0 of the menu opens ActivityEdit for a new address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent itEdit = shadowOf(dl).getNextStartedActivityForResult().intent;
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, itEdit).setup().get();
        assertEquals("新建任务", ((TextView) edit.findViewById(R.id.bt_ok)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_main)).setText(Url("pic/photo.png"));
        edit.findViewById(R.id.bt_ok).performClick();
        assertTrue(edit.isFinishing());
        // The edit screen was built on its own, so its result is passed back to the list by hand.
        shadowOf(dl).receiveResult(itEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(ActivityMainTest.DialogText(prompt).contains("是否下载：photo.png"));
        prompt.findViewById(R.id.bt_ok).performClick();
        TaskItem ti = Task(dl, "pic/photo.png");
        assertTrue(WaitFor(() -> ti.m_status == enumTaskStatus.done, 10000));
        assertEquals(new File(PSOUFileManager.getDownloadPath(), "photo.png").getAbsolutePath(), ti.m_strLocalPath);
        View row = Row(dl, ti);
        assertEquals("photo.png", Text(row, R.id.tv_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.bt_open).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.bt_start).getVisibility());

        row.findViewById(R.id.bt_open).performClick();
        Intent itView = shadowOf(dl).getNextStartedActivity();
        assertEquals("psou.ppan.imageviewer", itView.getAction());
        assertEquals(ti.m_strLocalPath, itView.getStringExtra("path"));
        ActivityImageViewer iv = Robolectric.buildActivity(ActivityImageViewer.class, itView).setup().get();
        ImageView vImage = iv.findViewById(R.id.iv_main);
        Bitmap bmp = ((BitmapDrawable) vImage.getDrawable()).getBitmap();
        // The picture is 96 by 64. After tv_right its width is 64, the old height, as a quarter
        // turn gives.
        assertEquals(96, bmp.getWidth());
        assertEquals(64, bmp.getHeight());
        iv.findViewById(R.id.tv_right).performClick();
        assertEquals(64, ((BitmapDrawable) vImage.getDrawable()).getBitmap().getWidth());

        // 重新下载 deletes the file and fetches it again under the same name.
        Row(dl, ti).performClick();
        // Item 0 of the row menu is 重新下载.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        TaskItem tiAgain = Task(dl, "pic/photo.png");
        assertTrue(WaitFor(() -> tiAgain.m_status == enumTaskStatus.done, 10000));
        assertEquals(ti.m_strLocalPath, tiAgain.m_strLocalPath);

        // 删除 keeps the file unless its box is ticked; ticked, the file goes after one more prompt.
        Row(dl, tiAgain).performClick();
        // Item 4 is 删除. Its box is left unticked here, so the file stays.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(0, dl.m_adapter.getCount());
        assertTrue(new File(ti.m_strLocalPath).exists());

        // photo.png is still on disk, so this copy is saved under another path (checked at the
        // end).
        TaskItem tiCopy = Task(NewTask("create_task", "pic/photo.png"), "pic/photo.png");
        assertTrue(WaitFor(() -> tiCopy.m_status == enumTaskStatus.done, 10000));
        Row(dl, tiCopy).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Dialog dDel = ShadowDialog.getLatestDialog();
        ((CheckBox) dDel.findViewById(R.id.cb_check)).setChecked(true);
        dDel.findViewById(R.id.bt_ok).performClick();
        // A ticked box asks once more before the file goes.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(0, dl.m_adapter.getCount());
        assertFalse(new File(tiCopy.m_strLocalPath).exists());
        assertTrue(new File(ti.m_strLocalPath).exists());
    }

    @Test
    public void PausedDownloadResumesWhereItStoppedAfterARestart() throws Exception {
        m_app = StartApplication(true, true);
        ActivityController<ActivityDownloadList> c = Robolectric.buildActivity(ActivityDownloadList.class,
                new Intent("hs.psou.downloadlist").putExtra("type", "create_task").putExtra("url", Url("soft/psou_tools.zip"))).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        TaskItem ti = Task(c.get(), "soft/psou_tools.zip");
        File f = new File(ti.m_strLocalPath);
        // Waiting for bytes on disk makes sure the pause leaves a partial file.
        assertTrue(WaitFor(() -> ti.m_status == enumTaskStatus.downloading && f.length() > 0, 10000));
        Row(c.get(), ti).findViewById(R.id.bt_pause).performClick();
        assertEquals(enumTaskStatus.pause, ti.m_status);
        // Lets the transfer come to rest before its size is taken.
        WaitFor(() -> false, 300);
        long nPart = f.length();
        assertTrue(nPart < ti.m_nFileSize);
        c.pause().stop().destroy();

        // The next start of the app reads the task list it wrote.
        PSOUDownloadMgr mgr = new PSOUDownloadMgr();
        mgr.Init();
        ReflectionHelpers.setField(m_app, "m_dl", mgr);
        ActivityDownloadList dl = Robolectric.buildActivity(ActivityDownloadList.class,
                new Intent("hs.psou.downloadlist").putExtra("type", "normal")).setup().get();
        TaskItem tiLoaded = Task(dl, "soft/psou_tools.zip");
        assertEquals(enumTaskStatus.pause, tiLoaded.m_status);
        assertEquals(ti.m_strLocalPath, tiLoaded.m_strLocalPath);
        View row = Row(dl, tiLoaded);
        assertEquals("已暂停", Text(row, R.id.tv_info));
        row.findViewById(R.id.bt_start).performClick();
        assertTrue(WaitFor(() -> tiLoaded.m_status == enumTaskStatus.done, 15000));

        // The first request carried no range; the last asks from the stored size on. With 300000
        // bytes on disk it reads bytes=300000-.
        assertTrue(Ranges("soft/psou_tools.zip").endsWith("[][bytes=" + nPart + "-]"));
        // The resumed file must be a whole archive: data.bin of 1024 * 1024 = 1048576 bytes.
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(f))) {
            ZipEntry e = zin.getNextEntry();
            assertEquals("data.bin", e.getName());
            long n = 0;
            byte[] buf = new byte[8192];
            for (int r; (r = zin.read(buf)) > 0; )
                n += r;
            assertEquals(1024 * 1024, n);
        }
        assertEquals(f.length(), tiLoaded.m_nFileSize);
    }

    @Test
    public void StreamPicksItsVariantAndFetchesSegmentsAndKeys() throws Exception {
        m_app = StartApplication(true, true);
        // The master playlist lists 360p first and 720p second; item 1 picks hls/high/index.m3u8.
        ActivityDownloadList dl = NewTask("create_task_m3u8", "hls/master.m3u8");
        TaskItem tiMaster = Task(dl, "hls/master.m3u8");
        assertTrue(WaitFor(() -> tiMaster.m_status == enumTaskStatus.done, 10000));
        View row = Row(dl, tiMaster);
        assertEquals("下载M3U8视频", Text(row, R.id.bt_open));
        row.findViewById(R.id.bt_open).performClick();
        ShadowAlertDialog dStreams = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("360p", dStreams.getItems()[0].toString());
        assertEquals("720p", dStreams.getItems()[1].toString());
        dStreams.clickOnItem(1);

        TaskItem ti = Task(dl, "hls/high/index.m3u8");
        assertTrue(WaitFor(() -> ti.m_status == enumTaskStatus.done, 10000));
        row = Row(dl, ti);
        // Before any segment is fetched the row reads 0 of 4 segments.
        assertEquals("0（共4段）", Text(row, R.id.tv_download));
        row.findViewById(R.id.bt_open).performClick();
        // Pausing after at least one segment leaves the stream part done, so the resume below has
        // work left.
        assertTrue(WaitFor(() -> ti.m_M3U8Local.GetSequenceCount() >= 1, 10000));
        Row(dl, ti).findViewById(R.id.bt_pause).performClick();
        assertEquals(enumTaskStatus.pause, ti.m_status);
        WaitFor(() -> false, 500);
        assertTrue(ti.m_M3U8Local.GetSequenceCount() < 4);

        row = Row(dl, ti);
        assertEquals("下载M3U8视频", Text(row, R.id.bt_open));
        row.findViewById(R.id.bt_open).performClick();
        assertTrue(WaitFor(() -> ti.m_status == enumTaskStatus.done, 15000));
        assertEquals(4, ti.m_M3U8Local.GetSequenceCount());

        File fPlaylist = ti.GetLocalM3U8File();
        String strID = ti.GetM3U8TaskID();
        String strLocal = new String(Files.readAllBytes(fPlaylist.toPath()), "UTF-8");
        // Local segments are named by task ID and index, 0 to 3: three of 4.0 s and a last one of
        // 2.5 s.
        assertTrue(strLocal, strLocal.startsWith("#EXTM3U\n#EXT-X-TARGETDURATION:4\n"));
        assertTrue(strLocal, strLocal.contains("#EXTINF:4.0,\n" + strID + "_1\n"));
        assertTrue(strLocal, strLocal.endsWith("#EXTINF:2.5,\n" + strID + "_3\n#EXT-X-ENDLIST\n"));
        // A new key line stands before segment 2, so the key changes there.
        assertTrue(strLocal, strLocal.contains("URI=\"key.2\"\n#EXTINF:4.0,\n" + strID + "_2\n"));
        File dir = fPlaylist.getParentFile();
        for (int i = 0; i < 4; i++)
            assertEquals(7520, new File(dir, strID + "_" + i).length());
        // Each segment's key is stored under the name the local playlist gives it.
        for (String strKey : strLocal.split("URI=\"")) {
            if (strKey.startsWith("key."))
                assertEquals(16, new File(dir, strKey.substring(0, strKey.indexOf('"'))).length());
        }
        // Different contents show each key was fetched on its own and not overwritten.
        assertFalse(Arrays.equals(Files.readAllBytes(new File(dir, "key.0").toPath()),
                Files.readAllBytes(new File(dir, "key.2").toPath())));

        row = Row(dl, ti);
        assertEquals("播放M3U8视频", Text(row, R.id.bt_open));
        row.findViewById(R.id.bt_open).performClick();
        Intent itPlay = shadowOf(dl).getNextStartedActivity();
        assertEquals("psou.ppan.videoplayer", itPlay.getAction());
        assertEquals(fPlaylist.getAbsolutePath(), itPlay.getStringExtra("path"));
    }

    @Test
    public void TwoDownloadsWithTheSameNameKeepTwoFiles() throws Exception {
        m_app = StartApplication(true, true);
        // Three transfers keep the downloader busy, so the next two wait before writing anything.
        ActivityDownloadList dl = null;
        ArrayList<Dialog> lstPrompt = new ArrayList<>();
        // ?n= gives three distinct addresses for the same archive, so three tasks are made.
        for (String strPath : new String[] { "soft/psou_tools.zip?n=0", "soft/psou_tools.zip?n=1",
                "soft/psou_tools.zip?n=2", "pic/photo.png", "pic2/photo.png" }) {
            dl = Robolectric.buildActivity(ActivityDownloadList.class, new Intent("hs.psou.downloadlist")
                    .putExtra("type", "create_task").putExtra("url", Url(strPath))).setup().get();
            lstPrompt.add(ShadowDialog.getLatestDialog());
        }
        // All five are confirmed in this order, so pic/photo.png queues before pic2/photo.png and
        // keeps the plain name.
        for (Dialog d : lstPrompt)
            d.findViewById(R.id.bt_ok).performClick();
        TaskItem ti1 = Task(dl, "pic/photo.png"), ti2 = Task(dl, "pic2/photo.png");
        assertTrue(WaitFor(() -> ti1.m_status == enumTaskStatus.done && ti2.m_status == enumTaskStatus.done, 15000));
        assertEquals("photo.png", ti1.m_strFileName);
        // The later file of the same name gets _复件 before the extension.
        assertEquals("photo_复件.png", ti2.m_strFileName);
        assertEquals(96, BitmapFactory.decodeFile(ti1.m_strLocalPath).getWidth());
        assertEquals(64, BitmapFactory.decodeFile(ti2.m_strLocalPath).getWidth());

        // Once a file of that name is there, the next one is renamed again.
        TaskItem ti3 = Task(NewTask("create_task", "pic/photo.png?v=2"), "pic/photo.png?v=2");
        assertTrue(WaitFor(() -> ti3.m_status == enumTaskStatus.done, 10000));
        // The suffix is added again to the name already taken, not numbered.
        assertEquals("photo_复件_复件.png", ti3.m_strFileName);
    }

    @Test
    public void OfflineButtonHandsTheAddressToTheCloudDrive() throws Exception {
        m_app = StartApplication(true, true);
        ActivityDownloadList dl = Robolectric.buildActivity(ActivityDownloadList.class, new Intent("hs.psou.downloadlist")
                .putExtra("type", "create_task").putExtra("url", Url("soft/psou_tools.zip"))).setup().get();
        // bt_cancel on the prompt hands the address to the cloud drive's slot list and adds no
        // task.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        Intent it = shadowOf(dl).getNextStartedActivity();
        assertEquals("psou.ppan.slotlist", it.getAction());
        assertEquals("select_download", it.getStringExtra("type"));
        assertEquals(Url("soft/psou_tools.zip"), it.getStringExtra("url"));
        assertEquals(0, dl.m_adapter.getCount());
    }

    @Test
    public void PollingThreadEndsWithItsScreen() throws Exception {
        m_app = StartApplication(true, true);
        ActivityController<ActivityDownloadList> c = Robolectric.buildActivity(ActivityDownloadList.class,
                new Intent("hs.psou.downloadlist").putExtra("type", "normal")).setup();
        // This thread polls for updates; destroying the screen must end it within 3 s.
        Thread t = c.get().m_threadUpdates;
        assertTrue(t.isAlive());
        c.pause().stop().destroy();
        t.join(3000);
        assertFalse(t.isAlive());
    }
}
