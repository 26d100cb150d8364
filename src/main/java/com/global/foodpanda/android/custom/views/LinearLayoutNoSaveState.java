/*
 * A LinearLayout that saves and restores only its own instance state and skips that of all its
 * children.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

public class LinearLayoutNoSaveState extends LinearLayout {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LinearLayoutNoSaveState(Context context, AttributeSet attrs,
	                               int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@SuppressLint("NewApi")
	public LinearLayoutNoSaveState(Context context, AttributeSet attrs,
	                               int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutNoSaveState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutNoSaveState(Context context) {
		super(context);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// dispatchFreezeSelfOnly writes this layout's own state to the container without
		// recursing, so no child state is stored.
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Mirrors the save side: only this layout's own entry is read back, and the children's
		// state is left untouched by the restore.
		super.dispatchThawSelfOnly(container);
	}
}
