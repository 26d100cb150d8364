/*
 * Base for restaurant list screens that feed a search box and place a vendor header and deals
 * banner above a ListView. onAttach creates an empty SearchViewAdapter, onStart hands it to the
 * host activity, and onDataChanged refills it whenever the subclass loads new items. setListHeader
 * builds the list headers and then attaches the list adapter. The headers are an empty frame for
 * the vendor header fragment and, when the vendor has deals, a collapsible deals banner.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.LocalEventsAdapter;
import com.global.foodpanda.android.adapters.SearchViewAdapter;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.DropDownAnimation;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

public abstract class RestaurantFragmentWithSearch<T> extends RestaurantFragment {

    /**
     * Serves both as the frame id returned by getVendorHeaderFrameId and as the id of the
     * FrameLayout that setListHeader adds to the list. The header fragment placed under this id
     * therefore has a container in the list.
     */
    public static final int VENDOR_HEADER_ID = 111111;
    /**
     * Hides the superclass field of the same name; both point to the same activity because
     * super.onAttach runs first.
     */
    protected RestaurantWithListFragmentListener mRestaurantListener;
    private SearchViewAdapter<T> searchAdapter;
    private View dealExpandedView;
    private ImageView arrowView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRestaurantListener = (RestaurantWithListFragmentListener) activity;

        // A new, empty adapter is created on every attach and is filled only by onDataChanged.
        searchAdapter = new SearchViewAdapter<T>(new ArrayList<T>());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRestaurantListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands the adapter and screen name to the host on every start, and asks for the full menu
        // options (true), unlike the details page.
        mRestaurantListener.setSearchAdapter(searchAdapter, getScreenName());
        mRestaurantListener.displayDefaultMenuOptions(true);
    }

    protected void onDataChanged(Collection<T> items) {
        // Replaces the adapter's contents rather than appending to them. The options menu is
        // rebuilt only while the fragment is visible.
        searchAdapter.clear();
        searchAdapter.addAll(items);

        if (isVisible()) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public abstract void onItemClicked(Object o);

    @SuppressLint("InflateParams")
    protected void setListHeader(ListView listView, LayoutInflater inflater, ListAdapter listAdapter) {
        // Event messages are pushed into an event-aware adapter before it is attached.
        if (listAdapter instanceof LocalEventsAdapter) {
            updateListAdapter((LocalEventsAdapter) listAdapter);
        }
        // All headers are added before setAdapter at the end, which older ListView versions
        // require.
        if (getVendorHeaderFrameId() > 0) {

            FrameLayout frameLayout = new FrameLayout(inflater.getContext());
            frameLayout.setId(VENDOR_HEADER_ID);

            // Passing false makes the header frame unselectable, so it does not react like a list
            // item.
            listView.addHeaderView(frameLayout, null, false);
        }

        Vendor currentVendor = null;
        if (ShoppingCart.getInstance() != null) {
            currentVendor = ShoppingCart.getInstance().getCurrentVendor();
        }
        // The deals banner needs a vendor with at least one deal.
        if (currentVendor != null && currentVendor.deals != null && currentVendor.deals.size() > 0) {
            // The banner is also shown only when there is no group order or the user owns it. Only
            // the first deal is used.
            if (ShoppingCart.getInstance().getGroupOrder()!= null && ShoppingCart.getInstance().getGroupOrder().isGroupOwner()
                    || ShoppingCart.getInstance().getGroupOrder() == null){
            Deal deal = ShoppingCart.getInstance().getCurrentVendor().deals.get(0);
            // Inflated without a parent because the list supplies header layout params; hence the
            // suppressed InflateParams warning.
            View dealsView = inflater.inflate(R.layout.restaurant_deals_view, null);
            FoodPandaTextView deal_title = (FoodPandaTextView) dealsView.findViewById(R.id.dealTitleTextView);
            dealsView.setOnClickListener(dealsClickListener);
            // Title, description and end date are each hidden when empty.
            if (TextUtils.isEmpty(deal.getName())) {
                deal_title.setVisibility(View.GONE);
            } else {
                deal_title.setText(deal.getName());
            }

            FoodPandaTextView deal_text = (FoodPandaTextView) dealsView.findViewById(R.id.dealTextView);

            FoodPandaTextView deal_date = (FoodPandaTextView) dealsView.findViewById(R.id.dealsEndDate);

            if (TextUtils.isEmpty(deal.getDescription())) {
                deal_text.setVisibility(View.GONE);
            } else {
                deal_text.setText(deal.getDescription());
            }
            if (TextUtils.isEmpty(deal.getEndDate())) {
                deal_date.setVisibility(View.GONE);
            } else {
                deal_date.setCustomText(R.string.NEXTGEN_DISCOUNT_EXPIRES, deal.getEndDate());
            }

                arrowView = (ImageView) dealsView.findViewById(R.id.arrow);
                dealExpandedView = dealsView.findViewById(R.id.dealExpandedView);
                // The expanded part is first laid out at full size. On its first pre-draw the
                // listener removes itself, gives DropDownAnimation the measured height and the
                // layout height, and hides the part. It returns false to cancel that frame, so the
                // expanded state is never drawn.
                dealExpandedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        dealExpandedView.getViewTreeObserver().removeOnPreDrawListener(this);
                        DropDownAnimation.setViewSize(0, dealExpandedView.getHeight(),
                                dealExpandedView.getLayoutParams().height, false);
                        dealExpandedView.setVisibility(View.GONE);
                        return false;
                    }
                });

                listView.addHeaderView(dealsView, null, false);
            }
        }
        listView.setAdapter(listAdapter);
    }

    protected void updateListAdapter(LocalEventsAdapter<?> listAdapter) {
        // Sets the adapter's events from the current vendor's metadata; without a vendor or
        // metadata the adapter is left unchanged.
        Vendor vendor = null;
        if (ShoppingCart.getInstance() != null) {
            vendor = ShoppingCart.getInstance().getCurrentVendor();
        }

        if (vendor != null && vendor.getMetaData() != null) {
            listAdapter.setEvents(Utils.getEventMessages(vendor.getMetaData().getEvents()));
        }
    }

    @Override
    protected int getVendorHeaderFrameId() {
        // A positive id, so RestaurantFragment.onCreate adds a header fragment for every list
        // screen.
        return VENDOR_HEADER_ID;
    }

    @Override
    protected void onHeaderFragmentAdded(RestaurantHeaderFragment fragment) {
        // List screens show the header with its rating row, since false selects the rating layout
        // in RestaurantHeaderFragment.bindVendor.
        fragment.setDisplayDeliveryTime(false);
    }

    private View.OnClickListener dealsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dealsLayout:
                    // Acts only when the clicked view's id is dealsLayout. It collapses the part
                    // when it is shown and expands it when hidden, passing the arrow along.
                    if (dealExpandedView.isShown()) {
                        DropDownAnimation.collapse(dealExpandedView, arrowView);
                    } else {
                        DropDownAnimation.expand(dealExpandedView, arrowView);
                    }
                    break;

            }
        }
    };

    public interface RestaurantWithListFragmentListener extends RestaurantFragmentListener {

        void setSearchAdapter(SearchViewAdapter<?> searchAdapter, String screenName);

    }
}
