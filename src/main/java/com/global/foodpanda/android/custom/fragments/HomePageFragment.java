/*
 * Home-screen fragment base that binds to an activity implementing HomeActivityActions, tells it
 * on each start whether the filter drawer should be enabled, and asks the activity to rebuild its
 * options menu.
 */
package com.global.foodpanda.android.custom.fragments;

import android.app.Activity;
import android.os.Bundle;

public abstract class HomePageFragment extends ActionBarFragment {

    public interface HomeActivityActions extends Listeners.FPLoadingListener {
        void toggleFilterState();

        void showHomePage();

        void showRestaurantsList();

        boolean isNavigationDrawerOpened();

        boolean isFilterDrawerOpened();

        void setFilterDrawerEnabled(boolean isEnabled);
    }

    public HomeActivityActions mHomeListener;

    public void onArgumentsChanged(Bundle args) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike the loading listener in FoodpandaFragment, this binding is optional; without it,
        // onStart only refreshes the menu.
        if (activity instanceof HomeActivityActions) {
            mHomeListener = (HomeActivityActions) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHomeListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mHomeListener != null) {
            mHomeListener.setFilterDrawerEnabled(isFilterDrawerEnabled());
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Off by default, so the filter drawer is disabled unless a subclass overrides.
     */
    public boolean isFilterDrawerEnabled() {
        return false;
    }
}
