/*
 * Base dialog that keeps its context for the string and view lookup helpers, and shows or cancels
 * itself on the UI thread. The type parameter lets showDialog return the subclass for chaining.
 * Both showDialog and closeDialog cast the context to Activity, so they need an Activity context.
 */
package com.lanvano.health.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvofen.ifit.android.R;

public abstract  class BaseDialog<T extends BaseDialog> extends Dialog {
	
	protected Context mContext;
	
	public BaseDialog(Context context) {
		this(context, R.style.dialog_style);
		init(context);
	}

	protected void init(Context context){
		this.mContext = context;
	}
	
	protected void initCancelAble(){
		
	}
	
	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected BaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	
	/**
	 * Logs and returns null when the string lookup throws, so callers must handle null.
	 */
	protected String $Str(int id) {
		try {
			return mContext.getString(id);
		} catch (Exception e) {
			DebugLogger.e("dialog", e.getMessage());
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T $View(int id) {
		return (T) findViewById(id);
	}

	public void closeDialog(){
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cancel();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public T showDialog(){
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show();
			}
		});
		return (T) BaseDialog.this;
	}

}
