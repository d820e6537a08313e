package com.jaltetix.finwod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaltetix.finwod.ImageDownloaderTask;
import com.jaltetix.finwod.ImageInfo;
import com.jaltetix.finwod.PostExecute;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.view.ImageScrollView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thumbnails of the strip. The list is read as it stands when asked, since another thread
 * fills it.
 */
public class ImageAdapter extends BaseAdapter implements PostExecute {

	private LayoutInflater inflater;
	private ImageScrollView scrollView;
	private List<ImageInfo> list;

	public ImageAdapter(Context context, ImageScrollView scrollView, List<ImageInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.scrollView = scrollView;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		view = inflater.inflate(R.layout.gallery_item, parent, false);
		ImageView img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
		ImageInfo picture = list.get(position);
		try {
			// A thumbnail of its own, so that the picture shown large keeps its size.
			ImageInfo imgInfo = new ImageInfo(new JSONObject().put("id", picture.getId())
					.put("url", picture.getUrl()), "small");
			// The ImageInfo is the tag so postExecute can find this view again.
			img.setTag(imgInfo);
			new ImageDownloaderTask(this).execute(imgInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public void postExecute(ImageInfo imgInfo, Bitmap result) {
		ImageView imageView = (ImageView) scrollView.findViewWithTag(imgInfo);
		if (imageView != null) {
			imageView.setImageBitmap(result);
		}
	}
}
