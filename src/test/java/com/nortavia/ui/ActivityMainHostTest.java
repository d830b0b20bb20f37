package com.nortavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.hs.util.file.FileManager;
import com.p2p.AppTestBase;
import com.psou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The sprite lab, driven by ouhe.v1.ide.action intents as a developer sends them, on pictures the
 * developer put in OUHE_V1/work.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainHostTest extends AppTestBase {

    /**
     * PNG is lossless and keeps alpha, so the quality argument has no effect.
     */
    static void Save(Bitmap bmp, String strName) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(FileManager.getPath("OUHE_V1/work"), strName))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void FixAndMixElfWriteTheirImages() throws Exception {
        StartApplication(true, true);
        // The base: an opaque square on a clear ground; the emote sheet: a red cell and a cell all
        // in the key green.
        Bitmap base = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The blue square covers pixels 10 to 29 on both axes. The rest stays fully clear.
        for (int x = 10; x < 30; x++)
            for (int y = 10; y < 30; y++)
                base.setPixel(x, y, Color.BLUE);
        Save(base, "base.png");
        Bitmap sheet = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // The whole sheet is opaque green first. Only the left 10x10 cell is then painted red, so
        // the right cell stays all green.
        sheet.eraseColor(0xff00ff00);
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 10; y++)
                sheet.setPixel(x, y, Color.RED);
        Save(sheet, "emote.png");

        // The intent that starts the lab is its first command.
        ActivityController<ActivityMainHost> c = Robolectric.buildActivity(ActivityMainHost.class,
                new Intent("ouhe.v1.ide.action").putExtra("cmd", "fix_elf").putExtra("base", "base.png")).setup();
        File out = FileManager.getFile("OUHE_V1/work/temp/out.png");
        assertTrue(WaitFor(out::exists, 10000));
        Bitmap fixed = BitmapFactory.decodeFile(out.getPath());
        // The centre of the square is far from any clear pixel and stays opaque.
        assertEquals(255, Color.alpha(fixed.getPixel(20, 20)));
        // A corner pixel takes the mean alpha of itself and its four neighbours (two clear).
        assertEquals(255 * 3 / 5, Color.alpha(fixed.getPixel(10, 10)));
        // A pixel with no opaque neighbours stays clear.
        assertEquals(0, Color.alpha(fixed.getPixel(0, 0)));

        // A launcher's intent without an action is no command.
        c.newIntent(new Intent().putExtra("cmd", "fix_elf"));

        c.newIntent(new Intent("ouhe.v1.ide.action").putExtra("cmd", "mix_elf").putExtra("base", "base.png")
                .putExtra("emote", "emote.png").putExtra("location", "[5,5,10,10]").putExtra("max_y", 1));
        TextView log = c.get().findViewById(R.id.tv_log);
        // This log line marks the end of the run, so every output file exists by then.
        assertTrue(WaitFor(() -> log.getText().toString().contains("bmp is empty, quit"), 20000));
        File dir = FileManager.getFile("OUHE_V1/work/output/base");
        Bitmap mixed = BitmapFactory.decodeFile(new File(dir, "0_0.png").getPath());
        // The red cell lands on the base, while the centre of the base keeps its blue.
        assertEquals(Color.RED, mixed.getPixel(5, 5));
        assertEquals(Color.BLUE, mixed.getPixel(20, 20));
        // The all-green cell keys out to nothing and is skipped.
        assertTrue(log.getText().toString().contains("bmp is trans, continue"));
        // The skipped green cell leaves no file behind.
        assertFalse(new File(dir, "1_0.png").exists());
    }
}
