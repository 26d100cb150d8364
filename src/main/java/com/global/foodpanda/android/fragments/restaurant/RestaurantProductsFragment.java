/*
 * Shows the products of one menu category of the shopping cart's current vendor. A product can be
 * opened in a details activity, or added to the cart directly from the right-hand view of a swiped
 * row. onCreate restores the ids and resolves the category, and onActivityCreated loads the
 * products and can open one product's details at once. A quick add always uses the product's first
 * variation. If that variation has optionals, a topping picker is shown and its onChoicesSelected
 * callback finishes the add; otherwise the product is added at once with quantity 1. Items
 * configured on the details screen come back through onActivityResult under request code 1 and are
 * added the same way.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.ProductsListAdapter;
import com.global.foodpanda.android.analytics.AdjustTrackingManager;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.custom.views.SwipeableView;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.pickers.restaurant.ToppingPagerPickerFragment;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.ProductChoicesHandler;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantProductsFragment extends RestaurantFragmentWithSearch<Product> implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeableView.SwipeListenerInterface, ToppingPagerPickerFragment.ChoicesPickerListener {

    public static final String TAG = "RestaurantProductsFragment";
    public static final String BUNDLE_MENU_CATEGORY_ID = "menu_category_id";
    public static final String BUNDLE_MENU_ID = "menu_id";
    public static final String BUNDLE_PRODUCT_ID = "product_id";
    public static final String BUNDLE_PRODUCT = "product";
    public static final String BUNDLE_PRODUCT_VARIATION = "product_variation";
    public static final String SCREEN_NAME = "Restaurant Products Screen";

    private int categoryId;
    private int menuId;
    private int productId;
    private int variationId;
    private ProductsListAdapter adapter;
    /**
     * The product chosen for a quick add; it is kept while the topping picker is open, saved as a
     * parcelable, and set to null after each add attempt.
     */
    private Product selectedProduct;
    private MenuCategory category;
    private ListView listView;

    /**
     * A productId above 0 opens that product's details once loading is done; variationId is handed
     * to the details screen.
     */
    public static Bundle getParameters(int menuId, int menuCategoryId, int productId, int variationId) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_MENU_ID, menuId);
        bundle.putInt(BUNDLE_MENU_CATEGORY_ID, menuCategoryId);
        bundle.putInt(BUNDLE_PRODUCT_ID, productId);
        bundle.putInt(BUNDLE_PRODUCT_VARIATION, variationId);
        return bundle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ProductsListAdapter(new ArrayList<Product>(), this, this);

        // After a restore only the menu id, category id and selected product are read. productId
        // and variationId stay 0, so the details screen is not reopened.
        if (savedInstanceState != null) {
            menuId = savedInstanceState.getInt(BUNDLE_MENU_ID);
            categoryId = savedInstanceState.getInt(BUNDLE_MENU_CATEGORY_ID);
            selectedProduct = savedInstanceState.getParcelable(BUNDLE_PRODUCT);
        } else if (getArguments() != null) {
            menuId = getArguments().getInt(BUNDLE_MENU_ID);
            categoryId = getArguments().getInt(BUNDLE_MENU_CATEGORY_ID);
            productId = getArguments().getInt(BUNDLE_PRODUCT_ID);
            variationId = getArguments().getInt(BUNDLE_PRODUCT_VARIATION);
        }

        // If the vendor or the menu cannot be found, category stays null. The list then stays
        // empty and the title falls back to the generic text.
        Menu menu = null;
        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getCurrentVendor() != null && ShoppingCart.getInstance().getCurrentVendor().menus != null) {
            menu = Utils.getListElementViaId(ShoppingCart.getInstance().getCurrentVendor().menus, menuId);
        }

        if (menu != null) {
            category = Utils.getListElementViaId(menu.getMenuCategories(), categoryId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Products are only loaded once a category was resolved in onCreate.
        if (category != null) {

            Vendor vendor = mRestaurantListener.getCurrentVendor();
            loadProducts(category.getProducts(), vendor);

            if (productId > 0) {
                Product watchProduct = Utils.getListElementViaId(category.getProducts(), productId);
                if (watchProduct != null) {
                    // variationId is read inside openProductDetails, so both ids are cleared only
                    // after the call, and only when the product exists.
                    openProductDetails(watchProduct);
                    productId = 0;
                    variationId = 0;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.products_list_fragment_layout, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        setListHeader(listView, inflater, adapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows each time the fragment starts, for example when returning from the
        // details activity.
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    private void loadProducts(List<Product> products, Vendor vendor) {
        if (adapter == null) {
            adapter = new ProductsListAdapter(products, this, this);
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
        // Cleared first, so an empty or missing product list or a missing vendor leaves an empty
        // list. In that case the search data is not replaced.
        adapter.clear();
        if (products == null || products.isEmpty() || vendor == null) {
            adapter.notifyDataSetChanged();
        } else {
            if (adapter != null) {
                adapter.addAll(products);
                adapter.notifyDataSetChanged();
                onDataChanged(products);
                // Passes getSubList(products, 3) to the tracking manager.
                AdjustTrackingManager.criteoTrackProducts(AdjustTrackingManager.getSubList(products, 3));
            }
        }
    }


    @Override
    public String getTitle(Context ctx) {
        if (category == null) {
            return TranslationUtils.getInstance().loadString(ctx, null, mTitleListener, R.string.NEXTGEN_CATEGORIES);
        } else {
            return category.getName();
        }
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All five values are written before the superclass saves its own state.
        outState.putInt(BUNDLE_MENU_ID, menuId);
        outState.putInt(BUNDLE_MENU_CATEGORY_ID, categoryId);
        outState.putInt(BUNDLE_PRODUCT_ID, productId);
        outState.putParcelable(BUNDLE_PRODUCT, selectedProduct);
        outState.putInt(BUNDLE_PRODUCT_VARIATION, variationId);
        super.onSaveInstanceState(outState);
    }


    private void openProductDetails(Product product) {
        TrackingMaster.addTrackingParam("p", "" + product.getId());
        TrackingMaster.trackProductOpened(product.getTitle());
        // No details screen is launched while the topping picker dialog is showing; tracking still
        // runs.
        if (getChildFragmentManager().findFragmentByTag("picker_tag") == null) {
            // Copies the category name onto the product before it is bundled for the details
            // screen.
            product.setProductCategoryName(category.getName());
            Intent productDetailActivity = NavigationUtils.goToProductDetailsActivity(getActivity());
            productDetailActivity.putExtras(ProductDetailsFragment.getBundle(product, variationId));
            // Request code 1 is the one that onActivityResult accepts.
            startActivityForResult(productDetailActivity, 1);
            // Closes any swiped-open rows before the user leaves the list.
            adapter.clearOpenedItems();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product product = (Product) parent.getItemAtPosition(position);
        if (product != null) {
            openProductDetails(product);
        } else {
            if (adapter != null) {
                // A null item opens nothing and only redraws the list.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClicked(Object item) {
        if (item instanceof Product) {
            openProductDetails((Product) item);
        }
    }

    private void showToppingPicker(Product product, ProductVariation initialVariation) {
        // The "picker_tag" lookup keeps at most one topping picker shown at a time.
        boolean dialogFragment = getChildFragmentManager().findFragmentByTag("picker_tag") != null;
        if (!dialogFragment) {
            if (product != null && initialVariation != null) {
                // The picker starts from the variation's optionals and the product's half flag,
                // and receives all variations so the user can switch between them.
                showDialogFragment(ToppingPagerPickerFragment.getInstance(
                        new ProductChoicesHandler(initialVariation.getMenuOptionals(), product.hasHalf(), null)
                        , product.getProductVariations(), initialVariation, 0, getScreenName()),
                        "picker_tag", getChildFragmentManager());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightView:
                // The right view's tag holds the adapter position of its row.
                selectedProduct = (Product) adapter.getItem((Integer) v.getTag());
                if (selectedProduct != null && selectedProduct.getProductVariations() != null
                        && selectedProduct.getProductVariations().size() > 0) {
                    ProductVariation productVariation = selectedProduct.getProductVariations().get(0);
                    if (productVariation.hasMenuOptionals()) {
                        showToppingPicker(selectedProduct, productVariation);
                    } else {
                        // A variation without optionals needs no choices, so it is added directly
                        // with null choices.
                        addProductWithChoices(null, productVariation);
                    }
                } else {
                    // A product without any variation cannot be added, so an error toast is shown
                    // instead.
                    Utils.showToast(getActivity(), R.string.NEXTGEN_STRING_ERROR_OCCURRED);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // Only OK results from the details request are used; the "result" extra holds the
                // configured cart product.
                LocalShoppingCartProduct result = (LocalShoppingCartProduct) data.getExtras().getParcelable("result");
                addToCart2(result);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns true only when the cart exists and accepts the product. Utils.checkClosed runs
     * before every add, and the listener is told when the cart changes.
     */
    private boolean addToCart2(LocalShoppingCartProduct product) {
        if (ShoppingCart.getInstance() != null) {
            Utils.checkClosed(RestaurantProductsFragment.this);
            if (ShoppingCart.getInstance().addToCart(product)) {
                if (mRestaurantListener != null) {
                    mRestaurantListener.onCartUpdated();
                }
                return true;
            }
        }
        return false;
    }

    private void addProductWithChoices(ArrayList<CartChoice> choices, ProductVariation productVariation) {
        if (selectedProduct != null) {
            // A quick add always adds quantity 1 of the selected product.
            boolean added = addToCart2(new LocalShoppingCartProduct(selectedProduct, productVariation, choices, 1));
            if (added && adapter != null) {
                // Closes the swiped row of the product that was just added.
                adapter.setItemOpened(selectedProduct.getId(), false, false);
                adapter.notifyDataSetChanged();
            }
            // Cleared whether or not the add succeeded, so a later picker callback adds nothing.
            selectedProduct = null;
        }
    }


    @Override
    public void onViewTranslated(final View view, final boolean isAccepted) {
        if (listView != null) {
            // Posted to the list so it runs after the current layout pass. Before acting it checks
            // that the row is still attached and that the fragment is still added and not being
            // removed.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && view != null && view.getParent() != null && isAdded() && !isRemoving()) {
                        Product product = null;
                        try {
                            // The tag position is tried first; if it yields no product, the row's
                            // position in the list is used. isAccepted is recorded as that
                            // product's opened state.
                            if (view.getTag() instanceof Integer) {
                                product = (Product) adapter.getItem((Integer) view.getTag());
                            }
                            if (product == null) {
                                int position = listView.getPositionForView(view);
                                product = (Product) listView.getItemAtPosition(position);
                            }
                            adapter.setItemOpened(product.getId(), isAccepted, true);
                        } catch (NullPointerException e) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public void performClick(View view) {
        if (listView != null) {
            int position = listView.getPositionForView(view);
            listView.performItemClick(view, position, view.getId());
        }
    }

    @Override
    public void onChoicesSelected(ProductChoicesHandler handler, ProductVariation variation) {
        // The picker's choices are merged into cart choices and added together with the variation
        // picked in the dialog.
        ArrayList<CartChoice> cartChoices = ProductChoicesHandler.mergeCartChoices(handler);
        addProductWithChoices(cartChoices, variation);
    }

    @Override
    protected boolean allowsShoppingCartButton() {
        return true;
    }
}
