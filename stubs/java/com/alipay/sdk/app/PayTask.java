// Stand-in for the Alipay SDK's PayTask (not served by any registry), a billing service. This stand-in never
// pays: payV2 answers resultStatus "6001" (user cancelled, not paid). Only a test may set another answer,
// for the next call only, through SetNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> s_mapNext;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> next;
        synchronized (PayTask.class) {
            next = s_mapNext;
            s_mapNext = null;
        }
        if (next != null) {
            return next;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "stand-in: not paid");
        return result;
    }

    // Test hook: the answer of the next payV2 call.
    public static void SetNextResult(String resultStatus, String result, String memo) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", resultStatus);
        m.put("result", result);
        m.put("memo", memo);
        synchronized (PayTask.class) {
            s_mapNext = m;
        }
    }
}
