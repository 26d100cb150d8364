/*
 * Base for the restaurant screens. It ties each fragment to a host activity that implements
 * RestaurantFragmentListener, adds a vendor header fragment on first creation, and on every start
 * shows or hides the host's green cart button. Subclasses choose the header frame, react to the
 * added header, and allow or forbid the cart button.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.app.Activity;
import android.os.Bundle;

import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Vendor;

public abstract class RestaurantFragment extends ActionBarFragment {

    protected RestaurantFragmentListener mRestaurantListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement RestaurantFragmentListener fails here with
        // ClassCastException.
        mRestaurantListener = (RestaurantFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the old activity.
        mRestaurantListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is added only on first creation, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            final int vendorHeaderFrameId = getVendorHeaderFrameId();
            addVendorHeader(vendorHeaderFrameId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final ShoppingCart shoppingCart = ShoppingCart.getInstance();
        // The button is shown only when the subclass allows it, a cart exists and the cart holds
        // items; every other case hides it.
        if (allowsShoppingCartButton() && shoppingCart != null && !shoppingCart.isCartEmpty()) {
            mRestaurantListener.displayGreenButton();
        } else {
            mRestaurantListener.hideGreenButton();
        }
    }

    private void addVendorHeader(int vendorHeaderFrameId) {
        // A frame id of zero or below, such as the -1 from RestaurantDetailsFragment, means no
        // header is added.
        if (vendorHeaderFrameId > 0) {
            final RestaurantHeaderFragment fragment = new RestaurantHeaderFragment();
            addInnerFragment(vendorHeaderFrameId, fragment, false, RestaurantHeaderFragment.TAG);
            onHeaderFragmentAdded(fragment);
        }
    }

    protected abstract boolean allowsShoppingCartButton();

    protected abstract void onHeaderFragmentAdded(RestaurantHeaderFragment fragment);

    protected abstract int getVendorHeaderFrameId();

    public interface RestaurantShoppingCartListener {

        void displayGreenButton();

        void hideGreenButton();

    }

    public interface RestaurantFragmentListener extends RestaurantShoppingCartListener {

        void displayDefaultMenuOptions(boolean addMenuItemsToActionBar);

        void showRestaurantInfoPage();

        void showMenuCategories(Menu categories, boolean handleBackStack);

        void showCategoryProducts(int menuCategoryPosition, MenuCategory category, boolean handleBackStack);

        void onCartUpdated();

        Vendor getCurrentVendor();

    }

}
