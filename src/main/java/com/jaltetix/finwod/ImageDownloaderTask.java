/*
 * Resolves one ImageInfo to a Bitmap off the UI thread and hands the result to a PostExecute
 * listener on the UI thread. It switches to the small URL for "small" images and tries
 * ImageCache's memory and disk levels. Otherwise it downloads from Config.imageHost plus the URL
 * and saves a JPEG copy to the cache directory after pruning it. A downloaded image is not put
 * into the memory cache here, so the next lookup decodes it from disk.
 */
package com.jaltetix.finwod;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.jaltetix.finwod.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

public class ImageDownloaderTask extends AsyncTask<ImageInfo, Void, Bitmap> {
	private static String TAG = ImageDownloaderTask.class.getSimpleName();

	private final static int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * A weak reference, so a listener that has gone away is not kept alive and is simply not
	 * called.
	 */
	private final WeakReference<PostExecute> activityReference;
	private ImageInfo imageInfo;
	private String url;
	private String directory = Config.getDirectory();
	private String filename;

	/**
	 * The maximum size of the disk cache in MB
	 */
	private static final int CACHE_SIZE = 20;
	private static final int MB = 1024 * 1024;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 30;

	public ImageDownloaderTask(PostExecute obj) {
		activityReference = new WeakReference<PostExecute>(obj);
	}

	@Override
	protected Bitmap doInBackground(ImageInfo... params) {
		// Only the first argument is used.
		imageInfo = params[0];
		url = imageInfo.getUrl();

		if ("small".equals(imageInfo.getType())) {
			url = Utils.toSmallUrl(url);
		}
		Bitmap bitmap = ImageCache.getBitmapFromDisk(url);
		if (bitmap == null) {
			// Set only on the download path, and saveBmpToSd depends on it.
			filename = Utils.convertUrlToFileName(url);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(
						Config.imageHost + url).openConnection();
				conn.setConnectTimeout(5000);
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					// If saving fails, the exception is caught below but the decoded bitmap is
					// still returned to the listener.
					bitmap = Utils.getBitmap(is);
					saveBmpToSd(bitmap, url);
				} finally {
					is.close();
					conn.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		if (activityReference != null) {
			final PostExecute activity = activityReference.get();
			if (activity != null) {
				activity.postExecute(imageInfo, result);
			}
		}
	}

	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// Writes only the bytes actually read on each pass until read returns -1.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	private void saveBmpToSd(Bitmap bm, String url) throws Exception {
		// Pruning happens before the new file is written, so the size check does not include it.
		removeCache();
		File file = new File(directory + File.separator + filename);
		File dir = new File(directory);
		if (!dir.exists())
			dir.mkdirs();
		file.createNewFile();
		OutputStream outStream = new FileOutputStream(file);
		try {
			// Always saved as JPEG at quality 100, whatever the source format.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		} catch (Exception e) {
			// No empty file is left to pass for the cached picture.
			file.delete();
			throw e;
		} finally {
			outStream.close();
		}
	}

	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The double casts keep the product from overflowing int, for example 1,000,000 blocks ×
		// 4096 bytes is about 4.1e9, which gives 3906 MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	private void removeCache() {
		File dir = new File(directory);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}

		// Prunes when the directory holds more than 20 MB or less than 30 MB is free.
		if (dirSize > CACHE_SIZE * MB
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// Removes 40% plus one, for example 10 files gives (int)(4.0+1) = 5 deletions, and the
			// loop bound protects very small arrays.
			int removeFactor = (int) ((0.4 * files.length) + 1);

			// Ascending modification time, so the files least recently read or written are deleted
			// first.
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor && i < files.length; i++) {
				files[i].delete();
			}
		}

	}

	// order file by last modified data
	class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
