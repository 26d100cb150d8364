/*
 * Shows a title-less loading dialog stretched to the full screen width, with a spinner view and a
 * message given as a string resource id. The id is kept in one field. setMessage stores it and
 * writes it into the text view when a view exists. onCreateView applies a stored id once the
 * layout is inflated, and onSaveInstanceState and onCreate carry it across re-creation. Through
 * setMessage, an id of zero or less shows the default loading string.
 */
package com.global.foodpanda.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

public class OrangeProgressDialogFragment extends DialogFragment {

    private int message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentBackgroundDialog);
        // Back presses and outside touches cannot cancel it, so the code that showed it must
        // dismiss it.
        setCancelable(false);
        if (savedInstanceState != null) {
            message = savedInstanceState.getInt("message");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog_orange, container, false);
        v.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);

        // Only a positive stored id is applied here; otherwise the text already in the layout
        // stays.
        if (message > 0) {
            updateMessageView(message, v);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // stretch the dialog window to the full width
        if (getDialog() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);
        }
    }

    public void setMessage(final int msg) {
        // getView() may be null; the message is then stored and shown once the view is created
        final View view = getView();
        updateMessageView(msg, view);
    }

    private void updateMessageView(int msg, View view) {
        // The id is stored even when no view exists, so onCreateView can apply it later and
        // onSaveInstanceState can persist it.
        message = msg;
        if (view != null) {
            FoodPandaTextView t = (FoodPandaTextView) view.findViewById(R.id.loadingText);
            if (t != null) {
                if (msg > 0) {
                    t.setCustomText(msg);
                } else {
                    t.setCustomText(R.string.NEXTGEN_LOADING);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("message", message);
        super.onSaveInstanceState(outState);
    }
}
