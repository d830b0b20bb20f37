package com.p2p;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.main.FalloutApplication;
import com.hs.main.HSFramework;
import com.hs.ui.HSActivityMgr;
import com.p2p.main.HSApplication;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the real app against the stand-in server (stubs/server/psou_server.py, started once per
 * test class on a free port). The application is created lazily, after config.xml in the app's
 * base folder points it at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    protected static Process s_server;
    protected static int s_nPort;
    protected static File s_dirData;

    @BeforeClass
    public static void StartServer() throws Exception {
        s_dirData = Files.createTempDirectory("psou_server").toFile();
        s_server = new ProcessBuilder("python3", "stubs/server/psou_server.py", "--port", "0",
                "--data", s_dirData.getAbsolutePath()).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(s_server.getInputStream()));
        s_nPort = Integer.parseInt(r.readLine().split(" ")[1]);
    }

    @AfterClass
    public static void StopServer() {
        s_server.destroy();
    }

    @Before
    public void WriteConfig() throws Exception {
        WriteConfig(s_nPort);
    }

    /**
     * The app's singletons outlive a test in the shared sandbox: each test starts with new ones.
     */
    @After
    public void ResetSingletons() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(HSFramework.class, "g_this", null);
        ReflectionHelpers.setStaticField(HSActivityMgr.class, "s_this", null);
        if (FalloutEngineMain.GetInstance() != null)
            FalloutEngineMain.GetInstance().Stop();
        ReflectionHelpers.setStaticField(FalloutApplication.class, "s_this", null);
    }

    /**
     * Points the app at a server on this machine through its own config.xml.
     */
    protected static void WriteConfig(int nPort) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "p2psearch");
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "config.xml"));
        w.write("<config><main debug=\"false\"/><http id=\"http\"><host domain=\"127.0.0.1\" port=\""
                + nPort + "\"/></http></config>");
        w.close();
    }

    /**
     * Creates the application and plays the device: storage granted, a gravity sensor present.
     */
    protected HSApplication StartApplication(boolean bGrantStorage, boolean bGravity) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        HSApplication app = (HSApplication) RuntimeEnvironment.getApplication();
        if (bGrantStorage)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (bGravity) {
            SensorManager sm = (SensorManager) app.getSystemService(SensorManager.class);
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        }
        return app;
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from the HTTP thread.
     */
    protected static boolean WaitFor(BooleanSupplier cond, long nTimeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + nTimeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }
}
