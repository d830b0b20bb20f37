// Stand-in for the support library's ActivityCompat (android.support.v4.app; not served by any registry):
// the permission check and request, handed to the Android framework.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Method;

public class ActivityCompat {

    protected ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        // Before API 23 permissions are granted at install time: report the current state.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int[] grantResults = new int[permissions.length];
                PackageManager pm = activity.getPackageManager();
                String pkg = activity.getPackageName();
                for (int i = 0; i < permissions.length; i++) {
                    grantResults[i] = pm.checkPermission(permissions[i], pkg);
                }
                try {
                    // The support library calls back through its
                    // OnRequestPermissionsResultCallback interface; this stub instead finds any
                    // public method of that name by reflection.
                    Method m = activity.getClass().getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                    m.invoke(activity, requestCode, permissions, grantResults);
                } catch (Exception e) {
                    // the activity does not take results
                }
            }
        });
    }
}
