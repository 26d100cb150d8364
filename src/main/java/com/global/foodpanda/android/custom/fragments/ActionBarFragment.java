/*
 * Base fragment that puts its own title, subtitle and colors on the host's action bar and can swap
 * the window background while the fragment is started. updateActionBarTitle runs on each start. It
 * hands the values to the activity when the activity implements ActionBarFragmentListener, and
 * otherwise writes them straight to the support action bar. A later translation callback can
 * replace the title through the same two routes. The window's original background is captured once
 * the activity exists and put back on stop, but only when a custom background resource was set
 * before start.
 */
package com.global.foodpanda.android.custom.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.ActionBarBackground;
import com.global.foodpanda.android.utils.TranslationUtils;

public abstract class ActionBarFragment extends FoodpandaFragment {

    /**
     * True only while updateActionBarTitle runs, so a translation delivered during that call is
     * dropped instead of competing with the title the method is setting.
     */
    private boolean titleUpdating = false;
    private ActionBarFragmentListener listener;
    private Drawable decorBackground;
    private int customBackgroundResource;

    public abstract String getTitle(Context context);

    public String getSubtitle(Context context) {
        return null;
    }

    public boolean handleHomeLocally(){
        return false;
    }

    public TranslationUtils.TranslationListener mTitleListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translation) {
            // Translations only touch the title while the fragment is added and visible; through
            // the listener the subtitle is recomputed and the background argument is null.
            if (isAdded() && isVisible() && !titleUpdating) {
                if (listener == null) {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(translation);
                    }
                } else {
                    listener.updateActionBarTitle(translation, getSubtitle(getActivity()), null);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept so onStop can restore the window's own background after onStart replaced it with
        // customBackgroundResource.
        decorBackground = getActivity().getWindow().getDecorView().getBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        decorBackground = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ActionBarFragmentListener) {
            listener = (ActionBarFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        updateActionBarTitle();

        // Zero, the field default, means no custom background, so the window is left untouched.
        if (customBackgroundResource > 0 && getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().getDecorView().setBackgroundResource(customBackgroundResource);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onStop() {
        super.onStop();

        // Restoring needs both a captured background and a custom resource; a null original is
        // never written back.
        if (decorBackground != null && customBackgroundResource > 0) {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable
            // with the same drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setBackgroundDrawable(decorBackground);
            } else {
                getActivity().getWindow().getDecorView().setBackground(decorBackground);
            }
        }
    }

    @SuppressLint("NewApi")
    public void updateActionBarTitle() {
        titleUpdating = true;
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Background, subtitle and title are all computed before either route is chosen, so
        // subclasses get the same calls in both cases.
        ActionBarBackground background = getActionBarBkg();
        String subtitle = getSubtitle(activity);
        String title = getTitle(activity);

        if (listener != null) {
            listener.updateActionBarTitle(title, subtitle, background);
        } else {
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                if (background != null) {
                    actionBar.setBackgroundDrawable(background.getActionBarBkg(activity));

                    // The status bar color can only be set from API 21.
                    if (Build.VERSION.SDK_INT >= 21) {
                        getActivity().getWindow().setStatusBarColor(background.getStatusBarColor(activity));
                    }
                }
                // A null title leaves the current title unchanged, while an empty string clears
                // it; the subtitle is written even when null.
                if (title != null) {
                    if (TextUtils.isEmpty(title)) {
                        // A non-empty title is set first and then replaced, so an empty title is
                        // what ends up shown.
                        actionBar.setTitle("just because of the bug");
                        actionBar.setTitle("");
                    } else {
                        actionBar.setTitle(title);
                    }
                }
                actionBar.setSubtitle(subtitle);
            }
        }
        titleUpdating = false;
    }

    /**
     * Default colors for subclasses that do not override; a new instance is built on each call.
     */
    public ActionBarBackground getActionBarBkg() {
        return new ActionBarBackground(-1, R.color.action_bar_bkg, R.color.action_bar_pressed);
    }

    /**
     * Takes effect only if positive and set before onStart; zero or a negative id disables the
     * background swap.
     */
    protected void setCustomActivityBackgroundResource(int resId) {
        customBackgroundResource = resId;
    }

    /**
     * Custom listener for updating the action bar title from Activity
     */
    public interface ActionBarFragmentListener {
        void updateActionBarTitle(String title, String subtitle, ActionBarBackground bgr);
    }
}
