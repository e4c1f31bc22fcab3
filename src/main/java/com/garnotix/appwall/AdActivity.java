package com.garnotix.appwall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Hosts the app wall: a progress dialog until the AppWallDialog has loaded.
 */
public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog gets the progress dialog so that it can dismiss it once the wall has loaded.
		new AppWallDialog(this, ProgressDialog.show(this, null, "Loading…"));
	}
}
