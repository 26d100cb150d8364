/*
 * Shows the first checkout page: on each start and on each BasketCalculatedEvent it redraws the
 * user's own lines, the group member lines, the unavailable lines, the price lines and the total.
 * These come from the latest server response held by mBasketListener, or from the local cart total
 * when there is none. Edits are written to the ShoppingCart singleton: quantities on leaving edit
 * mode, removals, and results from the product details screen. mBasketListener.updateCartCost() is
 * then asked to price the cart again, and the page redraws on the next BasketCalculatedEvent. The
 * restaurant comment lives in the view and is copied into the cart on stop and before the checkout
 * check.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.BasketPagerAdapter;
import com.global.foodpanda.android.callbacks.CartProductsViewInterface;
import com.global.foodpanda.android.callbacks.GroupOrderEvent;
import com.global.foodpanda.android.callbacks.basket.BasketCalculatedEvent;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.GroupCartProductViews;
import com.global.foodpanda.android.custom.views.checkout.CartProductsView;
import com.global.foodpanda.android.custom.views.checkout.CartTaxesView;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.fragments.pickers.grouporder.GroupOrderAbandonDialog;
import com.global.foodpanda.android.fragments.restaurant.ProductDetailsFragment;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * First checkout step: the lines of the cart as the server priced them, the lines of the group
 * members, the unavailable products, the price lines and the total, and the comment for the
 * restaurant. Lines can be edited (quantity, removal) or opened in the product details.
 */
public class ShoppingCartDataFragment extends NewBasketGenericFragment implements CartProductsViewInterface, View.OnClickListener {

    /**
     * Returned by getScreenName.
     */
    public static final String SCREEN_NAME = "Shopping Cart Screen";
    /**
     * Request code passed to startActivityForResult in onProductClicked; onActivityResult acts
     * only on results that carry it.
     */
    private static final int REQUEST_EDIT_PRODUCT = 1;

    /**
     * Set only when the host activity implements the listener, and cleared on detach, so every use
     * checks it for null.
     */
    private NewBasketFragment.BasketFragmentListener basketFragmentListener;

