// Stand-in for GalleryFinal (cn.finalteam.galleryfinal; not served by any registry), a picture picker screen
// on the device. This stand-in has no screen: openGallerySingle takes the path set by SetNextPick, or else
// the newest picture under the device's Pictures and DCIM folders, applies the configured forced crop
// (centre crop to cropWidth x cropHeight, written into the app cache folder) and reports it on the main
// thread; with no picture it reports a failure.
package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static final int MAX_DEPTH = 4;

    private static CoreConfig s_coreConfig;
    private static String s_strNextPick;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        s_coreConfig = coreConfig;
    }

    // Test hook: the picture the next openGallerySingle picks (used once).
    public static synchronized void SetNextPick(String path) {
        s_strNextPick = path;
    }

    public static void openGallerySingle(final int requestCode, final OnHanlderResultCallback callback) {
        final CoreConfig core = s_coreConfig;
        final String pick;
        synchronized (GalleryFinal.class) {
            pick = s_strNextPick;
            s_strNextPick = null;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        if (core == null || core.functionConfig == null) {
            if (callback != null) {
                main.post(() -> callback.onHanlderFailure(requestCode, "FunctionConfig null"));
            }
            return;
        }
        // The picture is chosen and cropped on a background thread. The library shows its picker
        // screen instead.
        Thread t = new Thread(() -> {
            String path = pick != null ? pick : newestPicture();
            String result = null;
            String error = null;
            if (path == null || !new File(path).isFile()) {
                error = "没有找到图片";
            } else {
                FunctionConfig fc = core.functionConfig;
                if (fc.enableCrop && fc.forceCrop && fc.cropWidth > 0 && fc.cropHeight > 0) {
                    result = crop(core, path, fc);
                    if (result == null) {
                        error = "裁剪图片失败";
                    }
                } else {
                    result = path;
                }
            }
            if (callback == null) {
                return;
            }
            final String done = result;
            final String msg = error;
            main.post(() -> {
                if (done != null) {
                    List<PhotoInfo> list = new ArrayList<>();
                    list.add(new PhotoInfo(done));
                    callback.onHanlderSuccess(requestCode, list);
                } else {
                    callback.onHanlderFailure(requestCode, msg);
                }
            });
        }, "galleryfinal-pick");
        t.setDaemon(true);
        t.start();
    }

    private static String newestPicture() {
        File best = null;
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File f = newest(Environment.getExternalStoragePublicDirectory(dir), 0);
            if (f != null && (best == null || f.lastModified() > best.lastModified())) {
                best = f;
            }
        }
        return best != null ? best.getAbsolutePath() : null;
    }

    private static File newest(File dir, int depth) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return null;
        }
        File best = null;
        for (File f : files) {
            File candidate = null;
            if (f.isDirectory()) {
                if (depth < MAX_DEPTH && !f.getName().startsWith(".")) {
                    candidate = newest(f, depth + 1);
                }
            } else if (isPicture(f.getName())) {
                candidate = f;
            }
            if (candidate != null && (best == null || candidate.lastModified() > best.lastModified())) {
                best = candidate;
            }
        }
        return best;
    }

    private static boolean isPicture(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp")
                || n.endsWith(".bmp") || n.endsWith(".gif");
    }

    private static String crop(CoreConfig core, String path, FunctionConfig fc) {
        int outW = fc.cropWidth;
        int outH = fc.cropHeight;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Crop box of the output aspect, as large as fits, centred.
        int boxW = bounds.outWidth;
        int boxH = (int) ((long) boxW * outH / outW);
        if (boxH > bounds.outHeight) {
            boxH = bounds.outHeight;
            boxW = (int) ((long) boxH * outW / outH);
        }
        int sample = 1;
        while (boxW / (sample * 2) >= outW && boxH / (sample * 2) >= outH) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        if (src == null) {
            return null;
        }
        float scale = src.getWidth() / (float) bounds.outWidth;
        int left = (int) (((bounds.outWidth - boxW) / 2) * scale);
        int top = (int) (((bounds.outHeight - boxH) / 2) * scale);
        Rect from = new Rect(left, top, left + Math.max(1, (int) (boxW * scale)), top + Math.max(1, (int) (boxH * scale)));

        boolean png = path.toLowerCase(Locale.ROOT).endsWith(".png");
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, from, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
        src.recycle();

        File dir = new File(core.context.getCacheDir(), "galleryfinal");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            out.recycle();
            return null;
        }
        File file = new File(dir, "crop_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return null;
        } finally {
            out.recycle();
        }
        return file.getAbsolutePath();
    }
}
