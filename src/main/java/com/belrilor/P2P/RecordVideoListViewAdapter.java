/*
 * Reads the caller's list directly, without a copy, so changes to that list are seen whenever the
 * list view asks again. Each row is a padded TextView built here.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Shows the file name of each recording (item key "video_path"). */
public class RecordVideoListViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<Map<String, Object>> listItems;

	public RecordVideoListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; otherwise a new one is made.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Only the last path part is shown, so "/rec/door/1.mp4" becomes "1.mp4".
		view.setText(new File((String) listItems.get(position).get("video_path")).getName());
		view.setPadding(16, 16, 16, 16);
		return view;
	}
}
