/*
 * Runs Volley string requests in two styles. Init must come first: it stores the Context and
 * builds the shared queue that AysncGet and AysncHead add to; those return at once and report
 * through an HSVolleyHttpStringResponse. SyncPost and SyncGet instead build a fresh queue from
 * m_context on each call, block on a RequestFuture for up to 30 seconds and stop that queue
 * afterwards, returning an empty string on interruption, failure or timeout. Because Volley
 * delivers results on the main thread, the sync calls must not run there.
 */
package com.hs.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VolleyHttpFrame {
    protected RequestQueue m_queueVolley;
    protected Context m_context;

    /**
     * Builds a StringRequest wired to the holder's listeners. parseNetworkResponse runs before
     * either listener fires, so it records headers and status on the holder and calls onHead
     * first; the base parse then decodes the body using the charset named in the headers.
     */
    class HSVolleyHttpStringRequest {
        protected StringRequest m_req;

        public HSVolleyHttpStringRequest(int nMethod, String strUrl, final String strRefer, final HSVolleyHttpStringResponse responseHolder) {
            m_req = new StringRequest(nMethod, strUrl, responseHolder.m_listenerResponse, responseHolder.m_listenerError) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    responseHolder.m_header = response.headers;
                    responseHolder.m_nCode = response.statusCode;
                    responseHolder.m_event.onHead(responseHolder.m_header, responseHolder.m_nCode);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> mapHeader = new HashMap<String, String>();
                    mapHeader.put("Connection", "close");
                    if (!TextUtils.isEmpty(strRefer)) {
                        mapHeader.put("Referer", strRefer);
                    }
                    return mapHeader;
                }

            };
        }
    }

    ;

    public int Init(Context context) {
        m_context = context;

        m_queueVolley = Volley.newRequestQueue(m_context);
        return 0;
    }

    ;

    public String SyncPost(String strUrl, final String strData) {
        RequestQueue queue = Volley.newRequestQueue(m_context);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, future, future) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is encoded in the platform default charset and sent under
                // StringRequest's default form-urlencoded content type.
                return strData.getBytes();
            }
        };

        queue.add(request);

        String strResp = "";

        try {
            strResp = future.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // Stopping the per-call queue ends its dispatcher threads; without it, each call would
        // leave threads running.
        queue.stop();
        return strResp;
    }

    ;

    public String SyncGet(String strUrl, String strRefer, final HashMap<String, String> mapHeaders) {
        RequestQueue queue = Volley.newRequestQueue(m_context);
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(strUrl, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends exactly the caller's map as the request headers.
                return mapHeaders;
            }
        };

        queue.add(request);

        String strResp = "";

        try {
            strResp = future.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        queue.stop();
        return strResp;
    }

    ;

    public int AysncGet(String strUrl, final String strRefer, HSVolleyHttpStringResponse response) {
        HSVolleyHttpStringRequest hrStringReq = new HSVolleyHttpStringRequest(Request.Method.GET, strUrl, strRefer, response);

        // Bypasses Volley's cache, so every call reaches the network and no response is stored.
        hrStringReq.m_req.setShouldCache(false);
        // Each retry grows the timeout by itself times the multiplier, so the attempts allow 50 s,
        // then 100 s, then 200 s, with at most three attempts in all.
        hrStringReq.m_req.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                2, // maxNumRetries: maximum number of retries
                1.0f // backoffMultiplier: specifies a backoff multiplier for the policy
        ));
        m_queueVolley.add(hrStringReq.m_req);
        return 0;
    }

    ;

    public int AysncHead(String strUrl, final String strRefer, HSVolleyHttpStringResponse response) {
        HSVolleyHttpStringRequest hrStringReq = new HSVolleyHttpStringRequest(Request.Method.HEAD, strUrl, strRefer, response);

        // Only caching is changed here; the request keeps Volley's default retry policy and
        // timeout, unlike AysncGet.
        hrStringReq.m_req.setShouldCache(false);
        hrStringReq.m_req.getRetryPolicy();
        m_queueVolley.add(hrStringReq.m_req);
        return 0;
    }
}
