/*
 * Shows the deals for the current area in a list, optionally limited to one vendor passed in the
 * arguments. With no area known, the list is hidden and the empty view asks the user to set a
 * location. Otherwise onStart sends a deals request each time the fragment starts, and the
 * response listener filters and stores the deals, hands them to the adapter and switches to a "no
 * deals" message when none remain. The deals field is shared by the listener and onItemClick, so a
 * list position maps straight to its entry. Tapping a deal either opens the restaurant list
 * filtered by a global deal, or starts the restaurant screen with the vendor and the deal's
 * condition target in the extras.
 */
package com.global.foodpanda.android.fragments.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.DealsAdapter;
import com.global.foodpanda.android.analytics.AdjustTrackingManager;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.restaurant.RestaurantRatingPopup;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetDealsRequest;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.VendorFilterHandler;

import java.util.ArrayList;

public class DealsFragment extends HomePageFragmentWithArea implements AdapterView.OnItemClickListener {
    private ListView listView;
    private DealsAdapter adapter;
    /**
     * Backing list for the adapter and for onItemClick; it starts empty, so onAreaChanged can
     * clear it before any response has arrived.
     */
    private ArrayList<Deal> deals = new ArrayList<>();
    /**
     * Optional vendor from the "v" argument; when set, only deals carrying that vendor's id are
     * shown.
     */
    private Vendor vendor;

    private View emptyView;
    private FoodPandaTextView titleTextView;
    private FoodPandaTextView descriptionTextView;
    private FoodPandaButton findNearbyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vendor = getArguments().getParcelable("v");
        }
        // Created once here, so the same adapter is attached again whenever the view is rebuilt.
        adapter = new DealsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deals, container, false);

        listView = (ListView) rootView.findViewById(R.id.listViewDeals);
        emptyView = rootView.findViewById(R.id.emptyListView);
        titleTextView = (FoodPandaTextView) rootView.findViewById(R.id.titleTextView);
        descriptionTextView = (FoodPandaTextView) rootView.findViewById(R.id.descriptionTextView);
        findNearbyButton = (FoodPandaButton) rootView.findViewById(R.id.findNearbyButton);

        // With no area no request is sent (see onStart), so a location prompt is shown instead of
        // an empty list.
        if (mArea == null) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            titleTextView.setCustomText(R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED);
            descriptionTextView.setCustomText(R.string.NEXTGEN_CHOOSE_LOCATION_DEALS);
            findNearbyButton.setCustomText(R.string.NEXTGEN_SETUP_LOCATION);
        } else {
            listView.setVisibility(View.VISIBLE);
            // The adapter and the click listener are attached only when an area exists.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            emptyView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no area this sends the user home; after an empty response, showDeals replaces this
        // listener with one that opens the restaurant list.
        findNearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArea == null) {
                    mHomeListener.showHomePage();
                } else if (deals == null) {
                    mHomeListener.showRestaurantsList();
                }
            }
        });

        RestaurantRatingPopup.showDisplayPopupIfNeeded("deals", this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the screen refreshes the deals; super.onStart
        // runs first and may already have switched mArea to a newly selected area.
        if (mArea != null) {
            (new GetDealsRequest(mArea, this, new DealsResponseListener())).start();
        }
    }

    class DealsResponseListener implements VolleyListener {
        private DealsResponseListener() {}

        @Override
        public void onResponse(Object result) {
            // The request is expected to deliver an ArrayList of Deal; any other type fails this
            // cast.
            showDeals((ArrayList<Deal>)result);
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {}

        public void showDeals(ArrayList<Deal> deals) {
            // A null result leaves the current list and views as they are.
            if (deals != null) {
                // Clearing and notifying first keeps the adapter from showing old items while the
                // new list is built.
                DealsFragment.this.deals.clear();
                adapter.notifyDataSetChanged();
                if (vendor != null) {
                    // Example: with vendor id 42 and response deals for vendors 42, 7 and 42, the
                    // kept list holds the two deals of vendor 42 in response order.
                    for (Deal deal : deals) {
                        if (deal.getVendorId() == vendor.id) {
                            DealsFragment.this.deals.add(deal);
                        }
                    }
                } else {
                    // Without a vendor, the response list itself becomes the backing list in place
                    // of the cleared one.
                    DealsFragment.this.deals = deals;
                }
                adapter.setDeals(DealsFragment.this.deals);
                adapter.notifyDataSetChanged();

                // An empty result, whether from the server or left after vendor filtering,
                // switches to the empty view with the "no deals" texts.
                if (DealsFragment.this.deals != null && DealsFragment.this.deals.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    titleTextView.setCustomText(R.string.NEXTGEN_NO_DEALS_IN_YOUR_AREA);
                    descriptionTextView.setCustomText(R.string.NEXTGEN_KEEP_LOOKING);
                    findNearbyButton.setCustomText(R.string.NEXTGEN_FIND_RESTAURANTS_NEARBY);

                    findNearbyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHomeListener.showRestaurantsList();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter got in showDeals, so the tapped row and
        // the deal match.
        Deal deal = deals.get(position);
        AdjustTrackingManager.trackDealView(deal);

        Intent intent = NavigationUtils.goToRestaurantActivity(getActivity());
        Bundle bundle = new Bundle();

        // A vendor id of 0 marks a deal that applies across restaurants rather than to one vendor.
        final int vendorIdForGlobalDealsIsZero = 0;

        if (deal.getVendorId() == vendorIdForGlobalDealsIsZero) {
            // A global deal opens no restaurant: its name is stored as the current deal filter and
            // the restaurant list is shown.
            VendorFilterHandler.getInstance().setCurrentGlobalDeal(deal.getName());
            mHomeListener.showRestaurantsList();
        } else {
            // Only the vendor id is known here, so a Vendor is built from it for the restaurant
            // screen.
            bundle.putParcelable("v", new Vendor(deal.getVendorId()));

            // The condition type picks the extra key for getConditionObject(): "m" for menu, "k"
            // for menucategory, "p" for product and "pv" for productvariation, matched without
            // regard to case; any other type adds no condition extra.
            if (deal.getConditionType() != null) {
                if ("menu".equalsIgnoreCase(deal.getConditionType())) {
                    bundle.putInt("m", deal.getConditionObject());
                } else if ("menucategory".equalsIgnoreCase(deal.getConditionType())) {
                    bundle.putInt("k", deal.getConditionObject());
                } else if ("product".equalsIgnoreCase(deal.getConditionType())) {
                    bundle.putInt("p", deal.getConditionObject());
                } else if ("productvariation".equalsIgnoreCase(deal.getConditionType())) {
                    bundle.putInt("pv", deal.getConditionObject());
                }
            }

            // The current area goes along under "a".
            bundle.putParcelable("a", mArea);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_DEALS);
    }

    @Override
    protected String getScreenName() {
        return "Deals Screen";
    }

    /**
     * Called from the superclass onStart when the selected area has changed; the request in this
     * class's onStart then loads the deals for the new area.
     */
    @Override
    public void onAreaChanged() {
        deals.clear();
        adapter.notifyDataSetChanged();
    }
}
