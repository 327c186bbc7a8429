/*
 * Connects HomeFragment to its layout. The constructor looks up the required scroll view and the
 * bind button in the source view, keeps the button, and forwards its clicks to onBindViewOnClick.
 * unbind releases the field, the listener and both references.
 */
package com.lanvano.health.android;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvofen.ifit.android.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View clickedConnectBleView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.clickedConnectBle, "method 'onBindViewOnClick'");
    clickedConnectBleView = view;
    // The debouncing listener filters rapid repeat taps before forwarding them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindViewOnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollview = null;

    clickedConnectBleView.setOnClickListener(null);
    clickedConnectBleView = null;
  }
}
