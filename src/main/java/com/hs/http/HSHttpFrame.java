/*
 * Sends HTTP GET and POST requests described by MsgHttpEvent objects and turns the responses into
 * strings. Public Get and Post add the shared query parameters debug, clienttype and buildcode,
 * then queue the event to HSMsgSender on a background looper thread, where handleMessage runs the
 * request and reports through the event's OnSuccess, OnError and OnProgress callbacks. SyncGet
 * does the same GET work on the caller's thread and returns a SyncHttpResult. Each request builds
 * a new DefaultHttpClient from the timeout parameters that SetTimeOut creates, so SetTimeOut must
 * run before any request and Start must run before Get or Post. Responses may be gunzipped,
 * decoded with a charset taken from Content-Type, and passed through the HSDes given to Init.
 */
package com.hs.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hs.encrypt.HSDes;
import com.hs.main.HSFramework;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Holds the configuration that both the background sender and SyncGet read on every request:
 * timeouts, authorization value, build code and decoder.
 */
public class HSHttpFrame {

    public static enum enumHttpResult {
        http_ok,
        http_error;
    }
    /**
     * SyncGet fills this in. On success m_strResp and m_strEncode are set and m_error stays null;
     * on failure m_enumHttpResult is http_error, m_error is set and m_strResp stays empty.
     */
    public class SyncHttpResult {
        public enumHttpResult m_enumHttpResult = enumHttpResult.http_ok;
        public HttpError m_error;
        public String m_strEncode = "";
        public String m_strResp = "";
    }
    /**
     * Resolves one host name on its own thread so that GetHostByName can stop waiting after a
     * timeout. The result is written and read through synchronized methods, so the waiting thread
     * sees the value that run stored.
     */
    public class DNSLookupThread extends Thread {
        private InetAddress addr;
        private String m_strHostName;

        public DNSLookupThread(String strHost) {
            m_strHostName = strHost;
        }

