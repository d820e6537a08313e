/*
 * Holds the app's shared, mutable static settings: server hosts, update link, ad name, full-screen
 * flag, keyword lists and game URL, with built-in defaults that initData overwrites from the
 * version endpoint's JSON. The URL getters append a path to the current accessHost each time they
 * are called, so they follow a host change made by initData. GAME_URL is computed once, from the
 * default host, and changes only if the response carries gameUrl. isUpdate must run initData
 * before its comparison means anything. writePref stores ImageCache's image list in shared
 * preferences under "imageJson", and readPref reads that string back.
 */
package com.jaltetix.finwod;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jaltetix.finwod.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {
    public static String accessHost = "http://www.imagesite.example";
    public static String imageHost = "http://www.imagesite.example/_image";
    public static String updateUrl = "http://www.imagesite.example/version/finwod2.apk";
    public static String verMsg = "";
    /**
     * Stays -1 until initData parses a verCode, so any installed version code of 0 or more makes
     * isUpdate return false.
     */
    public static int newVerCode = -1;
    public static String ad = "baidu";
    public static boolean fullScreen = false;

    public static final String UPDATE_SAVENAME = "finwod2.apk";
    /**
     * Disk cache directory for downloaded images, read by ImageCache and ImageDownloaderTask
     * through getDirectory().
     */
    public static String CACHE_DIR = "/data/data/com.jaltetix.finwod/files/caches";

    /**
     * Evaluated once, when the class is first loaded.
     */
    private static String EXTERAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getPath();

    /**
     * 查询版本URL
     * @return
     */
    public static String getVersionUrl() {
        // Built from accessHost at call time, so the result reflects any host set by initData.
        return accessHost + "/version/finwod.php";
    }

    /**
     * 评论URL
     * @return
     */
    public static String getAddCommentUrl() {
        return accessHost + "/comment.php";
    }

    /**
     * 图片上传URL
     * @return
     */
    public static String getImageUploadUrl() {
        return accessHost + "/local/upload-json.php";
    }

    /**
     * 找不到图片主动查询URL
     * @return
     */
    public static String getSearchUrl() {
        return accessHost + "/json/search.php";
    }

    /**
     * 支付信息URL
     * @return
     */
    public static String getPayUrl() {
        return accessHost + "/alipay/sign.php";
    }

    /**
     * 图片页面URL
     * @return
     */
    public static String getImageInputUrl() {
        return accessHost + "/image.php";
    }

    /**
     * 随机图片列表URL
     * @return
     */
    public static String getRandomImageUrl() {
        return accessHost + "/json/random.php";
    }

    /**
     * 文章列表卡片展示URL
     * @return
     */
    public static String getWordsViewUrl() {
        return accessHost + "/words-view.php";
    }

    /**
     * 安装升级URL
     * @return
     */
    public static String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * 广告名字
     * @return
     */
    public static String getAd() {
        return ad;
    }

    /**
     * 是否全屏
     * @return
     */
    public static boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 得到版本号码
     * @param context
     * @return
     */
    public static int getVerCode(Context context) {
        // Stays -1 if the package lookup fails.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 得到版本名称
     * @param context
     * @return
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 得到程序名字
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * 获取支付信息
     * @return
     * @throws Exception
     */
    public static JSONObject getPayInfo() throws Exception {
        // Throws if the response is not a JSON object.
        String payInfo = HttpUtils.get(getPayUrl());
        return new JSONObject(payInfo);
    }

    /**
     * 初始化系统参数
     * @param context
     */
    public static void initData(Context context) throws Exception {
        // The query carries the installed version, for example ?code=12&name=2.1.
        String verjson = HttpUtils
                .get(getVersionUrl() + "?code=" + getVerCode(context) + "&name=" + getVerName(context));
        JSONArray array = new JSONArray(verjson);
        // An empty array leaves every default untouched, and only the first element is read.
        if (array.length() > 0) {
            JSONObject obj = array.getJSONObject(0);
            try {
                // An unparsable verCode is logged, newVerCode keeps its previous value, and
                // parsing continues.
                newVerCode = Integer.parseInt(obj.getString("verCode"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getString and getBoolean throw when a key is missing, so fields assigned before the
            // failing key keep their new values and the later ones keep their old values.
            verMsg = obj.getString("verMsg");
            String imageKeyStr = obj.getString("imageKey");
            String wordsKeyStr = obj.getString("wordsKey");
            // Comma-separated lists become arrays, so "a,b,c" gives three keywords.
            imageKey = imageKeyStr.split(",");
            wordsKey = wordsKeyStr.split(",");

            // GAME_URL is not rebuilt from the new host and changes only through the gameUrl check
            // below.
            accessHost = obj.getString("accessHost");
            imageHost = obj.getString("imageHost");
            updateUrl = obj.getString("updateUrl");
            ad = obj.getString("ad");
            fullScreen = obj.getBoolean("isFullScreen");
            // isNull is true both for an absent key and for a JSON null.
            if(!obj.isNull("gameUrl")) {
                GAME_URL = obj.getString("gameUrl");
            }
        }
    }

    /**
     * 最新版本
     * @return
     */
    public static int getNewVerCode() {
        return newVerCode;
    }

    /**
     * 升级信息
     * @return
     */
    public static String getVerMsg() {
        return verMsg;
    }

    /**
     * Fetches the version data on every call, for example installed 12 against server 13 gives
     * true, while equal codes or a newVerCode still at -1 give false.
     */
    public static boolean isUpdate(Context context) throws Exception {
        initData(context);
        if (Config.getVerCode(context) < Config.getNewVerCode()) {
            return true;
        }
        return false;
    }

    public static String getDirectory() {
        return CACHE_DIR;
    }

    public static String getExteralDirectory() {
        return EXTERAL_STORAGE_DIR;
    }

    /**
     * 图片关键词
     */
    public static String[] imageKey = new String[] { "美女", "美景", "街拍", "摄影", "花",
            "动物", "森林", "地理", "建筑", "艺术", "昆虫", "宠物", "闪电", "火山", "影视", "鸟",
            "动漫", "奇观", "趣图" };

    /**
     * 文章关键词
     */
    public static String[] wordsKey = new String[] { "人物", "科技", "财经", "人文", "趣文",
            "诗歌", "美文", "经典", "笑话", "历史", "杂谈", "音乐", "影视", "心情" };

    /**
     * 游戏URL
     */
    public static String GAME_URL = accessHost + "/game.do";

    public static String getGameUrl() {
        return GAME_URL;
    }

    /**
     * 读配置文件
     * @param context
     * @return
     */
    public static String readPref(Context context) {
        // The preferences file is named after the app-name string resource, and this returns an
        // empty string when nothing has been saved yet.
        SharedPreferences pres = context.getSharedPreferences(getAppName(context), Context.MODE_PRIVATE);
        return pres.getString("imageJson", "");
    }

    /**
     * Rebuilds the whole array from the live ImageCache list and replaces the previous "imageJson"
     * value.
     */
    public static void writePref(Context context) throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (ImageInfo imageInfo : ImageCache.getImageList()) {
            JSONObject obj = new JSONObject();
            obj.put("id", imageInfo.getId());
            obj.put("url", imageInfo.getUrl());
            obj.put("name", imageInfo.getName());
            obj.put("score", imageInfo.getScore());
            jsonArray.put(obj);
        }
        SharedPreferences pres = context.getSharedPreferences(getAppName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        editor.putString("imageJson", jsonArray.toString());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

}
