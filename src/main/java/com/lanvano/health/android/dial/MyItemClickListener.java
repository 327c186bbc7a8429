/*
 * Lets a dial cell report which view was tapped and at which position.
 */
package com.lanvano.health.android.dial;

import android.view.View;

public interface MyItemClickListener {
    void onItemClick(View view, int position);
}
