/*
 * Header strip for restaurant screens showing the current vendor's name and logo, a group-order
 * ribbon, and either a rating row or the name alone. The displayDeliveryTime flag chooses between
 * the two layouts, survives recreation through saved state, and triggers a rebind whenever it
 * changes. The fragment listens on the default EventBus from view creation to view destruction so
 * that GroupOrderEvent updates the ribbon. Clicks open the info page or one of two group-order
 * dialogs.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.GroupOrderEvent;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.pickers.grouporder.GroupOrderAbandonDialog;
import com.global.foodpanda.android.fragments.pickers.grouporder.GroupOrderInviteFriends;

import de.greenrobot.event.EventBus;

public class RestaurantHeaderFragment extends FoodpandaFragment implements View.OnClickListener {

    public static final String TAG = "RestaurantHeaderFragment";
    protected RestaurantFragment.RestaurantFragmentListener mRestaurantListener;
    private TextView titleView;
    private boolean displayDeliveryTime;
    private View ratingLayout;
    private TextView reviewsTextView;
    private RatingBar ratingBar;
    /**
     * Bundle key under which displayDeliveryTime is saved and restored.
     */
    private String displayDeliveryKey = "displayDelivery";

    private View groupOrderRibbonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag before onCreateView binds, so the recreated view uses the same
            // layout.
            displayDeliveryTime = savedInstanceState.getBoolean(displayDeliveryKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurant_header_fragment, container, false);
        titleView = ((TextView) view.findViewById(R.id.vendorTitle));

        ratingLayout = view.findViewById(R.id.vendorRatingLayout);
        reviewsTextView = (TextView) view.findViewById(R.id.reviewsText);
        ratingBar = (RatingBar) view.findViewById(R.id.vendorRating);
        View headerView = view.findViewById(R.id.restaurantHeaderView);
        View groupOrderView = view.findViewById(R.id.ribbon);
        // The field holds the ribbonLayout view, whose visibility updateGroupOrderRibbon toggles.
        // The local variable of the same name below is the ribbonBar view and only receives the
        // click listener.
        groupOrderRibbonLayout = view.findViewById(R.id.ribbonLayout);
        View groupOrderRibbonLayout = view.findViewById(R.id.ribbonBar);
        groupOrderRibbonLayout.setOnClickListener(this);


        groupOrderView.setOnClickListener(this);
        headerView.setOnClickListener(this);
        // The host's vendor only decides whether to bind; bindVendor itself reads the vendor from
        // the ShoppingCart singleton.
        Vendor vendor = mRestaurantListener.getCurrentVendor();

        if (vendor != null) {
            bindVendor(view);
            String logo = vendor.logo;
            ((FPImageView) view.findViewById(R.id.vendorLogoImageView)).loadUrl(logo, R.drawable.placeholder);
        }
        // Must run after groupOrderRibbonLayout is assigned above, since updateGroupOrderRibbon
        // changes that view.
        updateGroupOrderRibbon();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check prevents a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered together with the view, so onEvent never runs against views that are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updateGroupOrderRibbon() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        // Without a cart the ribbon keeps its current visibility; with a cart it is shown exactly
        // when a group order exists.
        if (shoppingCart != null) {
            if (shoppingCart.getGroupOrder() != null) {
                groupOrderRibbonLayout.setVisibility(View.VISIBLE);
            } else {
                groupOrderRibbonLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindVendor(View view) {
        Vendor vendor = null;
        if (ShoppingCart.getInstance() != null) {
            vendor = ShoppingCart.getInstance()
                    .getCurrentVendor();
        }
        // The view is null when setDisplayDeliveryTime runs before onCreateView; binding is then
        // left to onCreateView.
        if (view != null && vendor != null) {
            // true shows only the name. false also shows the review count as a plain number and
            // the star rating.
            if (displayDeliveryTime) {
                ratingLayout.setVisibility(View.GONE);
                titleView.setText(vendor.name);
            } else {
                ratingLayout.setVisibility(View.VISIBLE);
                titleView.setText(vendor.name);
                reviewsTextView.setText(String.valueOf(vendor.ratingCount));

                ratingBar.setRating((float) vendor.rating);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRestaurantListener = (RestaurantFragment.RestaurantFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRestaurantListener = null;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    public void setDisplayDeliveryTime(boolean hasTime) {
        // Rebinds only on a real change. RestaurantFragmentWithSearch passes false, which matches
        // the default, so the call does nothing unless true was restored.
        if (hasTime != this.displayDeliveryTime) {
            this.displayDeliveryTime = hasTime;
            bindVendor(getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(displayDeliveryKey, displayDeliveryTime);
    }

    /**
     * Called by EventBus for each posted GroupOrderEvent while the fragment is registered.
     */
    public void onEvent(GroupOrderEvent event) {
        updateGroupOrderRibbon();
    }

    @Override
    public void onClick(View v) {
        // Header clicks are ignored once the fragment is detached. The ribbon opens the abandon
        // dialog and the ribbon bar opens the invite dialog, both through the child fragment
        // manager.
        if (v.getId() == R.id.restaurantHeaderView && mRestaurantListener != null) {
            mRestaurantListener.showRestaurantInfoPage();
        } else if (v.getId() == R.id.ribbon) {
            showDialogFragment(GroupOrderAbandonDialog.getInstance(null), null, getChildFragmentManager());
        } else if (v.getId() == R.id.ribbonBar){
            showDialogFragment(GroupOrderInviteFriends.getInstance(null, null), null, getChildFragmentManager());}

    }
}
