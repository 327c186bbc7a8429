/*
 * Binds DialActivity's recycler view and loading text to the views with ids recyclerview and
 * loading_tv, and sets both fields back to null on unbind.
 */
package com.lanvano.health.android.dial;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvofen.ifit.android.R;

public class DialActivity_ViewBinding implements Unbinder {
	private DialActivity target;

	public DialActivity_ViewBinding(DialActivity target) {
		// Given only the activity, it searches the window's decor view, which holds the whole
		// layout.
		this(target, target.getWindow().getDecorView());
	}

	public DialActivity_ViewBinding(DialActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type, naming
		// the quoted field in the message.
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
		target.mLoadingTextView = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'mLoadingTextView'", TextView.class);
	}

	@Override
	public void unbind() {
		DialActivity target = this.target;
		// Because target is set to null on the first call, a second unbind throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mRecyclerView = null;
		target.mLoadingTextView = null;
	}
}
