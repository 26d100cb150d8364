/*
 * Shows a guest user's most recent order above a create-account view built from a stored checkout
 * response. onCreateView first binds the order row with no order yet, which hides the row and
 * shows the account view. onViewCreated then requests a single order, and onResponse binds it. If
 * that order is canceled and more than six hours old, bindOrder shows the empty "no orders" state
 * and hides both the row and the account view. Tapping the row opens that order's status screen.
 */
package com.global.foodpanda.android.fragments.user.reorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.OrderHistoryAdapter;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.CreateAccountGuestView;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.user.HomePageFragmentWithArea;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetOrdersRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

public class ReorderCreateAccountFragment extends HomePageFragmentWithArea implements View.OnClickListener, VolleyListener<ServerAnswer<OrderStatusListResponse>> {

    /**
     * Null until the order request answers, so taps on the row do nothing before then.
     */
    private OrderStatusListResponse latestOrder;
    private OrderHistoryAdapter.OrderViewHolder viewHolder;
    private CheckoutResponse checkoutResponse;
    private View emptyView;
    private FoodPandaTextView titleView;
    private FoodPandaTextView descriptionView;
    private FoodPandaButton findNearbyButton;
    private View mCreateAccountViewLayout;

    /**
     * Passes the checkout response through the arguments bundle, so onCreate can read it back when
     * the fragment is recreated.
     */
    public static ReorderCreateAccountFragment getInstance(CheckoutResponse checkoutResponse) {
        ReorderCreateAccountFragment mFragment = new ReorderCreateAccountFragment();
        Bundle args = new Bundle();
        args.putParcelable("checkout_response", checkoutResponse);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by getInstance; creating the fragment another way leaves
        // getArguments null here.
        checkoutResponse = (CheckoutResponse) getArguments().getParcelable("checkout_response");
        // The area is taken from the stored configuration because the order request in
        // onViewCreated is made with mArea.
        if (ConfigurationStore.getConfiguration() != null) {
            mArea = ConfigurationStore.getConfiguration().getSelectedArea();
        }
    }

    /**
     * Area changes are ignored; the single order is fetched only when the view is created.
     */
    @Override
    protected void onAreaChanged() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.reorder_create_account_guest, container, false);
        // order item
        View mOrderView = mainView.findViewById(R.id.orderStatusView);
        mOrderView.setOnClickListener(this);
        mainView.findViewById(R.id.orderStatusView).setBackgroundResource(R.color.grey_background);

        emptyView = mainView.findViewById(R.id.emptyListView);
        titleView = (FoodPandaTextView) mainView.findViewById(R.id.titleTextView);
        descriptionView = (FoodPandaTextView) mainView.findViewById(R.id.descriptionTextView);
        findNearbyButton = (FoodPandaButton) mainView.findViewById(R.id.findNearbyButton);
        findNearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArea == null){
                    mHomeListener.showHomePage();
                }else{
                    mHomeListener.showRestaurantsList();
                }
            }
        });

        // create account
        mCreateAccountViewLayout = mainView.findViewById(R.id.createAccountViewLayout);
        viewHolder = new OrderHistoryAdapter.OrderViewHolder(mOrderView);
        CreateAccountGuestView mCreateAccountView = (CreateAccountGuestView) mainView.findViewById(R.id.createAccountView);
        // The account view receives this fragment and the null returned by getScreenName.
        mCreateAccountView.init(checkoutResponse, this, getScreenName(), 0);
        // latestOrder is usually null here, so bindOrder hides the row; if an order was already
        // received, a newly created view is bound to it again.
        bindOrder(viewHolder, latestOrder);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Offset 0 with page size 1 asks only for the newest order; this fragment is both the
        // request owner and its listener.
        startLocalRequest(new GetOrdersRequest(0, 1, mArea, this, this));
    }

    private void bindOrder(OrderHistoryAdapter.OrderViewHolder viewHolder, final OrderStatusListResponse order) {
        if (viewHolder != null && order != null) {
            // canceled orders older than 6 hours are not shown
            if (order.getCurrentStatus() != null && Utils.containsValue(OrderStatusDisplay.CANCELED_STATUSES, order.getCurrentStatus().code)
                    && order.orderedAt != null && order.orderedAt.getAsCalendar().getTimeInMillis() < System.currentTimeMillis() - 21600000L) {
                // The empty state also replaces the account form, so the guest sees only the
                // prompt to find restaurants.
                emptyView.setVisibility(View.VISIBLE);
                mCreateAccountViewLayout.setVisibility(View.GONE);
                titleView.setCustomText(R.string.NEXTGEN_NO_ORDERS_YET);
                descriptionView.setCustomText(R.string.NEXTGEN_PLACE_ORDER_SHOW);
                findNearbyButton.setCustomText(R.string.NEXTGEN_FIND_RESTAURANTS_NEARBY);
                viewHolder.itemView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                mCreateAccountViewLayout.setVisibility(View.VISIBLE);
                viewHolder.itemView.setVisibility(View.VISIBLE);
                viewHolder.bindData(order);
            }
        } else if (viewHolder != null) {
            // No order yet: the row is hidden but the account form stays visible.
            viewHolder.itemView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            mCreateAccountViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle(Context context) {
        String title = TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_YOUR_RECENT_ORDERS);
        return title;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Errors leave the screen as last bound.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    private void openOrderStatus(OrderStatusListResponse order) {
        // Without a vendor nothing opens; unlike the order list screen, no fragment arguments are
        // copied into the intent.
        if (order == null || order.getVendor() == null) {
            return;
        }
        Intent intent = NavigationUtils.goToOrderStatusActivity(getActivity());
        intent.putExtras(OrderStatusFragment.getParamsForFragment(order.orderCode, order.getVendor(), order.isOrderNew()));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.orderStatusView) {
            openOrderStatus(latestOrder);
        }
    }

    @Override
    public void onResponse(ServerAnswer<OrderStatusListResponse> response) {
        // A missing or empty list changes nothing, so the row stays hidden.
        if (response != null && response.getDataList() != null && response.getDataList().size() > 0) {
            latestOrder = response.getDataList().get(0);
            bindOrder(viewHolder, latestOrder);
        }
    }
}
