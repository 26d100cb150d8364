/*
 * Shows the user's past orders as rows with the vendor name, the logo and a time line. getView
 * builds or recycles a row and has its OrderViewHolder fill it from the order at that position.
 * The time line shows a status message for orders in progress, and otherwise the order date. The
 * list methods change the orders without notifying observers, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.global.foodpanda.android.adapters;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusBaseResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDate;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDisplay;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

/**
 * Adapter class for displaying a listview of orders placed by the user.
 */
public class OrderHistoryAdapter extends BaseAdapter {

	/**
	 * Holds one row's views and fills them from an order.
	 */
	public static class OrderViewHolder {
		public final FoodPandaTextView mVendorTextView;
        public final FoodPandaTextView mOrderTimeTextView;
        public final FPImageView mVendorImageView;

        public final View itemView;

		public OrderViewHolder(View itemView) {
            this.mVendorTextView = (FoodPandaTextView) itemView.findViewById(R.id.vendorNameTextView);
			this.mVendorImageView = (FPImageView) itemView.findViewById(R.id.vendorLogoImageView);
			this.mOrderTimeTextView = (FoodPandaTextView) itemView.findViewById(R.id.orderTimeTextView);

			// The holder stores itself in the row's tag, which is how getView finds it for
			// recycled rows.
			itemView.setTag(this);
			this.itemView = itemView;
		}

		/**
		 * Null order data leaves the row unchanged.
		 */
		public void bindData(OrderStatusBaseResponse orderData) {
			if (orderData == null) {
				return;
			}

			if (orderData.getVendor() != null) {
				this.mVendorTextView.setText(orderData.getVendor().name);
                this.mVendorImageView.loadUrl(orderData.getVendor().logo, R.drawable.placeholder);
			}

			// Without an order time the time line is cleared and the status message is skipped as
			// well.
			OrderStatusDate orderedAt = orderData.orderedAt;
			if (orderedAt == null) {
				this.mOrderTimeTextView.setText("");
				return;
			}

			Calendar date = orderedAt.getAsCalendar();

			// If the order is still in progress, show the order status description
			// Otherwise, show the order date/time
			if (orderData.isOrderNew()) {
				// Stays -1 when no status matches; string resource ids are positive, so the check
				// below tells the two apart.
				int messageCode = -1;
                OrderStatusDisplay currentStatus = orderData.getCurrentStatus();

                // Status checks run in a fixed order: a late report wins over any status, then
                // temporary statuses or code 1, then preparing, final and cancelled statuses.
                if (currentStatus != null) {
                    if (orderData.hasBeenReportedLate) {
                        messageCode = R.string.NEXTGEN_REPORTED_LATE;
                    }
                    else if (Utils.containsValue(OrderStatusDisplay.TEMPORARY_STATUSES, currentStatus.code) ||
						1 == currentStatus.code) {
						messageCode = R.string.NEXTGEN_PROCESSING;
					}
                    else if (Utils.containsValue(OrderStatusDisplay.PREPARING_STATUSES, currentStatus.code)) {
                        messageCode = R.string.NEXTGEN_PREPARING;
                    }
                    else if (Utils.containsValue(OrderStatusDisplay.FINAL_STATUSES, currentStatus.code)) {
						messageCode = R.string.NEXTGEN_DELIVERED;
					}
                    else if (Utils.containsValue(OrderStatusDisplay.CANCELED_STATUSES, currentStatus.code)) {
						messageCode = R.string.NEXTGEN_CANCELED;
					}
				}

				// A matched status shows its fixed string; otherwise the server's status message
				// is used, and if there is none the line is cleared.
				if (messageCode > 0) {
					mOrderTimeTextView.setCustomText(messageCode);
				}
				else if (currentStatus != null && !TextUtils.isEmpty(currentStatus.message)) {
					mOrderTimeTextView.setCustomText(currentStatus.message);
				}
				else {
					this.mOrderTimeTextView.setText("");
				}
			}
			else {
				// Orders placed today show relative time, such as "2 hours ago"; older ones show
				// the device's short date format.
				if (DateUtils.isToday(date.getTimeInMillis())) {
					this.mOrderTimeTextView.setText(DateUtils.getRelativeTimeSpanString(date.getTimeInMillis()));
				} else {
					java.text.DateFormat dateFormat = DateFormat.getDateFormat(this.mOrderTimeTextView.getContext());
					CharSequence fmtDate = dateFormat.format(date.getTime());
					mOrderTimeTextView.setText(fmtDate);
				}
			}
		}
	}

    /**
     * Starts empty and is only added to or cleared here.
     */
    protected ArrayList<OrderStatusListResponse> mOrders = new ArrayList<>();

    @Override
    public int getCount() {
        return mOrders != null ? mOrders.size() : 0;
    }

    @Override
    public OrderStatusListResponse getItem(int i) {
        return mOrders.get(i);
    }

    /**
     * Uses the row position as the id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Does not notify observers; call notifyDataSetChanged afterwards.
     */
    public void clear() {
        mOrders.clear();
    }

    public void addItem(OrderStatusListResponse status) {
        mOrders.add(status);
    }

    /**
     * A null collection is ignored.
     */
    public void addAll(Collection<? extends OrderStatusListResponse> collection) {
        if (collection != null) {
            mOrders.addAll(collection);
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup container) {
        OrderViewHolder holder;

        // New rows get a holder that tags itself onto the view; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(container.getContext())
                    .inflate(R.layout.ordered_item_layout, container, false);
            holder = new OrderViewHolder(convertView);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        // Each row is fully rebound, since recycled views still hold the previous order's data.
        holder.bindData(getItem(pos));

        return convertView;
    }
}
