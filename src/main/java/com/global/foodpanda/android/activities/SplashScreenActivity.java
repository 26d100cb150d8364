package com.global.foodpanda.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.StartScreenPagerAdapter;
import com.global.foodpanda.android.callbacks.ChangePageEvent;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.viewpager.HackViewPager;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.fragments.UpdateDialog;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.fragments.splashscreen.OnboardingPage3;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetCountryRequest;
import com.global.foodpanda.android.net.requests.GetUpdatesRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;

import java.util.HashMap;

/**
 * The start. With a country chosen earlier, its configuration is loaded, then the translations of
 * its language are reloaded and the app settings checked (which may ask for an update), and the
 * home screen opens. On a fresh install (no country yet) the onboarding pages are shown instead:
 * the last one locates the user and then opens the home screen; leaving it ("select it manually",
 * or swiping on past it) opens the country data pickers, then the home screen. The extras, e.g. of
 * a deep link, are passed on to the home screen.
 */
public class SplashScreenActivity extends FoodPandaActivity implements OnboardingPage3.LocationSplashScreenListener,
        UpdateDialog.UpdateDialogListener, CountryDataPickerFragment.CountryDataPickerListener {

    private HackViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);
        viewPager = (HackViewPager) findViewById(R.id.onboardingPager);

        CountryLocalData configuration = ConfigurationStore.getConfiguration();
        // A null country means no country was ever chosen, so onboarding is shown instead of
        // loading a configuration.
        if (configuration.getCountry() == null) {
            showOnboarding();
        } else {
            loadConfiguration(configuration.getCountry().getCode());
        }
    }

    private void showOnboarding() {
        // The pager gets an adapter and is made visible only here; with a stored country it is
        // never filled.
        viewPager.setAdapter(new StartScreenPagerAdapter(getSupportFragmentManager()));
        viewPager.setVisibility(View.VISIBLE);
    }

    private void loadConfiguration(String countryCode) {
        new GetCountryRequest(this, new VolleyListener<ApiConfiguration>() {
            @Override
            public void onResponse(ApiConfiguration configuration) {
                onConfigurationLoaded();
            }

            // Both outcomes go on, so the start never stalls on a failed country request.
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request shows the message; the stored configuration is used.
                onConfigurationLoaded();
            }
        }, false, countryCode).setShowClosedOnNextScreen(true).start();
    }

    private void onConfigurationLoaded() {
        // This runs after the configuration request ends, so the translations follow the language
        // of the configuration now stored.
        TranslationUtils.getInstance().reloadData(this);

        new GetUpdatesRequest(this, new VolleyListener<HashMap<String, String>>() {
            @Override
            public void onResponse(HashMap<String, String> appSettings) {
                // A true result means a dialog is showing; the home screen then waits for
                // updateDialogClosed.
                if (!UpdateDialog.showUpdateDialogIfNeeded(appSettings, SplashScreenActivity.this)) {
                    openHomeScreen();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed settings check does not block the start.
                openHomeScreen();
            }
        }).start();
    }

    private void openHomeScreen() {
        // Several paths lead here (a response, a picker, an onboarding event, a dialog). The first
        // one calls finish(), so a later call sees isFinishing() and starts no second home screen.
        if (!isFinishing()) {
            Intent intent = new Intent(this, HomeActivity.class);
            // The extras are copied, so a deep link that started this screen reaches the home
            // screen.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void goToRestaurantList() {
        openHomeScreen();
    }

    /**
     * Posted by the last onboarding page ("select it manually") and by a swipe on past it. With no
     * country yet, the pickers come first (country, language, city, area).
     */
    public void onEvent(ChangePageEvent event) {
        if (ConfigurationStore.getConfiguration().getCountry() == null) {
            // The tag check keeps a second picker from stacking when the event is posted again,
            // e.g. by the button and then a swipe.
            if (getSupportFragmentManager().findFragmentByTag("countryPicker") == null) {
                showDialogFragment(CountryDataPickerFragment.getInstance(ConfigurationStore.getConfiguration(),
                        CountryDataPickerFragment.COUNTRY_PICKER), "countryPicker");
            }
        } else {
            openHomeScreen();
        }
    }

    /**
     * The pickers closed on an area, or were left after a choice: the home screen opens once a
     * country is chosen.
     */
    @Override
    public boolean onItemSelected(CountryLocalData localData, boolean dataChanged) {
        // Pickers left without a country keep the onboarding on screen.
        if (localData != null && localData.getCountry() != null) {
            openHomeScreen();
        }
        return true;
    }

    @Override
    public void updateDialogClosed(boolean forceUpdate) {
        // A forced update closes the app without opening the home screen.
        if (forceUpdate) {
            finish();
        } else {
            openHomeScreen();
        }
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }
}
