/*
 * Tracks one order on screen by polling the server for its status every 30 seconds and drawing
 * each answer into the status, time, products, address, reorder and arrival views. onCreate reads
 * the order and optional checkout data from the arguments and any saved state. onResume calls
 * requestStatus, which sends a GetOrderStatusRequest. onResponse merges the answer with the last
 * one, stores it in currentResponse, redraws through updateViews, publishes an OrderStatusEvent
 * and schedules the next poll unless the order is finished. onPause cancels any queued poll. The
 * arrival question and rating flow advance through setFinishedState, which updateViews and the
 * finished view's listener callbacks both call.
 */
package com.global.foodpanda.android.fragments.checkout.orderStatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.callbacks.ThankYouScreenClose;
import com.global.foodpanda.android.callbacks.basket.OrderStatusEvent;
import com.global.foodpanda.android.callbacks.basket.OrderStatusFragmentInterface;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.CreateAccountGuestView;
import com.global.foodpanda.android.custom.views.checkout.CurrentStatusView;
import com.global.foodpanda.android.custom.views.checkout.OrderStatusFinishedView;
import com.global.foodpanda.android.custom.views.checkout.OrderStatusProductsView;
import com.global.foodpanda.android.custom.views.checkout.OrderStatusTimeLeftView;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.foodpanda.android.fragments.restaurant.AddReviewDialogFragment;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetOrderStatusRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.RateAppUtils;
import com.global.foodpanda.android.utils.TranslationUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Tracks one order: polls its status while the screen is shown, shows the steps done, the minutes
 * left until the confirmed delivery time, the ordered products and prices, and once the order is
 * due asks whether it arrived and lets the customer rate the restaurant. A new order from the
 * checkout starts with a thank you note, and a guest can turn the order into an account.
 */
