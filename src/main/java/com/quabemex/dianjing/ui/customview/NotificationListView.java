/*
 * onResume is the only path that changes the rows. It compares the stored string with the static
 * pendingUpdate, which all instances share, and parses only when the string differs. It then
 * replaces the adapter's list, which notifies the observers added through registerNoticeObserver.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 * 锁屏页上的消息列表：显示服务器 middlepaper 下发的 newsAd（LockPage 存在 "messagead" 里），
 * 点击在新闻详情窗口打开。条数变化时通知 registerNoticeObserver 登记的观察者
 */
public class NotificationListView extends ListView {
	/** 列表最后一次显示的数据；置 null 后下一次 onResume 一定重新读取 */
	public static String pendingUpdate;

	/**
	 * One adapter per view; getAdapter is overridden to return it with its own type, so callers
	 * need no cast.
	 */
	private final NoticeAdapter adapter = new NoticeAdapter();

	public NotificationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
		setDivider(null);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is the stored JSON object. A missing title or url gives an empty string
				// from optString.
				JSONObject item = adapter.getItem(position);
				ApiClient.reportAction(getContext(), 12003, item.optString("title"), "");
				// The window is shown first with id 0. The same id then receives the bundle with
				// request code 1000, with LockScreenActivity named as the sender.
				StandOutWindow.show(AppContext.instance, WebNewsDetialPage.class, 0);
				Bundle bundle = new Bundle();
				bundle.putString("newsurl", item.optString("url"));
				bundle.putInt("from", WebNewsDetialPage.FROM_LOCKPAGE_ADVIEW);
				StandOutWindow.sendData(AppContext.instance, WebNewsDetialPage.class, 0, 1000, bundle,
						LockScreenActivity.class, 0);
			}
		});
	}

	@Override
	public NoticeAdapter getAdapter() {
		return adapter;
	}

	public void registerNoticeObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	public void onResume() {
		// The result is used with equals directly, so it must not be null. An empty string leaves
		// the list empty without any parsing.
		String data = PreferenceStore.getString("messagead");
		// When the stored string has not changed since the last load, both the parse and the
		// observer notification are skipped.
		if (data.equals(pendingUpdate)) {
			return;
		}
		// Recorded before parsing, so a string that fails to parse is not tried again until it
		// changes.
		pendingUpdate = data;
		List<JSONObject> items = new ArrayList<JSONObject>();
		if (!data.equals("")) {
			try {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					// Entries that are not objects, or have no title, are dropped: an array of
					// three where one lacks "title" yields two rows.
					if (item != null && !item.optString("title").equals("")) {
						items.add(item);
					}
				}
			} catch (JSONException e) {
				LogUtil.debug("NotificationListView", e);
			}
		}
		adapter.setItems(items);
	}

	/** 列表数据只在 onResume 时更新，暂停时无事可做 */
	public void onPause() {
	}

	public class NoticeAdapter extends BaseAdapter {
		private List<JSONObject> items = new ArrayList<JSONObject>();

		void setItems(List<JSONObject> items) {
			// The list is replaced as given; notifyDataSetChanged redraws the rows and informs
			// every registered observer.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they do not stay stable across updates.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews built here, so any recycled convertView is one of them and
			// the cast holds.
			TextView view = (TextView) convertView;
			if (view == null) {
				view = new TextView(parent.getContext());
				// 12 dp of padding converted to pixels for the current screen.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						getResources().getDisplayMetrics());
				view.setPadding(pad, pad, pad, pad);
				view.setTextColor(Color.WHITE);
				view.setBackgroundResource(R.color.notification_item_bg);
			}
			view.setText(getItem(position).optString("title"));
			return view;
		}
	}
}
