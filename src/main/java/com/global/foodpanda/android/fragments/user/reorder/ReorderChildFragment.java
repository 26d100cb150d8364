/*
 * Shows the signed-in user's past orders in a list that is loaded page by page through
 * GetOrdersRequest as the user scrolls. Each answer goes to an OrdersListener tagged with its
 * offset. The listener adds to loadedCount, hands the page to onOrdersLoaded and stores the
 * server's totalCount. onOrdersLoaded drops canceled orders older than six hours, refills the
 * adapter, and then either fetches more or shows the empty view. An order code from the arguments
 * opens that order's status screen once the first page has arrived.
 */
package com.global.foodpanda.android.fragments.user.reorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.OrderHistoryAdapter;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.foodpanda.android.fragments.checkout.orderStatus.OrderStatusFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantRatingPopup;
import com.global.foodpanda.android.fragments.user.HomePageFragmentWithArea;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetOrdersRequest;
import com.global.foodpanda.android.utils.DateUtils;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Order list fragment
 */
public class ReorderChildFragment extends HomePageFragmentWithArea implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private FoodPandaTextView loadingView;
    private ListView listView;
    private OrderHistoryAdapter adapter;
    private View emptyView;
    private FoodPandaTextView titleView;
    private FoodPandaTextView descriptionView;
    private FoodPandaButton findNearbyButton;
    /**
     * Accumulated orders shown in the list; null until the first answer after a refresh, and
     * onScroll treats null as nothing loaded yet, so it never pages ahead of the first request.
     */
    private ArrayList<OrderStatusListResponse> orders;

    /**
     * totalCount is the server-reported number of orders and loadedCount the number received so
     * far, counted before filtering; their difference decides whether another page exists, and
     * loadedCount is the offset of the next request.
     */
    private int totalCount = 0;
    private int loadedCount = 0;
    /**
     * Code of an order to open automatically, taken from the arguments or saved state and cleared
     * once the first loaded page has been searched.
     */
    private String orderCode;

    public static ReorderChildFragment getInstance(){
        final ReorderChildFragment fragment = new ReorderChildFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orders = new ArrayList<>();
        adapter = new OrderHistoryAdapter();
        // A fresh start reads "oc" from the arguments and falls back to "o"; a restore reads only
        // the "oc" value written in onSaveInstanceState, which is null once the order was looked
        // up, so it is not opened twice.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                orderCode = getArguments().getString("oc");
                if (null == orderCode) {
                    orderCode = getArguments().getString("o");
                }
            }
        } else {
            orderCode = savedInstanceState.getString("oc");
        }
    }

    @Override
    protected void onAreaChanged() {
        // Empties the shown list when the area changes; no new request is started here.
        updateAdapter(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reorder_page, container, false);

        loadingView = (FoodPandaTextView) view.findViewById(R.id.textViewLoading);

        listView = (ListView) view.findViewById(R.id.orderedItemsListView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.emptyListView);
        titleView = (FoodPandaTextView) view.findViewById(R.id.titleTextView);
        descriptionView = (FoodPandaTextView) view.findViewById(R.id.descriptionTextView);
        findNearbyButton = (FoodPandaButton) view.findViewById(R.id.findNearbyButton);

        findNearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selected area there is no restaurant list to show, so the home page is
                // opened instead.
                if (mArea == null){
                    mHomeListener.showHomePage();
                }else{
                    mHomeListener.showRestaurantsList();
                }

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RestaurantRatingPopup.showDisplayPopupIfNeeded("orders", this);

        // Loading starts here rather than in onCreate because refreshOrders touches the list and
        // empty views, which exist only after onCreateView.
        refreshOrders();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openOrderAt(position);
    }

    private void refreshOrders() {
        // Resets the paging state before asking again for the first page; setting orders to null
        // makes the next onOrdersLoaded start a new list instead of appending.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        loadedCount = 0;
        totalCount = 0;
        orders = null;
        adapter.clear();
        adapter.notifyDataSetChanged();

        // Requests offset 0 with a page size of 30; the listener stores offset 0, so its answer is
        // handled as the first page.
        startLocalRequest(new GetOrdersRequest(0, 30, mArea, this,
                new OrdersListener(0)));
    }

    @Override
    public void showLoading(boolean checkIfEulaIsNeeded, int id) {
        super.showLoading(checkIfEulaIsNeeded, id);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading(boolean checkIfEulaIsNeeded, int id) {
        super.hideLoading(checkIfEulaIsNeeded, id);
        // The loading text stays visible while any other request is still counted as loading.
        if (getLoadingCount() <= 0 && loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    class OrdersListener implements VolleyListener {
        private int offset;

        @Override
        public void onResponse(Object arg0) {
            handleAnswer((ServerAnswer) arg0);
        }

        public OrdersListener(int offset) {
            this.offset = offset;
        }

        public void handleAnswer(ServerAnswer<OrderStatusListResponse> response) {
            if (response != null) {
                //means that data was loaded
                if (offset <= 0 && orders != null && loadedCount > 0) {
                    orders = null;
                }
                if (response.getDataList() != null) {
                    // Counts the raw page size, before expired orders are filtered out, so the
                    // next offset matches the server's paging.
                    loadedCount += response.getDataList().size();
                    onOrdersLoaded(response.getDataList());
                }
                // Set after onOrdersLoaded has run, so the paging check inside onOrdersLoaded sees
                // the total from the previous answer; for the first page after a refresh that
                // total is 0.
                totalCount = response.getTotalCount();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }


    private void updateAdapter(ArrayList<OrderStatusListResponse> orders) {
        if (adapter == null) return;
        adapter.clear();
        adapter.addAll(orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Merges one page into this.orders after removing expired canceled orders, then redraws the
     * adapter with the whole list. If filtering left nothing to show while more orders remain on
     * the server, the next page is requested right away instead of showing the empty view.
     * Example: totalCount is already 45 from an earlier answer, and the first 30 orders are all
     * expired cancellations; loadNextPage then asks for offset 30.
     */
    private void onOrdersLoaded(ArrayList<OrderStatusListResponse> orders) {
        if (orders == null) {
            orders = new ArrayList<OrderStatusListResponse>();
        }
        if (this.orders == null) {
            this.orders = new ArrayList<OrderStatusListResponse>();
        }

        orders = filterExpiredOrders(orders);

        if (orders != null) {
            this.orders.addAll(orders);
        }

        updateAdapter(this.orders);
        if (this.orders.size() == 0 && loadedCount < totalCount) {
            loadNextPage();
        } else {
            updateEmptyState(this.orders);
        }

        // Only the orders loaded so far are searched, and the code is cleared afterwards whether
        // or not a match was found.
        if (orderCode != null) {
            openOrderByCode(this.orders);
            orderCode = null;
        }
    }

    private void updateEmptyState(ArrayList<OrderStatusListResponse> orders) {
        if (orders != null && orders.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            titleView.setCustomText(R.string.NEXTGEN_NO_ORDERS_YET);
            descriptionView.setCustomText(R.string.NEXTGEN_PLACE_ORDER_SHOW);
            findNearbyButton.setCustomText(R.string.NEXTGEN_FIND_RESTAURANTS_NEARBY);
        }
    }

    private void openOrderByCode(ArrayList<OrderStatusListResponse> orders) {
        for (int i = 0; i < orders.size(); i++) {
            final OrderStatusListResponse order = orders.get(i);
            // Matching ignores case, and the first matching order wins.
            if (order.orderCode.equalsIgnoreCase(orderCode)) {
                openOrderStatus(order);
                return;
            }
        }
    }

    private void openOrderAt(int index) {
        if (adapter == null) return;
        final OrderStatusListResponse order = adapter.getItem(index);
        openOrderStatus(order);
    }

    private void openOrderStatus(OrderStatusListResponse order) {
        // Orders without a vendor are ignored, and nothing opens.
        if (order == null || order.vendor == null) {
            return;
        }
        Intent intent = NavigationUtils.goToOrderStatusActivity(getActivity());
        // This fragment's arguments are copied first, so the order's own parameters, added after
        // them, replace any extras with the same keys.
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        intent.putExtras(OrderStatusFragment.getParamsForFragment(order.orderCode, order.vendor, order.isOrderNew()));

        startActivity(intent);
    }

    @Override
    public String getTitle(Context context) {
        String title = TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_YOUR_RECENT_ORDERS);

        return title;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void loadNextPage() {
        startLocalRequest(new GetOrdersRequest(loadedCount, 30, mArea, this, new OrdersListener(loadedCount)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the pending order code survives a restore; the paged list is fetched again in
        // onViewCreated.
        outState.putString("oc", orderCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // True once the last visible row reaches the end of the items the list holds; for example,
        // first 20 with 10 visible out of 30 items gives 30 >= 30.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        // Paging also needs the first answer to have arrived, more orders on the server and no
        // request in flight, so repeated scroll callbacks do not queue duplicate page requests.
        if (loadMore && orders != null && totalCount > loadedCount && getLoadingCount() <= 0) {
            loadNextPage();
        }
    }

    /**
     * Removes orders with canceled status,
     * that are older than 6 hours.
     */
    private ArrayList<OrderStatusListResponse> filterExpiredOrders(ArrayList<OrderStatusListResponse> orders) {
        // Removes in place: after a removal both i and length are decremented, so the element
        // shifted into slot i is checked next and the loop stops at the shortened size.
        for (int i = 0, length = orders.size(); i < length; i++) {
            OrderStatusListResponse order = orders.get(i);
            // A canceled order is removed once DateUtils reports more than 21,600,000 ms (6 hours)
            // between now and its order time; orders with no status or no order time are kept.
            if (order.currentStatus != null &&
                    Utils.containsValue(OrderStatusDisplay.CANCELED_STATUSES, order.currentStatus.code)
                    && order.orderedAt != null &&
                    DateUtils.getTimeDifference(Calendar.getInstance(),
                            order.orderedAt.getAsCalendar()) > 21600000L) {
                orders.remove(order);
                --i;
                --length;
            }
        }
        return orders;
    }
}
