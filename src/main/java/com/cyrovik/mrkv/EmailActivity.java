package com.cyrovik.mrkv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands a mail to the "sendto" address to the system's mail app; Register lies beneath it.
 */
public class EmailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sendto = getIntent().getExtras().getString("sendto");
		Intent intent = new Intent();
		intent.setClass(EmailActivity.this, Register.class);
		startActivity(intent);
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + sendto)));
		finish();
	}
}
