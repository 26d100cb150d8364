/*
 * Runs the checkout on a ViewPager of step fragments supplied by the pager adapter, with one next
 * button whose text and enabled state come from the current step. Prices flow from the shared
 * ShoppingCart singleton into a cart calculation request; each result or error is stored here,
 * posted on the EventBus as a BasketCalculatedEvent, and read back by the steps through the
 * listener interface. The steps report voucher edits, payment type changes, ready data and errors
 * through the listener callbacks. The last step's next click posts the order, and pendingCheckout
 * carries it across the card payment and SMS verification screens through onActivityResult until
 * the order status screen opens.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.activities.CardPaymentActivity;
import com.global.foodpanda.android.activities.FragmentHostActivity;
import com.global.foodpanda.android.adapters.BasketPagerAdapter;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.basket.BasketCalculatedEvent;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.viewpager.BasketPagerIndicator;
import com.global.foodpanda.android.custom.views.viewpager.BasketViewPager;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.GroupOrderShoppingCartWrapper;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.user.SmsVerificationFragment;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.CartCalculateRequest;
import com.global.foodpanda.android.net.requests.GetGroupOrders;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.global.foodpanda.android.utils.serverUtils.ApiKeys;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basket and checkout of the restaurant screen: a pager of four steps (cart, delivery method,
 * customer data, payment) under one "next" button. It keeps the server's price calculation of
 * the cart and the voucher state for all steps, and places the order at the end: card payments go
 * through CardPaymentActivity, then the order status screen takes over. A member of a group order
 * sends the cart to the group instead.
 */
