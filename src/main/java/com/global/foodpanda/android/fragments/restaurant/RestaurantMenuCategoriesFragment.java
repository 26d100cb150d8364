/*
 * Shows the categories of one menu of the shopping cart's current vendor as a searchable list, and
 * passes a tapped category to the restaurant listener so it can show that category's products.
 * onCreate reads the menu id and a pending category id from the arguments; a saved state overrides
 * the category id. It then finds the menu among the vendor's menus, fills the search data and the
 * adapter, and opens the pending category at once if it is found. onCreateView wires the adapter
 * built in onCreate into the list, so onCreate must run first.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.SimpleListAdapter;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantMenuCategoriesFragment extends RestaurantFragmentWithSearch<MenuCategory> implements AdapterView.OnItemClickListener {

    public static final String TAG = "RestaurantMenuCategoriesFragment";
    public static final String BUNDLE_MENU_ID = "menu_id";
    public static final String BUNDLE_MENU_CATEGORY = "menu_category";



    private Menu menu;
    private SimpleListAdapter<MenuCategory> adapter;
    private int categoryId;

    /**
     * menuCategory is the id of a category to open automatically; a value of 0 or less opens
     * nothing.
     */
    public static Bundle getParameters(int menuId, int menuCategory) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_MENU_ID, menuId);
        bundle.putInt(BUNDLE_MENU_CATEGORY, menuCategory);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments menuId stays 0, so the lookup below is skipped and the activity is
        // finished.
        int menuId = 0;
        if (getArguments() != null) {
            menuId = getArguments().getInt(BUNDLE_MENU_ID);
            categoryId = getArguments().getInt(BUNDLE_MENU_CATEGORY);
        }

        // The saved value is 0 once the category has been auto-opened, so a restored fragment does
        // not open it a second time.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt(BUNDLE_MENU_CATEGORY);
        }
        if (menuId > 0 && ShoppingCart.getInstance() != null
                && ShoppingCart.getInstance().getCurrentVendor() != null && ShoppingCart.getInstance().getCurrentVendor().menus != null) {
            // Returns null when no menu of the current vendor has this id.
            menu = Utils.getListElementViaId(ShoppingCart.getInstance().getCurrentVendor().menus, menuId);

        }
        List<MenuCategory> categoryList;
        if (menu != null && menu.getMenuCategories() != null) {
            categoryList = menu.getMenuCategories();
        } else {
            categoryList = new ArrayList<MenuCategory>();
            // With no menu there is nothing to list, so the hosting activity is finished. The
            // empty list keeps the search data and the adapter non-null in the meantime.
            getActivity().finish();
        }
        onDataChanged(categoryList);
        adapter = new SimpleListAdapter<MenuCategory>(categoryList);

        // Example: arguments (menuId 4, category 12) with category 12 in menu 4 open its products
        // directly, then categoryId becomes 0.
        if (categoryId > 0) {
            MenuCategory category = Utils.getListElementViaId(categoryList, categoryId);

            if (category != null && menu != null) {
                openCategory(menu.getId(), category, true);
                // Cleared so that onSaveInstanceState stores 0 and no later restore repeats the
                // auto-open.
                categoryId = 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.restaurant_menus_list_layout, container, false);
        ListView lv = (ListView) rootView.findViewById(android.R.id.list);
        setListHeader(lv, inflater, adapter);
        lv.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public String getTitle(Context ctx) {
        // Falls back to the translated generic categories title when no menu was resolved.
        if (menu == null) {
            return TranslationUtils.getInstance().loadString(ctx, null, mTitleListener, R.string.NEXTGEN_CATEGORIES);
        } else {
            return menu.getName();
        }
    }

    @Override
    protected String getScreenName() {
        return "Restaurant Categories Screen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_MENU_CATEGORY, categoryId);
    }

    /**
     * A null category is ignored; autoOpen is passed through to the listener unchanged.
     */
    private void openCategory(int menuId, MenuCategory category, boolean autoOpen) {
        if (category != null) {
            mRestaurantListener.showCategoryProducts(menuId, category, autoOpen);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuCategory category = (MenuCategory) parent.getItemAtPosition(position);
        openCategory(menu.getId(), category, true);
    }

    @Override
    public void onItemClicked(Object item) {
        if (item instanceof MenuCategory) {
            openCategory(menu.getId(), (MenuCategory) item, true);
        }
    }

    @Override
    protected boolean allowsShoppingCartButton() {
        return true;
    }
}