        /**
         * Any failure, such as an unknown host, stores null, so getIP then returns null.
         */
        public void run() {
            try {
                set(InetAddress.getByName(m_strHostName));
            }
            catch (Exception e) {
                set(null);
            }
        }
        private synchronized void set(InetAddress addr) {
            this.addr = addr;
        }
        /**
         * Returns null while the lookup is still running or after it failed; otherwise returns the
         * address in text form.
         */
        public synchronized String getIP() {
            if(addr != null)
                return addr.getHostAddress();
            return null;
        }
    }
    /**
     * Bound to the looper of the thread created in Start, so queued requests run one at a time, in
     * the order they arrive, off the caller's thread.
     */
    class HSMsgSender extends Handler {
        public HSMsgSender(Looper looper) {
            super(looper);

            // Both clients share one parameter object
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Get and Post replace both client fields with clients built from the SetTimeOut
            // parameters before they use them.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            m_ClientHttp_Get = new DefaultHttpClient(httpParameters);

            // In HttpConnectionParams a timeout of zero means wait indefinitely.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 0);
            HttpConnectionParams.setSoTimeout(httpParameters, 0);
            m_ClientHttp_Post = new DefaultHttpClient(httpParameters);
        }
        /**
         * Only what == 1 is handled. The method string is compared exactly, so a value other than
         * lowercase "get" or "post" is dropped without any callback. The int results of Get and
         * Post are not used here.
         */
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                MsgHttpEvent obj = (MsgHttpEvent)msg.obj;
                if(obj.m_strMethod.equals("get")) {
                    Get(obj);
                }
                else if(obj.m_strMethod.equals("post")) {
                    Post(obj);
                }
            }
        }
        /**
         * Returns 0 on success and also after a caught exception. Returns 1 for an unknown data
         * type, a null response or a non-200 status. The caller learns the outcome through the
         * event callbacks.
         */
        public int Post(final MsgHttpEvent event) {
            // A new client is needed on each call because the finally block shuts down the
            // connection manager of the client used here.
            m_ClientHttp_Post = new DefaultHttpClient(m_httpParametersPost);

            HttpPost httpRequest = new HttpPost();
            // The host header here is the bare host with no port, while Get adds ":port".
            event.m_mapHeader.put("host", event.m_strHost);
            // m_strURL is read right after BuildURL, so the request goes to whatever URL BuildURL
            // leaves there.
            event.BuildURL();
            Log.d("ixsatix", String.format("[%d]%s", Thread.currentThread().getId(), event.m_strURL));
            try {
                httpRequest.setURI(new URI(event.m_strURL));
                HttpEntity entity = null;

                // Raw bytes are sent unchanged. Wrapping the output stream in ProgressOutputStream
                // routes every byte of the body through its progress counting.
                if(event.m_enumDataType == MsgHttpEvent.enumDatatype.BYTE) {
                    entity = new ByteArrayEntity(event.m_byteData.toByteArray()) {
                        @Override
                        public void writeTo(OutputStream outstream) throws IOException {
                            super.writeTo(new ProgressOutputStream(outstream, event));
                        }
                    };
                }
                else if(event.m_enumDataType == MsgHttpEvent.enumDatatype.STRING) {
                    ByteArrayOutputStream baos = null;
                    baos = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(baos);
                    gz.write(event.m_strData.getBytes());
                    // Closing the gzip stream writes its trailer into baos, so it must come before
                    // toByteArray or the body would be an incomplete gzip stream.
                    gz.close();
                    entity = new ByteArrayEntity(baos.toByteArray()) {
                        @Override
                        public void writeTo(OutputStream outstream) throws IOException {
                            super.writeTo(new ProgressOutputStream(outstream, event));
                        }
                    };

                    event.m_mapHeader.put("Content-Encoding", "gzip");
                    event.m_mapHeader.put("Accept-Encoding", "gzip");
                }
                else if(event.m_enumDataType == MsgHttpEvent.enumDatatype.FORMDATA) {
                    // Sends a multipart body with the single text field psou_data. This path has
                    // no progress reporting.
                    entity = MultipartEntityBuilder.create()
                            .addTextBody("psou_data", event.m_strData)
                            .build();
                }
                else {
                    // An unknown type returns 1 without calling OnError. The finally block still
                    // shuts down the client.
                    return 1;
                }
                httpRequest.setEntity(entity);
                event.m_mapHeader.put("connection", "keep-alive");
                // setHeader replaces any earlier header with the same name, so each map key yields
                // one request header.
                for(String key: event.m_mapHeader.keySet()) {
                    httpRequest.setHeader(key, event.m_mapHeader.get(key));
                }
                HttpResponse response = m_ClientHttp_Post.execute(httpRequest);
                if(response == null) {
                    HttpError err = event.CreateError();
                    err.m_nErrorType = HttpError.Error_Type_HTTP_NoResponse;
                    event.OnError(err);
                    return 1;
                }
                int nStatus = response.getStatusLine().getStatusCode();
                if (nStatus == HttpStatus.SC_OK) {
                    InputStream istream = null;
                    String strResp = "";

                    istream = response.getEntity().getContent();
                    Header[] header = response.getHeaders("Content-Encoding");
                    Header[] header2 = response.getHeaders("Content-Type");
                    // Content-Type is lowercased. The test indexOf("utf-8") <= 0 is true when
                    // utf-8 is absent. For "text/html; charset=gbk", idx is 11 and the substring
                    // from 19 gives "gbk". Text after the charset value is kept. With no charset=
                    // the encoding stays utf-8 here.
                    String strType = header2[0].getValue().toLowerCase();
                    String strEncode = "utf-8";
                    if (header2.length > 0 && strType.indexOf("utf-8") <= 0) {
                        int idx = strType.indexOf("charset=");
                        if(idx != -1)
                            strEncode = strType.substring(idx + 8, strType.length());
                    }
                    // Only the first Content-Encoding header is checked, and here it must equal
                    // "gzip" exactly. Any other value leaves strResp as the empty string.
                    if (header.length > 0) {
                        String strParam = header[0].getValue();
                        if (strParam.equals("gzip")) {
                            // Decompresses in 4096-byte chunks into a growable buffer, then
                            // decodes all bytes at once with strEncode so that multi-byte
                            // characters are not split across chunks.
                            ByteArrayBuffer baf = new ByteArrayBuffer(4096);
                            GZIPInputStream gzin = new GZIPInputStream(istream);
                            byte[] b = new byte[4096];
                            int c = -1;
                            while ((c = gzin.read(b)) != -1) {
                                baf.append(b, 0, c);
                            }
                            strResp = new String(baf.toByteArray(), strEncode);
                        }
                    }
                    else {
                        // Without Content-Encoding the body is decoded with the platform default
                        // charset, not strEncode, and its line endings become "\n".
                        strResp = convertStreamToString(istream);
                    }

                    // When exactly one p2p_encode header matches the literal, ignoring case, the
                    // body and the p2p_pwd header value go to m_des.decode, so Init must have been
                    // called before such a response arrives.
                    header = response.getHeaders("p2p_encode");
                    if (header.length == 1
                            && header[0].getValue().toLowerCase().equals("kk_01")) {
                        header = response.getHeaders("p2p_pwd");
                        strResp = m_des.decode(strResp, header[0].getValue());
                    }

                    System.out.println(strResp);
                    // Post never reports the detected charset to the event.
                    event.OnSuccess(strResp);
                    return 0;
                } else {
                    // A non-200 response carries its status code in the error. The body is read
                    // after OnError and only for logging, and the method then falls through to
                    // return 1.
                    HttpError err = event.CreateError();
                    err.m_nErrorType = HttpError.Error_Type_HTTP_CommonError;
                    err.m_nHttpCode = nStatus;
                    event.OnError(err);
                    String strErr = convertStreamToString(response.getEntity().getContent());
                    Log.w("ixsatix", String.format("[%d]Resp: %d\n%s ",
                            Thread.currentThread().getId(),
                            nStatus,
                            strErr));
                }
            }
            catch(Exception e) {
                // Every exception, including URI syntax and gzip errors, becomes an Unknown error
                // with the exception message. Unlike the other failures, this path returns 0.
                HttpError err = event.CreateError();
                err.m_nErrorType = HttpError.Error_Type_HTTP_Unknown;
                err.m_strMsg = e.getLocalizedMessage();
                e.printStackTrace();
                event.OnError(err);
                return 0;
            }
            finally {
                // Runs on every exit path, including the early returns.
                m_ClientHttp_Post.getConnectionManager().shutdown();
            }
            return 1;
        }

        /**
         * Returns 0 on success or after a caught exception, and 1 for a null response or a non-200
         * status.
         */
        public int Get(final MsgHttpEvent event) {
            // When this is called from handleMessage, m_sender is this handler, so this replaces
            // the client that execute uses below.
            m_sender.m_ClientHttp_Get = new DefaultHttpClient(m_httpParametersGet);
            HttpGet httpRequest = new HttpGet();

            // Caller-supplied accept-encoding and host headers are kept, but accept is always
            // overwritten. The host defaults to "host:port"; for example, host a.b with port 8080
            // gives "a.b:8080".
            if(!event.m_mapHeader.containsKey("accept-encoding"))
                event.m_mapHeader.put("accept-encoding", "gzip");
            event.m_mapHeader.put("accept", "text/html");
            if(!event.m_mapHeader.containsKey("host"))
                event.m_mapHeader.put("host", String.format("%s:%d", event.m_strHost, event.m_nPort));
            // The URL is checked before BuildURL. An https URL gets the value from
            // SetAuthorization; an empty URL gets connection close instead of keep-alive.
            if(!TextUtils.isEmpty(event.m_strURL)) {
                if(event.m_strURL.toLowerCase().startsWith("https://")) {
                    event.m_mapHeader.put("Authorization", m_strAuthorization);
                }
                event.m_mapHeader.put("connection", "keep-alive");
            }
            else {
                event.m_mapHeader.put("connection", "close");
            }
            // addHeader appends, unlike setHeader in Post, but each map key still appears once.
            for(String key: event.m_mapHeader.keySet()) {
                httpRequest.addHeader(key, event.m_mapHeader.get(key));
            }
            event.BuildURL();
            Log.d("ixsatix", String.format("[%d]%s", Thread.currentThread().getId(), event.m_strURL));
            try {
                httpRequest.setURI(new URI(event.m_strURL));
                HttpResponse response = m_ClientHttp_Get.execute(httpRequest);
                if(response == null) {
                    HttpError err = event.CreateError();
                    err.m_nErrorType = HttpError.Error_Type_HTTP_NoResponse;
                    event.OnError(err);
                    return 1;
                }
                int nStatus = response.getStatusLine().getStatusCode();
                if (nStatus == HttpStatus.SC_OK) {
                    InputStream istream = null;
                    String strResp = "";

                    istream = response.getEntity().getContent();
                    Header[] header = response.getHeaders("Content-Encoding");
                    Header[] header2 = response.getHeaders("Content-Type");
                    // Unlike Post, a Content-Type without charset= selects ISO-8859-1. For
                    // example, "text/html" gives ISO-8859-1, and "text/html; charset=GBK" gives
                    // "gbk".
                    String strType = header2[0].getValue().toLowerCase();
                    String strEncode = "utf-8";
                    if (header2.length > 0 && strType.indexOf("utf-8") <= 0) {
                        int idx = strType.indexOf("charset=");
                        if(idx != -1)
                            strEncode = strType.substring(idx + 8, strType.length());
                        else
                            strEncode = "ISO-8859-1";
                    }
                    if (header.length > 0) {
                        // Here the gzip check ignores case.
                        String strParam = header[0].getValue().toLowerCase();
                        if (strParam.equals("gzip")) {
                            ByteArrayBuffer baf = new ByteArrayBuffer(4096);
                            GZIPInputStream gzin = new GZIPInputStream(istream);
                            byte[] b = new byte[4096];
                            int c = -1;
                            while ((c = gzin.read(b)) != -1) {
                                baf.append(b, 0, c);
                            }
                            // The charset name is uppercased before lookup. If the name is not
                            // supported, the body is decoded as ISO-8859-1 and that name is
                            // recorded as the encoding.
                            try {
                                strResp = new String(baf.toByteArray(), strEncode.toUpperCase());
                            }
                            catch (Exception e) {
                                strResp = new String(baf.toByteArray(), "ISO-8859-1");
                                strEncode = "ISO-8859-1";
                            }
                        }
                    }
                    else {
                        // This path decodes with the platform default charset, yet strEncode as
                        // detected is still reported below.
                        strResp = convertStreamToString(istream);
                    }

                    header = response.getHeaders("p2p_encode");
                    if (header.length == 1 && header[0].getValue().toLowerCase().equals("kk_01")) {
                        header = response.getHeaders("p2p_pwd");
                        strResp = m_des.decode(strResp, header[0].getValue());
                    }

                    System.out.println(strResp);
                    // Only an exact "utf-8" uses the one-argument callback. Any other detected
                    // charset, such as ISO-8859-1 for a plain "text/plain" response, is passed
                    // along so the listener can reinterpret the text.
                    if(strEncode.equals("utf-8")) {
                        event.OnSuccess(strResp);
                        return 0;
                    }
                    event.OnSuccess(strResp, strEncode);
                    return 0;
                } else {
                    HttpError err = event.CreateError();
                    err.m_nErrorType = HttpError.Error_Type_HTTP_CommonError;
                    err.m_nHttpCode = nStatus;
                    event.OnError(err);
                }
            }
            catch(Exception e) {
                HttpError err = event.CreateError();
                err.m_nErrorType = HttpError.Error_Type_HTTP_Unknown;
                err.m_strMsg = e.getLocalizedMessage();
                e.printStackTrace();
                event.OnError(err);
                return 0;
            }
            finally {
                m_ClientHttp_Get.getConnectionManager().shutdown();
            }
            return 1;
        }

        HttpClient m_ClientHttp_Get;
        HttpClient m_ClientHttp_Post;

        /**
         * Each bulk write records its length as the total and then uses OutputStream's default
         * bulk write, which calls write(int) once per byte. The count is cumulative across writes,
         * while the total is the length of the latest bulk write.
         */
        class ProgressOutputStream extends OutputStream {
            ProgressOutputStream(OutputStream out, MsgHttpEvent event) {
                m_out = out;
                m_event = event;
            }
            @Override
            public void write(byte[] bytes) throws IOException {
                m_nTotal = bytes.length;
                super.write(bytes);
            }

            @Override
            public void write(byte[] bytes, int off, int len) throws IOException {
                m_nTotal = len;
                super.write(bytes, off, len);
            }

            @Override
            public void write(int oneByte) throws IOException {
                m_nCount++;
                // For example, with m_nTotal 1000, the 10th byte gives 1 percent and the 200th
                // gives 20 percent. OnProgress fires only when the percentage rises, at most once
                // per point, and the log line appears only at multiples of 20.
                int nPercent = m_nCount * 100 / m_nTotal;
                if(nPercent > m_nPercent) {
                    m_nPercent = nPercent;
                    if(m_nPercent % 20 == 0)
                        Log.v("ixsatix", String.format("[%d]Upload : %d", Thread.currentThread().getId(), m_nPercent));
                    m_event.OnProgress(nPercent);
                }
                // Bytes reach the wrapped stream one at a time.
                m_out.write(oneByte);
            }
            OutputStream m_out;
            MsgHttpEvent m_event;
            int m_nCount = 0;
            int m_nTotal = 0;
            int m_nPercent = 0;
        }
    }
    /**
     * The build code is sent as the buildcode parameter on every request.
     */
    public HSHttpFrame(int nBuildCode, boolean bDebug) {
        m_nBuildCode = nBuildCode;
    }
    /**
     * The decoder is used only for responses whose p2p_encode header matches.
     */
    public int Init(final HSDes des) {
        m_des = des;
        return 0;
    }
    /**
     * This value is sent as the Authorization header only for https URLs, in the background Get
     * and in SyncGet.
     */
    public int SetAuthorization(String strAuthorization) {
        m_strAuthorization = strAuthorization;
        return 0;
    }
    public int SetDNSTimeOut(int nTimeout) {
        m_nDNSTimeout = nTimeout;
        return 0;
    }
    public String GetHostByName(String strHost) {
        return GetHostByName(strHost, m_nDNSTimeout);
    }
    /**
     * Waits up to nTimeout ms; Thread.join(0) waits until the lookup ends. Returns null on timeout
     * or failure and "" only if the wait is interrupted. After a timeout the lookup thread keeps
     * running and its result is discarded.
     */
    public String GetHostByName(String strHost, int nTimeout) {

        DNSLookupThread thread = new DNSLookupThread(strHost);
        thread.start();
        try {
            thread.join(nTimeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "";
        }
        return thread.getIP();
    }
    /**
     * getLooper blocks until the new thread's looper is ready, so m_sender can accept messages as
     * soon as this returns. A second call starts another thread and replaces m_sender.
     */
    public int Start() {
        HandlerThread thread = new HandlerThread("AsyncHttpClient");
        thread.start();
        Looper looper = thread.getLooper();
        m_sender = new HSMsgSender(looper);
        return 0;
    }
    /**
     * Both parameter fields are null until this runs, and every request reads them. The hostname
     * verifier is set on the default SSLSocketFactory shared by clients that use it.
     */
    public int SetTimeOut(int nGetTimeOut, int nPostTimeOut) {
        m_httpParametersGet = new BasicHttpParams();
        m_httpParametersPost = new BasicHttpParams();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        HttpConnectionParams.setConnectionTimeout(m_httpParametersGet, nGetTimeOut);
        HttpConnectionParams.setSoTimeout(m_httpParametersGet, nGetTimeOut);
        HttpConnectionParams.setConnectionTimeout(m_httpParametersPost, nPostTimeOut);
        HttpConnectionParams.setSoTimeout(m_httpParametersPost, nPostTimeOut);
        return 0;
    }
    public int PostSync(final MsgHttpEvent event) {
        return 0;
    }
    /**
     * Blocks the calling thread for the whole request. Unlike the queued Get, the debug parameter
     * here depends only on IsDebug. The headers, charset and gzip handling match HSMsgSender.Get.
     */
    public SyncHttpResult SyncGet(final MsgHttpEvent event) {
        event.m_strMethod = "get";
        if(HSFramework.GetInstance().IsDebug()) {
            event.AddParam("debug", "debug");
        }
        else {
            event.AddParam("debug", "online");
        }
        event.AddParam("clienttype", "android");
        event.AddParam("buildcode", String.valueOf(m_nBuildCode));

        SyncHttpResult result = new SyncHttpResult();
        // A local client, so concurrent SyncGet calls do not share one; it is shut down in the
        // finally block.
        DefaultHttpClient client = new DefaultHttpClient(m_httpParametersGet);
        HttpGet httpRequest = new HttpGet();

        if(!event.m_mapHeader.containsKey("accept-encoding"))
            event.m_mapHeader.put("accept-encoding", "gzip");
        event.m_mapHeader.put("accept", "text/html");
        if(!event.m_mapHeader.containsKey("host"))
            event.m_mapHeader.put("host", String.format("%s:%d", event.m_strHost, event.m_nPort));
        if(!TextUtils.isEmpty(event.m_strURL)) {
            if(event.m_strURL.toLowerCase().startsWith("https://")) {
                event.m_mapHeader.put("Authorization", m_strAuthorization);
            }
            event.m_mapHeader.put("connection", "keep-alive");
        }
        else {
            event.m_mapHeader.put("connection", "close");
        }
        for(String key: event.m_mapHeader.keySet()) {
            httpRequest.addHeader(key, event.m_mapHeader.get(key));
        }
        event.BuildURL();
        Log.d("ixsatix", String.format("[%d]%s", Thread.currentThread().getId(), event.m_strURL));
        try {
            httpRequest.setURI(new URI(event.m_strURL));
            HttpResponse response = client.execute(httpRequest);
            // The null-response and non-200 paths report only through the result and never call
            // OnError.
            if(response == null) {
                HttpError err = event.CreateError();
                err.m_nErrorType = HttpError.Error_Type_HTTP_NoResponse;
                result.m_enumHttpResult = enumHttpResult.http_error;
                result.m_error = err;
                return result;
            }
            int nStatus = response.getStatusLine().getStatusCode();
            if (nStatus == HttpStatus.SC_OK) {
                InputStream istream = null;
                String strResp = "";

                istream = response.getEntity().getContent();
                Header[] header = response.getHeaders("Content-Encoding");
                Header[] header2 = response.getHeaders("Content-Type");
                String strType = header2[0].getValue().toLowerCase();
                String strEncode = "utf-8";
                if (header2.length > 0 && strType.indexOf("utf-8") <= 0) {
                    int idx = strType.indexOf("charset=");
                    if(idx != -1)
                        strEncode = strType.substring(idx + 8, strType.length());
                    else
                        strEncode = "ISO-8859-1";
                }
                if (header.length > 0) {
                    String strParam = header[0].getValue().toLowerCase();
                    if (strParam.equals("gzip")) {
                        ByteArrayBuffer baf = new ByteArrayBuffer(4096);
                        GZIPInputStream gzin = new GZIPInputStream(istream);
                        byte[] b = new byte[4096];
                        int c = -1;
                        while ((c = gzin.read(b)) != -1) {
                            baf.append(b, 0, c);
                        }
                        try {
                            strResp = new String(baf.toByteArray(), strEncode.toUpperCase());
                        }
                        catch (Exception e) {
                            strResp = new String(baf.toByteArray(), "ISO-8859-1");
                            strEncode = "ISO-8859-1";
                        }
                    }
                }
                else {
                    strResp = convertStreamToString(istream);
                }

                header = response.getHeaders("p2p_encode");
                if (header.length == 1
                        && header[0].getValue().toLowerCase().equals("kk_01")) {
                    header = response.getHeaders("p2p_pwd");
                    strResp = m_des.decode(strResp, header[0].getValue());
                }

                System.out.println(strResp);

                result.m_enumHttpResult = enumHttpResult.http_ok;
                result.m_strResp = strResp;
                // The caller receives the detected charset, which may be ISO-8859-1 after a
                // fallback.
                result.m_strEncode = strEncode;
                return result;
            } else {
                HttpError err = event.CreateError();
                err.m_nErrorType = HttpError.Error_Type_HTTP_CommonError;
                err.m_nHttpCode = nStatus;

                result.m_enumHttpResult = enumHttpResult.http_error;
                result.m_error = err;
                return result;
            }
        }
        catch(Exception e) {
            // Only this failure path also calls event.OnError, and, unlike the background Get, it
            // leaves the error message unset.
            HttpError err = event.CreateError();
            err.m_nErrorType = HttpError.Error_Type_HTTP_Unknown;
            e.printStackTrace();
            event.OnError(err);
            result.m_enumHttpResult = enumHttpResult.http_error;
            result.m_error = err;
            return result;
        }
        finally {
            client.getConnectionManager().shutdown();
        }
    }
    /**
     * The debug parameter is "debug" if either the app or the framework reports debug, and
     * "online" otherwise. Always returns 0; the real outcome arrives later through callbacks on
     * the background thread.
     */
    public int Get(MsgHttpEvent obj) {
        obj.m_strMethod = "get";
        if(HSFramework.GetInstance().GetApp().isAppDebug()) {
            obj.AddParam("debug", "debug");
        }
        else {
            if(HSFramework.GetInstance().IsDebug()) {
                obj.AddParam("debug", "debug");
            }
            else {
                obj.AddParam("debug", "online");
            }
        }
        obj.AddParam("clienttype", "android");
        obj.AddParam("buildcode", String.valueOf(m_nBuildCode));

        // what = 1 is the only value that handleMessage handles.
        Message msg = m_sender.obtainMessage();
        msg.what = 1;
        msg.obj = obj;
        msg.sendToTarget();
        return 0;
    }
    /**
     * Unlike Get, the debug mode here depends only on IsDebug.
     */
    public int Post(MsgHttpEvent obj) {
        obj.m_strMethod = "post";
        if(HSFramework.GetInstance().IsDebug()) {
            obj.AddParam("debug", "debug");
        }
        else {
            obj.AddParam("debug", "online");
        }
        obj.AddParam("clienttype", "android");
        obj.AddParam("buildcode", String.valueOf(m_nBuildCode));

        Message msg = m_sender.obtainMessage();
        msg.what = 1;
        msg.obj = obj;
        msg.sendToTarget();
        return 0;
    }

    /**
     * Reads lines with the platform default charset and adds "\n" after each line, so "a\r\nb"
     * becomes "a\nb\n". If an IOException occurs while reading, the text read so far is returned,
     * and the stream is closed in every case.
     */
    public static String convertStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Null until Start runs.
     */
    protected HSMsgSender m_sender;
    protected HSDes m_des;

    protected HttpParams m_httpParametersGet;
    protected HttpParams m_httpParametersPost;
    /**
     * Default wait in ms for the one-argument GetHostByName.
     */
    protected int m_nDNSTimeout = 2000;
    protected String m_strAuthorization;
    protected int m_nBuildCode = -1;
}
