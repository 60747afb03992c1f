package com.solsatra.example;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.glads.FileChooser;

/**
 * The game's activity, as the host provides it: it hands its results on to the file chooser of
 * the ad web views.
 */
public class GameActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FileChooser.onActivityResult(requestCode, resultCode, data);
	}
}
