/*
 * Shows a closed notice whose only control, the OK button, finishes the screen. showMessage picks
 * the text from an intent, both when the screen is created and when a new intent reaches the
 * running screen. Without a restaurant name, the country's reopening time is shown if the
 * configuration has one, else a plain closed message.
 */
package com.global.foodpanda.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.utils.ConfigurationStore;

/**
 * Dialog-styled screen telling the user that a restaurant (extra "FP_restaurant_name") or, without
 * that extra, the whole service of the country is closed at the moment.
 */
public class FPClosedDialogActivity extends FoodPandaActivity implements View.OnClickListener {

    public static final String EXTRA_RESTAURANT_NAME = "FP_restaurant_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.closed_dialog_activity);
        findViewById(R.id.buttonOk).setOnClickListener(this);

        showMessage(getIntent());
    }

    /**
     * Started with SINGLE_TOP, so a second closed notice reuses this screen with the new name.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is read directly and not stored with setIntent, so getIntent still
        // returns the intent that created the screen.
        showMessage(intent);
    }

    private void showMessage(Intent intent) {
        FoodPandaTextView message = (FoodPandaTextView) findViewById(android.R.id.message);
        String restaurantName = intent != null ? intent.getStringExtra(EXTRA_RESTAURANT_NAME) : null;

        // TextUtils.isEmpty treats null and an empty name alike, so both fall through to the
        // service-wide message.
        if (!TextUtils.isEmpty(restaurantName)) {
            message.setCustomText(R.string.NEXTGEN_RESTAURANT_CLOSED_PARAM, restaurantName);
        } else {
            // A missing configuration and a missing ApiConfiguration both leave this null, which
            // leads to the message without an opening time.
            ApiConfiguration configuration = ConfigurationStore.getConfiguration() != null
                    ? ConfigurationStore.getConfiguration().getApiConfiguration() : null;
            if (configuration != null && !TextUtils.isEmpty(configuration.getWillOpenAt())) {
                message.setCustomText(R.string.NEXTGEN_SERVICE_CLOSED_OPENS_AT_PARAM, configuration.getWillOpenAt());
            } else {
                message.setCustomText(R.string.NEXTGEN_SERVICE_CLOSED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOk) {
            finish();
        }
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    public boolean hasLoadingView() {
        return false;
    }
}
