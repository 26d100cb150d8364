/*
 * Hosts one vendor's ordering screen. It works out the vendor from the intent extras, a reorder,
 * the cart already in memory or a saved abandoned cart, then requests the full vendor. It rebuilds
 * the shared ShoppingCart singleton and picks what the content frame shows: a web page, the
 * details page, one menu's categories, the menu list or the basket. A toolbar search opens an
 * overlay list whose adapter comes from the current fragment; query text filters it and picked
 * items go back to that fragment. The deep-link ids in menuId, categoryId, productId and
 * variationId are used once and then reset to 0. finish() always clears the cart singleton and the
 * saved cart.
 */
package com.global.foodpanda.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.SearchViewAdapter;
import com.global.foodpanda.android.analytics.AdjustTrackingManager;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.GroupOrderEvent;
import com.global.foodpanda.android.callbacks.LeaveGroupOrderEvent;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.GroupOrder;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SaveCartAsync;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.checkout.NewBasketFragment;
import com.global.foodpanda.android.fragments.pickers.EventDialog;
import com.global.foodpanda.android.fragments.pickers.grouporder.CreateGroupOrderPageDialog;
import com.global.foodpanda.android.fragments.pickers.grouporder.GroupOrderInviteFriends;
import com.global.foodpanda.android.fragments.restaurant.DominosWebFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantDetailsFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantFragmentWithSearch;
import com.global.foodpanda.android.fragments.restaurant.RestaurantMenuCategoriesFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantMenusFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantProductsFragment;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.listeners.RemoveSelfFromGroupOrderListener;
import com.global.foodpanda.android.net.requests.DeleteGroupOrder;
import com.global.foodpanda.android.net.requests.GetVendorRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class RestaurantActivity extends FoodPandaActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NewBasketFragment.BasketFragmentListener,
        RestaurantFragment.RestaurantFragmentListener,
        RestaurantFragmentWithSearch.RestaurantWithListFragmentListener {

    /**
     * Intent key for parcelable order details. When no vendor extra is given, the vendor is built
     * from these details, and their cart lines are added once the vendor has loaded.
     */
    public static final String INTENT_EXTRA_REORDER = "reorder_stuff";
    /**
     * Tags the vendor request, and finish() cancels every request carrying this tag.
     */
    public static final String TAG = "RestaurantActivity";
    /**
     * Read from the intent and used by onVendorReady, which then sets it to null so a later vendor
     * load does not add the reorder lines a second time.
     */
    private OrderStatusDetailsResponse reorderDetails;
    private Menu optionsMenu;
    /**
     * Set by displayDefaultMenuOptions and the "display_menu_options" extra. Together with
     * searchExpanded it decides whether the custom toolbar view and the menu group are shown.
     */
    private boolean menuOptionsEnabled;
    /**
     * Deep-link target ids, with 0 meaning none. Each is reset to 0 once a fragment has been built
     * with it, so later navigation opens the defaults.
     */
    private int categoryId;
    private int menuId;
    private View greenButtonView;
    private TextView itemCountView;
    private View overlayView;
    private ListView searchListView;
    private View customMenuView;
    private MenuItem searchMenuItem;
    /**
     * Mirrors whether the search action view is expanded. It survives menu re-creation so
     * onCreateOptionsMenu can restore that state on the new item.
     */
    private boolean searchExpanded = false;
    /**
     * Captured in onStop and put back once by setupSearchView, which then sets it to null.
     */
    private String savedSearchQuery;
    /**
     * Parameters from a web view continue, held while a different vendor loads.
     * handleVendorResponse attaches them and swaps in a new empty map. While the map is non-empty,
     * the vendor web-page branch is skipped.
     */
    private HashMap<String, String> webParams = new HashMap<String, String>();
    private ImageView groupOrderIcon;
    private int productId;
    private Area area;
    private int variationId;
    private GroupOrder groupOrder;
    /**
     * Both callbacks show or hide the overlay, update searchExpanded and refresh the menu. Below
     * API 17 they call onPrepareOptionsMenu directly with the remembered menu; otherwise they
     * invalidate it. Returning true lets the expand or collapse go ahead.
     */
    private MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            }
            searchExpanded = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && optionsMenu != null) {
                onPrepareOptionsMenu(optionsMenu);
            } else {
                supportInvalidateOptionsMenu();
            }

            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }

            searchExpanded = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && optionsMenu != null) {
                onPrepareOptionsMenu(optionsMenu);
            } else {
                supportInvalidateOptionsMenu();
            }
            return true;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle arguments = intent.getExtras();
            // The flag is overwritten only when the key is present, so a new intent without it
            // keeps the current setting.
            if (arguments.containsKey("display_menu_options")) {
                menuOptionsEnabled = arguments.getBoolean("display_menu_options", false);
            }

            Vendor vendor = arguments.getParcelable("v");
            String source = arguments.getString("s");
            area = arguments.getParcelable("a");
            menuId = arguments.getInt("m");
            categoryId = arguments.getInt("k");
            productId = arguments.getInt("p");
            reorderDetails = arguments.getParcelable(INTENT_EXTRA_REORDER);
            groupOrder = arguments.getParcelable("group_order");
            variationId = arguments.getInt("pv");
            // A reorder without a vendor extra builds its vendor from the reorder details.
            if (vendor == null && reorderDetails != null) {
                vendor = new Vendor(reorderDetails.getVendor());
            }

            // false only when the vendor comes from the cart already in memory
            boolean initNewCart = true;
            if (vendor == null) {
                vendor = getCurrentVendor();
                if (vendor != null) {
                    initNewCart = false;
                }
            }

            // An abandoned cart replaces the singleton only if it has both an area and a vendor.
            // initNewCart stays true here, so that vendor is still fetched through loadVendor.
            if (vendor == null && "b".equals(source)) {
                String countryCode = SharedPreferencesData.getCountryCode();
                ShoppingCart abandonedCart = SharedPreferencesData.getLastAbandonedCart(countryCode);
                if (abandonedCart != null && abandonedCart.getArea() != null && abandonedCart.getCurrentVendor() != null) {
                    ShoppingCart.setInstance(abandonedCart);
                    vendor = ShoppingCart.getInstance().getCurrentVendor();
                }
            }

            if (vendor != null) {
                if (!TextUtils.isEmpty(vendor.name)) {
                    updateTitle(vendor.name);
                }

                // Only a vendor taken from the in-memory cart, with source "b", skips the network
                // and opens the basket on the back stack.
                if (!initNewCart && "b".equals(source)) {
                    showBasketFragment(true);
                } else {
                    loadVendor(vendor);
                }

                TrackingMaster.addTrackingParam("v",
                        vendor.id + "");
            } else {
                // No vendor could be found from any source. finish() also clears the cart and
                // cancels requests.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.restaurant_activity_layout);

        overlayView = findViewById(R.id.holderView);
        overlayView.setOnClickListener(this);

        searchListView = (ListView) findViewById(R.id.searchList);
        searchListView.setOnItemClickListener(this);

        greenButtonView = findViewById(R.id.greenButton);
        itemCountView = (TextView) findViewById(R.id.numberOfAddedItems);
        greenButtonView.setOnClickListener(this);

        // On re-creation the intent is not processed again. A restored leave dialog tagged
        // "restaurant_dialog" is dismissed rather than shown again.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("restaurant_dialog");
            if (dialog != null) dialog.dismiss();
        }

        // The check avoids registering twice. The registration pairs with the unregister in
        // onDestroy, and while it lasts both onEvent methods receive posts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The area comes from the intent field, or else from the configuration's selected area, and
     * may still be null. The request also flags whether a group order is set. The response goes to
     * VendorResponseListener, and an error finishes the activity.
     */
    private void loadVendor(Vendor vendor) {
        if (vendor != null){
            Area selectedArea = area;
            if (selectedArea == null && ConfigurationStore.getConfiguration() != null) {
                selectedArea = ConfigurationStore.getConfiguration().getSelectedArea();
            }

            JsonRequest<Vendor> vendorJsonRequest = new GetVendorRequest(groupOrder != null,
                    vendor.id, selectedArea, this, new VendorResponseListener());
            // The tag lets finish() cancel this request if the screen closes before the response
            // arrives.
            vendorJsonRequest.setTag(TAG);

            vendorJsonRequest.start();
        }
    }

    @Override
    protected void setupCustomViewInToolbar(Toolbar toolbar) {
        View restaurantMenuLayout = LayoutInflater.from(this)
                .inflate(R.layout.restaurant_menu_layout, getActionBarToolbar(), false);

        customMenuView = restaurantMenuLayout.findViewById(R.id.customMenuView);

        View searchActionView = customMenuView.findViewById(R.id.action_search);
        searchActionView.setOnClickListener(this);

        groupOrderIcon = (ImageView) customMenuView.findViewById(R.id.action_group_order);
        groupOrderIcon.setOnClickListener(this);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must run after customMenuView is assigned, since setupBaseLayout sets that view's
        // visibility.
        setupBaseLayout();

        mTitleTextView = (FoodPandaTextView) restaurantMenuLayout.findViewById(R.id.activityTitle);
        mSubTitleTextView = (FoodPandaTextView) restaurantMenuLayout.findViewById(R.id.activitySubTitle);

        toolbar.addView(restaurantMenuLayout);
        toolbar.setLogo(R.drawable.app_logo_toolbar);
    }

    @Override
    protected void onStop() {
        if (searchMenuItem != null) {
            savedSearchQuery = ((SearchView) MenuItemCompat.getActionView(searchMenuItem))
                    .getQuery().toString();
        }
        Utils.hideKeyboard(this, itemCountView);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ShoppingCart cart = ShoppingCart.getInstance();
        if(cart != null && cart.getGroupOrder() != null) {
            if(!Utils.isGroupOrderValid(cart.getGroupOrder().getExpiresAt())) {
                finish();
            }
        }
    }

    /**
     * Shows the custom toolbar view only while search is collapsed and menu options are enabled.
     * Example: enabled with search expanded gives GONE.
     */
    private void setupBaseLayout() {
        boolean showCustomView = !searchExpanded && menuOptionsEnabled;
        customMenuView.setVisibility(showCustomView ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when search is expanded and menu options are enabled. Both updateMenuState and the
     * group-order menu item use it.
     */
    private boolean dismissProgress() {
        return searchExpanded && menuOptionsEnabled;
    }

    /**
     * When search is expanded and options are enabled, the search item is shown only if the search
     * adapter's list has entries, and the menu group is visible. Otherwise the group is hidden.
     * The overlay always follows searchExpanded, even when menu is null.
     */
    private void updateMenuState(Menu menu) {
        if (menu != null) {
            boolean isMenuOpen = dismissProgress();
            if (isMenuOpen) {
                boolean hasResults = false;
                if (searchListView != null && searchListView.getAdapter() instanceof SearchViewAdapter) {
                    hasResults = ((SearchViewAdapter) searchListView.getAdapter()).getList().size() > 0;
                }
                MenuItem searchMenu = menu.findItem(R.id.action_search);
                if (searchMenu != null) {
                    searchMenu.setVisible(hasResults);
                }
            }
            menu.setGroupVisible(R.id.menu_group, isMenuOpen);
        }

        if (overlayView != null) {
            overlayView.setVisibility(searchExpanded ? View.VISIBLE : View.GONE);
        }
        setupBaseLayout();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        updateMenuState(menu);
        updateGroupOrderMenuItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Styles the search plate and wires queryTextListener. A saved query is set in a posted
     * Runnable without submitting, then cleared so it is restored only once.
     */
    private void setupSearchView() {
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if (searchView != null) {
            View editTextPlate = searchView.findViewById(R.id.search_plate);
            editTextPlate.setBackgroundResource(R.drawable.textfield_search_white_holo_light);

            searchView.setOnQueryTextListener(queryTextListener);
            if (!TextUtils.isEmpty(savedSearchQuery)){
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setQuery(savedSearchQuery, false);
                        savedSearchQuery = null;
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.restaurant_menu, menu);
        if(searchMenuItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, null);
        }
        searchMenuItem = menu.findItem(R.id.action_search);
        // expandActionView returns whether it expanded, and collapseActionView whether it
        // collapsed, so searchExpanded ends up matching the item's real state.
        if (searchExpanded && !MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            searchExpanded = MenuItemCompat.expandActionView(searchMenuItem);
        } else if (!searchExpanded && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            searchExpanded = !MenuItemCompat.collapseActionView(searchMenuItem);
        }

        setupSearchView();
        // The listener is attached only after the sync above, so from here on it tracks
        // user-driven changes alone.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, expandListener);
        return true;
    }

    /**
     * Returns true only when the cart quantity is 0 and there is no group order. Otherwise it
     * shows a confirmation and returns false, and leaving then happens in leaveDialogListener.
     * Example: 2 items as a group joiner gives the change-restaurant text, a space, then the
     * joiner text. An empty cart in a group order still asks.
     */
    private boolean confirmLeaveIfCartNotEmpty() {
        boolean canLeave = false;

        int cartQuantity = getCartQuantity();

        String groupOrderMessage = null;
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getGroupOrder() != null) {
            if (shoppingCart.getGroupOrder().isGroupOwner()) {
                groupOrderMessage = TranslationUtils.getInstance().loadString(getApplicationContext(), null, null,
                        R.string.NEXTGEN_GROUP_ORDER_LEAVE_RESTAURANT_OWNER);
            } else {
                groupOrderMessage = TranslationUtils.getInstance().loadString(getApplicationContext(), null, null,
                        R.string.NEXTGEN_GROUP_ORDER_LEAVE_RESTAURANT_JOINER);
            }
        }

        if (cartQuantity <= 0 && groupOrderMessage == null) {
            canLeave = true;
        } else {
            String message = TranslationUtils.getInstance()
                    .loadString(getApplicationContext(), null, null, R.string.NEXTGEN_CHANGE_RESTAURANT_CART);

            if (groupOrderMessage != null) {
                message += " " + groupOrderMessage;
            }

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, leaveDialogListener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            FPDialogFragment dialog = new FPDialogFragment();
            dialog.setDialog(alertDialog);
            showDialogFragment(dialog, "restaurant_dialog");
        }

        return canLeave;
    }

    /**
     * An expanded search is collapsed first. An ActionBarFragment may consume the home press; if
     * it does not, handleBackNavigation runs. Any other fragment goes through onBackPressed.
     */
    private void handleUpNavigation() {
        if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            collapseSearch();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
            if (fragment instanceof ActionBarFragment) {
                if (!((ActionBarFragment) fragment).handleHomeLocally()){
                    handleBackNavigation();
                }
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Only at the root of the back stack is the user asked to leave. Otherwise one fragment entry
     * is popped.
     */
    private void handleBackNavigation() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (confirmLeaveIfCartNotEmpty()) {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same order as up navigation, except that the fragment is offered the back press through
     * handleBackLocally.
     */
    @Override
    public void onBackPressed() {
        if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            collapseSearch();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
            if (fragment instanceof ActionBarFragment) {
                if (!((ActionBarFragment) fragment).handleBackLocally()){
                    handleBackNavigation();
                }
            } else {
                handleBackNavigation();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item first collapses the search.
        collapseSearch();

        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            handleUpNavigation();
        } else if (item.getItemId() == R.id.action_group_order) {
            showStartGroupOrderDialog();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Builds a new cart singleton for the vendor, with the intent area or else the configured one.
     * A group order from the intent is attached, and GroupOrderEvent is posted, which makes this
     * activity rebuild its menu icons.
     */
    private void initShoppingCart(Vendor vendor) {
        ShoppingCart.initWithVendor(vendor);
        Area selectedArea = area;
        if (selectedArea == null && ConfigurationStore.getConfiguration() != null) {
            selectedArea = ConfigurationStore.getConfiguration().getSelectedArea();
        }
        ShoppingCart.getInstance().setArea(selectedArea);
        if (groupOrder != null) {
            ShoppingCart.getInstance().setGroupOrder(groupOrder);
            EventBus.getDefault().post(new GroupOrderEvent());
        }
        TrackingMaster.addTrackingParamArea(ShoppingCart.getInstance().getArea());
    }

    /**
     * Runs on every successful vendor response, before onVendorReady, so reorder lines are added
     * to the cart built here.
     */
    private void onVendorOpened(Vendor vendor) {
        initShoppingCart(vendor);
        AdjustTrackingManager.trackRestaurantView();
        updateTitle(vendor.name);
    }

    /**
     * Clears the query without submitting, then collapses the item. The collapse goes through
     * expandListener, which hides the overlay.
     */
    private void collapseSearch() {
        if (searchMenuItem != null) {
            ((SearchView) MenuItemCompat.getActionView(searchMenuItem)).setQuery("", false);
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    /**
     * Sums product quantities, not line counts. Example: lines with quantity 3 and 1 give 4. A
     * missing cart or product list gives 0.
     */
    private int getCartQuantity() {
        int quantity = 0;

        ShoppingCart instance = ShoppingCart.getInstance();
        if (instance != null && instance.getShoppingCartProducts() != null) {
            for (LocalShoppingCartProduct product : instance.getShoppingCartProducts()) {
                quantity = quantity + product.getQuantity();
            }
        }

        return quantity;
    }

    /**
     * The item and toolbar icon are hidden only when the configuration says group orders are
     * disabled; a missing configuration counts as enabled. Otherwise the menu item follows
     * dismissProgress, the icon is shown, and the drawable depends on whether a group order is
     * active. groupOrderIcon must already be set by setupCustomViewInToolbar.
     */
    private void updateGroupOrderMenuItem(Menu menu) {
        MenuItem groupOrderMenuItem = menu.findItem(R.id.action_group_order);
        if(groupOrderMenuItem != null) {
            ShoppingCart instance = ShoppingCart.getInstance();
            CountryLocalData configuration = ConfigurationStore.getConfiguration();
            if(configuration != null && configuration.getApiConfiguration() != null && !configuration.getApiConfiguration().isGroupOrderEnabled()) {
                groupOrderMenuItem.setVisible(false);
                groupOrderIcon.setVisibility(View.GONE);
            } else {
                groupOrderMenuItem.setVisible(dismissProgress());
                groupOrderIcon.setVisibility(View.VISIBLE);
                if (instance != null && instance.getGroupOrder() != null) {
                    groupOrderMenuItem.setIcon(R.drawable.ic_action_cc_bcc_add);
                    groupOrderIcon.setImageResource(R.drawable.ic_action_cc_bcc_add);
                } else {
                    groupOrderMenuItem.setIcon(R.drawable.ic_action_cc_bcc);
                    groupOrderIcon.setImageResource(R.drawable.ic_action_cc_bcc);
                }
            }
        }
    }


    /**
     * Rebuilds the menu so the group-order icons match the cart's group order.
     */
    public void onEvent(GroupOrderEvent event) {
        supportInvalidateOptionsMenu();
    }

    /**
     * Leaving a group order closes the screen, and finish() clears the cart.
     */
    public void onEvent(LeaveGroupOrderEvent event) {
        finish();
    }

    /**
     * Uses the new-item animation, which showProgress plays even when the button is already
     * visible.
     */
    private void playBasketAddAnimation() {
        showProgress(R.anim.bounce_animation_basket_new_item_start);
    }

    @Override
    public void hideGreenButton(){
        greenButtonView.setVisibility(View.GONE);
    }

    @Override
    public void displayGreenButton() {
        showProgress(R.anim.bounce_animation_basket);
    }

    /**
     * The count is formatted with the default locale's grouping, so 1234 may show as "1,234". The
     * visibility is read before the button is shown, so the check below sees the previous state.
     * The count and visibility are not touched while finishing.
     */
    private void showProgress(int animationRes) {
        Animation animation = AnimationUtils.loadAnimation(this, animationRes);
        int currentVisibility = greenButtonView.getVisibility();

        if(!isFinishing()) {
            String numberOfItems = NumberFormat.getNumberInstance().format(getCartQuantity());
            itemCountView.setText(numberOfItems);
            greenButtonView.setVisibility(View.VISIBLE);
        }

        if (currentVisibility != View.VISIBLE || animationRes == R.anim.bounce_animation_basket_new_item_start) {
            greenButtonView.startAnimation(animation);
        }
    }

    @Override
    public Vendor getCurrentVendor() {
        ShoppingCart instance = ShoppingCart.getInstance();
        return instance != null? instance.getCurrentVendor() : null;
    }

    /**
     * Opens the menu list with the pending menuId, off the back stack, then clears the id.
     */
    private void showMenusFragment() {
        Bundle bundle = RestaurantMenusFragment.getBundle(menuId);

        showFragment(Fragment.instantiate(this, RestaurantMenusFragment.class.getName(), bundle), null,
                false, R.id.restaurantContentFrame);

        menuId = 0;
    }

    @Override
    public void showMenuCategories(com.global.foodpanda.android.data.models.vendors.Menu menu, boolean shouldAddToBackStack) {
        TrackingMaster.addTrackingParam("m",
                menu.getId() + "");
        TrackingMaster.trackMenuOpened(menu.getName());
        Bundle bundle = RestaurantMenuCategoriesFragment.getParameters(menu.getId(), categoryId);
        showFragment(Fragment.instantiate(this, RestaurantMenuCategoriesFragment.class.getName(), bundle), null,
                shouldAddToBackStack, R.id.restaurantContentFrame);
        categoryId = 0;
        menuId = 0;
    }

    @Override
    public void showCategoryProducts(int menuId, MenuCategory category, boolean shouldAddToBackStack) {
        if (category != null) {
            TrackingMaster.addTrackingParam("k",
                    category.getId() + "");
            TrackingMaster.trackMenuCategoryOpened(category.getName());
            Bundle bundle = RestaurantProductsFragment.getParameters(menuId, category.getId(), productId, variationId);

            showFragment(Fragment.instantiate(this, RestaurantProductsFragment.class.getName(), bundle), null,
                    shouldAddToBackStack, R.id.restaurantContentFrame);

            categoryId = 0;
            this.menuId = 0;
            productId = 0;
            variationId = 0;
        }
    }

    private void showRestaurantDetails(boolean shouldAddToBackStack) {
        showFragment(Fragment.instantiate(this, RestaurantDetailsFragment.class.getName(), null), null,
                shouldAddToBackStack, R.id.restaurantContentFrame);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (ShoppingCart.getInstance() != null) {
            SharedPreferencesData.putCart(ShoppingCart.getInstance());
        }
        super.onSaveInstanceState(outState);
        outState.putBoolean("display_menu_options", menuOptionsEnabled);
    }

    @Override
    public void setSearchAdapter(SearchViewAdapter<?> adapter, String title) {
        if (searchListView != null) {
            searchListView.setAdapter(adapter);
        }
    }

    @Override
    public void onCartUpdated() {
        playBasketAddAnimation();
    }

    @Override
    public void displayDefaultMenuOptions(boolean enabled) {
        if (enabled != menuOptionsEnabled) {
            menuOptionsEnabled = enabled;
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * The tag lookup stops a second basket being stacked on one already shown. The green button is
     * hidden either way.
     */
    private void showBasketFragment(boolean addToBackStack) {
        if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            collapseSearch();
        }

        boolean isBasketFragmentNotDisplayed = getSupportFragmentManager() != null &&
                getSupportFragmentManager().findFragmentByTag("NewBasketFragment") == null;
        if (isBasketFragmentNotDisplayed) {
            showFragment(Fragment.instantiate(this, NewBasketFragment.class.getName(), null),
                    "NewBasketFragment", addToBackStack, R.id.restaurantContentFrame);
        }
        hideGreenButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.greenButton:
                showBasketFragment(true);
                break;
            case R.id.holderView:
                collapseSearch();
                break;
            case R.id.action_search:
                // Expanding goes through expandListener, which shows the overlay and sets
                // searchExpanded.
                MenuItemCompat.expandActionView(searchMenuItem);
                break;
            case R.id.action_group_order:
                showStartGroupOrderDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        collapseSearch();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
        Object item = parent.getAdapter().getItem(position);
        if (fragment instanceof RestaurantFragmentWithSearch) {
            ((RestaurantFragmentWithSearch) fragment).onItemClicked(item);
        }
    }

    /**
     * Fills in missing ids from the deep link, and only while menuId is 0. A category takes
     * precedence over a product, and a product over a variation. Example: only variationId 42
     * finds the product with that variation and sets menuId, categoryId and productId from it.
     */
    private void selectInitialMenu(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {
        if (menus != null && categoryId != 0 && menuId == 0) {
            selectMenuByCategory(menus);
        } else if (menus != null && categoryId == 0 && menuId == 0 && productId != 0) {
            selectMenuByProduct(menus);
        } else if (menus != null && categoryId == 0 && menuId == 0 && variationId != 0) {
            selectMenuByVariation(menus);
        }
    }

    /**
     * The first menu containing the category wins. With no match, menuId stays 0.
     */
    private void selectMenuByCategory(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {
        for (com.global.foodpanda.android.data.models.vendors.Menu menu : menus) {
            for (MenuCategory menuCategory : menu.getMenuCategories()) {
                if (menuCategory.getId() == categoryId) {
                    menuId = menu.getId();
                    return;
                }
            }
        }
    }

    /**
     * The first product match sets both the menu and category ids.
     */
    private void selectMenuByProduct(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {
        for (com.global.foodpanda.android.data.models.vendors.Menu m : menus) {
            for (MenuCategory menuCategory : m.getMenuCategories()) {
                for (Product p : menuCategory.getProducts()) {
                    if (p.getId() == productId) {
                        menuId = m.getId();
                        categoryId = menuCategory.getId();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Products with no variation list are skipped.
     */
    private void selectMenuByVariation(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {
        for (com.global.foodpanda.android.data.models.vendors.Menu m : menus) {
            for (MenuCategory menuCategory : m.getMenuCategories()) {
                for (Product p : menuCategory.getProducts()) {
                    if (p.getProductVariations() != null) {
                        for (ProductVariation pv : p.getProductVariations()) {
                            if (pv.getId() == variationId) {
                                menuId = m.getId();
                                categoryId = menuCategory.getId();
                                productId = p.getId();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A pending reorder adds its lines to the cart using the vendor's menus and opens the basket
     * off the back stack. Source "b" also opens the basket, compared case-insensitively here.
     * Anything else gets the default content.
     */
    private void onVendorReady(Vendor vendor) {
        Bundle arguments = getIntent() != null ? getIntent().getExtras() : null;

        if (reorderDetails != null) {
            ShoppingCart instance = ShoppingCart.getInstance();
            instance.addAllFromReorder(reorderDetails.getShoppingCartResponse(), vendor.menus);
            showBasketFragment(false);
            reorderDetails = null;
        } else if ("b".equalsIgnoreCase(arguments != null ? arguments.getString("s") : null)) {
            showBasketFragment(false);
        } else {
            showDefaultContent();
        }
    }

    /**
     * A "vendorId" parameter must parse as an integer. Example: the cart vendor is 10 and params
     * say 12, so the params are kept and vendor 12 is loaded by id, to be attached when it
     * arrives. If the ids match, the params are attached and the vendor is used at once.
     */
    public void loadOnContinueFromWebView(HashMap<String, String> params) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null) {
            Vendor vendor = shoppingCart.getCurrentVendor();
            int vendorId = vendor.id;
            if (params != null && params.containsKey("vendorId")) {
                vendorId = Integer.parseInt(params.get("vendorId"));
            }

            if (vendor.id == vendorId) {
                vendor.setWebParams(params);
                onVendorReady(vendor);
            } else {
                webParams = params;
                loadVendor(new Vendor(vendorId));
            }
        }
    }

    /**
     * Receives the GetVendorRequest result. Any error finishes the activity.
     */
    class VendorResponseListener implements VolleyListener {

        private VendorResponseListener() {}

        @Override
        public void onResponse(Object response) {
            handleVendorResponse((Vendor) response);
        }

        /**
         * Ignored when the vendor is null or the screen is finishing. A redirection URL opens
         * externally if something can handle it, and the screen finishes either way. A web URL is
         * used only with no pending web params and no group order; it shows the web page when the
         * vendor is open, and otherwise the details.
         */
        public void handleVendorResponse(Vendor vendor) {
            if (vendor != null && !isFinishing()) {
                onVendorOpened(vendor);
                TrackingMaster.trackVendorOpen(vendor.name);
                if (vendor.redirectionUrl != null && !vendor.redirectionUrl.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(vendor.redirectionUrl));
                    if (NavigationUtils.isIntentAvailable(getPackageManager(), intent)) {
                        startActivity(intent);
                    }
                    finish();
                } else if (vendor.webUrl != null && !vendor.webUrl.isEmpty() &&
                        webParams.isEmpty() && groupOrder == null) {
                    if(vendor.getMetaData() != null && vendor.getMetaData().isOpened()) {
                        showDominosWeb(vendor.webUrl);
                    } else {
                        showRestaurantDetails(false);
                    }
                } else {
                    // The pending params go to this vendor, and a new empty map is made for the
                    // next load.
                    vendor.setWebParams(webParams);
                    webParams = new HashMap<String, String>();
                    onVendorReady(vendor);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            finish();
        }
    }

    private void showDominosWeb(String webUrl) {
        // Replaces the content with the web fragment for the vendor URL, off the back stack.
        Bundle bundle = DominosWebFragment.getParameters(webUrl);

        showFragment(Fragment.instantiate(this, DominosWebFragment.class.getName(), bundle), null,
                false, R.id.restaurantContentFrame);
    }

    /**
     * The initial menu is chosen from all menus, but the branch below counts only the menus open
     * now. Source "i" opens the details on the back stack. A vendor that is closed, has no
     * metadata or has no open menus gets the details, with a toast only when it is open. Example:
     * 3 menus with 1 open shows that menu's categories. Two or more show the menu list.
     */
    private void showDefaultContent() {
        Vendor vendor = getCurrentVendor();
        if (vendor != null) {
            ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> menus = vendor.menus;
            selectInitialMenu(menus);
            ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> finalMenus = filterOpenMenus(menus, vendor);

            String source = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                source = getIntent().getExtras().getString("s");
            }
            boolean isCreateGroupOrder = source != null && "i".equals(source);

            if (isCreateGroupOrder) {
                showRestaurantDetails(true);
            } else if (vendor.getMetaData() == null || !vendor.getMetaData().isOpened() ||
                    (finalMenus != null && finalMenus.size() == 0)) {
                if (vendor.getMetaData() != null && vendor.getMetaData().isOpened()) {
                    Utils.showToast(getApplicationContext(), R.string.NEXTGEN_NO_MENUS_AVAILABLE);
                }
                showRestaurantDetails(false);
            } else if (finalMenus != null && finalMenus.size() == 1) {
                showMenuCategories(finalMenus.get(0), false);
                showEventMessages(vendor);
            } else if (finalMenus != null) {
                showMenusFragment();
                showEventMessages(vendor);
            }
        }
    }

    /**
     * Shows a dialog only when the vendor's events give at least one message.
     */
    private void showEventMessages(Vendor vendor) {
        if (vendor != null && vendor.getMetaData() != null) {
            ArrayList<String> eventMessages = Utils.getEventMessages(vendor.getMetaData().getEvents());
            if (eventMessages != null && !eventMessages.isEmpty()) {
                showDialogFragment(EventDialog.getInstance(eventMessages), null);
            }
        }
    }

    /**
     * Keeps menus that are open in the vendor's time zone. It returns an empty list, never null,
     * when the input is null.
     */
    private ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> filterOpenMenus(
            ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> menus, Vendor vendor) {
        ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> filteredMenus =
                new ArrayList<com.global.foodpanda.android.data.models.vendors.Menu>();
        if (menus != null) {
            for (com.global.foodpanda.android.data.models.vendors.Menu menu : menus) {
                if (menu.isOpen(Utils.getTimeZone(vendor))) {
                    filteredMenus.add(menu);
                }
            }
        }

        return filteredMenus;
    }

    @Override
    public void addMoreProducts() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            onBackPressed();
        } else {
            showDefaultContent();
        }
    }

    @Override
    public void finish() {
        Utils.cancelAllRequests(TAG);
        ShoppingCart.clearInstance();
        SharedPreferencesData.putCart(null);
        super.finish();
    }

    @Override
    public void showRestaurantInfoPage() {
        showRestaurantDetails(true);
    }

    /**
     * Acts only on the positive button. In a group order it sends a DeleteGroupOrder with the
     * owner code for the owner and the user code for a joiner. The cart is handed to SaveCartAsync
     * before finish() clears the singleton.
     */
    private final DialogInterface.OnClickListener leaveDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ShoppingCart instance = ShoppingCart.getInstance();
                if (instance != null && instance.getGroupOrder() != null) {
                    new DeleteGroupOrder(instance.getGroupOrder().getGroupCode(),
                            instance.getGroupOrder().isGroupOwner() ? instance.getGroupOrder().getOwnerCode()
                                    : instance.getGroupOrder().getUserCode(),
                            new RemoveSelfFromGroupOrderListener(), RestaurantActivity.this)
                            .withLoadingForced().start();
                }

                if (instance != null) {
                    (new SaveCartAsync()).execute(instance);
                }
                finish();
            }
        }
    };

    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only when the adapter is Filterable. Returning false leaves the SearchView's
            // default handling in place.
            if (searchListView != null && searchListView.getAdapter() != null && searchListView.getAdapter() instanceof Filterable) {
                ((Filterable) searchListView.getAdapter()).getFilter().filter(newText);
            }

            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            collapseSearch();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);

            if (searchListView.getAdapter().getCount() > 0) {
                Object item = searchListView.getAdapter().getItem(0);
                if (fragment instanceof RestaurantFragmentWithSearch) {
                    ((RestaurantFragmentWithSearch) fragment).onItemClicked(item);
                }
            }

            return false;
        }
    };

    /**
     * With an active group order it opens the invite dialog for that group code; otherwise it
     * opens the create dialog.
     */
    public void showStartGroupOrderDialog() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        showDialogFragment(shoppingCart != null && shoppingCart.getGroupOrder() != null
                ? GroupOrderInviteFriends.getInstance(null, shoppingCart.getGroupOrder().getGroupCode())
                : CreateGroupOrderPageDialog.getInstance(null), null);
    }

}
