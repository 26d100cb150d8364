/*
 * Dialog base that wraps a subclass's content under a header fragment and routes loading
 * indicators to that header. On first creation it reads the initial loading flag from the
 * arguments. It then adds an ItemPickerHeaderFragment, built from the subclass's title, subtitle
 * and search settings, into the header slot of the inflated layout. loadingVisible remembers the
 * last requested state and is reapplied on each resume. The back key pops the child back stack
 * before the dialog itself may close.
 */
package com.global.foodpanda.android.custom.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.fragments.pickers.area.ItemPickerHeaderFragment;
import com.global.foodpanda.android.fragments.pickers.area.ItemPickerHeaderSearchFragment;

public abstract class FoodpandaDialogWithHeader extends FPDialogFragment implements
        DialogInterface.OnKeyListener, Listeners.FPLoadingListener,
        ItemPickerHeaderSearchFragment.ItemPickerFragmentListener {

    /**
     * Argument key; a true value shows the header's loading indicator from the first resume.
     */
    protected static final String SHOW_LOADING_INITIALLY_BUNDLE = "show_loading";
    private boolean loadingVisible = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style;
        int theme;

        style = DialogFragment.STYLE_NO_TITLE;
        theme = R.style.TransparentBackgroundDialog;

        setStyle(style, theme);
        // On recreation the child fragment manager restores the header, so adding it again would
        // create a second one.
        if(savedInstanceState == null) {
            if (getArguments() != null) {
                loadingVisible = getArguments().getBoolean(SHOW_LOADING_INITIALLY_BUNDLE);
            }
            ItemPickerHeaderFragment pickerFragment = ItemPickerHeaderFragment.getInstance(
                    getTitleAsString(), getTitleAsIntResource(), getSubTitleResource(), isSearchAllowed());
            addInnerFragment(R.id.headerLayout, pickerFragment, false, "ItemPickerHeaderFragment");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_with_header, container, false);
        View normalView = getNormalView(inflater, v, savedInstanceState);
        // A view that already has a parent cannot be added again, so it is detached first.
        if(normalView.getParent() != null) {
            ((ViewGroup)normalView.getParent()).removeView(normalView);
        }
        v.addView(normalView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied here because the header may not have existed when showLoading or hideLoading
        // was called earlier.
        if (loadingVisible) {
            showLoading(false, 0);
        } else {
            hideLoading(false, 0);
        }
    }

    public abstract int getType();

    protected abstract String getTitleAsString();

    protected abstract int getTitleAsIntResource();

    /**
     * -1 is the default subtitle value passed to the header.
     */
    protected int getSubTitleResource() { return -1; }

    public abstract View getNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result;

        // Only the key release counts, so one press pops once; with an empty child back stack,
        // returning false lets the dialog handle back normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isVisible() &&
                getChildFragmentManager().getBackStackEntryCount() > 0) {

            // While stopped, the pop is skipped but the key is still consumed.
            if(!isStopped()) {
                getChildFragmentManager().popBackStackImmediate();
            }
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private ItemPickerHeaderFragment getHeaderFragment() {
        // Without a view there is no header; asking for the child manager then (a request cancelled
        // on detach hides its loading) would make a new one after the fragment was destroyed.
        return getView() == null ? null : (ItemPickerHeaderFragment) getChildFragmentManager().findFragmentByTag("ItemPickerHeaderFragment");
    }

    protected boolean isSearchAllowed() { return true; }

    @Override
    public final void showLoading(boolean unlocked, int textResId) {
        ItemPickerHeaderFragment fragment = getHeaderFragment();
        if(fragment != null) {
            fragment.setLoadingVisibility(true);
        }
        loadingVisible = true;
    }

    @Override
    public final void hideLoading(boolean unlocked, int textResId) {
        ItemPickerHeaderFragment fragment = getHeaderFragment();
        if(fragment != null) {
            fragment.setLoadingVisibility(false);
        }
        loadingVisible = false;
    }
}
