/*
 * Shows the current vendor's delivery and pickup options and stores the user's choice in the
 * shared ShoppingCart. onCreateView inflates the layout, and setupDeliveryOptions fills in the
 * times and the fee and checks the option already saved in the cart. Only after that is this
 * fragment registered as the group's listener. Each later change writes the delivery type to the
 * cart and asks the parent basket listener to recompute the cart cost.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.RadioLinearLayout;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.text.NumberFormat;

public class DeliveryMethodsFragment extends NewBasketGenericFragment implements RadioLinearLayout.OnCheckedChangeListener {
    public static final String SCREEN_NAME = "Delivery Method Screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delivery_method_fragment_layout, container, false);
        setupDeliveryOptions(view);
        RadioLinearLayout deliveryTypes = (RadioLinearLayout) view.findViewById(R.id.deliveryTypesLayout);
        // Registered after setupDeliveryOptions has pre-checked an option, so that initial check
        // has no listener on this fragment to reach.
        deliveryTypes.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    private void setupDeliveryOptions(View view) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        Vendor vendor = null;
        if (shoppingCart != null) {
            vendor = shoppingCart.getCurrentVendor();
        }
        // Without a cart or vendor both rows keep their layout defaults and neither is checked.
        if (vendor != null) {
            CheckableLinearLayout deliveryView = (CheckableLinearLayout) view.findViewById(R.id.deliverView);
            deliveryView.setHasRadioBehaviour(true);
            CheckableLinearLayout pickupView = (CheckableLinearLayout) view.findViewById(R.id.pickupView);
            pickupView.setHasRadioBehaviour(true);
            // Uses the default-locale number format, so a time of 1000 minutes would show as
            // "1,000" in a US locale.
            NumberFormat format = NumberFormat.getNumberInstance();

            if (vendor.getMetaData().isDeliveryAvailable()) {
                deliveryView.setVisibility(View.VISIBLE);
                ((FoodPandaTextView) view.findViewById(R.id.deliveryTime)).setCustomText(R.string.NEXTGEN_IN_X_MINUTES, format.format(vendor.minDeliveryTime));
                FoodPandaTextView deliveryCost = (FoodPandaTextView) view.findViewById(R.id.deliverCost);
                // A fee of exactly zero, or any negative fee, shows the free label instead of a
                // formatted amount.
                if (vendor.minDeliveryFee > 0) {
                    deliveryCost.setText(vendor.getDeliveryFeeFormatted());
                } else {
                    deliveryCost.setCustomText(R.string.NEXTGEN_FREE);
                }
            } else {
                deliveryView.setVisibility(View.GONE);
            }

            if (vendor.getMetaData().isPickupAvailable()) {
                pickupView.setVisibility(View.VISIBLE);
                ((FoodPandaTextView) view.findViewById(R.id.pickupTime)).setCustomText(R.string.NEXTGEN_READY_IN_X_MINUTES, format.format(vendor.minPickupTime));
            } else {
                pickupView.setVisibility(View.GONE);
            }

            // A stored type other than "pickup", including null, checks the delivery row; calling
            // equals on the literal keeps a null type from throwing.
            if ("pickup".equals(ShoppingCart.getInstance().getDeliveryType())) {
                pickupView.setChecked(true);
            } else {
                deliveryView.setChecked(true);
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioLinearLayout parent, int checkedId) {
        // Only the two known row ids change the cart, but the cost update below runs on every
        // change.
        if (checkedId == R.id.deliverView && ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().setDeliveryDelivering();
        } else if (checkedId == R.id.pickupView && ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().setDeliveryPickup();
        }

        if (mBasketListener != null) {
            mBasketListener.updateCartCost();
        }
    }

    @Override
    int getNextButtonTextId() {
        return R.string.NEXTGEN_PROVIDE_USER_DATA;
    }
}
