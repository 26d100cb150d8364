/*
 * Shows the last stage of an order status screen as one child view chosen by a numeric state: an
 * arrival question, an apology message, a star rating prompt, or a finished rating message.
 * Callers pass the listener and restaurant name through init, then call setState, which builds or
 * reuses the child and animates the change. Answers from the message view and star taps from the
 * rate view return through the implemented listener methods and are forwarded to the one
 * OrderStatusFinishedListener.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.data.models.checkout.orderStatus.MessageObject;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.ViewUtils;

import java.util.Calendar;

public class OrderStatusFinishedView extends FrameLayout implements OrderStatusMessageView.OrderStatusMessageListener, OrderStatusRateView.OrderStatusRateViewListener {
    public static final int STATE_DEFAULT = -1;
    public static final int STATE_QUESTION = 0;
    public static final int STATE_SORRY = 1;
    public static final int STATE_RATE = 2;
    public static final int STATE_RATE_FINISHED = 3;

    /**
     * Starts at STATE_DEFAULT, so an early setState with STATE_DEFAULT is ignored and leaves
     * visibility as the layout set it.
     */
    private int state = STATE_DEFAULT;
    private OrderStatusFinishedListener listener;
    private String restaurantName;
    /**
     * The child shown last; it decides between the first-show animation and the rotation swap, and
     * lets a rate view be reused.
     */
    private View currentView;

    public OrderStatusFinishedView(Context context) {
        super(context);
    }

    public OrderStatusFinishedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderStatusFinishedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderStatusFinishedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override public void yesClicked(MessageObject message) {
        if (listener != null) {
            listener.onOrderDelivered();
        }
    }

    /**
     * Should run before setState reaches a rate state, since a new rate view takes restaurantName
     * and this view as listener; without it the title gets null and forwarded answers are skipped.
     */
    public void init(OrderStatusFinishedListener orderStatusFinishListener,String restaurantName) {
        this.listener = orderStatusFinishListener;
        this.restaurantName = restaurantName;
    }

    @Override public void noClicked(MessageObject message) {
        if (listener != null) {
            listener.onOrderDelayed();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state, Calendar date,int rating) {
        // Repeating the current state does nothing, so a new rating or date for the same state is
        // not applied; e.g. setState(STATE_RATE, null, 4) while already in STATE_RATE changes
        // nothing.
        if (state != this.state) {
            this.state = state;
            View viewToAdd = null;
            if (state == STATE_DEFAULT) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            // A missing date falls back to the current time, which the message view shows as its
            // time label.
            if (date == null) {
                date = Calendar.getInstance();
            }
            OrderStatusRateView rateView;
            switch (state) {
                case STATE_QUESTION:
                    OrderStatusMessageView messageView = new OrderStatusMessageView(getContext());
                    // This view is the listener, so the message's yes and no buttons reach
                    // yesClicked and noClicked.
                    messageView.initView(new MessageObject(true, false, R.string.NEXTGEN_HAS_ORDER_ARRIVED, null, date), this);
                    viewToAdd = messageView;
                    break;
                case STATE_SORRY:
                    OrderStatusMessageView orderStatusMessageView = new OrderStatusMessageView(getContext());
                    // No listener is given, so clicks on this message are not forwarded.
                    orderStatusMessageView.initView(new MessageObject(false, true, R.string.NEXTGEN_OUR_TEAM_NOTIFIED_TITLE,
                            TranslationUtils.getInstance()
                                    .loadString(getContext(), null, null, R.string.NEXTGEN_CONTACT_YOU_PARAM,
                                            10),
                            date), null);
                    viewToAdd = orderStatusMessageView;
                    break;
                case STATE_RATE:
                    // An existing rate view is updated in place and viewToAdd stays null, so
                    // nothing is added and no animation runs.
                    if (currentView instanceof OrderStatusRateView) {
                        ((OrderStatusRateView)currentView).updateView(false,rating);
                    } else {
                        rateView = new OrderStatusRateView(getContext());
                        viewToAdd = rateView;//Rate view only added
                        rateView.init(this,restaurantName,rating);
                    }
                    break;
                case STATE_RATE_FINISHED:
                    if (currentView instanceof OrderStatusRateView) {
                        ((OrderStatusRateView)currentView).updateView(true,rating);
                    } else {
                        rateView = new OrderStatusRateView(getContext());
                        viewToAdd = rateView;//Rate view only added
                        // The finished layout is applied before init, and init leaves the finished
                        // flag alone, so the new view opens on the finished message.
                        rateView.updateView(true,rating);
                        rateView.init(this,restaurantName,rating);
                    }
                    break;
            }
            // Nothing is added for STATE_DEFAULT or an in-place rate update; the first child added
            // uses the show animation, later ones replace the previous child with a rotation.
            if (viewToAdd != null) {
                addView(viewToAdd);
                if (currentView == null) {
                    ViewUtils.showMessageViewAnimated(viewToAdd);
                } else {
                    ViewUtils.replaceViewWithRotation(currentView, viewToAdd);
                }
                currentView = viewToAdd;
            }
        }
    }

    @Override public void rateRestaurant(int rating) {
        if (listener != null) {
            listener.rateRestaurant(rating);
        }
    }

    /**
     * Extends the rate listener so one object receives both the arrival answers and the rating.
     */
    public interface OrderStatusFinishedListener extends OrderStatusRateView.OrderStatusRateViewListener{
        void onOrderDelivered();
        void onOrderDelayed();
    }
}