public class OrderStatusFragment extends ActionBarFragment implements OrderStatusFragmentInterface,
        OrderStatusFinishedView.OrderStatusFinishedListener, AddReviewDialogFragment.RateDialogListener,
        VolleyListener<OrderStatusDetailsResponse>, View.OnClickListener {

    public static final String SCREEN_NAME = "Order Status Screen";
    public static final String BUNDLE_ORDER_CODE = "order_status_code";
    public static final String BUNDLE_VENDOR = "order_status_vendor";
    public static final String BUNDLE_IS_ORDER_NEW = "order_status_is_new";
    /**
     * Optional: the basket calculation of a new order, shown until the server sends the order cart.
     */
    public static final String BUNDLE_CART_RESPONSE = "order_status_cart";
    /**
     * Optional: the checkout answer of a new guest order, needed to create an account from it.
     */
    public static final String BUNDLE_CHECKOUT_RESPONSE = "order_status_checkout";

    /**
     * 30 seconds, that is 30,000 ms; both onResponse and onErrorResponse use it to schedule the
     * next poll.
     */
    private static final long POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Keys for the four values onSaveInstanceState writes; onCreate reads three of them and
     * onCreateView reads the finished state.
     */
    private static final String STATE_RESPONSE = "order_status_response";
    private static final String STATE_FINISHED = "order_status_finished_state";
    private static final String STATE_RATING = "order_status_rating";
    private static final String STATE_THANK_YOU = "order_status_thank_you";

    private String orderCode;
    private VendorOrderHistory vendor;
    private boolean isOrderNew;
    private ShoppingCartResponse cartResponse;
    private CheckoutResponse checkoutResponse;
    /**
     * The last merged status answer, null until the first one arrives; while it is null the
     * request is also given the fragment as its second listener, and reorder and
     * getCurrentResponse read it.
     */
    private OrderStatusDetailsResponse currentResponse;
    /**
     * Only setFinishedState changes this field, and it skips a state equal to the current one.
     */
    private int finishedState = OrderStatusFinishedView.STATE_DEFAULT;
    /**
     * Set by rateRestaurant or from the order's review, then handed to the finished view together
     * with the state.
     */
    private int rating;
    /**
     * Saved with the instance state, so a recreated screen does not show the thank you note a
     * second time.
     */
    private boolean thankYouShown;

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the fragment; the
     * poll runs there.
     */
    private final Handler pollHandler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks in requestStatus and onPause can cancel
     * whichever poll is queued.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            requestStatus();
        }
    };

    private View thankYouView;
    private FoodPandaTextView statusMessageView;
    private CurrentStatusView currentStatusView;
    private OrderStatusTimeLeftView timeLeftView;
    private OrderStatusFinishedView finishedView;
    private OrderStatusProductsView productsView;
    private FoodPandaTextView deliveryAddressView;
    private View reorderButton;

    /**
     * Fills only the three basic keys. The optional cart and checkout keys stay absent, so
     * onCreate reads them as null.
     */
    public static Bundle getParamsForFragment(String orderCode, VendorOrderHistory vendor, boolean isOrderNew) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_ORDER_CODE, orderCode);
        bundle.putParcelable(BUNDLE_VENDOR, vendor);
        bundle.putBoolean(BUNDLE_IS_ORDER_NEW, isOrderNew);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, orderCode stays null and requestStatus never sends a request.
        if (getArguments() != null) {
            orderCode = getArguments().getString(BUNDLE_ORDER_CODE);
            vendor = getArguments().getParcelable(BUNDLE_VENDOR);
            isOrderNew = getArguments().getBoolean(BUNDLE_IS_ORDER_NEW);
            cartResponse = getArguments().getParcelable(BUNDLE_CART_RESPONSE);
            checkoutResponse = getArguments().getParcelable(BUNDLE_CHECKOUT_RESPONSE);
        }
        // The finished state is restored later, in onCreateView, because setFinishedState needs
        // finishedView to exist.
        if (savedInstanceState != null) {
            currentResponse = savedInstanceState.getParcelable(STATE_RESPONSE);
            rating = savedInstanceState.getInt(STATE_RATING);
            thankYouShown = savedInstanceState.getBoolean(STATE_THANK_YOU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_status, container, false);
        thankYouView = view.findViewById(R.id.thankYouView);
        view.findViewById(R.id.buttonClose).setOnClickListener(this);
        statusMessageView = (FoodPandaTextView) view.findViewById(R.id.statusMessage);
        currentStatusView = (CurrentStatusView) view.findViewById(R.id.currentStatusView);
        timeLeftView = (OrderStatusTimeLeftView) view.findViewById(R.id.timeLeftView);
        finishedView = (OrderStatusFinishedView) view.findViewById(R.id.orderFinishedView);
        // The fragment is passed as the OrderStatusFinishedListener. The vendor name is null when
        // no vendor was given.
        finishedView.init(this, vendor != null ? vendor.name : null);
        productsView = (OrderStatusProductsView) view.findViewById(R.id.orderProductsView);
        deliveryAddressView = (FoodPandaTextView) view.findViewById(R.id.deliveryAddress);
        reorderButton = view.findViewById(R.id.buttonReorder);
        reorderButton.setOnClickListener(this);

        if (vendor != null) {
            ((FoodPandaTextView) view.findViewById(R.id.vendorNameTextView)).setText(vendor.name);
        }

        // A guest order from the checkout can become an account with one password.
        CreateAccountGuestView createAccountView = (CreateAccountGuestView) view.findViewById(R.id.createAccountView);
        // The account offer is shown only to a guest, and only with a checkout answer, since init
        // needs it.
        if (checkoutResponse != null && !ConfigurationStore.isUserLoggedIn()) {
            createAccountView.setVisibility(View.VISIBLE);
            createAccountView.init(checkoutResponse, this, getScreenName());
        } else {
            createAccountView.setVisibility(View.GONE);
        }

        // The field is reset before the call because setFinishedState ignores a state equal to the
        // current one. For example, a saved STATE_RATE is redrawn, but a saved STATE_DEFAULT draws
        // nothing. Because this runs before onActivityCreated calls updateViews, the restored
        // state keeps the arrival question from being asked again.
        if (savedInstanceState != null) {
            finishedState = OrderStatusFinishedView.STATE_DEFAULT;
            setFinishedState(savedInstanceState.getInt(STATE_FINISHED, OrderStatusFinishedView.STATE_DEFAULT));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The thank you note appears only for a new order that came with its checkout answer, and
        // only once per saved state.
        if (isOrderNew && checkoutResponse != null && !thankYouShown) {
            showThankYouScreen();
            if (RateAppUtils.showDialogIfNeeded()) {
                RateAppUtils.showDialog((FoodPandaActivity) getActivity());
            }
        } else {
            thankYouView.setVisibility(View.GONE);
        }
        // A saved answer is drawn at once; otherwise the time bar spins until the first answer
        // arrives.
        if (currentResponse != null) {
            updateViews(currentResponse);
        } else {
            timeLeftView.setIndeterminate(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks immediately instead of waiting out the interval.
        requestStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request already in flight can still answer after this, but onResponse schedules a poll
        // only while isResumed is true.
        pollHandler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RESPONSE, currentResponse);
        outState.putInt(STATE_FINISHED, finishedState);
        outState.putInt(STATE_RATING, rating);
        outState.putBoolean(STATE_THANK_YOU, thankYouShown);
    }

    private void requestStatus() {
        // Removing the queued poll first keeps at most one poll pending, so a resume during a wait
        // does not double the polling.
        pollHandler.removeCallbacks(pollRunnable);
        if (orderCode != null) {
            // The first request of a new order shows the loading view; polls run quietly.
            startLocalRequest(new GetOrderStatusRequest(cartResponse, orderCode,
                    ConfigurationStore.getConfiguration() != null ? ConfigurationStore.getConfiguration().getSelectedArea() : null,
                    this, currentResponse == null ? this : null));
        }
    }

    @Override
    public void onResponse(OrderStatusDetailsResponse response) {
        // An answer arriving after the view is gone is dropped, and currentResponse keeps the
        // previous answer.
        if (response == null || getView() == null) {
            return;
        }
        // The status answer does not carry the vendor, so the one this screen was opened for is
        // kept on it.
        if (response.getVendor() == null && vendor != null) {
            response.setVendor(vendor);
        }
        // An answer without a cart keeps the previous answer's cart, so the products view does not
        // empty between polls.
        if (response.getShoppingCartResponse() == null && currentResponse != null) {
            response.setShoppingCartResponse(currentResponse.getShoppingCartResponse());
        }
        currentResponse = response;
        updateViews(response);
        // Published on the default EventBus for any subscriber that follows this order.
        EventBus.getDefault().post(new OrderStatusEvent(response));

        // Polling goes on until the order is delivered or cancelled, while the screen is shown;
        // onResume asks again.
        int statusCode = response.getCurrentStatus() != null ? response.getCurrentStatus().code : 0;
        // A missing status counts as code 0 here, the same value updateViews uses.
        if (isResumed() && !contains(OrderStatusDisplay.FINAL_STATUSES, statusCode) && !contains(OrderStatusDisplay.CANCELED_STATUSES, statusCode)) {
            pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MILLIS);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request is retried after the same 30 seconds, with no backoff, and only while
        // the screen is resumed.
        if (isResumed()) {
            pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MILLIS);
        }
    }

    /**
     * A linear search; it returns false for an empty array.
     */
    private static boolean contains(int[] codes, int code) {
        for (int value : codes) {
            if (value == code) {
                return true;
            }
        }
        return false;
    }

    private void updateViews(OrderStatusDetailsResponse response) {
        OrderStatusDisplay status = response.getCurrentStatus();
        int statusCode = status != null ? status.code : 0;

        if (status != null && !TextUtils.isEmpty(status.message)) {
            statusMessageView.setVisibility(View.VISIBLE);
            statusMessageView.setCustomText(status.message);
        } else {
            statusMessageView.setVisibility(View.GONE);
        }

        boolean delivered = contains(OrderStatusDisplay.FINAL_STATUSES, statusCode);
        boolean canceled = contains(OrderStatusDisplay.CANCELED_STATUSES, statusCode);
        // Cancelled is tested first, so a code found in both lists counts as cancelled and shows
        // no step.
        if (canceled) {
            currentStatusView.setCurrentStatus(CurrentStatusView.STATUS_NONE);
        } else if (delivered) {
            currentStatusView.setCurrentStatus(CurrentStatusView.STATUS_DELIVERED);
        } else if (contains(OrderStatusDisplay.PREPARING_STATUSES, statusCode)) {
            currentStatusView.setCurrentStatus(CurrentStatusView.STATUS_PREPARING);
        } else {
            currentStatusView.setCurrentStatus(CurrentStatusView.STATUS_IN_PROCESS);
        }

        // The value is 0 for a delivered or cancelled order, -1 when a time is missing, and
        // otherwise the rounded-up minutes left.
        long minutesLeft = updateTimeLeft(response, delivered || canceled);

        if (!TextUtils.isEmpty(response.deliveryAddress)) {
            deliveryAddressView.setVisibility(View.VISIBLE);
            deliveryAddressView.setText(response.deliveryAddress);
        } else {
            deliveryAddressView.setVisibility(View.GONE);
        }

        productsView.init(response, response.getVendor());
        // Evaluated on every answer, so the button can appear or disappear between polls.
        reorderButton.setVisibility(response.isOrderRepeatable ? View.VISIBLE : View.GONE);

        // A rated order shows its rating; a delivered or due order asks whether it arrived, and
        // after a yes offers the rating.
        if (response.orderReview != null) {
            rating = response.orderReview.rating;
            setFinishedState(OrderStatusFinishedView.STATE_RATE_FINISHED);
        } else if (!canceled && finishedState == OrderStatusFinishedView.STATE_DEFAULT && (delivered || minutesLeft == 0)) {
            setFinishedState(delivered && response.isReviewable ? OrderStatusFinishedView.STATE_RATE : OrderStatusFinishedView.STATE_QUESTION);
        }
    }

    /**
     * Shows the share of the time from order to confirmed delivery that has passed. Without a
     * confirmed time the view waits; a finished order shows nothing left.
     *
     * @return the minutes left, 0 once the time has passed, or -1 when unknown
     */
    private long updateTimeLeft(OrderStatusDetailsResponse response, boolean finished) {
        // A finished order hides the bar, and 0 minutes is returned.
        if (finished) {
            timeLeftView.setVisibility(View.GONE);
            return 0;
        }
        timeLeftView.setVisibility(View.VISIBLE);
        if (response.deliveryTime == null || response.deliveryTime.date == null || response.orderedAt == null
                || response.orderedAt.date == null) {
            timeLeftView.setIndeterminate(true);
            return -1;
        }
        long now = Calendar.getInstance().getTimeInMillis();
        long orderedAt = response.orderedAt.getAsCalendar().getTimeInMillis();
        long deliveryAt = response.deliveryTime.getAsCalendar().getTimeInMillis();
        // The total is at least 1 ms, so the division below cannot be by zero when the delivery
        // time equals or precedes the order time.
        long total = Math.max(deliveryAt - orderedAt, 1);
        long left = Math.max(deliveryAt - now, 0);
        // Any started minute counts, so 90,001 ms left is 1.5 minutes, which rounds up to 2; the
        // result is 0 only when no time is left.
        long minutesLeft = (long) Math.ceil(left / (double) TimeUnit.MINUTES.toMillis(1));
        // Example: ordered at 12:00, due at 12:40, now 12:10. Total is 2,400,000 ms and left is
        // 1,800,000 ms, so progress is 25 and 30 minutes are shown.
        float progress = Math.min(100f, 100f * (total - left) / total);
        timeLeftView.setProgress(progress, minutesLeft);
        return minutesLeft;
    }

    private void setFinishedState(int state) {
        // Before onCreateView, finishedView is null; the requested state is then not recorded at
        // all, and the field keeps its old value.
        if (state != finishedState && finishedView != null) {
            finishedState = state;
            // The view gets the confirmed delivery time, or null when the last answer has none.
            Calendar date = currentResponse != null && currentResponse.deliveryTime != null && currentResponse.deliveryTime.date != null
                    ? currentResponse.deliveryTime.getAsCalendar() : null;
            finishedView.setState(state, date, rating);
        }
    }

    @Override
    public void onOrderDelivered() {
        // The customer said the order arrived, so the rating is offered next.
        setFinishedState(OrderStatusFinishedView.STATE_RATE);
    }

    @Override
    public void onOrderDelayed() {
        // The customer said the order has not arrived, which leads to the sorry state.
        setFinishedState(OrderStatusFinishedView.STATE_SORRY);
    }

    @Override
    public void rateRestaurant(int stars) {
        // The stars are stored before the dialog opens, so they are saved with the state and shown
        // after STATE_RATE_FINISHED. The vendor id falls back to 0 without a vendor.
        rating = stars;
        int vendorId = vendor != null ? vendor.id : 0;
        showDialogFragment(AddReviewDialogFragment.getInstance(vendorId, stars, orderCode), "add_review", getChildFragmentManager());
    }

    @Override
    public void onVendorRated() {
        // Reached once the review dialog reports that the vendor was rated.
        setFinishedState(OrderStatusFinishedView.STATE_RATE_FINISHED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClose:
                // Closing only hides the note; thankYouShown stays true, so it does not return.
                thankYouView.setVisibility(View.GONE);
                EventBus.getDefault().post(new ThankYouScreenClose());
                break;
            case R.id.buttonReorder:
                reorder();
                break;
        }
    }

    private void reorder() {
        // Does nothing before the first answer or without a vendor; the whole merged answer
        // travels as the reorder extra.
        if (currentResponse != null && currentResponse.getVendor() != null) {
            Intent intent = NavigationUtils.goToRestaurantActivity(getActivity());
            intent.putExtra(RestaurantActivity.INTENT_EXTRA_REORDER, currentResponse);
            startActivity(intent);
        }
    }

    @Override
    public String getOrderCode() {
        return orderCode;
    }

    @Override
    public void showThankYouScreen() {
        // The flag is set even when no view exists yet, so it is still saved with the instance
        // state.
        thankYouShown = true;
        if (thankYouView != null) {
            thankYouView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public OrderStatusDetailsResponse getCurrentResponse() {
        return currentResponse;
    }

    @Override
    public String getTitle(Context context) {
        // The title goes through TranslationUtils with the inherited title listener.
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_ORDER_STATUS);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }
}
