package com.p2p;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fenvelix.engine.FalloutEngineMain;
import com.fenvelix.main.FalloutApplication;
import com.hs.main.HSFramework;
import com.hs.ui.HSActivityMgr;
import com.p2p.main.HSApplication;
import com.p2p.tcp.HSNetworkService;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the real app against the stand-in servers (stubs/server/psou_server.py with its P网 push
 * port, and the object store stubs/server/oss_server.py, started once per test class on free
 * ports). The application is created lazily, after config.xml in the app's base folder points it
 * at the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    /**
     * These are static, so one server pair serves every test of a class.
     */
    protected static Process s_server;
    protected static Process s_oss;
    protected static int s_nPort;
    protected static int s_nTcpPort;
    protected static int s_nOSSPort;
    protected static File s_dirData;

    @BeforeClass
    public static void StartServer() throws Exception {
        // The server's data folder: tests read its state.json for what the server received.
        s_dirData = Files.createTempDirectory("psou_server").toFile();
        // Port 0 lets the OS pick a free port, which the stub prints. Stderr is merged into
        // stdout, so any line the stub prints before the port line breaks ReadPort.
        s_oss = new ProcessBuilder("python3", "stubs/server/oss_server.py", "--port", "0")
                .redirectErrorStream(true).start();
        // The object store starts first, because the server is handed its address through
        // PSOU_OSS.
        s_nOSSPort = ReadPort(new BufferedReader(new InputStreamReader(s_oss.getInputStream())));
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/psou_server.py", "--port", "0",
                "--tcp-port", "0", "--data", s_dirData.getAbsolutePath()).redirectErrorStream(true);
        pb.environment().put("PSOU_OSS", "http://127.0.0.1:" + s_nOSSPort);
        s_server = pb.start();
        BufferedReader r = new BufferedReader(new InputStreamReader(s_server.getInputStream()));
        // The HTTP port line must come before the TCP port line.
        s_nPort = ReadPort(r);
        s_nTcpPort = ReadPort(r);
    }

    /**
     * Reads the "PORT n" (or "TCP n") line a stand-in prints when it listens.
     */
    protected static int ReadPort(BufferedReader r) throws Exception {
        // "PORT 54321" gives 54321. If the process dies before printing, readLine returns null and
        // this throws.
        return Integer.parseInt(r.readLine().split(" ")[1]);
    }

    @AfterClass
    public static void StopServer() {
        s_server.destroy();
        s_oss.destroy();
    }

    @Before
    public void WriteConfig() throws Exception {
        // Every test starts pointed at s_nPort; a test may rewrite the config with another port.
        WriteConfig(s_nPort);
    }

    /**
     * The app's singletons outlive a test in the shared sandbox: each test starts with new ones.
     */
    @After
    public void ResetSingletons() {
        // The binder is stopped before the statics are cleared.
        if (m_appStarted != null && m_appStarted.GetBinder() != null)
            m_appStarted.GetBinder().Stop();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(HSFramework.class, "g_this", null);
        ReflectionHelpers.setStaticField(HSActivityMgr.class, "s_this", null);
        // The engine is stopped before FalloutApplication's instance is dropped.
        if (FalloutEngineMain.GetInstance() != null)
            FalloutEngineMain.GetInstance().Stop();
        ReflectionHelpers.setStaticField(FalloutApplication.class, "s_this", null);
    }

    protected static void WriteConfig(int nPort) throws Exception {
        WriteConfig(nPort, s_nOSSPort);
    }

    /**
     * Points the app at the servers on this machine through its own config.xml.
     */
    protected static void WriteConfig(int nPort, int nOSSPort) throws Exception {
        // The storage must read as mounted, or the app's base folder cannot be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "p2psearch");
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "config.xml"));
        // The TCP port is always s_nTcpPort, whatever HTTP port is passed.
        w.write("<config><main debug=\"false\"/><http id=\"http\"><host domain=\"127.0.0.1\" port=\""
                + nPort + "\"/></http><tcp id=\"tcp\"><host domain=\"127.0.0.1\" port=\"" + s_nTcpPort
                + "\"/></tcp><oss id=\"oss\" endpoint=\"http://127.0.0.1:" + nOSSPort + "\"/></config>");
        w.close();
    }

    protected HSApplication m_appStarted;

    /**
     * Creates the application and plays the device: its shared storage volume, storage granted, a
     * gravity sensor present. Plays the host's part in the app's bindService: once the app is up,
     * the real HSNetworkService is created and its binder handed to the app's connection.
     */
    protected HSApplication StartApplication(boolean bGrantStorage, boolean bGravity) {
        // A fixed ANDROID_ID keeps the device's identity the same across tests.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        HSApplication app = (HSApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated",
                Environment.getExternalStorageDirectory(), "内部存储", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        if (bGrantStorage)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (bGravity) {
            SensorManager sm = (SensorManager) app.getSystemService(SensorManager.class);
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        }
        ComponentName cn = new ComponentName(app, HSNetworkService.class);
        // The service lives in this process, so the binder handed over is the real object.
        HSNetworkService svc = Robolectric.buildService(HSNetworkService.class).create().get();
        IBinder binder = svc.onBind(new Intent(app, HSNetworkService.class));
        // This idles first so the app has made its bindService call before its connections are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection sc : shadowOf(app).getBoundServiceConnections())
            sc.onServiceConnected(cn, binder);
        // Kept so ResetSingletons can stop its binder.
        m_appStarted = app;
        return app;
    }

    /** The text of a TextView in a row or a window. */
    protected static String Text(View v, int nID) {
        return ((TextView) v.findViewById(nID)).getText().toString();
    }

    protected static String Text(Activity a, int nID) {
        return ((TextView) a.findViewById(nID)).getText().toString();
    }

    /**
     * A test's own call on the stand-in (its test-only controls, e.g. "stub/pay_order?trade_no=1").
     */
    protected static JSONObject CallServer(String strCmd) throws Exception {
        // The server gzips its replies; a plain body makes GZIPInputStream throw.
        GZIPInputStream in = new GZIPInputStream(new URL("http://127.0.0.1:" + s_nPort + "/" + strCmd).openStream());
        return new JSONObject(new String(in.readAllBytes(), "utf-8"));
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from the HTTP thread.
     */
    protected static boolean WaitFor(BooleanSupplier cond, long nTimeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + nTimeoutMs;
        // With a 10000 ms timeout there are at most 500 rounds, so no more than 10 s of looper
        // time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        // This runs whatever is still queued before the last check.
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }
}
