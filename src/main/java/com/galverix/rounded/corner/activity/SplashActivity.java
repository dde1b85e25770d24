/*
 * Starts RoundedCornerActivity at once and finishes, so only that activity stays on the back
 * stack.
 */
package com.galverix.rounded.corner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, RoundedCornerActivity.class));
		finish();
	}

}
