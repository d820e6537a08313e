/*
 * Receives a task's ImageInfo and its bitmap, which is null on failure.
 */
package com.jaltetix.finwod;

import android.graphics.Bitmap;

public interface PostExecute {
	public void postExecute(ImageInfo url, Bitmap bitmap);
}
