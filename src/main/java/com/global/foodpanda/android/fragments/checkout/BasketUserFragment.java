/*
 * Hosts one of three child fragments for the user step of checkout. The choice depends on login
 * state and on whether the stored customer data fills every required field of the customer form
 * configuration: logged in and complete, logged in but incomplete, or logged out. The child is
 * chosen in onCreate for a fresh start, and re-checked on each start and on every
 * AuthenticationEvent or AccountDataUpdated. Most listener methods forward to the parent fragment.
 * Checkout validation, email lookup and extra request parameters are delegated to whichever child
 * occupies the fragment container.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.AuthenticationEvent;
import com.global.foodpanda.android.callbacks.basket.AccountDataUpdated;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.fragments.checkout.BasketUserLoggedBaseFragment.BasketUserLoggedBaseFragmentListener;
import com.global.foodpanda.android.utils.ConfigurationStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Contains fragment shown when editing data of the user during checkout.
 */
public class BasketUserFragment extends NewBasketGenericFragment implements BasketUserLoggedBaseFragmentListener {

    public static final String SCREEN_NAME = "User Details Screen";
    /**
     * The parent fragment, set in onAttach and cleared in onDetach; the forwarding methods
     * dereference it without a null check, so they need the fragment attached.
     */
    private BasketUserLoggedBaseFragmentListener listener;

    /**
     * Returns null when the configuration or its API part is missing; isLoggedInUserValid then
     * accepts any non-null data.
     */
    private static FormConfiguration getCustomerFormConfiguration() {
        return ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                ? ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerConfiguration() : null;
    }

