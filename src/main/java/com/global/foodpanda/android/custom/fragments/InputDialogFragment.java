/*
 * Dialog fragment that forces the soft keyboard to show while the dialog is open and restores the
 * window's earlier soft input mode on dismiss.
 */
package com.global.foodpanda.android.custom.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

public class InputDialogFragment extends DialogFragment {

    private int previousSoftInputMode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the fragment shows a dialog; getDialog() is null otherwise and this line throws.
        previousSoftInputMode = getDialog().getWindow().getAttributes().softInputMode;
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restored before the superclass dismiss handling runs.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(previousSoftInputMode);
        }
        super.onDismiss(dialog);
    }
}
