// Stand-in for the Alipay SDK (com.alipay.sdk.app) PayTask: there is no Alipay here, so every payment
// answers unpaid, resultStatus "6001" (user cancelled). Only a test's own call to setResultForTests
// may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> resultForTests;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next payV2 calls (null goes back to "6001"). */
    public static synchronized void setResultForTests(Map<String, String> result) {
        resultForTests = result == null ? null : new HashMap<>(result);
    }

    /** Blocks like the real one would; answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (resultForTests != null) {
                return new HashMap<>(resultForTests);
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
