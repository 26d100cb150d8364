/*
 * Dialog base with no title and a white-background theme; by default its window is widened to nine
 * tenths of the screen width on each resume.
 */
package com.global.foodpanda.android.custom.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import com.global.foodpanda.android.R;

public abstract class FPWhiteBkgDialog extends FPDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.WhiteBackgroundDialog;

        setStyle(style, theme);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && shouldBeFullScreenWidth()) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            params.copyFrom(window.getAttributes());
            // Multiplying before dividing keeps precision: a 1085 px screen gives 9765 / 10 = 976
            // px, whereas dividing first would give 972.
            params.width = getActivity().getResources().getDisplayMetrics().widthPixels * 9 / 10;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);

        }
    }

    protected boolean shouldBeFullScreenWidth() {
        return true;
    }
}
