/*
 * Empty activity that adds nothing to BaseActivity.
 */
package com.lanvano.health.android.activity;

import com.lanvano.health.android.BaseActivity;

public class SportsTrackActivity extends BaseActivity {
}
