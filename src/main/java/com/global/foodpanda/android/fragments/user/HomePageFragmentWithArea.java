/*
 * Base for home-page fragments that depend on an area. It keeps the area to show and the
 * configuration area it last matched. On start, a newly selected configuration area replaces both
 * and triggers onAreaChanged in the subclass.
 */
package com.global.foodpanda.android.fragments.user;

import android.os.Bundle;

import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.utils.ConfigurationStore;

public abstract class HomePageFragmentWithArea extends HomePageFragment {
    public Area mArea;

    /**
     * Last selected configuration area seen; it serves only to detect a new selection in onStart.
     */
    protected Area mOriginalConfigurationArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read before the arguments, so a recreated fragment keeps the area it
        // showed.
        if (savedInstanceState != null) {
            mArea = savedInstanceState.getParcelable("a");
            mOriginalConfigurationArea = savedInstanceState.getParcelable("saved_area");
        } else if (getArguments() != null) {
            mArea = (Area) getArguments().getParcelable("a");
        }

        // Either field still null falls back to the configuration's selected area.
        if (ConfigurationStore.getConfiguration() != null) {
            if (mArea == null) {
                mArea = ConfigurationStore.getConfiguration().getSelectedArea();
            }

            if (mOriginalConfigurationArea == null) {
                mOriginalConfigurationArea = ConfigurationStore.getConfiguration().getSelectedArea();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("a", mArea);
        outState.putParcelable("saved_area", mOriginalConfigurationArea);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getSelectedArea() != null &&
                !ConfigurationStore.getConfiguration().getSelectedArea().equals(mOriginalConfigurationArea)) {
            mArea = ConfigurationStore.getConfiguration().getSelectedArea();
            mOriginalConfigurationArea = mArea;
            onAreaChanged();
        }
    }

    protected abstract void onAreaChanged();
}
