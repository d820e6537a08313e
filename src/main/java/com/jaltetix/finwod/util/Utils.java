package com.jaltetix.finwod.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class Utils {

    /** An upload is compressed until it is no larger than this. */
    private static final int MAX_UPLOAD_BYTES = 200 * 1024;

    /** A picture from the album is decoded no larger than this on either side. */
    private static final int MAX_SIDE = 800;

    /**
     * A flat file name for the url; being its URL encoding, different urls give different names.
     */
    public static String convertUrlToFileName(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The thumbnail of a picture: "/p/1.jpg" gives "/p/1_s.jpg". */
    public static String toSmallUrl(String url) {
        return url.replaceFirst("(\\.\\w+)?$", "_s$1");
    }

    public static Bitmap getBitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /** The index of the smallest value, the first one on a tie. */
    public static int getMinValue(int[] values) {
        int min = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] < values[min]) {
                min = i;
            }
        }
        return min;
    }

    /** Writes the bitmap as a JPEG, lowering its quality until it is small enough to upload. */
    public static void compressBmpToFile(Bitmap bmp, File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > MAX_UPLOAD_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            baos.writeTo(fos);
        } finally {
            fos.close();
        }
    }

    /** Decodes the file scaled down by a power of two until it fits the screen. */
    public static Bitmap compressImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A random order of 0 to n-1, each once. */
    public static int[] getRandoms(int n) {
        int[] randoms = new int[n];
        for (int i = 0; i < n; i++) {
            randoms[i] = i;
        }
        Random random = new Random();
        for (int i = n - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = randoms[i];
            randoms[i] = randoms[j];
            randoms[j] = t;
        }
        return randoms;
    }
}
