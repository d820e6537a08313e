package com.jaltetix.finwod;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A picture of the site: id, url, name and score as the site's JSON gives them, and the size
 * ("small" or "big") that ImageDownloaderTask fetches.
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String name;
    private String score;
    private String type;

    public ImageInfo(JSONObject obj) {
        // An article row has a url but no name or score; those are left empty.
        id = obj.optString("id");
        url = obj.optString("url");
        name = obj.optString("name");
        score = obj.optString("score");
    }

    public ImageInfo(JSONObject obj, String type) {
        this(obj);
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
