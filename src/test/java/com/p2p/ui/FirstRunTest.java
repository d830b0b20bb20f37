package com.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;

import com.p2p.AppTestBase;
import com.p2p.db.PSOUDataManager;
import com.p2p.main.HSApplication;
import com.psou.R;

import cn.finalteam.galleryfinal.GalleryFinal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** In the graphics mode the start command uses, so a pick that breaks there fails here. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest extends AppTestBase {

    @Test
    public void NewUserSetsNicknameAndAvatar() throws Exception {
        HSApplication app = StartApplication(true, true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        PSOUDataManager dm = app.GetDM();
        assertTrue(WaitFor(() -> dm.GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        // A new account gets a first-use prompt once login is done.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(ActivityMainTest.DialogText(prompt).contains("首次使用"));

        prompt.findViewById(R.id.bt_ok).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityUserInfo.class.getName(), it.getComponent().getClassName());
        // The prompt opens the user info page for the user's own mid.
        assertEquals(dm.GetMID(), it.getStringExtra("mid"));

        ActivityController<ActivityUserInfo> c = Robolectric.buildActivity(ActivityUserInfo.class, it).setup();
        ActivityUserInfo ui = c.get();
        ((EditText) ui.findViewById(R.id.et_nickname)).setText("小明");
        ((EditText) ui.findViewById(R.id.et_desc)).setText("你好");

        // No avatar yet: nothing is sent.
        ui.findViewById(R.id.bt_ok).performClick();
        // Nickname and description alone are refused until an avatar is picked.
        assertEquals("请点击头像，选择一张图片", ShadowToast.getTextOfLatestToast());

        File pic = new File(app.getCacheDir(), "pick.png");
        Bitmap bmp = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sets the file the next gallery pick returns. A 600x300 solid blue image goes through the
        // avatar path.
        GalleryFinal.SetNextPick(pic.getAbsolutePath());
        ui.findViewById(R.id.iv_avatar).performClick();
        // The picked image is handled asynchronously, so the test waits on m_bAvatar.
        assertTrue(WaitFor(() -> ui.m_bAvatar, 10000));

        ui.findViewById(R.id.bt_ok).performClick();
        assertTrue(WaitFor(ui::isFinishing, 10000));
        // Saving the info also closes the first-use prompt.
        assertTrue(WaitFor(() -> !prompt.isShowing(), 10000));
        assertEquals("小明", dm.GetNickName());
        assertTrue(dm.HasAvatar());
        // After setup the home grid holds 15 tiles.
        assertEquals(15, ((GridView) main.findViewById(R.id.gv_main)).getCount());
    }

    @Test
    public void EmptyNicknameIsRefused() throws Exception {
        HSApplication app = StartApplication(true, true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(WaitFor(() -> app.GetDM().GetUserState() == PSOUDataManager.enumState_User.Login, 10000));
        // Opened without a mid, an empty nickname is refused and the page stays open.
        ActivityUserInfo ui = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
        ui.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());
    }
}
