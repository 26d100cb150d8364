package com.global.foodpanda.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.AddressBookAdapter;
import com.global.foodpanda.android.callbacks.basket.NewAddressSelectedEvent;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetCustomerAddressesRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The customer's saved addresses. Opened from the checkout (extra "selected_address", plus the
 * addresses in "addresses" when the caller has them) it is a choice: a tap on an address the vendor
 * delivers to posts it as a NewAddressSelectedEvent and closes the screen. Opened from the account
 * it lists the addresses. Without a list in the extras the addresses are loaded, checked against
 * the vendor of the cart when there is one.
 */
public class AddressBookActivity extends FoodPandaActivity implements AdapterView.OnItemClickListener,
        VolleyListener<ArrayList<Address>> {

    public static final String EXTRA_SELECTED_ADDRESS = "selected_address";
    public static final String EXTRA_ADDRESSES = "addresses";

    private AddressBookAdapter adapter;
    private ListView listView;
    private boolean choosing;
    private Address selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.address_book_activity);
        updateTitle(R.string.NEXTGEN_ADDRESS_BOOK);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Choosing depends on the key being present, not on its value. A caller that passes the
        // key with a null address still gets the choosing list, with no address pre-checked.
        choosing = getIntent().hasExtra(EXTRA_SELECTED_ADDRESS);
        selectedAddress = getIntent().getParcelableExtra(EXTRA_SELECTED_ADDRESS);

        City city = ConfigurationStore.getConfiguration().getCity();
        // An empty city name goes to the adapter when the configuration has no city.
        adapter = new AddressBookAdapter(choosing, city != null ? city.getName() : "");
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ArrayList<Address> addresses = getIntent().getParcelableArrayListExtra(EXTRA_ADDRESSES);
        if (addresses != null) {
            showAddresses(addresses);
        } else {
            // Vendor id 0 stands for no vendor: there is no cart, or the cart has no vendor.
            Vendor vendor = ShoppingCart.getInstance() != null ? ShoppingCart.getInstance().getCurrentVendor() : null;
            new GetCustomerAddressesRequest(vendor != null ? vendor.id : 0, this, this).start();
        }
    }

    private void showAddresses(ArrayList<Address> addresses) {
        adapter.setAddresses(addresses);
        if (selectedAddress != null) {
            // A negative position means the selected address is not in the list, so no row is
            // checked.
            int position = adapter.getItemPosition(selectedAddress);
            if (position >= 0) {
                listView.setItemChecked(position, true);
            }
        }
    }

    @Override
    public void onResponse(ArrayList<Address> addresses) {
        // Loaded addresses take the same path as addresses passed in the extras, so the
        // pre-selection is applied here too.
        showAddresses(addresses);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The request shows the message; the list stays empty.
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = adapter.getItem(position);
        // From the account a tap does nothing. A null item is ignored in both modes.
        if (choosing && address != null) {
            EventBus.getDefault().post(new NewAddressSelectedEvent(address));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
