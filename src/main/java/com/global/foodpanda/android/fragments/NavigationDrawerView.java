/*
 * Holds fixed integer positions, zero through eight, that identify the navigation drawer entries
 * from address to help. The fragment adds no behaviour beyond its base class.
 */
package com.global.foodpanda.android.fragments;

import android.support.v4.app.Fragment;

public class NavigationDrawerView extends Fragment {

    public static final int ADDRESS_ITEM = 0;
    public static final int RESTAURANTS_ITEM = 1;
    public static final int DEALS_ITEM = 2;
    public static final int ORDER_HISTORY_ITEM = 3;
    public static final int MORE_ITEM = 4;
    public static final int ACCOUNT_ITEM = 5;
    public static final int SETTINGS_ITEM = 6;
    public static final int GROUP_ORDER_ITEM = 7;
    public static final int HELP_ITEM = 8;

}
