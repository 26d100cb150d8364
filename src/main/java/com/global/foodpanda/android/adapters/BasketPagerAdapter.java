/*
 * Feeds the checkout pager four fragments in a fixed order: cart, delivery method, user data and
 * payment selection. FragmentStatePagerAdapter may destroy off-screen pages and rebuild them
 * through getItem, so each call creates a fresh fragment.
 */
package com.global.foodpanda.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.global.foodpanda.android.fragments.checkout.BasketUserFragment;
import com.global.foodpanda.android.fragments.checkout.DeliveryMethodsFragment;
import com.global.foodpanda.android.fragments.checkout.NewBasketGenericFragment;
import com.global.foodpanda.android.fragments.checkout.PaymentSelectionFragment;
import com.global.foodpanda.android.fragments.checkout.ShoppingCartDataFragment;

public class BasketPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These constants match the getItem switch cases and must stay in step with them and with
     * getCount.
     */
    public static final int SHOPPING_CART_FRAGMENT_POSITION = 0;
    public static final int DELIVERY_METHODS_FRAGMENT_POSITION = 1;
    public static final int USER_DATA_FRAGMENT_POSITION = 2;
    public static final int PAYMENT_SELECTION_FRAGMENT_POSITION = 3;

    public BasketPagerAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        NewBasketGenericFragment basketGenericFragment = null;
        switch (position) {
            case 0:
                basketGenericFragment = new ShoppingCartDataFragment();
                break;
            case 1:
                basketGenericFragment = new DeliveryMethodsFragment();
                break;
            case 2:
                basketGenericFragment = new BasketUserFragment();
                break;
            case 3:
                // Unlike the other pages, the payment page comes from a static factory rather than
                // a constructor.
                basketGenericFragment = PaymentSelectionFragment.getInstance();
                break;
            // Positions outside 0–3 return null; getCount keeps the pager from asking for them.
            default:
                break;
        }
        return basketGenericFragment;
    }

    @Override
    public int getCount() {

        return 4;
    }

}
