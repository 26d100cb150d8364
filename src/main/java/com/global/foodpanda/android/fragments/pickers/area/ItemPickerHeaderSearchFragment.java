/*
 * Provides a search bar that sends the full query text to an ItemPickerFragmentListener on every
 * change. The listener is the parent fragment if it implements the interface, otherwise the
 * activity. The field gets focus and the keyboard on creation. Clear empties the text; home also
 * hides the keyboard and pops the back stack. Destroying the view sends an empty query so the list
 * filter resets. The loading indicator state survives recreation.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.utils.Utils;

public class ItemPickerHeaderSearchFragment extends Fragment implements TextWatcher, View.OnClickListener, View.OnKeyListener {

    public static final String TAG = "ItemPickerHeaderSearchFragment";

    public interface ItemPickerFragmentListener {

        void onSearchTextChanged(String searchText);
    }

    /**
     * Stays null when neither the parent fragment nor the activity implements the interface; every
     * use checks for null.
     */
    private ItemPickerFragmentListener listener;
    private EditText searchView;
    private View loadingIndicator;

    private boolean showLoading = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred over the activity.
        if (getParentFragment() instanceof ItemPickerFragmentListener) {
            listener = (ItemPickerFragmentListener) getParentFragment();
        } else if (activity instanceof ItemPickerFragmentListener) {
            listener = (ItemPickerFragmentListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            showLoading = savedInstanceState.getBoolean("showLoading", showLoading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_picker_search_layout, container, false);
        view.findViewById(R.id.clearSearchText).setOnClickListener(this);

        searchView = (EditText) view.findViewById(R.id.itemsSearchView);
        searchView.addTextChangedListener(this);

        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Applies the saved or forwarded loading state once the indicator view exists.
        setLoadingVisibility(showLoading);

        view.findViewById(R.id.home).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView.requestFocus();
        // The keyboard request is posted to the view's queue instead of running inside
        // onViewCreated.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                Utils.showKeyboard(getActivity(), searchView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearSearchText) {
            // Emptying the text fires onTextChanged, so the listener gets "" and the filter
            // clears.
            searchView.setText("");
        } else if (v.getId() == R.id.home) {
            // The text is cleared before the pop, so an empty query is sent while this fragment is
            // still attached.
            searchView.setText("");
            Utils.hideKeyboard(getActivity(), searchView);
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            // The whole current text is sent each time, not just the changed part.
            listener.onSearchTextChanged(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            // Resets the filter when the search bar leaves, for example after a back stack pop.
            listener.onSearchTextChanged("");
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        // Only the back key is consumed; any other key returns false and passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFragmentManager().popBackStackImmediate();
            eventHandled = true;
        }

        return eventHandled;
    }

    public void setLoadingVisibility(boolean visible) {
        showLoading = visible;
        int loading = visible ? View.VISIBLE : View.GONE;

        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(loading);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showLoading", showLoading);
    }

}
