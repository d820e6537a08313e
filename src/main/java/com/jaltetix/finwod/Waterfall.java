/*
 * Builds a scrolling image wall of column_count vertical columns inside an inflated LazyScrollView
 * and fills it page by page from a JSON endpoint. startImageList fetches a page on a background
 * thread, appends the parsed ImageInfo entries to imageList and posts a message to the handler,
 * which starts one ImageDownloaderTask per entry of the current page and advances page_no. Each
 * finished download returns through postExecute, which scales the bitmap to the column width and
 * adds it to a column chosen from column_height. The loading flag, page_no, imageList and
 * column_height are shared by these steps, so a page's entries must be parsed before its downloads
 * are started.
 */
package com.jaltetix.finwod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetix.finwod.activity.ImageActivity;
import com.jaltetix.finwod.util.HttpUtils;
import com.jaltetix.finwod.util.ToastUtil;
import com.jaltetix.finwod.util.Utils;
import com.jaltetix.finwod.view.LazyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Waterfall implements PostExecute {
    private int column_count = 3;
    private Activity context;
    /**
     * Running pixel height of each column, increased by every scaled image height added in
     * postExecute.
     */
    private int[] column_height;
    private String keyword;
    /**
     * Grows across all pages and is never trimmed; AddItemToContainer picks each page's slice from
     * it by index.
     */
    private List<ImageInfo> imageList = new ArrayList();
    private LazyScrollView waterfall_scroll = null;
    /**
     * Not sent to the server; AddItemToContainer assumes each page's response appended its entries
     * in order, sliced into blocks of this size.
     */
    private int page_size = 15;
    private int page_no = 1;
    // True from a page's request until its message is handled, so a page is asked for once.
    private boolean loading = false;
    private String requestUrl;
    private int itemWidth;
    private ArrayList<LinearLayout> waterfall_items = null;
    // Message codes are string resource ids; anything but commit_success is shown as a toast.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared for success and failure alike, so after a network error or an empty page the
            // next onBottom asks for the same page_no again.
            Waterfall.this.loading = false;
            switch (msg.what) {
                case R.string.toast_commit_success:
                    Waterfall.this.AddItemToContainer();
                    return;
                default:
                    ToastUtil.showMessage(Waterfall.this.context, msg.what);
                    return;
            }
        }
    };

    public Waterfall(Activity context, String url) {
        this.context = context;
        this.requestUrl = url;
        this.waterfall_scroll = (LazyScrollView) LayoutInflater.from(context).inflate(R.layout.waterfall, null);
        WindowManager wm = context.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Integer division, e.g. a 720 pixel wide display gives 240 pixels per column.
        this.itemWidth = display.getWidth() / this.column_count;
        this.column_height = new int[this.column_count];
        this.waterfall_scroll.getView();
        this.waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
            @Override
            public void onTop() {
            }

            @Override
            public void onScroll(int direct) {
            }

            @Override
            public void onBottom() {
                // Reaching the bottom asks for the current page_no, unless a page is still on its
                // way. It only moves forward once the handler has dispatched that page's downloads.
                Waterfall.this.startImageList(Waterfall.this.page_no);
            }
        });
        LinearLayout waterfall_container = (LinearLayout) this.waterfall_scroll.findViewById(R.id.waterfall_container);
        this.waterfall_items = new ArrayList<>();
        // One vertical LinearLayout per column, kept in waterfall_items in the same order as the
        // column_height slots they match.
        for (int i = 0; i < this.column_count; i++) {
            LinearLayout itemLayout = new LinearLayout(context);
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(this.itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayout.setPadding(2, 2, 2, 2);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(itemParam);
            this.waterfall_items.add(itemLayout);
            waterfall_container.addView(itemLayout);
        }
    }

    public List<ImageInfo> getImageList() {
        return this.imageList;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public LazyScrollView getView() {
        return this.waterfall_scroll;
    }

    public void startImageList(final int pageNo) {
        if (this.loading) {
            return;
        }
        this.loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("pageNo", String.valueOf(pageNo));
                    map.put("type", "image");
                    map.put("keyword", Waterfall.this.keyword);
                    String content = HttpUtils.get(Waterfall.this.requestUrl, map);
                    // A false result (empty array or unparsable JSON) becomes toast_get_over,
                    // while any exception from the request becomes toast_get_net_fail.
                    if (Waterfall.this.loadImageInfoSmall(content)) {
                        Waterfall.this.handler.sendEmptyMessage(R.string.toast_commit_success);
                    } else {
                        Waterfall.this.handler.sendEmptyMessage(R.string.toast_get_over);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Waterfall.this.handler.sendEmptyMessage(R.string.toast_get_net_fail);
                }
            }
        }).start();
    }

    private void AddItemToContainer() {
        // Worked example: with page_no 2 and page_size 15 this starts downloads for entries 15
        // through 29, stopping early if imageList holds fewer.
        for (int i = (this.page_no - 1) * this.page_size; i < this.page_size * this.page_no && i < this.imageList.size(); i++) {
            ImageDownloaderTask task = new ImageDownloaderTask(this);
            task.execute(this.imageList.get(i));
        }
        // Advances even when the page had fewer than page_size entries, so the next request uses
        // the following page number.
        this.page_no++;
    }

    @Override
    public void postExecute(final ImageInfo imageInfo, Bitmap result) {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.waterfallitem, null);
        // A failed download gives a null bitmap, so nothing is added and no column height changes.
        if (layout != null && result != null) {
            ImageView item = (ImageView) layout.findViewById(R.id.waterfall_image);
            TextView text = (TextView) layout.findViewById(R.id.waterfall_text);
            text.setText(imageInfo.getScore());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("imageInfo", imageInfo);
                    intent.setClass(Waterfall.this.context, ImageActivity.class);
                    Waterfall.this.context.startActivity(intent);
                }
            });
            // The returned value is used directly as the column index for both waterfall_items and
            // column_height.
            int columnIndex = Utils.getMinValue(this.column_height);
            this.waterfall_items.get(columnIndex).addView(layout);
            int width = result.getWidth();
            int height = result.getHeight();
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            // Keeps the aspect ratio at the column width, e.g. a 480 by 640 bitmap in a 240 pixel
            // column gets height 240 * 640 / 480 = 320.
            lp.height = (this.itemWidth * height) / width;
            this.column_height[columnIndex] += lp.height;
            item.setLayoutParams(lp);
            item.setImageBitmap(result);
        }
    }

    public boolean loadImageInfoSmall(String result) {
        boolean bool = false;
        try {
            JSONArray talks = new JSONArray(result);
            // An empty array leaves the result false, which the caller reports as the end of the
            // list.
            if (talks.length() != 0) {
                for (int i = 0; i < talks.length(); i++) {
                    JSONObject obj = talks.getJSONObject(i);
                    ImageInfo imageInfo = new ImageInfo(obj, "small");
                    this.imageList.add(imageInfo);
                }
                bool = true;
            }
        } catch (JSONException e) {
            // Entries added before a failing element stay in imageList even though false is
            // returned.
            e.printStackTrace();
        }
        return bool;
    }
}
