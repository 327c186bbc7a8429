/*
 * Binds four views of SportDetailActivity by id into its fields, and clears them on unbind. Each
 * lookup throws if the id is missing or has the wrong type, and the message names the field.
 * unbind may run once; a second call throws IllegalStateException.
 */
package com.lanvano.health.android.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvofen.ifit.android.R;

public class SportDetailActivity_ViewBinding implements Unbinder {
	private SportDetailActivity target;

	public SportDetailActivity_ViewBinding(SportDetailActivity target) {
		// The one-argument form searches the window's decor view, so the activity's content must
		// already be set.
		this(target, target.getWindow().getDecorView());
	}

	public SportDetailActivity_ViewBinding(SportDetailActivity target, View source) {
		this.target = target;

		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
		target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
		target.tvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
		target.tvValueUnit = Utils.findRequiredViewAsType(source, R.id.tv_value_unit, "field 'tvValueUnit'", TextView.class);
	}

	@Override
	public void unbind() {
		// target is copied and then nulled first, so a second unbind sees null and throws.
		SportDetailActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Nulling the fields lets the views be freed while the activity object lives on.
		target.recyclerView = null;
		target.tvTime = null;
		target.tvValue = null;
		target.tvValueUnit = null;
	}
}
