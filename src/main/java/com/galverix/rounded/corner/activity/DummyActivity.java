/*
 * Finishes right after creation, so starting it shows no screen.
 */
package com.galverix.rounded.corner.activity;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
