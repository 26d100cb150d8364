/*
 * Drawer handler for a filter panel held in a FrameLayout. On a fresh start it asks the listener
 * to put a FilterVendorsFragment into that frame by its view id. Each time the drawer opens, it
 * records a screen view with TrackingMaster.
 */
package com.global.foodpanda.android.utils.drawerLayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.fragments.restaurant.FilterVendorsFragment;

public class FilterDrawerHandler extends DrawerLayoutHandler {
	
	public interface FilterDrawerListener extends DrawerHandlerListener {
		void showFragment(Fragment fragment, int containerId);
	}

	public FilterDrawerHandler(final AppCompatActivity activity, final Toolbar toolbar, final DrawerLayout drawerLayout, final FrameLayout drawerView, final FilterDrawerListener listener, Bundle savedInstanceState) {
		super(activity, toolbar, drawerLayout, drawerView, listener);
		// Only a fresh start gets a new fragment; with a saved state, nothing is added to the
		// frame here.
		if(savedInstanceState == null)
			listener.showFragment(FilterVendorsFragment.getInstance(), drawerView.getId());
	}

	@Override
    protected void trackDrawerOpened() {
        TrackingMaster.trackScreen("Filter Cuisines Screen");
    }
}
