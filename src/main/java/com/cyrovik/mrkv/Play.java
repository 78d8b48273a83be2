/*
 * Lists the files in DCIM whose names are exactly fourteen digits, sorted by name. A tapped entry
 * is played or deleted according to the dellabel extra, and after a delete the list is rebuilt
 * from the directory. Back starts FacedetectActivity.
 */
package com.cyrovik.mrkv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recordings that the live screen writes (DCIM/yyyyMMddHHmmss): with "dellabel" 1 a tap
 * plays one, with 0 a tap deletes it.
 */
public class Play extends Activity {
	/**
	 * Kept in step with the adapter: both are cleared and filled together, so a list position
	 * indexes this list directly.
	 */
	private final List<File> records = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private int dellabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.play);
		dellabel = getIntent().getExtras().getInt("dellabel");

		ListView list = findViewById(R.id.play_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		loadRecords();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File record = records.get(position);
				if (dellabel == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(record), "video/mp4");
					startActivity(intent);
				} else {
					record.delete();
					// The list is rebuilt from the directory, so a file that could not be deleted
					// stays listed.
					loadRecords();
				}
			}
		});
	}

	private void loadRecords() {
		records.clear();
		adapter.clear();
		// listFiles gives null when DCIM is missing or cannot be read; the list then stays empty.
		File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
		if (files == null)
			return;
		// Fourteen-digit time stamps sort by name in time order, oldest first.
		Arrays.sort(files);
		for (File file : files) {
			// matches needs the whole name: 20260101120000 is listed, while 20260101120000.mp4 and
			// folders are not.
			if (file.isFile() && file.getName().matches("\\d{14}")) {
				records.add(file);
				adapter.add(file.getName());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(Play.this, FacedetectActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
