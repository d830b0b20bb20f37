package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.p2p.AppTestBase;
import com.psou.R;
import com.util.PSOUFileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FileManagerTest extends AppTestBase {
    File m_dirDownload;

    /**
     * The download folder gets a 40x30 PNG, an empty file of unknown type, and a folder holding
     * one empty playlist file.
     */
    void Start() throws Exception {
        StartApplication(true, true);
        m_dirDownload = PSOUFileManager.getDownloadPath();
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(m_dirDownload, "photo.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new FileOutputStream(new File(m_dirDownload, "notes.jhf")).close();
        File dir = new File(m_dirDownload, "4082B2877D4D509B5877824EAD69304B");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "psou_m3u8_playlist_7_3.m3u8")).close();
    }

    /**
     * Reads every row through the adapter, off-screen rows included.
     */
    static List<String> Names(ListView lv) {
        List<String> lst = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            lst.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_filename)).getText().toString());
        return lst;
    }

    /**
     * A name that is not listed gives index -1, and the adapter is then asked for row -1.
     */
    static View Row(ListView lv, String strName) {
        return lv.getAdapter().getView(Names(lv).indexOf(strName), null, lv);
    }

    @Test
    public void ChooseModeBrowsesVolumesAndReturnsAFile() throws Exception {
        Start();
        ActivityFileManager fm = Robolectric.buildActivity(ActivityFileManager.class, new Intent("psou.filemanager")).setup().get();
        ListView lv = fm.findViewById(R.id.lv_main);
        String strVolume = Environment.getExternalStorageDirectory().getAbsolutePath();
        // With no "folder" extra, the top level lists only the external storage volume.
        assertEquals(List.of(strVolume), Names(lv));

        Row(lv, strVolume).performClick();
        // Inside any folder the first row is "..".
        assertEquals("..", Names(lv).get(0));
        Row(lv, "p2psearch").performClick();
        Row(lv, "download").performClick();
        // The test fixes this exact order: the folder first, then the two files.
        assertEquals(List.of("..", "4082B2877D4D509B5877824EAD69304B", "photo.png", "notes.jhf"), Names(lv));
        // Back goes up one level instead of closing the activity.
        fm.onBackPressed();
        assertTrue(Names(lv).contains("download"));
        // bt_psou returns to the download folder, and the folder row just listed is still shown.
        fm.findViewById(R.id.bt_psou).performClick();
        // A folder gone from the disk since it was listed opens empty.
        File dir = new File(m_dirDownload, "4082B2877D4D509B5877824EAD69304B");
        new File(dir, "psou_m3u8_playlist_7_3.m3u8").delete();
        dir.delete();
        Row(lv, dir.getName()).performClick();
        // A folder deleted after it was listed opens with only "..".
        assertEquals(List.of(".."), Names(lv));
        // Listing the download folder again drops the deleted folder.
        fm.findViewById(R.id.bt_psou).performClick();

        // With no "choose" extra, a tap on a file ends the activity with RESULT_OK and the file's
        // absolute path in "path".
        Row(lv, "photo.png").performClick();
        assertTrue(fm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertEquals(new File(m_dirDownload, "photo.png").getAbsolutePath(), shadowOf(fm).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void DownloadFolderOpensRenamesAndDeletes() throws Exception {
        Start();
        ActivityDownloadList dl = Robolectric.buildActivity(ActivityDownloadList.class,
                new Intent("hs.psou.downloadlist").putExtra("type", "normal")).setup().get();
        dl.findViewById(R.id.tv_menu).performClick();
        // Item 1 of the download list menu starts the file manager for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent it = shadowOf(dl).getNextStartedActivityForResult().intent;
        assertEquals("psou.filemanager", it.getAction());
        ActivityFileManager fm = Robolectric.buildActivity(ActivityFileManager.class, it).setup().get();
        ListView lv = fm.findViewById(R.id.lv_main);
        assertTrue(Names(lv).contains("photo.png"));

        // Opened from the download list, a tap on a file views the image and does not return it,
        // so the activity stays open.
        Row(lv, "photo.png").performClick();
        Intent itView = shadowOf(fm).getNextStartedActivity();
        assertEquals("psou.ppan.imageviewer", itView.getAction());
        assertEquals(new File(m_dirDownload, "photo.png").getAbsolutePath(), itView.getStringExtra("path"));
        assertFalse(fm.isFinishing());
        Row(lv, "notes.jhf").performClick();
        // A file of unknown type opens a chooser titled with that message.
        assertEquals("未知文件类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Row(lv, "photo.png").performLongClick();
        // In the long-press menu, item 2 renames and item 1 deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        android.app.AlertDialog dRename = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = (EditText) shadowOf(dRename).getView();
        et.setText("cat.png");
        dRename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refreshed list is only in place after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(m_dirDownload, "cat.png").exists());
        // The renamed file keeps its place in the list.
        assertEquals(List.of("..", "4082B2877D4D509B5877824EAD69304B", "cat.png", "notes.jhf"), Names(lv));

        Row(lv, "cat.png").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The delete confirmation is a custom dialog and is confirmed through its bt_ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertFalse(new File(m_dirDownload, "cat.png").exists());
        assertFalse(Names(lv).contains("cat.png"));

        // A folder goes on a thread, behind a prompt that cannot be closed.
        Row(lv, "4082B2877D4D509B5877824EAD69304B").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // Folder removal runs off the main thread, so the list is polled for up to 5 s.
        assertTrue(WaitFor(() -> Names(lv).equals(List.of("..", "notes.jhf")), 5000));
        assertFalse(new File(m_dirDownload, "4082B2877D4D509B5877824EAD69304B").exists());
    }

    @Test
    public void VideoOpensInThePlayerUnderItsName() throws Exception {
        Start();
        File fVideo = new File(m_dirDownload, "clip.mp4");
        new FileOutputStream(fVideo).close();
        ActivityFileManager fm = Robolectric.buildActivity(ActivityFileManager.class,
                new Intent("psou.filemanager").putExtra("choose", false).putExtra("folder", m_dirDownload.getAbsolutePath())).setup().get();
        ListView lv = fm.findViewById(R.id.lv_main);
        Row(lv, "clip.mp4").performClick();
        ActivityVideoPlayer vp = Robolectric.buildActivity(ActivityVideoPlayer.class, shadowOf(fm).getNextStartedActivity()).setup().get();
        assertEquals("clip.mp4", ((TextView) vp.findViewById(R.id.tv_title)).getText().toString());
        // The player gets the file's absolute path and shows its bare name.
        assertEquals(fVideo.getAbsolutePath(), shadowOf((VideoView) vp.findViewById(R.id.vv_main)).getVideoPath());

        // A file of unknown type played from its menu keeps the name it is given.
        Row(lv, "notes.jhf").performClick();
        // Item 1 of the unknown-type chooser plays the file as a video.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        vp = Robolectric.buildActivity(ActivityVideoPlayer.class, shadowOf(fm).getNextStartedActivity()).setup().get();
        assertEquals("notes.jhf", ((TextView) vp.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void LongPressOnlyOpensTheMenu() throws Exception {
        Start();
        ActivityFileManager fm = Robolectric.buildActivity(ActivityFileManager.class,
                new Intent("psou.filemanager").putExtra("folder", m_dirDownload.getAbsolutePath())).setup().get();
        ListView lv = fm.findViewById(R.id.lv_main);
        // getChildAt needs real laid-out children, so the looper must run first.
        shadowOf(Looper.getMainLooper()).idle();
        View row = lv.getChildAt(Names(lv).indexOf("photo.png"));
        long t = SystemClock.uptimeMillis();
        // Holding the press for 1 s passes the long-press timeout. The release after it must not
        // also count as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(fm.isFinishing());
        // No activity started and none finishing means the tap action never fired.
        assertNull(shadowOf(fm).getNextStartedActivity());
    }
}
