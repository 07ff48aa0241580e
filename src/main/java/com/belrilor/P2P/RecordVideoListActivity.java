package com.belrilor.P2P;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordVideoListActivity extends Activity {

	final List<String> VIDEO_FILES = new ArrayList<String>(20);

	private ListView recordVideoListView;
	private String videoPath;
	private RecordVideoListViewAdapter recordVideoListViewAdapter;
	private List<Map<String, Object>> listItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_video_list);
		ExitAppUtils.getInstance().addActivity(this);
		videoPath = getIntent().getExtras().getString("video_path");

		recordVideoListView = (ListView) findViewById(R.id.recordVideoListView);

		setVideoPath(videoPath);
		removeCorruptVideo();
		listItems = getListItems();

		recordVideoListViewAdapter = new RecordVideoListViewAdapter(this, listItems);
		recordVideoListView.setAdapter(recordVideoListViewAdapter);
		recordVideoListView.setLongClickable(true);

		recordVideoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String videopathString = VIDEO_FILES.get(position);
				Log.i("onItemClick", "position=" + position + "---id=" + id + "--videopathString=" + videopathString);
				Intent intent = new Intent(RecordVideoListActivity.this, LocalPlaybackActivity.class);
				intent.putExtra("file_path", videopathString);
				startActivity(intent);
			}
		});

		recordVideoListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				String videopathString = (String) listItems.get(position).get("video_path");
				Log.i("onItemLongClick", "position=" + position + "---id=" + id + "--videopathString="
						+ videopathString);
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < VIDEO_FILES.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("video_path", VIDEO_FILES.get(i));
			listItems.add(map);
		}
		return listItems;
	}

	public synchronized final void setVideoPath(String path) {
		VIDEO_FILES.clear();
		final File file = new File(path);
		final String[] fileList = file.list();
		if (fileList != null && fileList.length > 0) {
			Arrays.sort(fileList);
			for (final String filename : fileList) {
				VIDEO_FILES.add(path + "/" + filename);
			}
			Collections.reverse(VIDEO_FILES);
		}
	}

	// Drops files for which no video thumbnail can be created.
	public final void removeCorruptVideo() {
		for (final Iterator<String> iterator = VIDEO_FILES.iterator(); iterator.hasNext();) {
			final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(
					ThumbnailUtils.createVideoThumbnail(iterator.next(), Thumbnails.MICRO_KIND), 90, 60);
			if (thumbnail == null) {
				iterator.remove();
			}
		}
	}
}
