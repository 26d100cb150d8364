/*
 * Builds the picker header: a title, an optional subtitle, and either a loading indicator or a
 * search button. Title data comes from arguments set by getInstance, and a string title takes
 * precedence over a title resource. Tapping search swaps in ItemPickerHeaderSearchFragment under
 * its TAG. setLoadingVisibility switches the indicator and button and passes the same state to
 * that search fragment if it exists. The loading flag survives recreation, and
 * LanguageChangedEvent reapplies the title texts.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;

import de.greenrobot.event.EventBus;

public class ItemPickerHeaderFragment extends FoodpandaFragment implements View.OnClickListener {

    public static final String TAG = "ItemPickerHeaderFragment";

    private View loadingIndicator;
    private View searchButton;

    private int titleRes, subtitleRes;
    private String title;

    /**
     * Both start true, so the indicator is shown and search stays hidden until
     * setLoadingVisibility(false) is called.
     */
    private boolean allowSearch = true, showLoading = true;

    public static ItemPickerHeaderFragment getInstance(String title, int titleRes, int subtitleRes) {
        return getInstance(title, titleRes, subtitleRes, true);
    }

    public static ItemPickerHeaderFragment getInstance(String title, int titleRes, int subtitleRes, boolean allowSearch) {
        ItemPickerHeaderFragment fragment = new ItemPickerHeaderFragment();
        // Arguments are set only when there is some title. For example, getInstance(null, 0, 5,
        // false) sets none, so the subtitle is hidden and search stays allowed.
        if (titleRes > 0 || title != null) {
            Bundle extras = new Bundle();
            extras.putInt("title_local", titleRes);
            extras.putInt("subTitle", subtitleRes);
            extras.putString("title", title);
            extras.putBoolean("allowSearch", allowSearch);
            fragment.setArguments(extras);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            titleRes = getArguments().getInt("title_local");
            subtitleRes = getArguments().getInt("subTitle");
            title = getArguments().getString("title");
            // The current value is kept when the key is missing.
            allowSearch = getArguments().getBoolean("allowSearch", allowSearch);
        }

        if (savedInstanceState != null) {
            showLoading = savedInstanceState.getBoolean("showLoading", showLoading);
        }
    }

    protected String getScreenName() {
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_picker_normal_header, container, false);
        FoodPandaTextView titleView = ((FoodPandaTextView) view.findViewById(R.id.title));
        // A non-null string title wins over titleRes.
        if (title == null) {
            titleView.setCustomText(titleRes);
        } else {
            titleView.setCustomText(title);
        }
        FoodPandaTextView subtitleView = ((FoodPandaTextView) view.findViewById(R.id.subtitle));
        // A subtitle resource of 0 or less hides the subtitle view.
        if (subtitleRes > 0) {
            subtitleView.setCustomText(subtitleRes);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        loadingIndicator = view.findViewById(R.id.loadingIndicator);

        searchButton = view.findViewById(R.id.searchAction);
        searchButton.setOnClickListener(this);

        // Applies the stored loading state now that the views exist; before this the view fields
        // were null and only the flag was recorded.
        setLoadingVisibility(showLoading);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.searchAction:
                // The swap happens only while this header has a view.
                if (getView() != null) {
                    replaceFragment(new ItemPickerHeaderSearchFragment(), ItemPickerHeaderSearchFragment.TAG, true);
                }
                break;

        }
    }

    public void onEvent(LanguageChangedEvent event) {
        // Re-runs the title and subtitle logic from onCreateView so the texts follow the new
        // language; nothing is done without a view.
        ViewGroup view = ((ViewGroup) getView());
        if (view != null) {
            FoodPandaTextView titleView = ((FoodPandaTextView) view.findViewById(R.id.title));
            if (title == null) {
                titleView.setCustomText(titleRes);
            } else {
                titleView.setCustomText(title);
            }

            FoodPandaTextView subtitleView = ((FoodPandaTextView) view.findViewById(R.id.subtitle));
            if (subtitleRes > 0) {
                subtitleView.setCustomText(subtitleRes);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    public void setLoadingVisibility(boolean visible) {
        showLoading = visible;
        int loading = visible ? View.VISIBLE : View.GONE;
        // Search is shown only when it is allowed and loading has finished. For example,
        // allowSearch true with visible false gives search VISIBLE and loading GONE.
        int search = (allowSearch && !visible) ? View.VISIBLE : View.GONE;

        if (searchButton != null) {
            searchButton.setVisibility(search);
        }
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(loading);
        }

        // Looked up by TAG in this fragment's manager, so the search bar shows the same loading
        // state while it replaces the header.
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag(ItemPickerHeaderSearchFragment.TAG);
            if (fragment != null && fragment instanceof ItemPickerHeaderSearchFragment) {
                ((ItemPickerHeaderSearchFragment) fragment).setLoadingVisibility(visible);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showLoading", showLoading);
    }

}
