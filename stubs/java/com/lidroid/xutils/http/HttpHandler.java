// Stand-in for xUtils 2 HttpHandler (not served by any registry): one running download, which cancel() stops.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpHandler<T> implements Runnable {

    private static final int TIMEOUT = 15 * 1000;
    private static final int MAX_REDIRECTS = 5;
    private static final long LOADING_RATE = 1000;

    private static final int WAITING = 0;
    private static final int RUNNING = 1;
    private static final int FINISHED = 2;
    private static final int CANCELLED = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final RequestParams params;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callback;

    private int state = WAITING;
    private HttpURLConnection connection;

    public HttpHandler(String url, String target, RequestParams params, boolean autoResume, boolean autoRename,
                       RequestCallBack<T> callback) {
        this.url = url;
        this.target = new File(target);
        this.params = params;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callback = callback;
    }

    public void cancel() {
        HttpURLConnection conn;
        synchronized (this) {
            if (state == FINISHED || state == CANCELLED) {
                return;
            }
            state = CANCELLED;
            conn = connection;
        }
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                // already closed
            }
        }
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCancelled();
        } else {
            mainHandler.post(callback::onCancelled);
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (state != WAITING) {
                return;
            }
            state = RUNNING;
        }
        if (callback != null) {
            mainHandler.post(() -> {
                if (!isCancelled()) {
                    callback.onStart();
                }
            });
        }
        File result;
        try {
            result = download();
        } catch (HttpException e) {
            finish(null, e);
            return;
        } catch (IOException | RuntimeException e) {
            finish(null, new HttpException(e));
            return;
        }
        if (result != null) {
            finish(result, null);
        }
    }

    private synchronized boolean isRunning() {
        return state == RUNNING;
    }

    private synchronized boolean isCancelled() {
        return state == CANCELLED;
    }

    private synchronized void setConnection(HttpURLConnection conn) {
        connection = conn;
    }

    // Returns null when cancelled.
    private File download() throws IOException, HttpException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        long existing = autoResume && target.isFile() ? target.length() : 0;

        HttpURLConnection conn = null;
        String location = url;
        for (int i = 0; ; i++) {
            conn = (HttpURLConnection) new URL(location).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(false);
            if (params != null) {
                for (Map.Entry<String, String> h : params.headers().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            setConnection(conn);
            if (!isRunning()) {
                conn.disconnect();
                return null;
            }
            int code = conn.getResponseCode();
            if (code >= 300 && code < 400 && code != 304 && conn.getHeaderField("Location") != null && i < MAX_REDIRECTS) {
                location = new URL(new URL(location), conn.getHeaderField("Location")).toString();
                conn.disconnect();
                continue;
            }
            if (code == 416 && autoResume) {
                conn.disconnect();
                throw new HttpException(code, "maybe the file has downloaded completely");
            }
            if (code >= 300) {
                String message = conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(code, message != null ? message : ("HTTP " + code));
            }
            break;
        }

        boolean append = existing > 0 && conn.getResponseCode() == 206;
        long current = append ? existing : 0;
        String encoding = conn.getContentEncoding();
        long length = conn.getContentLengthLong();
        long total = (length >= 0 && (encoding == null || "identity".equalsIgnoreCase(encoding))) ? current + length : -1;

        InputStream in = conn.getInputStream();
        try {
            if ("gzip".equalsIgnoreCase(encoding)) {
                in = new GZIPInputStream(in);
            } else if ("deflate".equalsIgnoreCase(encoding)) {
                in = new InflaterInputStream(in);
            }
            try (OutputStream out = new FileOutputStream(target, append)) {
                postLoading(total, current);
                long last = SystemClock.uptimeMillis();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (!isRunning()) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - last >= LOADING_RATE) {
                        last = now;
                        postLoading(total, current);
                    }
                }
                out.flush();
            }
        } catch (IOException e) {
            if (!isRunning()) {
                return null;
            }
            throw e;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignored
            }
            conn.disconnect();
        }
        if (!isRunning()) {
            return null;
        }
        postLoading(total, current);

        if (autoRename) {
            String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
            if (name != null && !name.equals(target.getName())) {
                File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
                while (renamed.exists()) {
                    renamed = new File(target.getAbsoluteFile().getParentFile(), System.currentTimeMillis() + name);
                }
                return target.renameTo(renamed) ? renamed : target;
            }
        }
        return target;
    }

    private void postLoading(final long total, final long current) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (!isCancelled()) {
                callback.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void finish(File file, HttpException error) {
        synchronized (this) {
            if (state != RUNNING) {
                return;
            }
            state = FINISHED;
            connection = null;
        }
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error == null) {
                callback.onSuccess(new ResponseInfo<>((T) file));
            } else {
                callback.onFailure(error, error.getMessage());
            }
        });
    }

    // The file name of a Content-Disposition header, without any folder part; null when there is none.
    static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        String name = null;
        for (String part : disposition.split(";")) {
            part = part.trim();
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim().toLowerCase();
            String value = part.substring(eq + 1).trim();
            if (key.equals("filename*")) {
                int quote = value.indexOf("''");
                if (quote >= 0) {
                    try {
                        String charset = value.substring(0, quote);
                        name = URLDecoder.decode(value.substring(quote + 2).replace("+", "%2B"), charset.isEmpty() ? "UTF-8" : charset);
                        break;
                    } catch (Exception e) {
                        // fall back to the plain filename
                    }
                }
            } else if (key.equals("filename") && name == null) {
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                name = value;
            }
        }
        if (name == null) {
            return null;
        }
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }
}
