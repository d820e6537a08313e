/*
 * Stand-in for the analytics SDK's StatService, which no registry serves. It sends nothing: the
 * app's screens call it as they would the real service, and it only lets them run.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    /**
     * Empty; the real SDK records visits.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
