/*
 * Shows a long, screen-centred toast from either a literal message or a string resource id; each
 * call builds and shows a new Toast.
 */
package com.jaltetix.finwod.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	public static void showMessage(Context activity, String msg) {
		Toast mToast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		mToast.setText(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public static void showMessage(Context activity, int msg) {
		Toast mToast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		mToast.setText(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

}
