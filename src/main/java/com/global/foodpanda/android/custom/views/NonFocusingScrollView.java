/*
 * A ScrollView that never passes focus to its content when asked to, and reports no focusable
 * views on versions flagged by Utils.isOldVersion.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;

public class NonFocusingScrollView extends ScrollView {

	public NonFocusingScrollView(Context context) {
		super(context);
	}

	public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NonFocusingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Created lazily on the first old-version call and never filled, so every such call returns
	 * the same empty list.
	 */
	private ArrayList<View> focusables;

	@Override
	public ArrayList<View> getFocusables(int direction) {

		if (Utils.isOldVersion()) {
			if (focusables == null) {
				focusables = new ArrayList<>();
			}
			return focusables;

		}
		else{
			return super.getFocusables(direction);
		}

	}


	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		// Returning true reports focus as handled without giving it to any child, so a focus
		// request does not move into the scroll content.
		return true;
	}
}
