/*
 * Stand-in for the payment SDK's PayTask, which no registry serves. No payment service can be
 * reached here, so every order answers unpaid (6001, cancelled); only a test's own call to
 * setResultStatus gives another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that the next orders answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * isShowPayLoading is ignored; the SDK shows a loading view for true.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={" + ("6001".equals(resultStatus) ? "用户取消" : "")
                + "};result={" + orderInfo + "}";
    }
}
