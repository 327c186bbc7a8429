/*
 * Connects the @BindView fields of OtaActivity to views in its layout and clears them again. The
 * constructor finds each view by id and casts it to the field's type, and unbind nulls the same
 * fields so the activity no longer holds those views.
 */
package com.lanvano.health.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvofen.ifit.android.R;

public class OtaActivity_ViewBinding implements Unbinder {
	private OtaActivity target;

	public OtaActivity_ViewBinding(OtaActivity target) {
		// With no explicit root, views are looked up under the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public OtaActivity_ViewBinding(OtaActivity target, View source) {
		this.target = target;

		// Finds each view by id and fails at bind time if it is missing or of another type; the
		// string names the field in that error.
		target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", CircleProgressBar.class);
		target.tvPercent = Utils.findRequiredViewAsType(source, R.id.percent_tv, "field 'tvPercent'", TextView.class);
		target.tvStatus = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'tvStatus'", TextView.class);
		target.mTvtitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTvtitle'", TextView.class);
		target.mTvTip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'mTvTip1'", TextView.class);
		target.mTvTip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'mTvTip2'", TextView.class);
		target.mTvTip3 = Utils.findRequiredViewAsType(source, R.id.tv_tip3, "field 'mTvTip3'", TextView.class);
		target.ivIcon = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'ivIcon'", ImageView.class);
	}

	@Override
	public void unbind() {
		OtaActivity target = this.target;
		// Clearing target first makes a second unbind throw instead of nulling the fields twice.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.progress = null;
		target.tvPercent = null;
		target.tvStatus = null;
		target.mTvtitle = null;
		target.mTvTip1 = null;
		target.mTvTip2 = null;
		target.mTvTip3 = null;
		target.ivIcon = null;
	}
}