    private CartProductsView productsView;
    private GroupCartProductViews groupProductsView;
    private View groupProductsLayout;
    private CartTaxesView taxesView;
    private FoodPandaTextView totalView;
    private FoodPandaEditText commentView;
    private FoodPandaButton editButton;
    private View emptyView;
    /**
     * Whether the product lines are in edit mode; starts false and is flipped by the edit button.
     */
    private boolean isEditing;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface leaves the listener null, and the "add
        // more products" button then does nothing.
        if (activity instanceof NewBasketFragment.BasketFragmentListener) {
            basketFragmentListener = (NewBasketFragment.BasketFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the old activity.
        basketFragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);

        productsView = (CartProductsView) view.findViewById(R.id.basketProductsLayout);
        productsView.setListener(this);
        groupProductsView = (GroupCartProductViews) view.findViewById(R.id.groupOrderLines);
        groupProductsView.setListener(this);
        groupProductsLayout = view.findViewById(R.id.groupOrderLayout);
        taxesView = (CartTaxesView) view.findViewById(R.id.cartTaxesView);
        totalView = (FoodPandaTextView) view.findViewById(R.id.totalPriceTextView);
        emptyView = view.findViewById(R.id.emptyListView);
        editButton = (FoodPandaButton) view.findViewById(R.id.buttonEditCart);
        editButton.setOnClickListener(this);
        view.findViewById(R.id.buttonAddMoreProducts).setOnClickListener(this);

        commentView = (FoodPandaEditText) view.findViewById(R.id.editTextComment);
        ShoppingCart cart = ShoppingCart.getInstance();
        // The comment field is shown only when the current vendor accepts comments and the user is
        // not a group joiner, meaning not in a group or the group owner; when hidden, saveComment
        // skips it.
        if (cart != null && cart.getCurrentVendor() != null && cart.getCurrentVendor().isCommentEnabled && !isGroupJoiner()) {
            commentView.setVisibility(View.VISIBLE);
            // Only on a fresh creation; after recreation the view's saved state holds the typed
            // text, which the stored comment would otherwise overwrite.
            if (savedInstanceState == null && cart.getAdditionalComment() != null) {
                commentView.setText(cart.getAdditionalComment());
            }
        } else {
            commentView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times; the check keeps the same subscriber from being registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mBasketListener != null) {
            // Events posted while the fragment was stopped were not received, so the page is
            // redrawn from the latest stored response.
            showBasket(mBasketListener.getLatestBasketResponse());
            if (isGroupOwner()) {
                // The members may have added to the group cart meanwhile.
                mBasketListener.checkGroupOrders();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The comment is copied before unregistering, so the typed text is kept in the cart when
        // the page is left.
        saveComment();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void saveComment() {
        ShoppingCart cart = ShoppingCart.getInstance();
        // A hidden field is not copied, so a comment stored earlier survives.
        if (cart != null && commentView != null && commentView.getVisibility() == View.VISIBLE) {
            cart.setAdditionalComment(commentView.getText().toString());
        }
    }

    /**
     * EventBus finds this subscriber by its onEvent name and parameter type; a null event or a
     * destroyed view is ignored.
     */
    public void onEvent(BasketCalculatedEvent event) {
        if (event != null && getView() != null) {
            // An event without a response falls back to the stored one; with neither, showBasket
            // gets null and shows the local total.
            showBasket(event.response != null ? event.response : (mBasketListener != null ? mBasketListener.getLatestBasketResponse() : null));
        }
    }

    public void onEvent(GroupOrderEvent event) {
        // A member was removed or the group changed: the group cart is loaded again.
        if (mBasketListener != null) {
            if (isGroupOwner()) {
                mBasketListener.checkGroupOrders();
            } else {
                mBasketListener.updateCartCost();
            }
        }
    }

    /**
     * With no group order both this and isGroupJoiner return false.
     */
    private static boolean isGroupOwner() {
        ShoppingCart cart = ShoppingCart.getInstance();
        return cart != null && cart.getGroupOrder() != null && cart.getGroupOrder().isGroupOwner();
    }

    private static boolean isGroupJoiner() {
        ShoppingCart cart = ShoppingCart.getInstance();
        return cart != null && cart.getGroupOrder() != null && !cart.getGroupOrder().isGroupOwner();
    }

    /**
     * A null response gives no server lines, so only local data is shown, and the total comes from
     * cart.getTotalCost().
     */
    private void showBasket(ShoppingCartResponse response) {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart == null || getView() == null) {
            return;
        }

        // Only the first vendor result is used; a response with an empty results list gives null
        // products, the same as no response.
        List<VendorCartProductResult> products = response != null && response.results != null && !response.results.isEmpty()
                ? response.results.get(0).products : null;
        productsView.addProductsToBasketView(products);
        productsView.addUnavailableProducts();
        // The group section is visible only when sortProducts returns true for these lines.
        groupProductsLayout.setVisibility(groupProductsView.sortProducts(products) ? View.VISIBLE : View.GONE);

        taxesView.setIsGroupJoiner(isGroupJoiner());
        taxesView.updateData(response, cart.getCurrentVendor());
        if (response != null) {
            // A group joiner sees groupJoinerTotal, everyone else the full total.
            totalView.setText(Utils.formatCurrency(isGroupJoiner() ? response.groupJoinerTotal : response.total));
        } else {
            totalView.setText(Utils.formatCurrency(cart.getTotalCost()));
        }

        // Empty only when there are no valid lines and no unavailable lines; a cart holding only
        // unavailable lines still shows the edit button.
        boolean empty = cart.isCartEmpty() && (cart.getInvalidShoppingCartProducts() == null || cart.getInvalidShoppingCartProducts().isEmpty());
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        editButton.setVisibility(empty ? View.GONE : View.VISIBLE);

        if (mBasketListener != null) {
            // Tells the pager which text and enabled state the next button has while this page is
            // shown.
            mBasketListener.setNextButtonText(getNextButtonTextId(), isNextEnabled(), BasketPagerAdapter.SHOPPING_CART_FRAGMENT_POSITION);
        }
    }

    /**
     * The missing amount up to the vendor's minimum order value, when the country refuses orders
     * below it; 0 otherwise.
     */
    private double getMissingMinimumAmount() {
        ShoppingCartResponse response = mBasketListener != null ? mBasketListener.getLatestBasketResponse() : null;
        ApiConfiguration configuration = ConfigurationStore.getConfiguration() != null
                ? ConfigurationStore.getConfiguration().getApiConfiguration() : null;
        // The setting is compared ignoring case; any other value lets any amount through.
        if (response != null && response.results != null && !response.results.isEmpty() && configuration != null
                && "deny_bellow_minimum".equalsIgnoreCase(configuration.getMinimumOrderValue())) {
            VendorCartResult result = response.results.get(0);
            // Example: a minOrderAmountDifference of 3.5 returns 3.5, while -2 (already above the
            // minimum) is clamped to 0.
            return Math.max(result.minOrderAmountDifference, 0);
        }
        return 0;
    }

    @Override
    int getNextButtonTextId() {
        // A joiner's next step sends the cart to the owner; everyone else goes on to the delivery
        // method.
        return isGroupJoiner() ? R.string.NEXTGEN_GROUP_ORDER_SEND_TO_OWNER : R.string.NEXTGEN_CHOOSE_DELIVERY_METHOD;
    }

    @Override
    boolean isNextEnabled() {
        ShoppingCart cart = ShoppingCart.getInstance();
        // Needs a non-empty cart, a priced response and no error from the last pricing, so next
        // stays disabled while the cart is unpriced or failed.
        return cart != null && !cart.isCartEmpty() && mBasketListener != null && mBasketListener.getLatestBasketResponse() != null
                && mBasketListener.getLatestBasketError() == null;
    }

    @Override
    boolean isValidForCheckout() {
        // The comment is saved first so it reaches the cart even when the check fails.
        saveComment();
        if (!isNextEnabled()) {
            return false;
        }
        double missing = getMissingMinimumAmount();
        // Example: 3.5 missing shows a toast with the formatted amount, and the user stays on this
        // page.
        if (missing > 0) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_MIN_ORDER_NOT_REACHED_PARAM, Utils.formatCurrency(missing));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons wired in onCreateView reach here; other ids are ignored.
        switch (v.getId()) {
            case R.id.buttonAddMoreProducts:
                if (basketFragmentListener != null) {
                    basketFragmentListener.addMoreProducts();
                }
                break;
            case R.id.buttonEditCart:
                // The same button enters and leaves edit mode.
                setEditing(!isEditing);
                break;
        }
    }

    private void setEditing(boolean editing) {
        isEditing = editing;
        // The label shows what the next tap does: Done while editing, Edit otherwise.
        editButton.setCustomText(editing ? R.string.NEXTGEN_DONE : R.string.NEXTGEN_EDIT);
        // Leaving the edit mode writes the typed quantities into the cart.
        if (productsView.setIsEditing(editing) && mBasketListener != null) {
            mBasketListener.updateCartCost();
        }
    }

    @Override
    public void onProductRemoved(String productIdentifier) {
        // The view reports the removed line; the cart is then priced again so totals and the next
        // button follow.
        if (mBasketListener != null) {
            mBasketListener.updateCartCost();
        }
    }

    /**
     * The group owner removes a member: the row stands for all lines of that member.
     */
    @Override
    public void removeUser(String productIdentifier) {
        ShoppingCartResponse response = mBasketListener != null ? mBasketListener.getLatestBasketResponse() : null;
        if (response != null && response.results != null && !response.results.isEmpty()) {
            // Scans the first vendor result for the row's identifier; rows without a group user
            // code are skipped, and the first match opens one confirmation dialog for that member.
            for (VendorCartProductResult product : response.results.get(0).products) {
                if (productIdentifier != null && productIdentifier.equals(product.getProductIdentifier()) && product.getGroupUserCode() != null) {
                    showDialogFragment(GroupOrderAbandonDialog.getInstance(product.getGroupUserCode()), null, getChildFragmentManager());
                    break;
                }
            }
        }
    }

    @Override
    public void onProductClicked(String productIdentifier) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // The line is looked up in the local cart; an unknown identifier opens nothing.
        LocalShoppingCartProduct product = cart != null ? cart.getCartProductWithIdentifier(productIdentifier) : null;
        if (product != null) {
            Intent intent = NavigationUtils.goToProductDetailsActivity(getActivity());
            // The bundle carries the line so the details screen can edit it and send it back.
            intent.putExtras(ProductDetailsFragment.getBundle(product));
            startActivityForResult(intent, REQUEST_EDIT_PRODUCT);
        }
    }

    /**
     * The edited line replaces the line it was made from.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShoppingCart cart = ShoppingCart.getInstance();
        // Only OK results of the edit request with data are handled; a cancel leaves the cart
        // unchanged.
        if (requestCode == REQUEST_EDIT_PRODUCT && resultCode == Activity.RESULT_OK && data != null && cart != null) {
            LocalShoppingCartProduct result = data.getParcelableExtra(ProductDetailsFragment.BUNDLE_RESULT);
            String initialIdentifier = data.getStringExtra(ProductDetailsFragment.BUNDLE_INITIAL_IDENTIFIER);
            if (result != null) {
                if (initialIdentifier != null) {
                    // updateCartProduct is called with 0 for the original identifier before the
                    // edited line is added; without an initial identifier the result is only
                    // added.
                    cart.updateCartProduct(initialIdentifier, 0);
                }
                cart.addToCart(result);
                if (mBasketListener != null) {
                    // Reprices so the redrawn page shows the edited line's price.
                    mBasketListener.updateCartCost();
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }
}
