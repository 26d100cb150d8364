/*
 * Builds a vertical form from the API customer configuration and keeps it filled with the current
 * customer's data. Construction loads the logged-in customer's data, or the guest data otherwise.
 * It then builds the fields from getFormConfig, which subclasses override, and registers with the
 * default EventBus. Authentication events and detaching reapply freshly loaded data until a caller
 * supplies its own map through setValues. Callers use onSaveCustomerDataClicked to decide whether
 * to submit and getParams to collect the field values.
 */
package com.global.foodpanda.android.custom.views.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.global.foodpanda.android.callbacks.AuthenticationEvent;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

public class UserFormView extends BaseAccountView {

    private TreeMap<String, String> customerData;

    private boolean valuesApplied;

    public UserFormView(Context context) {
        super(context);
        initialize();
    }

    public UserFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UserFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public UserFormView(Context context, AttributeSet attrs, int defStyle,
                        int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize();
    }

    @SuppressLint("NewApi") private void initialize() {
        loadCustomerData();
        setOrientation(LinearLayout.VERTICAL);
        buildUserDataForm(this, getFormConfig(), customerData, null, false);
        // Registration happens only here, and onDetachedFromWindow unregisters, so a view attached
        // again after detaching no longer receives authentication events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        checkState();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Reloads the customer data when the authentication state changes.
    public void onEvent(AuthenticationEvent event) {
        checkState();
    }

    /**
     * customerData stays null when no user is logged in and there is no guest data; the form is
     * then built without values.
     */
    private void loadCustomerData() {
        customerData = null;
        if (ConfigurationStore.isUserLoggedIn()) {
            customerData = ConfigurationStore.getCustomerData();
        } else if (ConfigurationStore.getGuestCustomerData() != null) {
            customerData = ConfigurationStore.getGuestCustomerData();
        }
    }

    /**
     * valuesApplied is set only by setValues(TreeMap) and never cleared, so caller-supplied data
     * is not overwritten by a reload.
     */
    public void checkState() {
        if (!valuesApplied) {
            loadCustomerData();
            setValues(this, customerData);
        }
    }

    public void showKeyboard() {
        requestFocus();
        // The context must be a FoodPandaActivity, otherwise the cast throws.
        Utils.showKeyboard(getContext(), ((FoodPandaActivity) getContext()).getCurrentFocus());
    }

    public boolean onSaveCustomerDataClicked() {
        // True only when some field changed and all fields are valid. With no change, validation
        // is skipped, so no field is focused or scrolled to.
        return didInputsChange(this, customerData) && validateInputs(this);
    }

    protected FormConfiguration getFormConfig() {
        return (ConfigurationStore.getConfiguration() != null) &&
               (ConfigurationStore.getConfiguration().getApiConfiguration() != null) ?
               ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerConfiguration() : null;
    }

    /**
     * Uses the given map or a new one and adds every field's value to it, overwriting keys already
     * present.
     */
    public TreeMap<String, String> getParams(TreeMap<String, String> helper) {
        helper = helper == null ? new TreeMap<String, String>() : helper;
        addDataToMap(this, helper);
        return helper;
    }

    public void setValues(TreeMap<String, String> customerData) {
        // A null map is ignored and leaves valuesApplied unchanged.
        if (customerData != null) {
            this.valuesApplied = true;
            this.customerData = customerData;
            setValues(this, this.customerData);
        }
    }
}
