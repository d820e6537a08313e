/*
 * Binds a list of JSON posts to the rows of a PulldownView list. Each row shows a relative time, a
 * title, content rendered from HTML and, when the post has a url, a thumbnail fetched in the
 * background. getView starts an ImageDownloaderTask with this adapter as its callback and tags the
 * ImageView with the same ImageInfo. postExecute later looks the view up by that tag, so a bitmap
 * reaches a row only while its ImageView still carries an equal tag.
 */
package com.jaltetix.finwod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetix.finwod.ImageDownloaderTask;
import com.jaltetix.finwod.ImageInfo;
import com.jaltetix.finwod.PostExecute;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.util.TimeUtil;
import com.jaltetix.finwod.view.PulldownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkAdapter extends BaseAdapter implements PostExecute {

	private List<JSONObject> list = new ArrayList<JSONObject>();

	private LayoutInflater inflater;
	private PulldownView myListView;

	/**
	 * Thumbnail width in pixels, a quarter of the width passed to the constructor; integer
	 * division drops any remainder.
	 */
	private int itemWidth = 0;

	public TalkAdapter(Context context, PulldownView listview, Integer width) {
		this.inflater = LayoutInflater.from(context);
		this.myListView = listview;

		itemWidth = width / 4;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public void setList(List<JSONObject> list) {
		// Replaces the backing list reference without calling notifyDataSetChanged, so the caller
		// must trigger a refresh itself.
		this.list = list;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;

		if (view == null) {
			view = this.inflater.inflate(R.layout.talk_item, null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// A recycled row still holds the previous post's text, image and tag; clearing them
			// here keeps a late download for the old post from matching this row.
			resetViewHolder(holder);
		}

		holder.title = (TextView) view.findViewById(R.id.talk_item_title);
		holder.content = (TextView) view.findViewById(R.id.talk_item_content);
		holder.time = (TextView) view.findViewById(R.id.talk_item_time);
		holder.img = (ImageView) view.findViewById(R.id.talk_item_img);

		// Height is 25/20 of the width: for a width of 1080, itemWidth is 270 and the height is
		// 270*25/20 = 337.
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
				itemWidth, itemWidth * 25 / 20);
		holder.img.setLayoutParams(itemParam);


		JSONObject item = list.get(position);

		if (item != null) {
			try {
				// timestamp is read as a string and parsed as epoch seconds, the unit
				// TimeUtil.converTime expects.
				holder.time.setText(TimeUtil.converTime(Long.parseLong(item
						.getString("timestamp"))));
				holder.title.setText(item.getString("title"));
				String content = item.getString("content");
				holder.content.setText(Html.fromHtml(content));

				if (item.has("url")) {
					ImageInfo imgInfo = new ImageInfo(item, "small");
					holder.img.setTag(imgInfo);

					holder.img.setVisibility(View.VISIBLE);
					new ImageDownloaderTask(this).execute(imgInfo);

				}
			} catch (JSONException e) {
				// A missing title, content or timestamp aborts the rest of the binding, leaving
				// the later fields of the row unset.
				e.printStackTrace();
			}

		}
		return view;

	}

	static class ViewHolder {

		public TextView title, content, time;
		public ImageView img;

	}

	public void postExecute(ImageInfo imgInfo, Bitmap result) {
		ImageView imageView = (ImageView) myListView.findViewWithTag(imgInfo);
		if (imageView != null) {
			imageView.setImageBitmap(result);
		}
	}

	protected void resetViewHolder(ViewHolder holder) {

		holder.title.setText(null);
		holder.time.setText(null);
		holder.content.setText(null);
		holder.img.setImageDrawable(null);
		holder.img.setTag(null);
		holder.img.setVisibility(View.GONE);

	}

}
