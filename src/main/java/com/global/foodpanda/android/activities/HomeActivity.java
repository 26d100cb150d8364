package com.global.foodpanda.android.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.NewPushVoucherEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryConfigChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CountryChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.fragments.vouchers.NewVoucherDialogFragment;
import com.global.foodpanda.android.net.requests.GetStaticVouchers;
import com.global.foodpanda.android.utils.drawerLayout.DrawerLayoutHandler;
import com.global.foodpanda.android.utils.drawerLayout.FilterDrawerHandler;
import com.global.foodpanda.android.utils.drawerLayout.GeneralDrawerHandler;
import com.global.foodpanda.android.utils.serverUtils.ApiKeys;

/**
 * The home screen: the drawer pages (address, restaurants, deals, order history, account,
 * settings, help, joining a group order) in the content frame, chosen in the navigation drawer,
 * and the vendor filters in the filter drawer. It opens on the page a deep link asks for, else on
 * the restaurants of the selected area, else on the address page. Back closes an open drawer, then
 * returns to the address page.
 */
public class HomeActivity extends FoodPandaActivity implements HomePageFragment.HomeActivityActions,
        GeneralDrawerHandler.GeneralDrawerListener, FilterDrawerHandler.FilterDrawerListener {

    private static final String NEW_VOUCHER_TAG = "new_voucher";

    private DrawerLayout drawerLayout;
    private GeneralDrawerHandler generalDrawer;
    private FilterDrawerHandler filterDrawer;
    private GeneralDrawerHandler.ItemInfo currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // Both toggles work on the one toolbar and drawer layout, and the last one made keeps the
        // toolbar button and the drawer events: that is the navigation drawer's.
        filterDrawer = new FilterDrawerHandler(this, getActionBarToolbar(), drawerLayout,
                (FrameLayout) findViewById(R.id.filterDrawerFrame), this, savedInstanceState);
        generalDrawer = new GeneralDrawerHandler(this, getActionBarToolbar(), drawerLayout,
                (ListView) findViewById(R.id.drawerList), this, savedInstanceState);

        // Only on a fresh start. After recreation the handlers got savedInstanceState above, and
        // the vouchers are not requested again.
        if (savedInstanceState == null) {
            showStartPage(getIntent().getExtras());
            new GetStaticVouchers(this).start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the shown page. getIntent() still holds the first intent's extras.
        showStartPage(intent.getExtras());
    }

    private void showStartPage(Bundle extras) {
        String action = extras != null ? extras.getString(ApiKeys.BUNDLE_NAVIGATION_ACTION_CONTEXT) : null;
        // Any other action, including none, starts on the restaurants item.
        int item = GeneralDrawerHandler.RESTAURANTS_ITEM;
        if (ApiKeys.ACTION_PAST_ORDERS.equals(action)) {
            item = GeneralDrawerHandler.ORDER_HISTORY_ITEM;
        } else if (ApiKeys.ACTION_DEALS.equals(action)) {
            item = GeneralDrawerHandler.DEALS_ITEM;
        }
        // Without an area the restaurants tab stays hidden and the address page opens.
        generalDrawer.updateRestaurantTabVisibility(true, extras);
        generalDrawer.setCurrentItem(item, extras);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after the activity state is restored. The filter drawer goes first so the
        // navigation toggle's state is applied last.
        filterDrawer.syncState();
        generalDrawer.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        filterDrawer.onConfigurationChanged(newConfig);
        generalDrawer.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        filterDrawer.onStart();
        generalDrawer.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        generalDrawer.onSavedState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Order: navigation drawer, filter drawer, the page's own back, the address page, then
        // leave. Only back on the address page, or before any page is shown, leaves the screen.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
        if (isNavigationDrawerOpened()) {
            generalDrawer.closeDrawer();
        } else if (isFilterDrawerOpened()) {
            filterDrawer.closeDrawer();
        } else if (shown instanceof FoodpandaFragment && ((FoodpandaFragment) shown).handleBackLocally()) {
            // the page went back a step itself
        } else if (currentItem != null && currentItem.position != GeneralDrawerHandler.ADDRESS_ITEM) {
            showHomePage();
        } else {
            super.onBackPressed();
        }
    }

    // HomeActivityActions

    @Override
    public void toggleFilterState() {
        if (isFilterDrawerOpened()) {
            filterDrawer.closeDrawer();
        } else {
            filterDrawer.openDrawer();
        }
    }

    @Override
    public void showHomePage() {
        // With null extras the address page opens with its defaults.
        generalDrawer.setCurrentItem(GeneralDrawerHandler.ADDRESS_ITEM, null);
    }

    @Override
    public void showRestaurantsList() {
        // The same two steps as showStartPage, without extras.
        generalDrawer.updateRestaurantTabVisibility(true, null);
        generalDrawer.setCurrentItem(GeneralDrawerHandler.RESTAURANTS_ITEM, null);
    }

    /**
     * Asked of the drawer layout itself: only one handler receives the drawer events.
     */
    @Override
    public boolean isNavigationDrawerOpened() {
        return drawerLayout.isDrawerVisible(generalDrawer.getDrawerView());
    }

    @Override
    public boolean isFilterDrawerOpened() {
        return drawerLayout.isDrawerVisible(filterDrawer.getDrawerView());
    }

    @Override
    public void setFilterDrawerEnabled(boolean isEnabled) {
        filterDrawer.setIsLockedExternally(!isEnabled);
        // The filter toggle changes the toolbar button too; the navigation drawer's is put back.
        generalDrawer.syncState();
    }

    // Drawer listeners

    @Override
    public void setCurrentItem(GeneralDrawerHandler.ItemInfo itemInfo, boolean smoothScroll, Bundle extras) {
        // An item without a fragment class does nothing, and currentItem stays as it was.
        if (itemInfo.fragmentClass == null) {
            // a title, no page
            return;
        }
        // A dialog opens over the current page and does not become currentItem, so back still acts
        // on the page below.
        if (itemInfo.isDialog) {
            showDialogFragment((DialogFragment) Fragment.instantiate(this, itemInfo.fragmentClass.getName(), extras), null);
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.homeContentFrame);
        // When the same page is already shown, it gets the new arguments instead of being
        // recreated. That needs the exact class and a HomePageFragment.
        if (shown != null && shown.getClass() == itemInfo.fragmentClass && shown instanceof HomePageFragment) {
            ((HomePageFragment) shown).onArgumentsChanged(extras);
        } else {
            showFragment(Fragment.instantiate(this, itemInfo.fragmentClass.getName(), extras), itemInfo.tag, false,
                    R.id.homeContentFrame);
        }
        currentItem = itemInfo;
    }

    @Override
    public void showFragment(Fragment fragment, int containerId) {
        showFragment(fragment, null, false, containerId);
    }

    @Override
    public void onDrawerStateChanged(DrawerLayoutHandler handler, int state) {
        // The options menu is rebuilt on every state change of either drawer.
        supportInvalidateOptionsMenu();
    }

    // Events

    public void onEventMainThread(NewPushVoucherEvent event) {
        NewVoucherDialogFragment.showNewVoucherDialog(event.voucher, this, NEW_VOUCHER_TAG);
    }

    public void onEventMainThread(CountryChangedEvent event) {
        // A country change and the arrival of its configuration both refresh the drawer items.
        generalDrawer.onCountryDataChanged();
    }

    /** The new country's configuration has arrived: its drawer items come back. */
    public void onEventMainThread(CountryConfigChangedEvent event) {
        generalDrawer.onCountryDataChanged();
    }

    public void onEventMainThread(LanguageChangedEvent event) {
        generalDrawer.onLanguageChanged();
    }
}
