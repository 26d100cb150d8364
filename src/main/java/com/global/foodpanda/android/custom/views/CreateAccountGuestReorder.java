/*
 * A guest create-account view that inflates the reorder layout into itself as a vertical stack
 * with equal medium padding on every side. It also finds the password field by id in that layout.
 * The constructors only delegate to the superclass.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.checkout.CreateAccountGuestView;

public class CreateAccountGuestReorder extends CreateAccountGuestView {

    public CreateAccountGuestReorder(Context context) {
        super(context);
    }

    public CreateAccountGuestReorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountGuestReorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused")
    public CreateAccountGuestReorder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflateView() {
        // With attachToRoot true, the layout's views become direct children of this view rather
        // than a separate root.
        LayoutInflater.from(getContext()).inflate(R.layout.create_account_reorder_view, this, true);
        setOrientation(VERTICAL);

        // getDimension returns pixels as a float, and the cast truncates it: 16.5 px becomes 16 on
        // each side.
        int guestViewPadding = (int) getResources().getDimension(R.dimen.padding_medium);
        setPadding(guestViewPadding, guestViewPadding, guestViewPadding, guestViewPadding);
    }

    @Override
    protected FoodPandaEditText getPasswordView() {
        // The cast assumes the view with this id is a FoodPandaEditText. findViewById returns null
        // if the inflated layout has no such id.
        return (FoodPandaEditText) findViewById(R.id.passwordEditText);
    }
}
