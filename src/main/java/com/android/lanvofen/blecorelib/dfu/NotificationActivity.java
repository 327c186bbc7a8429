/*
 * Activity with no UI that finishes itself as soon as it is created.
 */
package com.android.lanvofen.blecorelib.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isTaskRoot();

		// 完成此活动。
		finish();
	}
}
