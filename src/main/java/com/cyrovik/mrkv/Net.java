/*
 * Fills the form from the MLGwifi0 preferences. On Save it reads back the IP, the language
 * position and the format choice, writes every key and returns to FacedetectActivity. Back returns
 * without saving.
 */
package com.cyrovik.mrkv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

/**
 * Settings: the camera's IP address, the language and the video format, kept in MLGwifi0.
 */
public class Net extends Activity {
	private EditText ipEdit;
	private Spinner languageSpinner;
	private RadioGroup formatGroup;

	/**
	 * These are start values only; ReadNetConfig replaces all six in onCreate before the widgets
	 * are filled.
	 */
	String currentip = "192.168.1.1";
	int currenvideo = 0;
	int currentvideoformat = 0;
	int currentlanguage = 0;
	int currentresolution = 0;
	int currentworkmode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.net);
		ipEdit = findViewById(R.id.net_ip);
		languageSpinner = findViewById(R.id.net_language);
		formatGroup = findViewById(R.id.net_format);

		ReadNetConfig();
		ipEdit.setText(currentip);
		languageSpinner.setSelection(currentlanguage);
		// Format 0 is the 720 button and any other value is the 480 one. Save maps them back the
		// same way, so a stored 2 would be saved as 1.
		formatGroup.check(currentvideoformat == 0 ? R.id.format720 : R.id.format480);

		findViewById(R.id.net_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentip = ipEdit.getText().toString().trim();
				currentlanguage = languageSpinner.getSelectedItemPosition();
				currentvideoformat = formatGroup.getCheckedRadioButtonId() == R.id.format720 ? 0 : 1;
				SaveNet();
				backToMain();
			}
		});
	}

	private void backToMain() {
		Intent intent = new Intent();
		intent.setClass(Net.this, FacedetectActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Writes all six keys, as FacedetectActivity.SaveNet does
	private boolean SaveNet() {
		SharedPreferences.Editor settings = getSharedPreferences("MLGwifi0", MODE_PRIVATE).edit();
		settings.putString("netip", currentip);
		// The video type, resolution and work mode have no widget here. They are written back as
		// they were read, so saving keeps the values other screens stored.
		settings.putInt("videotype", currenvideo);
		settings.putInt("formattype", currentvideoformat);
		settings.putInt("languagetype", currentlanguage);
		settings.putInt("resolution", currentresolution);
		settings.putInt("workmode", currentworkmode);
		// commit writes synchronously, so the preferences hold the new values before backToMain
		// starts FacedetectActivity.
		settings.commit();
		return true;
	}

	// The same keys and defaults as FacedetectActivity.ReadNetConfig
	private boolean ReadNetConfig() {
		SharedPreferences settings = getSharedPreferences("MLGwifi0", MODE_PRIVATE);
		currentip = settings.getString("netip", "192.168.1.1");
		currenvideo = settings.getInt("videotype", 0);
		// The defaults of 1 for format and language differ from the field start values. With empty
		// preferences the form shows the 480 button and language position 1.
		currentvideoformat = settings.getInt("formattype", 1);
		currentlanguage = settings.getInt("languagetype", 1);
		currentresolution = settings.getInt("resolution", 0);
		currentworkmode = settings.getInt("workmode", 0);
		return true;
	}
}
