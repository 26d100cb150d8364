package com.global.foodpanda.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;

/**
 * Screen that shows one fragment: the class named by the extra "fragment_class", created with the
 * intent's extras as its arguments. It hosts the help pages (CMSFragment), the product editor
 * (ProductDetailsFragment, which closes the screen with its result) and the order status
 * (OrderStatusFragment). Back and up are offered to the fragment first.
 */
public class FragmentHostActivity extends FoodPandaActivity {

    public static final String EXTRA_FRAGMENT = "fragment_class";

    /**
     * The class travels by name in the intent. Fragment.instantiate needs a public no-argument
     * constructor on it.
     */
    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return new Intent(context, FragmentHostActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager brings the shown fragment back.
        if (savedInstanceState == null) {
            // All the extras, including the class name, become the fragment's arguments.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            Fragment fragment = createFragment(extras);
            if (fragment != null) {
                showFragment(fragment, null, false, R.id.fragmentContainer);
            } else {
                // With nothing to show, the screen closes instead of staying empty.
                finish();
            }
        }
    }

    /**
     * The fragment to show, or null when the intent names none.
     */
    protected Fragment createFragment(Bundle extras) {
        // Subclasses may override this to build the fragment another way.
        String fragmentClass = extras.getString(EXTRA_FRAGMENT);
        return fragmentClass != null ? Fragment.instantiate(this, fragmentClass, extras) : null;
    }

    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getShownFragment();
        // A fragment that is not a FoodpandaFragment always gets the default back.
        if (!(fragment instanceof FoodpandaFragment) || !((FoodpandaFragment) fragment).handleBackLocally()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Fragment fragment = getShownFragment();
            // Up finishes the screen rather than going back a step, unless the fragment handles
            // it. The item counts as handled either way.
            if (!(fragment instanceof ActionBarFragment) || !((ActionBarFragment) fragment).handleHomeLocally()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