public class NewBasketFragment extends ActionBarFragment implements BasketUserLoggedBaseFragment.BasketUserLoggedBaseFragmentListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Implemented by the activity showing the basket; "add more" goes back to the menu.
     */
    public interface BasketFragmentListener {
        void addMoreProducts();
    }

    /**
     * Returned from getScreenName so this screen reports one fixed name.
     */
    public static final String SCREEN_NAME = "Basket Screen";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the three returning screens
     * apart by these values, so they must stay distinct.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_CARD_PAYMENT = 2;
    private static final int REQUEST_SMS_VERIFICATION = 3;

    /**
     * Bundle keys for state that must survive recreation: the last calculation, the voucher state,
     * the guest data and an order still waiting for payment or SMS confirmation.
     */
    private static final String STATE_RESPONSE = "basket_response";
    private static final String STATE_VOUCHER = "voucher_state";
    private static final String STATE_GUEST = "guest_user";
    private static final String STATE_CHECKOUT = "pending_checkout";

    private BasketViewPager viewPager;
    private BasketPagerIndicator pagerIndicator;
    private FoodPandaButton nextButton;
    private BasketPagerAdapter pagerAdapter;

    /**
     * The last successful calculation. A later error keeps it, so the steps still have prices;
     * only an empty cart clears it.
     */
    private ShoppingCartResponse latestBasketResponse;
    /**
     * The error of the newest failed calculation; a success or an empty cart resets it to null.
     */
    private VolleyError latestBasketError;
    /**
     * Never null: it starts empty and is replaced only by a non-null saved state.
     */
    private VoucherState voucherState = new VoucherState();
    /**
     * Set when the customer data step confirms its data; card payments take the guest id and email
     * from it.
     */
    private GuestUser guestUser;
    /**
     * An order already created on the server that still waits for card payment or SMS
     * verification; onActivityResult takes it out and clears it.
     */
    private CheckoutResponse pendingCheckout;
    /**
     * The calculation in flight, or null. A new calculation cancels it, and onStart checks it to
     * avoid starting a second one.
     */
    private JsonRequest<ShoppingCartResponse> calculateRequest;
    // True while the customer data step checks its data on the server before going on.
    private boolean waitingForUserData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            latestBasketResponse = savedInstanceState.getParcelable(STATE_RESPONSE);
            VoucherState savedVoucherState = savedInstanceState.getParcelable(STATE_VOUCHER);
            if (savedVoucherState != null) {
                voucherState = savedVoucherState;
            }
            guestUser = savedInstanceState.getParcelable(STATE_GUEST);
            pendingCheckout = savedInstanceState.getParcelable(STATE_CHECKOUT);
        }
        // Created in onCreate, before any view exists, because onCreateView reads its count and
        // getStep later asks this same adapter for the kept pages.
        pagerAdapter = new BasketPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_basket, container, false);
        viewPager = (BasketViewPager) view.findViewById(R.id.viewPager);
        // The steps are reached only through the next button, which validates each one first;
        // all of them stay alive so typed data is kept.
        viewPager.setEnableSwipe(false);
        // The limit is the page count minus one, so every page stays in memory; for example, four
        // pages give a limit of three, and no step is destroyed while the customer moves between
        // them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        pagerIndicator = (BasketPagerIndicator) view.findViewById(R.id.pagerIndicator);
        pagerIndicator.setViewPager(viewPager);
        // The page change listener is set on the indicator, which is tied to the pager, so page
        // changes reach onPageSelected through it.
        pagerIndicator.setOnPageChangeListener(this);
        nextButton = (FoodPandaButton) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so the pager has made its pages first.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                updateNextButton(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart == null) {
            // Nothing to check out
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Prices once per life of the fragment. It is skipped when a restored response exists or a
        // calculation is already running, so returning from another screen does not price again.
        if (latestBasketResponse == null && calculateRequest == null) {
            updateCartCost();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RESPONSE, latestBasketResponse);
        outState.putParcelable(STATE_VOUCHER, voucherState);
        outState.putParcelable(STATE_GUEST, guestUser);
        outState.putParcelable(STATE_CHECKOUT, pendingCheckout);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets a later onStart start a new calculation.
        calculateRequest = null;
    }

    // ---------------------------------------------------------------- steps

    private NewBasketGenericFragment getStep(int position) {
        // Returns null before the view exists or for any position outside the adapter, so every
        // caller checks the result.
        if (viewPager == null || position < 0 || position >= pagerAdapter.getCount()) {
            return null;
        }
        // The pages are kept alive, so this hands back the page the pager already made.
        Object page = pagerAdapter.instantiateItem(viewPager, position);
        // A page of another type also gives null, and the button and checkout logic then leave
        // that page alone.
        return page instanceof NewBasketGenericFragment ? (NewBasketGenericFragment) page : null;
    }

    private void updateNextButton(int position) {
        NewBasketGenericFragment step = getStep(position);
        if (step != null && nextButton != null) {
            // The step decides both the label and whether the button is enabled; setNextButtonText
            // lets a step change them again later.
            nextButton.setCustomText(step.getNextButtonTextId());
            nextButton.setEnabled(step.isNextEnabled());
        }
    }

    private void goToStep(int position) {
        // Any wait for the data step's server check is dropped, because the customer is moving to
        // another step.
        waitingForUserData = false;
        viewPager.setCurrentItem(position, true);
        // onPageSelected also refreshes the button, but it does not run when the position is
        // unchanged, so the button is refreshed here directly.
        updateNextButton(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextButton) {
            onNextClicked();
        }
    }

    /**
     * A step may handle the button itself or refuse to go on. The customer data step may confirm
     * later, through onAddressReadyForCheckout, after a server call.
     */
    private void onNextClicked() {
        int position = viewPager.getCurrentItem();
        NewBasketGenericFragment step = getStep(position);
        // A step that handles the button itself ends the click here.
        if (step == null || step.handleNextButtonLocally()) {
            return;
        }

        // A group member never pays: on the cart step a valid cart is sent to the group, and the
        // flow stops whether or not it was valid.
        if (position == BasketPagerAdapter.SHOPPING_CART_FRAGMENT_POSITION && isGroupJoiner()) {
            if (step.isValidForCheckout()) {
                sendCartToGroup();
            }
            return;
        }

        if (!step.isValidForCheckout()) {
            // An invalid data step may still be checking on the server; setting the flag lets
            // onAddressReadyForCheckout move on to payment when that check returns. Any other
            // invalid step clears the flag.
            waitingForUserData = position == BasketPagerAdapter.USER_DATA_FRAGMENT_POSITION;
            return;
        }

        // Before the last page the flow moves one step on; on the last page the order is placed.
        // With four pages, for example, a click on position 3 places the order.
        if (position < pagerAdapter.getCount() - 1) {
            goToStep(position + 1);
        } else {
            placeOrder();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateNextButton(position);
        updateActionBarTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean handleBackLocally() {
        // Back walks the steps back to the cart, then leaves the basket.
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            goToStep(viewPager.getCurrentItem() - 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleHomeLocally() {
        // The up button behaves like back.
        return handleBackLocally();
    }

    // ---------------------------------------------------------------- price calculation

    @Override
    public boolean updateCartCost() {
        // Prices with the cart's own voucher; returns true only if a request was started.
        return calculate(null);
    }

    /**
     * Asks the server to price the cart, with the given voucher code instead of the cart's
     * voucher when one is given. Returns whether a calculation was started.
     */
    private boolean calculate(String voucherCode) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // Without a cart or an activity no request is sent, and false is returned.
        if (cart == null || getActivity() == null) {
            return false;
        }
        // An empty cart is not sent. The stored result and error are cleared, and a
        // BasketCalculatedEvent with both values null tells the steps there are no prices.
        if (cart.isCartEmpty()) {
            latestBasketResponse = null;
            latestBasketError = null;
            EventBus.getDefault().post(new BasketCalculatedEvent(null, null));
            // Without a view yet, the button update falls back to position 0, and getStep then
            // returns null, so nothing changes.
            updateNextButton(viewPager != null ? viewPager.getCurrentItem() : 0);
            return false;
        }

        JSONObject cartJson = cart.toJson();
        // A given code replaces whatever vouchers the cart JSON carries, so the server judges only
        // this code.
        if (voucherCode != null) {
            cartJson.remove(ApiKeys.JSON_SHOPPING_CART_VOUCHERS);
            ShoppingCart.addVoucher(cartJson, voucherCode);
        }

        // Only the newest calculation counts.
        if (calculateRequest != null) {
            calculateRequest.cancel();
        }
        // Each request gets its own listener holding the code it priced, so the answer is judged
        // against that code and not the current one.
        calculateRequest = new CartCalculateRequest(cartJson, this, new CalculateListener(voucherCode));
        startLocalRequest(calculateRequest);
        return true;
    }

    /**
     * Handles the answer to one calculation. It stores the outcome, settles the cart's voucher,
     * posts the event for the steps and refreshes the button if the view exists.
     */
    private class CalculateListener implements VolleyListener<ShoppingCartResponse> {
        private final String voucherCode;

        CalculateListener(String voucherCode) {
            this.voucherCode = voucherCode;
        }

        @Override
        public void onResponse(ShoppingCartResponse response) {
            // Clearing the field marks that no calculation is running, which onStart checks.
            calculateRequest = null;
            latestBasketResponse = response;
            latestBasketError = null;
            // The voucher is settled before the event is posted, so steps that read the voucher
            // state on the event see the new state.
            updateVoucher(response, voucherCode);
            EventBus.getDefault().post(new BasketCalculatedEvent(response, null));
            if (viewPager != null) {
                updateNextButton(viewPager.getCurrentItem());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            calculateRequest = null;
            latestBasketError = error;
            ShoppingCart cart = ShoppingCart.getInstance();
            // Only errors whose exception type starts with Voucher.exception touch the voucher;
            // other errors leave the cart's voucher and the voucher state as they were.
            if (error instanceof ApiError && ((ApiError) error).getExceptionType() != null
                    && ((ApiError) error).getExceptionType().startsWith(Voucher.exception)) {
                // The voucher was refused: the cart keeps no voucher and the message is shown.
                if (cart != null) {
                    cart.setVoucher(null);
                }
                voucherState.updateState(VoucherState.VoucherType.ERROR, voucherCode, error.getMessage());
            }
            // The previous successful response goes out together with the error, so steps can keep
            // showing the older prices.
            EventBus.getDefault().post(new BasketCalculatedEvent(latestBasketResponse, error));
            if (viewPager != null) {
                updateNextButton(viewPager.getCurrentItem());
            }
        }
    }

    /**
     * The first voucher the server accepted becomes the cart's voucher. A code the server priced
     * without applying counts as refused.
     */
    private void updateVoucher(ShoppingCartResponse response, String requestedCode) {
        // For example, if the customer enters a code and the server answers with no vouchers, the
        // second branch drops the code and shows the invalid voucher text. With no code requested
        // and no vouchers, the state is reset to no voucher.
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart == null) {
            return;
        }
        if (response != null && response.vouchers != null && !response.vouchers.isEmpty()) {
            // Only the first voucher in the response is used; any further ones are ignored.
            Voucher voucher = response.vouchers.get(0);
            cart.setVoucher(voucher);
            voucherState.updateState(VoucherState.VoucherType.SUCCESS, voucher.getCode(), voucher.toString());
        } else if (!TextUtils.isEmpty(requestedCode)) {
            cart.setVoucher(null);
            voucherState.updateState(VoucherState.VoucherType.ERROR, requestedCode,
                    TranslationUtils.getInstance().loadString(getActivity(), null, null, R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT));
        } else {
            cart.setVoucher(null);
            voucherState.updateStateNoVoucher();
        }
    }

    @Override
    public VoucherState getVoucherState() {
        return voucherState;
    }

    @Override
    public boolean onVoucherUpdated(String code) {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart == null) {
            return false;
        }
        // A null or blank code counts as removing the voucher; surrounding spaces are trimmed
        // before the code is compared or sent.
        code = code != null ? code.trim() : "";
        if (code.isEmpty()) {
            boolean hadVoucher = cart.getVoucher() != null;
            cart.setVoucher(null);
            voucherState.updateStateNoVoucher();
            // Without a voucher before, the prices stay the same.
            return hadVoucher && calculate(null);
        }
        // A code that is already applied with success is not priced again, and false reports that
        // nothing started.
        if (cart.getVoucher() != null && code.equals(cart.getVoucher().getCode())
                && voucherState.getType() == VoucherState.VoucherType.SUCCESS) {
            return false;
        }
        return calculate(code);
    }

    /**
     * A voucher may hold for some payment types only, so it is checked again.
     */
    @Override
    public boolean onPaymentTypeChanged(String selectedVoucherCode) {
        // Without a voucher the payment type does not change the price, so no request is made.
        if (TextUtils.isEmpty(selectedVoucherCode)) {
            return false;
        }
        return calculate(selectedVoucherCode.trim());
    }

    @Override
    public ShoppingCartResponse getLatestBasketResponse() {
        return latestBasketResponse;
    }

    @Override
    public VolleyError getLatestBasketError() {
        return latestBasketError;
    }

    // ---------------------------------------------------------------- callbacks of the steps

    @Override
    public void checkoutErrorResolvedOnScreen(int errorScreen) {
        // Only the visible step's button is refreshed; other steps are refreshed when they are
        // selected.
        if (viewPager != null && viewPager.getCurrentItem() == errorScreen) {
            updateNextButton(errorScreen);
        }
    }

    @Override
    public void checkoutErrorOnScreen(int errorScreen) {
        // An error stops any wait for the data check and jumps to the failing step so the customer
        // sees it.
        waitingForUserData = false;
        if (viewPager != null && viewPager.getCurrentItem() != errorScreen) {
            goToStep(errorScreen);
        }
    }

    @Override
    public void onAddressReadyForCheckout(GuestUser user) {
        // A null user keeps the earlier guest data.
        if (user != null) {
            guestUser = user;
        }
        // Moves on only if a next click is waiting and the data step is still visible. A
        // confirmation that arrives without a click only stores the data.
        if (waitingForUserData && viewPager != null
                && viewPager.getCurrentItem() == BasketPagerAdapter.USER_DATA_FRAGMENT_POSITION) {
            goToStep(BasketPagerAdapter.PAYMENT_SELECTION_FRAGMENT_POSITION);
        }
    }

    @Override
    public void goToLogin(String customerEmail, boolean isLaunchedFromCheckout) {
        Intent intent = NavigationUtils.goToLoginOrRegister(getActivity());
        intent.putExtra("s", "l");
        intent.putExtra("screen_tag", "checkout");
        if (customerEmail != null) {
            intent.putExtra("email", customerEmail);
        }
        // The result comes back under REQUEST_LOGIN; a successful login prices the cart again in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void setNextButtonText(int resId, boolean isEnabled, int screen) {
        // Ignored unless the calling step is the visible one, so a hidden step cannot change the
        // shared button.
        if (nextButton != null && viewPager != null && viewPager.getCurrentItem() == screen) {
            nextButton.setCustomText(resId);
            nextButton.setEnabled(isEnabled);
        }
    }

    @Override
    public void setIndicatorVisibility(boolean show) {
        if (pagerIndicator != null) {
            // INVISIBLE, unlike GONE, keeps the indicator's space, so the layout does not shift.
            pagerIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The owner of a group order loads what the members put into the group cart, then prices the
     * whole.
     */
    @Override
    public void checkGroupOrders() {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null && cart.getGroupOrder() != null && cart.getGroupOrder().isGroupOwner()) {
            startLocalRequest(new GetGroupOrders(cart.getGroupOrder().getGroupCode(), cart.getGroupOrder().getOwnerCode(), this,
                    new VolleyListener<GroupOrderShoppingCartWrapper>() {
                        @Override
                        public void onResponse(GroupOrderShoppingCartWrapper wrapper) {
                            ShoppingCart shoppingCart = ShoppingCart.getInstance();
                            if (shoppingCart != null) {
                                shoppingCart.setGroupShoppingCartWrapper(wrapper);
                            }
                            // Prices again on both success and failure; after a failure the cart
                            // is priced as it stands.
                            updateCartCost();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            updateCartCost();
                        }
                    }));
        }
    }

    /**
     * Opens the address book; the chosen address comes back as a NewAddressSelectedEvent.
     */
    @Override
    public void onAddressClicked(Address selectedAddress, ArrayList<Address> existingAddresses) {
        Intent intent = NavigationUtils.goToAddressBook(getActivity());
        intent.putExtra("selected_address", selectedAddress);
        if (existingAddresses != null) {
            intent.putParcelableArrayListExtra("addresses", existingAddresses);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Prices may differ once the customer is logged in.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            // Prices may differ for a customer
            updateCartCost();
        } else if (requestCode == REQUEST_CARD_PAYMENT) {
            // The order is taken out of pendingCheckout before use, so a second result cannot
            // handle it twice.
            CheckoutResponse checkout = pendingCheckout;
            pendingCheckout = null;
            if (resultCode == Activity.RESULT_OK && checkout != null) {
                verifyPhoneOrFinish(checkout);
            } else {
                Utils.showToast(getActivity(), R.string.NEXTGEN_PAYMENT_FAILED);
            }
        } else if (requestCode == REQUEST_SMS_VERIFICATION) {
            CheckoutResponse checkout = pendingCheckout;
            pendingCheckout = null;
            // The result code is not checked here: any return from the SMS screen finishes the
            // order.
            if (checkout != null) {
                finishOrder(checkout);
            }
        }
    }

    // ---------------------------------------------------------------- order

    private static boolean isGroupJoiner() {
        ShoppingCart cart = ShoppingCart.getInstance();
        // True only for a cart in a group order whose user is not the owner; a cart without a
        // group order checks out normally.
        return cart != null && cart.getGroupOrder() != null && !cart.getGroupOrder().isGroupOwner();
    }

    /**
     * The order is the priced cart plus the customer data of the data step, the comment and the
     * total the customer saw. Customers order on the order URL, guests on the guest order URL.
     */
    private void placeOrder() {
        ShoppingCart cart = ShoppingCart.getInstance();
        // Without a priced cart there is no total to send, so nothing is posted.
        if (cart == null || latestBasketResponse == null) {
            return;
        }
        JSONObject order = cart.toJson();
        NewBasketGenericFragment userStep = getStep(BasketPagerAdapter.USER_DATA_FRAGMENT_POSITION);
        // Only a BasketUserFragment adds the customer data; a null from it keeps the plain cart
        // JSON.
        if (userStep instanceof BasketUserFragment) {
            JSONObject withUser = ((BasketUserFragment) userStep).addLocalParams(order);
            if (withUser != null) {
                order = withUser;
            }
        }
        try {
            if (!TextUtils.isEmpty(cart.getAdditionalComment())) {
                order.put(ApiKeys.JSON_ORDER_CUSTOMER_COMMENT_KEY, cart.getAdditionalComment());
            }
            // The total of the last calculation goes along as the expected total.
            order.put(ApiKeys.PARAM_EXPECTED_TOTAL_AMOUNT_KEY, latestBasketResponse.total);
            order.put(ApiKeys.JSON_ORDER_PLATFORM_KEY, "android");
        } catch (JSONException e) {
            // Do nothing
        }

        // The login state picks both the URL and whether the request requires a logged in user.
        boolean loggedIn = ConfigurationStore.isUserLoggedIn();
        Type type = new TypeToken<CheckoutResponse>() {
        }.getType();
        startLocalRequest(new BasketRequest<CheckoutResponse>(Request.Method.POST,
                loggedIn ? APIUrls.getOrderUrl() : APIUrls.getPostGuestOrderUtl(), order.toString(), type, loggedIn,
                R.string.NEXTGEN_CREATING_ORDER, this, new VolleyListener<CheckoutResponse>() {
            @Override
            public void onResponse(CheckoutResponse response) {
                onOrderPlaced(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The request shows the server's message; the customer stays on the payment step.
            }
        }).withLoadingForced());
    }

    private void onOrderPlaced(CheckoutResponse response) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // A response without an order code counts as failed and shows the generic error message.
        if (response == null || response.orderCode == null || cart == null) {
            Utils.showToast(getActivity(), R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
            return;
        }
        // The checkout is saved under the current country code before any payment screen starts.
        SharedPreferencesData.saveOrderCheckout(response, SharedPreferencesData.getCountryCode());

        // Online payments go to CardPaymentActivity with the cost and the order code; other
        // payments go straight to the SMS check.
        if (cart.getSelectedPayment() != null && cart.getSelectedPayment().isOnlinePayment()) {
            pendingCheckout = response;
            Intent intent = new Intent(getActivity(), CardPaymentActivity.class);
            intent.putExtra(CardPaymentActivity.EXTRA_COST, response.totalValue);
            intent.putExtra(CardPaymentActivity.EXTRA_ORDER, response.orderCode);
            // Guest payments also pass the guest id and email from the stored guest data. An id
            // that is not a number is left out, but the email is still passed.
            if (!ConfigurationStore.isUserLoggedIn() && guestUser != null && guestUser.getUser() != null) {
                try {
                    intent.putExtra(CardPaymentActivity.EXTRA_GUEST_ID, Integer.parseInt(guestUser.getUser().get("id")));
                } catch (NumberFormatException e) {
                    // Without an id the payment runs as for a customer
                }
                intent.putExtra(CardPaymentActivity.EXTRA_GUEST_EMAIL, guestUser.getUser().get("email"));
            }
            if (response.hostedData != null) {
                intent.putExtra(CardPaymentActivity.EXTRA_HOSTED_PAYMENT, response.hostedData);
            }
            startActivityForResult(intent, REQUEST_CARD_PAYMENT);
        } else {
            verifyPhoneOrFinish(response);
        }
    }

    /**
     * An order that waits for the customer's mobile number is sent once the number is confirmed by
     * SMS; its status screen follows either way (it tells when the order still waits).
     */
    private void verifyPhoneOrFinish(CheckoutResponse response) {
        if (response.isSmsVerificationNeeded) {
            pendingCheckout = response;
            Intent intent = FragmentHostActivity.getIntent(getActivity(), SmsVerificationFragment.class);
            intent.putExtras(SmsVerificationFragment.getParamsForFragment());
            startActivityForResult(intent, REQUEST_SMS_VERIFICATION);
        } else {
            finishOrder(response);
        }
    }

    /**
     * Records the order and opens its status screen. Closing the restaurant screen drops the cart.
     */
    private void finishOrder(CheckoutResponse response) {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart == null || getActivity() == null) {
            return;
        }
        Vendor vendor = cart.getCurrentVendor();
        // The first vendor result of the last calculation, or null when there is none, is what
        // tracking receives.
        VendorCartResult vendorCartResult = latestBasketResponse != null && latestBasketResponse.results != null
                && !latestBasketResponse.results.isEmpty() ? latestBasketResponse.results.get(0) : null;

        // The order counts as pickup when the delivery type equals ShoppingCart.PICKUP_TYPE. The
        // discount is the last calculation's discount total, or 0 without one.
        TrackingMaster.trackOrderFinished(cart, vendorCartResult, response.orderCode, response.totalValue, response.numberOfOrders,
                ShoppingCart.PICKUP_TYPE.equals(cart.getDeliveryType()),
                latestBasketResponse != null ? latestBasketResponse.discountTotal : 0, 0);
        if (vendor != null) {
            ConfigurationStore.setLastOrder(new LastOrder(response.orderCode, vendor.name, vendor.logo, vendor.id, System.currentTimeMillis()));
        }
        // The count of orders made goes up by one for each finished order.
        SharedPreferencesData.setOrdersMade(SharedPreferencesData.getOrdersMade() + 1);

        Intent intent = NavigationUtils.goToOrderStatusActivity(getActivity());
        intent.putExtras(OrderStatusFragment.getParamsForFragment(response.orderCode, vendor, true));
        intent.putExtra(OrderStatusFragment.BUNDLE_CART_RESPONSE, latestBasketResponse);
        intent.putExtra(OrderStatusFragment.BUNDLE_CHECKOUT_RESPONSE, response);
        startActivity(intent);
        // The basket's activity closes once the status screen has been started.
        getActivity().finish();
    }

    /**
     * A member of a group order hands the own lines to the group; the owner orders for all.
     */
    private void sendCartToGroup() {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart == null || cart.getGroupOrder() == null) {
            return;
        }
        Type type = new TypeToken<Void>() {
        }.getType();
        // Only the cart's products are sent, by PUT, to the join URL for this group and user code;
        // the request does not require a login.
        startLocalRequest(new BasketRequest<Void>(Request.Method.PUT,
                APIUrls.getJoinGroupOrderUrl(cart.getGroupOrder().getGroupCode(), cart.getGroupOrder().getUserCode()),
                cart.getProductsToJson().toString(), type, false, R.string.NEXTGEN_CALCULATING_BASKET, this,
                new VolleyListener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        // On success a message is shown and the basket closes.
                        Utils.showToast(getActivity(), R.string.NEXTGEN_GROUP_ORDER_CART_SENT);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The member stays on the cart and may send it again.
                    }
                }).withLoadingForced());
    }

    /**
     * The order placement and the group cart hand-over: plain JSON calls whose answer is parsed as
     * the given type.
     */
    static class BasketRequest<T> extends JsonRequest<T> {
        /**
         * Every constructor argument is kept so that copy can build an identical request.
         */
        private final int method;
        private final String url;
        private final String body;
        private final Type type;
        private final boolean loggedIn;
        private final int loadingMessage;

        BasketRequest(int method, String url, String body, Type type, boolean loggedIn, int loadingMessage,
                      Listeners.FPLoadingListener loadingListener, VolleyListener<T> listener) {
            super(method, url, body, listener, loadingListener, type);
            // Volley does not cache these answers, so each order or hand-over reaches the server.
            setShouldCache(false);
            this.method = method;
            this.url = url;
            this.body = body;
            this.type = type;
            this.loggedIn = loggedIn;
            this.loadingMessage = loadingMessage;
        }

        @Override
        protected JsonRequest<T> copy() {
            // Rebuilds the request from the stored values with the same loading and response
            // listeners.
            return new BasketRequest<T>(method, url, body, type, loggedIn, loadingMessage, mLoadingListener, mVolleyListener);
        }

        @Override
        protected int getLoadingMessageResource() {
            return loadingMessage;
        }

        @Override
        protected boolean hasToBeLoggedIn() {
            return loggedIn;
        }

        @Override
        protected boolean requireOAuth() {
            // Both uses ask for OAuth, whether the customer is logged in or not.
            return true;
        }
    }

    // ---------------------------------------------------------------- action bar

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_YOUR_ORDER);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }
}