    /**
     * Example: if email and mobile_number are required and the data is {email: "a@b"}, the missing
     * mobile_number reads as empty and the result is false. Empty optional fields pass, and null
     * data is always invalid.
     */
    public static boolean isLoggedInUserValid(TreeMap<String, String> userData) {
        FormConfiguration configuration = getCustomerFormConfiguration();
        if (userData == null) {
            return false;
        }
        if (configuration != null) {
            for (FormElement element : configuration.getFormElements()) {
                if (TextUtils.isEmpty(userData.get(element.getFieldName())) && element.getIsRequired()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A ClassCastException is thrown if the parent fragment does not implement the listener
        // interface.
        listener = (BasketUserLoggedBaseFragmentListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the child fragment manager restores the previous child, so nothing is
        // added and currentFragment stays null.
        if (savedInstanceState == null) {
            currentFragment = createInnerFragment();
            addInnerFragment(R.id.fragmentContainer, currentFragment, false);
        }
        // Registration lasts from onCreate to onDestroy, so events are received even while no view
        // exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The last child this instance added; null after recreation, in which case updateInnerFragment
     * looks the child up in the container.
     */
    private Fragment currentFragment;

    private Fragment createInnerFragment() {
        // Uses the same decision as updateInnerFragment, so both pick the same child for the same
        // state.
        return ConfigurationStore.isUserLoggedIn() ? (isLoggedInUserValid(ConfigurationStore.getCustomerData())
                ? new BasketUserLoggedInFragment() : new BasketUserIncompleteDataFragment()) : new BasketUserLoggedOutFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.basket_user_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(AuthenticationEvent event) {
        updateInnerFragment();
    }

    public void onEvent(AccountDataUpdated event) {
        updateInnerFragment();
    }

    /**
     * A child is swapped only when the displayed one has the wrong type, and each swap first
     * clears the cart's user data. Example: the logged-out child is showing and login completes
     * with full data, so a BasketUserLoggedInFragment is added.
     */
    private void updateInnerFragment() {
        if (getChildFragmentManager() == null) {
            return;
        }
        Fragment displayedFragment = currentFragment == null ? getChildFragmentManager().findFragmentById(R.id.fragmentContainer)
                : currentFragment;
        ShoppingCart userCart = ShoppingCart.getInstance();
        if (userCart != null) {
            if (ConfigurationStore.isUserLoggedIn()) {
                if (isLoggedInUserValid(ConfigurationStore.getCustomerData())) {
                    if (!(displayedFragment instanceof BasketUserLoggedInFragment)) {
                        userCart.setUserData(null);
                        currentFragment = new BasketUserLoggedInFragment();
                        addInnerFragment(R.id.fragmentContainer, currentFragment, false);
                    }
                } else {
                    if (!(displayedFragment instanceof BasketUserIncompleteDataFragment)) {
                        userCart.setUserData(null);
                        currentFragment = new BasketUserIncompleteDataFragment();
                        addInnerFragment(R.id.fragmentContainer, currentFragment, false);
                    }
                }

            } else {
                if (!(displayedFragment instanceof BasketUserLoggedOutFragment)) {
                    userCart.setUserData(null);
                    currentFragment = new BasketUserLoggedOutFragment();
                    addInnerFragment(R.id.fragmentContainer, currentFragment, false);
                }
            }
        } else {
            // Without a cart the checkout cannot continue, so the activity is closed.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Catches login or data changes that happened while the fragment was stopped.
        updateInnerFragment();
    }

    @Override
    int getNextButtonTextId() {
        return R.string.NEXTGEN_CHOOSE_PAYMENT_METHOD;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public ShoppingCartResponse getLatestBasketResponse() {
        return listener.getLatestBasketResponse();
    }

    @Override
    public VolleyError getLatestBasketError() {
        return listener.getLatestBasketError();
    }

    @Override
    public boolean updateCartCost() {
        return listener.updateCartCost();
    }

    @Override
    public boolean onVoucherUpdated(String code) {
        return listener.onVoucherUpdated(code);
    }

    @Override
    public boolean onPaymentTypeChanged(String newPaymentType) {
        return listener.onPaymentTypeChanged(newPaymentType);
    }

    @Override
    public void setNextButtonText(int stringResource, boolean drawableLeft, int drawableRight) {
        listener.setNextButtonText(stringResource, drawableLeft, drawableRight);
    }

    @Override
    public void onAddressReadyForCheckout(GuestUser userData) {
        listener.onAddressReadyForCheckout(userData);
    }

    @Override
    public void goToLogin(String forgotPasswordEmail, boolean disableSocial) {
        listener.goToLogin(forgotPasswordEmail, disableSocial);
    }

    @Override
    public void checkoutErrorOnScreen(final int errorId) {
        listener.checkoutErrorOnScreen(errorId);
    }

    /**
     * Returns null rather than the given params when the child is not a
     * BasketUserLoggedBaseFragment.
     */
    public JSONObject addLocalParams(final JSONObject params) {
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        return currentFragment instanceof BasketUserLoggedBaseFragment
                ? ((BasketUserLoggedBaseFragment) currentFragment).addLocalParams(params) : null;
    }

    @Override
    boolean isValidForCheckout() {
        // Once instance state has been saved, checkout is refused before any child fragment is
        // consulted.
        if (isSaveInstanceCalled()) {
            return false;
        }
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The child decides; BasketUserIncompleteDataFragment always answers false and starts its
        // save requests instead.
        return (currentFragment instanceof BasketUserLoggedBaseFragment)
                ? ((BasketUserLoggedBaseFragment) currentFragment).validateCheckout() : false;
    }

    public String getCurrentEmailAddress() {
        if (isSaveInstanceCalled()) {
            return null;
        }
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Null when state is saved or the child is of another type.
        return (currentFragment instanceof BasketUserLoggedBaseFragment)
                ? ((BasketUserLoggedBaseFragment) currentFragment).getCurrentEmailAddress() : null;
    }

    @Override
    public void onAddressClicked(Address selectedAddress, ArrayList<Address> mAvailableAddresses) {
        listener.onAddressClicked(selectedAddress, mAvailableAddresses);
    }

    @Override
    public VoucherState getVoucherState() {
        return listener.getVoucherState();
    }

    @Override
    public boolean handleNextButtonLocally() {
        // True, meaning this fragment handles the next button itself, when the inputs under its
        // view fail validation.
        return !BaseAccountView.validateInputs((ViewGroup) getView());
    }

    @Override
    public void setIndicatorVisibility(boolean isLoading) {
        listener.setIndicatorVisibility(isLoading);
    }

    @Override
    public void checkGroupOrders() {
        listener.checkGroupOrders();
    }

    @Override
    public void checkoutErrorResolvedOnScreen(int errorId) {
        listener.checkoutErrorResolvedOnScreen(errorId);
    }
}
