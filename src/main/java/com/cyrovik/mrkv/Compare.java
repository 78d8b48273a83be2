/*
 * Lays out up to four pictures on a landscape full screen. For each of the first filenum slots it
 * reads the path extra and decodes the file at a reduced size. It hides the remaining slots so the
 * shown ones share the width. Back starts FacedetectActivity and closes this screen.
 */
package com.cyrovik.mrkv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the "filenum" pictures "file1" to "file4" side by side.
 */
public class Compare extends Activity {
	/**
	 * Slot i takes the extra "file" + (i + 1); a filenum above four still fills only these four
	 * slots.
	 */
	private final int[] pictureIds = { R.id.compare1, R.id.compare2, R.id.compare3, R.id.compare4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.compare);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bundle bundle = getIntent().getExtras();
		int filenum = bundle.getInt("filenum");
		for (int i = 0; i < pictureIds.length; i++) {
			ImageView picture = findViewById(pictureIds[i]);
			if (i < filenum) {
				String path = bundle.getString("file" + (i + 1));
				// decode no larger than the picture's place; the view scales the rest
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// Takes the integer ratio of the picture to its share of the screen, the smaller
				// of width and height, and never goes below 1. A 2560x1920 picture with filenum 4
				// on a 1280x720 screen gives min(8, 2) = 2, so it decodes at about half size.
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth * filenum / dm.widthPixels,
						opts.outHeight / dm.heightPixels));
				opts.inJustDecodeBounds = false;
				picture.setImageBitmap(BitmapFactory.decodeFile(path, opts));
			} else {
				picture.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(Compare.this, FacedetectActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
