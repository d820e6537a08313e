/*
 * Loads talk items as JSON from a URL into a shared list and shows them in a pull-down list view.
 * The constructor wires the refresh, load-more and item-click listeners, then starts a first load.
 * loadData fetches on a background thread and posts the list change to the handler. It then always
 * sends an update message, which copies the list into the adapter.
 */
package com.jaltetix.finwod;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.jaltetix.finwod.adapter.TalkAdapter;
import com.jaltetix.finwod.util.HttpUtils;
import com.jaltetix.finwod.util.TimeUtil;
import com.jaltetix.finwod.util.ToastUtil;
import com.jaltetix.finwod.view.PulldownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkLoader {
	Context context;
	List<JSONObject> list;
	TalkAdapter adapter;
	PulldownView view;
	String url;
	String keyword;

	/**
	 * Each message's what is a string resource id; any id other than the update id is shown as a
	 * toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.string.pull_to_refresh_update:
				// The adapter gets its own copy, so later list changes reach it only at the next
				// update.
				List<JSONObject> temp = new ArrayList<JSONObject>();
				temp.addAll(list);
				adapter.setList(temp);
				adapter.notifyDataSetChanged();
				view.onRefreshComplete(context
						.getString(R.string.pull_to_refresh_update)
						+ TimeUtil.getCurrentTime());
				break;
			default:
				ToastUtil.showMessage(context, msg.what);
				break;
			}
		}
	};

	public TalkLoader(Context c, PulldownView v, TalkAdapter adapter, List<JSONObject> ls,
			final Class<?> cls, String url) {
		this(c, v, adapter, ls, cls, url, null);
	}

	public TalkLoader(Context c, PulldownView v, TalkAdapter adapter, List<JSONObject> ls,
			final Class<?> cls, String url, String keyword) {
		// Set before loadData starts its thread, which reads it.
		this.keyword = keyword;
		context = c;
		view = v;
		this.url = url;
		list = ls;
		this.adapter = adapter;

		view.setAdapter(this.adapter);
		view.setOnRefreshListener(new PulldownView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-down asks for items newer than the first item's timestamp; an empty list
				// falls back to time 0.
				if (list.isEmpty()) {
					loadData(0);
				} else {
					try {
						loadData(list.get(0).getInt("timestamp"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void onMoreRefresh() {
				if (list.isEmpty()) {
					loadData(0);
				} else {
					try {
						// A negated timestamp asks for older items: an oldest timestamp of 1500
						// sends time=-1500, and the results are appended.
						loadData(-list.get(list.size() - 1).getInt("timestamp"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position <= list.size()) {
					Intent intent = new Intent();
					intent.putExtra("index", position - 1);
					intent.setClass(context, cls);
					context.startActivity(intent);
				}
			}
		});
		loadData(0);
	}

	public void loadData(final Integer time) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("time", time.toString());
					map.put("type", "words");
					if (keyword != null) {
						map.put("keyword", keyword);
					}
					String result = HttpUtils.get(url, map);
					JSONArray arr = new JSONArray(result);

					List<JSONObject> temp = new ArrayList<JSONObject>();
					for (int i = 0; i < arr.length(); i++) {
						temp.add(arr.getJSONObject(i));
					}
					// 没有更多数据
					if (temp.isEmpty() && time < 0) {
						handler.sendEmptyMessage(R.string.toast_get_over);
					}
					// 刷新命令，在UI线程改列表，读它的也只有UI线程
					handler.post(new Runnable() {
						public void run() {
							if (time >= 0) {
								list.addAll(0, temp);
							} else {
								list.addAll(list.size(), temp);
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendEmptyMessage(R.string.toast_get_net_fail);
				} finally {
					// Sent on both success and failure, so the pull-down view always completes its
					// refresh.
					handler.sendEmptyMessage(R.string.pull_to_refresh_update);
				}
			}
		}).start();
	}
}
