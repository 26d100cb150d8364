/*
 * Supplies the three onboarding pages to a ViewPager. Each index maps to its own page fragment,
 * built through that page's getInstance with a position type derived from the index and the page
 * count. FragmentStatePagerAdapter creates the pages on demand, and because getItemPosition
 * reports POSITION_NONE, the pager drops and rebuilds them whenever the data set is reported as
 * changed.
 */
package com.global.foodpanda.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.global.foodpanda.android.fragments.splashscreen.OnBoardingPageFragment;
import com.global.foodpanda.android.fragments.splashscreen.OnboardingPage1;
import com.global.foodpanda.android.fragments.splashscreen.OnboardingPage2;
import com.global.foodpanda.android.fragments.splashscreen.OnboardingPage3;

/**
 * <p>This is the pager adapter responsible for providing the fragments for the OnBoarding screens</p>
 * @see android.support.v4.app.FragmentStatePagerAdapter
 * */

public class StartScreenPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count returned by getCount; getItem has a dedicated case for each index from 0 to 2.
     */
    public static final int NUM_PAGES = 3;

    public StartScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        switch (position) {
            case 0:
                // The position type is computed against getCount, so changing NUM_PAGES changes
                // the type each page receives.
                f = OnboardingPage1.getInstance(OnBoardingPageFragment.getPositionType(position, getCount()));
                break;

            case 1:
                f = OnboardingPage2.getInstance(OnBoardingPageFragment.getPositionType(position, getCount()));
                break;

            case 2:
                f = OnboardingPage3.getInstance(OnBoardingPageFragment.getPositionType(position, getCount()));
                break;

            // Any index outside 0 to 2 gets the third page.
            default:
                f = OnboardingPage3.getInstance(OnBoardingPageFragment.getPositionType(position, getCount()));
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
