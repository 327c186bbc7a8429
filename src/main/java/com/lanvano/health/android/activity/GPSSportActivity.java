/*
 * Empty BaseActivity subclass with no members or behavior of its own.
 */
package com.lanvano.health.android.activity;

import com.lanvano.health.android.BaseActivity;

public class GPSSportActivity extends BaseActivity {
}
