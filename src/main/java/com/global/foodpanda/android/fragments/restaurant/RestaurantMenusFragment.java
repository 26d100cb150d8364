/*
 * Lists those menus of the current vendor that are open right now, and passes a tapped menu to the
 * restaurant listener so it can show that menu's categories. onCreate creates an empty adapter and
 * reads a pending auto-open menu id, preferring the saved state over the arguments.
 * onActivityCreated gets the vendor from the listener and keeps only the menus whose isOpen check
 * passes. It then feeds the adapter and the search data, and opens the pending menu if it is among
 * the open ones.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.annotation.SuppressLint;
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
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;

public class RestaurantMenusFragment extends RestaurantFragmentWithSearch<Menu> implements AdapterView.OnItemClickListener {

    public static final String TAG = "RestaurantMenusFragment";
    public static final String BUNDLE_MENU = "menu";
    private int menuId;
    private SimpleListAdapter<Menu> adapter;

    /**
     * Holds the open menus from the last onActivityCreated; it backs both the search data and the
     * auto-open lookup.
     */
    private ArrayList<Menu> openMenus = new ArrayList<Menu>();

    /**
     * autoOpenMenuId names a menu to open on load; a value of 0 or less means none.
     */
    public static Bundle getBundle(int autoOpenMenuId) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_MENU, autoOpenMenuId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SimpleListAdapter<Menu>(new ArrayList<Menu>());
        if (savedInstanceState != null) {

            menuId = savedInstanceState.getInt(BUNDLE_MENU);
        } else if (getArguments() != null) {

            menuId = getArguments().getInt(BUNDLE_MENU);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // If the listener has no vendor yet, the list stays empty and no menu is auto-opened.
        Vendor currentVendor = mRestaurantListener.getCurrentVendor();

        if (currentVendor != null) {
            adapter.clear();
            // rebuild the list of open menus from scratch so entries are not duplicated
            openMenus.clear();
            for (Menu menu : currentVendor.menus) {
                // The time zone comes from the shopping cart's current vendor, while the menus
                // come from the listener's vendor.
                if (menu.isOpen(Utils.getTimeZone(ShoppingCart.getInstance().getCurrentVendor()))) {
                    openMenus.add(menu);
                }
            }
            adapter.addAll(openMenus);
            onDataChanged(openMenus);

            if (menuId > 0) {
                // Only open menus are searched, so a pending id for a closed menu finds nothing.
                // In that case menuId is kept and saved. Example: menuId 7 with menu 7 closed
                // stays 7.
                Menu autoOpenMenu = Utils.getListElementViaId(openMenus, menuId);
                if (autoOpenMenu != null) {
                    openMenuCategories(autoOpenMenu, true);
                    // Reset so the saved state carries 0 and the menu is not reopened after a
                    // restore.
                    menuId = 0;
                }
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

    private void openMenuCategories(Menu menu, boolean autoOpenCategory) {
        mRestaurantListener.showMenuCategories(menu, autoOpenCategory);
    }

    @Override
    public String getTitle(Context ctx) {
        return TranslationUtils.getInstance().loadString(ctx, null, mTitleListener, R.string.NEXTGEN_MENUS);
    }

    @Override
    protected String getScreenName() {
        return "Restaurant Menus Screen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores 0 once the auto-open has happened, otherwise the still-pending menu id.
        outState.putInt(BUNDLE_MENU, menuId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Menu menu = (Menu) parent.getItemAtPosition(position);
        if (menu != null) {
            // Null items are ignored; a tapped menu always opens with autoOpenCategory true.
            openMenuCategories(menu, true);
        }
    }

    @Override
    public void onItemClicked(Object item) {
        if (item instanceof Menu) {
            openMenuCategories((Menu) item, true);
        }
    }

    @Override
    protected boolean allowsShoppingCartButton() {
        return true;
    }
}
