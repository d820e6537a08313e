/*
 * Caches image bitmaps by URL at three levels: a hard LRU map of at most four entries, a map of
 * soft references that the garbage collector may clear, and files in Config.getDirectory() named
 * by Utils.convertUrlToFileName. A lookup tries hard, then soft, then disk, and a bitmap decoded
 * from disk goes back into the hard map. Overflowing the hard map demotes its least recently used
 * entry to the soft map. The async reader also expires disk files unread for five days and
 * refreshes the modification time of the files it reads. Separately, the class keeps a FIFO of at
 * most 50 ImageInfo entries that Config.writePref persists.
 */
package com.jaltetix.finwod;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltetix.finwod.util.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

    /**
     * 图片队列
     */
    public static final LinkedList<ImageInfo> imageList = new LinkedList<ImageInfo>();

    /**
     * 图片缓存最高上限
     */
    private static final int IMAGE_COUNT = 50;

    /**
     * 多久还会看的图片缓存时间（五天）
     */
    private static final int mTimeDiff = 5*24*60*60*1000;
    
    /**
     * The number of bitmaps to keep cached in memory
     */
    private static final int HARD_CACHE_CAPACITY = 4;

    /**
     * The cache containing the bitmaps, serve as a cache storage
     */
    private final static Map<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {

        // Because the map is in access order and this runs after every put, a fifth entry pushes
        // out the least recently used one, which moves to the soft map so it stays reachable until
        // the collector needs memory.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * A concurrent map, because it is read outside the hard-cache lock while removeEldestEntry
     * writes to it inside that lock.
     */
    private final static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            HARD_CACHE_CAPACITY / 2);
    
    /**
     * Returns null when both memory levels miss.
     */
    private static Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap;
        // 先查强引用缓存
        synchronized (mHardBitmapCache) {
            bitmap = mHardBitmapCache.get(key);
            if (bitmap != null) {
                // 将得到的图片移到LinkedHashMap的末尾
                mHardBitmapCache.remove(key);
                mHardBitmapCache.put(key, bitmap);
                return bitmap;
            }
        }

        // 然后查SoftReference缓存
        SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(key);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // Drops the cleared reference so a dead entry is not checked again.
                mSoftBitmapCache.remove(key);
            }
        }

        return null;
    }

    /**
     * 判断是否已经有本次图
     * @param url
     * @return
     */
    public static boolean isExistBitmap(String url){
        //先查内存
        Bitmap bitmap = getBitmapFromCache(url);
        // A memory hit answers true without touching the disk.
        if (bitmap == null) {
            //查文件
            String filename = Utils.convertUrlToFileName(url);
            File file = new File(Config.getDirectory() + "/"+ filename);
            if(file.exists()){
                return true;
            }else{
                return false;
            }
        }
        return true;
    }
    
    /**
     * 从磁盘加载图片
     * @param url
     * @return
     */
    public static Bitmap getBitmapFromDisk(String url) {
        // 内存判断
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap == null) {
            //查文件
            String filename = Utils.convertUrlToFileName(url);
            File file = new File(Config.getDirectory() + "/"+ filename);
            //exist file then put cache
            if(file.exists() && (bitmap = BitmapFactory.decodeFile(file.getAbsolutePath())) != null){
                // Putting this bitmap may demote an older one to the soft map.
                putBitmaptoCache(url,bitmap);
                return bitmap;
            }
            // Null when the file is absent or cannot be decoded.
            return null;
        }

        return bitmap;
    }

    /**
     * 读取Bitmap，并清理过期缓存
     * @param url
     * @return
     */
    public static Bitmap getASyncBitmapFromDisk(String url) {
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap == null) {
            //查文件
            String filename = Utils.convertUrlToFileName(url);
            File file = new File(Config.getDirectory() + "/"+ filename);
            //exist file then put cache
            if(file.exists()){
                // delete expired file cache
                removeExpiredCache(Config.getDirectory(), filename);
                // update file modify time
                updateFileTime(Config.getDirectory(), filename);

                // A file older than five days has already been deleted above, so decoding fails
                // and the method returns null, which makes the caller fetch the image again. A
                // fresh file gets its time refreshed, which also keeps it out of the oldest-first
                // pruning in ImageDownloaderTask.
                if((bitmap = BitmapFactory.decodeFile(file.getAbsolutePath())) != null){
                    putBitmaptoCache(url,bitmap);
                    return bitmap;
                }
            }
            return null;
        }

        return bitmap;
    }

    /** * 更新文件时间 * @param dir * @param fileName */
    private static void updateFileTime(String dir, String fileName) {
        File file = new File(dir, fileName);
        long newModifiedTime = System.currentTimeMillis();
        // The result of setLastModified is not checked.
        file.setLastModified(newModifiedTime);
    }

    /** * 删除固定时间前没有使用到的缓存 * @param dirPath * @param filename */
    private static void removeExpiredCache(String dirPath, String filename) {
        File file = new File(dirPath, filename);
        //当前时间只前后时间戳大于mTimeDiff进行删除清理
        if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {
            // The limit is 5*24*60*60*1000 = 432,000,000 ms, so a file last touched six days ago
            // is deleted and one touched four days ago is kept.
            file.delete();
        }
    }

    /**
     * 添加图片到缓存
     * @param key
     * @param bpic
     */
    private static void putBitmaptoCache(String key, Bitmap bpic){
        synchronized (mHardBitmapCache) {
            mHardBitmapCache.put(key, bpic);
        }
    }

    /**
     * 添加图片
     * @param imageInfo
     */
    public static void addImageInfo(ImageInfo imageInfo) {
        // At 50 entries the oldest added entry is dropped from the head first, so the list never
        // exceeds 50.
        if (imageList.size() >= IMAGE_COUNT) {
            imageList.remove();
        }
        imageList.add(imageInfo);
    }

    /**
     * 是否为空
     * @return
     */
    public static boolean isEmpty() {
        return imageList.isEmpty();
    }

    /**
     * 得到缓存图列表
     * @return
     */
    public static List<ImageInfo> getImageList() {
        // Returns the live list, so changes made by callers affect the cache.
        return imageList;
    }

    /**
     * 清空图片
     */
    public static void clear() {
        imageList.clear();
    }

}
