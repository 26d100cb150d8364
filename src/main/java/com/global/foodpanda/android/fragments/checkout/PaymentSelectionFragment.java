/*
 * Lets the user pick one of the vendor's payment types, enter a cash "change for" amount and apply
 * a voucher code. The selection and the amount live in the ShoppingCart singleton. Voucher checks
 * go through the parent basket listener, and their results arrive as a BasketCalculatedEvent on
 * the EventBus. The fragment registers on the bus in onCreateView and unregisters in
 * onDestroyView. isValidForCheckout blocks checkout when the typed voucher differs from the cart's
 * voucher or when a required change amount is missing.
 */
package com.global.foodpanda.android.fragments.checkout;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.AdjustTrackingManager;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.PushVoucherDeletedEvent;
import com.global.foodpanda.android.callbacks.basket.BasketCalculatedEvent;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.CustomProgressBar;
import com.global.foodpanda.android.custom.views.FPRadioButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.RadioLinearLayout;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.fragments.vouchers.VouchersAvailableFragment;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

public class PaymentSelectionFragment extends NewBasketGenericFragment implements
        View.OnClickListener, View.OnFocusChangeListener, VouchersAvailableFragment.VoucherListener {

    public static final String SCREEN_NAME = "Payment Selection Screen";

    private RadioLinearLayout paymentListLayout;
    private FoodPandaEditText changeForEditText;
    private FoodPandaEditText voucherCodeEditText;
    private CustomProgressBar voucherProgressBar;

    /**
     * Acts only when the checked payment differs from the cart's selection. It then stores the new
     * type, shows or hides the change field, resubmits a non-empty voucher code for the new
     * payment and sets the next-button text.
     */
    private RadioLinearLayout.OnCheckedChangeListener paymentCheckedListener = new RadioLinearLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioLinearLayout parent, int checkedId) {
            ShoppingCart shop = ShoppingCart.getInstance();
            if (shop != null) {
                // The row's tag is the PaymentType set in populatePaymentTypes, and checkedId is
                // the generated id of that row.
                PaymentType selectedPayment = (PaymentType) parent.findViewById(checkedId).getTag();
                if (selectedPayment != null && !selectedPayment.equals(shop.getSelectedPayment())) {
                    shop.setSelectedPayment(selectedPayment);
                    updateChangeForVisibility();
                    // An empty code short-circuits, so onPaymentTypeChanged is not called. The
                    // progress bar shows only when the listener returns true.
                    if (!TextUtils.isEmpty(voucherCodeEditText.getText().toString()) && (mBasketListener != null && mBasketListener.onPaymentTypeChanged(voucherCodeEditText.getText().toString()))) {
                        updateVoucherProgress();
                    }
                    if (mBasketListener != null) {
                        // Picks the same text as getNextButtonTextId: the online-payment label for
                        // online payments, otherwise the plain buy label.
                        mBasketListener.setNextButtonText(shop.getSelectedPayment().isOnlinePayment() ? R.string.NEXTGEN_BUY_ONLINE_PAYMENT : R.string.NEXTGEN_BUY, true, 3);
                    }
                }
            }
        }
    };
    /**
     * Gaining focus shows the raw number for editing, and losing focus parses the text and shows
     * it formatted.
     */
    private View.OnFocusChangeListener changeForFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateChangeForText(hasFocus);
        }
    };

    private View.OnKeyListener voucherKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            // Acts only on the key-up of an editor action, so the voucher is applied once per
            // action and the down event passes through unconsumed.
            if (((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0)
                    && event.getAction() == KeyEvent.ACTION_UP) {
                applyVoucher();
                Utils.hideKeyboard(getActivity(), voucherCodeEditText);
                consumed = true;
            }
            return consumed;
        }
    };

    private TextWatcher changeForTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every change, including the setText calls in this class; formatted text that
        // fails to parse keeps the previous amount.
        public void afterTextChanged(Editable s) {
            updateChangeFor(s.toString());
        }
    };

    public static PaymentSelectionFragment getInstance() {
        return new PaymentSelectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment_selection, container, false);
        paymentListLayout = (RadioLinearLayout) v.findViewById(R.id.paymentList);
        paymentListLayout.setOnCheckedChangeListener(paymentCheckedListener);

        changeForEditText = ((FoodPandaEditText) v.findViewById(R.id.editTextChangeFor));
        // Focus is cleared before the focus listener is attached, so this call does not trigger an
        // update.
        changeForEditText.clearFocus();
        changeForEditText.setOnFocusChangeListener(changeForFocusListener);
        changeForEditText.addTextChangedListener(changeForTextWatcher);

        // VOUCHER STUFF
        voucherProgressBar = (CustomProgressBar) v.findViewById(R.id.progressBarVoucher);
        voucherCodeEditText = ((FoodPandaEditText) v.findViewById(R.id.editTextVoucherCode));
        View voucherView = v.findViewById(R.id.voucherView);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        // Prefills the field with the voucher already stored in the cart.
        if (shoppingCart != null && shoppingCart.getVoucher() != null) {
            voucherCodeEditText.setText(shoppingCart.getVoucher().getCode());
        }

        // This fragment's onFocusChange applies the voucher whenever the field loses focus.
        voucherCodeEditText.setOnFocusChangeListener(this);
        voucherCodeEditText.clearFocus();
        voucherCodeEditText.setOnKeyListener(voucherKeyListener);

        // Replays the latest basket result through the event handler, so the voucher field
        // reflects it at once. The listener must already be set here, because it is dereferenced
        // without a null check.
        onEvent(new BasketCalculatedEvent(mBasketListener.getLatestBasketResponse(), mBasketListener.getLatestBasketError()));

        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null && shoppingCart.getCurrentVendor().isVoucherEnabled()) {
            voucherView.setVisibility(View.VISIBLE);
        } else {
            voucherView.setVisibility(View.GONE);
        }
        // Must come before updateChangeForVisibility, because it may set the default selected
        // payment that the visibility check reads.
        populatePaymentTypes();
        updateChangeForVisibility();
        showVouchersButton(v);

        // The guard prevents a second registration when the view is created again while the
        // fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return v;
    }

    @Override
    public void onStart() {
        // Because && binds tighter than ||, this applies a non-empty typed code when there is no
        // voucher state, or when the field shows success while the listener's state is ERROR.
        if (mBasketListener != null && voucherCodeEditText != null && (mBasketListener.getVoucherState().getType() ==
                VoucherState.VoucherType.NO_VOUCHER || voucherCodeEditText.isEditTextSuccess() && mBasketListener.getVoucherState().getType() ==
                VoucherState.VoucherType.ERROR) && !TextUtils.isEmpty(voucherCodeEditText.getText().toString())) {
            applyVoucher();
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null) {
            if (shoppingCart.getCurrentVendor() == null) {
                populatePaymentTypes();
            }
        } else {
            // Without a cart there is nothing to pay for, so the hosting activity is closed.
            getActivity().finish();
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Shows the voucher button again after a pushed voucher is deleted, while a view exists.
     */
    public void onEvent(PushVoucherDeletedEvent event) {
        if (getView() != null) {
            showVouchersButton(getView());
        }
    }

    /**
     * Rebuilds the payment rows from the vendor's list and checks the row equal to the cart's
     * selection. With three types and the second one selected, it adds row0, a separator, row1, a
     * separator and row2, then checks row1's generated id.
     */
    private void populatePaymentTypes() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getCurrentVendor() != null && paymentListLayout != null) {
            int selectedPaymentViewId = -1;
            if (shoppingCart.getCurrentVendor().paymentTypes != null && shoppingCart.getCurrentVendor().paymentTypes.size() > 0) {
                if (shoppingCart.getSelectedPayment() == null) {
                    // Defaults the selection to the first payment type when none is chosen yet.
                    shoppingCart.setSelectedPayment(shoppingCart.getCurrentVendor().paymentTypes.get(0));
                }

                // Clears earlier rows so a repeat call does not add duplicates.
                paymentListLayout.removeAllViews();
                int idx = 0;
                for (PaymentType pt : shoppingCart.getCurrentVendor().paymentTypes) {
                    CheckableLinearLayout paymentView = (CheckableLinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.payment_checkout_item, paymentListLayout, false);
                    FPRadioButton titleView = (FPRadioButton) paymentView.findViewById(R.id.paymentTitle);
                    titleView.setText(pt.getName());
                    titleView.setId(Utils.generateLocalViewId(null));
                    ((FPImageView) paymentView.findViewById(R.id.paymentImage)).forceLoadUrl(pt.getFilename());
                    // The tag is read back by paymentCheckedListener to know which type was
                    // picked.
                    paymentView.setTag(pt);
                    int generatedId = Utils.generateLocalViewId(null);
                    paymentView.setId(generatedId);
                    paymentView.setHasRadioBehaviour(true);
                    if (idx > 0) {
                        View separator = LayoutInflater.from(getActivity()).inflate(R.layout.seperator_payment_view, paymentListLayout, false);
                        paymentListLayout.addView(separator);
                    }
                    paymentListLayout.addView(paymentView);
                    // If several types equal the selection, the last matching row wins.
                    selectedPaymentViewId = pt.equals(shoppingCart.getSelectedPayment()) ? generatedId : selectedPaymentViewId;
                    idx++;
                }
            }
            // Receives -1 when the list is null or empty, or when no row matched.
            paymentListLayout.check(selectedPaymentViewId);
        }
    }

    private void showVouchersButton(View v) {
        FoodPandaTextView voucherButton = (FoodPandaTextView) v.findViewById(R.id.buttonVouchers);
        voucherButton.setVisibility(View.VISIBLE);
        voucherButton.setOnClickListener(this);
    }

    /**
     * Empty text stores 0, and "12.5" stores 12.5. Text that does not parse, such as "abc", keeps
     * the previous amount.
     */
    private void updateChangeFor(String value) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null) {
            double previousValue = shoppingCart.getChangeFor();
            double newValue = previousValue;
            try {
                newValue = value.length() > 0 ? Double.parseDouble(value) : 0;
            } catch (NumberFormatException nfe) {
            }
            shoppingCart.setChangeFor(newValue);
        }
    }

    private void updateChangeForVisibility() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getSelectedPayment() != null) {
            if (shoppingCart.getSelectedPayment().hasNeedForChange()) {
                // Only an amount above zero is written back as formatted currency, so a zero
                // amount does not fill the field.
                if (shoppingCart.getChangeFor() > 0) {
                    changeForEditText.setText(Utils.formatCurrency(shoppingCart.getChangeFor()));
                }
                changeForEditText.setVisibility(View.VISIBLE);
            } else {
                changeForEditText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With focus, it shows the plain number: 20.0 becomes "20", 12.5 stays "12.5" and zero leaves
     * the field empty. Without focus, it parses the text and shows it as currency when the amount
     * is above zero.
     */
    private void updateChangeForText(boolean focused) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null) {
            if (focused) {
                double value = shoppingCart.getChangeFor();
                String newText = "";
                if (value > 0) {
                    // The cast drops the fraction, so equality holds only for whole amounts, which
                    // are then shown without ".0".
                    long longValue = (long) value;
                    newText = longValue == value ? "" + longValue : value + "";
                }
                changeForEditText.setText(newText);
            } else {
                // Parses before formatting, because the formatted text that replaces it may not
                // parse back.
                updateChangeFor(changeForEditText.getText().toString());
                if (shoppingCart.getChangeFor() > 0) {
                    changeForEditText.setText(Utils.formatCurrency(shoppingCart.getChangeFor()));
                }
            }
        }
    }

    @Override
    public void onItemSelected(PushVoucher voucher) {
        if (voucherCodeEditText != null) {
            if (voucher != null) {
                voucherCodeEditText.setText(voucher.getCode());
                onFocusChange(voucherCodeEditText, false);
            }
        }
    }

    /**
     * Sends the typed code, which may be empty, to the listener. If the listener accepts the
     * request, the progress bar is shown and any non-empty code is tracked. The stored voucher
     * state is redisplayed either way.
     */
    private void applyVoucher() {
        String voucherCode = voucherCodeEditText.getText().toString();
        if (mBasketListener != null) {
            if (mBasketListener.onVoucherUpdated(voucherCode)) {
                updateVoucherProgress();
                if (!TextUtils.isEmpty(voucherCode)) {
                    AdjustTrackingManager.voucherCheckout(voucherCode);
                    GTMUtils.xOVoucherEntered(voucherCode);
                }
            }
            showVoucherState();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            applyVoucher();
        }
    }

    /**
     * The progress bar shows only for a non-empty code, so clearing the voucher hides it.
     */
    private void updateVoucherProgress() {
        if (voucherCodeEditText != null) {
            if (voucherCodeEditText.getText().toString().length() > 0) {
                voucherProgressBar.setVisibility(View.VISIBLE);
            } else {
                voucherProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonVouchers:
                // Uses -1 as the vendor id when there is no cart or vendor.
                int vendorId = (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getCurrentVendor() != null) ? ShoppingCart.getInstance().getCurrentVendor().id : -1;
                showDialogFragment(VouchersAvailableFragment.getInstance(voucherCodeEditText.getText().toString(), true, vendorId),
                        null, getChildFragmentManager());
                break;
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // After the base class restores scroll, the listener's stored voucher error or success is
        // shown on the field again.
        super.onViewStateRestored(savedInstanceState);
        showVoucherState();
    }

    private void showVoucherState() {
        if (mBasketListener != null) {
            VoucherState state = mBasketListener.getVoucherState();
            // States other than ERROR and SUCCESS leave the field as it is.
            if (state.getType() == VoucherState.VoucherType.ERROR) {
                voucherCodeEditText.setCustomError(state.getMessage());
            } else if (state.getType() == VoucherState.VoucherType.SUCCESS) {
                voucherCodeEditText.onSuccessUpdate(state.getMessage());
            }
        }
    }

    /**
     * Without an error, it shows the first accepted voucher from the response. With an error, it
     * shows the stored voucher state and still shows an accepted voucher unless that state is
     * ERROR. The progress bar is hidden in every case, even for a null event.
     */
    public void onEvent(BasketCalculatedEvent event) {
        if (event != null) {
            ShoppingCartResponse response = event.response;
            if (event.error == null) {
                showAcceptedVoucher(response);
            } else {

                showVoucherState();
                if (mBasketListener != null && mBasketListener.getVoucherState().getType() != VoucherState.VoucherType.ERROR) {
                    showAcceptedVoucher(response);
                }
            }
        }
        voucherProgressBar.setVisibility(View.GONE);
    }

    private void showAcceptedVoucher(ShoppingCartResponse response) {
        // Only the first voucher in the response is shown.
        if (response != null && response.vouchers != null && !response.vouchers.isEmpty()) {
            voucherCodeEditText.onSuccessUpdate(response.vouchers.get(0).toString() + " ");
            AdjustTrackingManager.voucherAccepted();
        }
    }

    @Override
    int getNextButtonTextId() {
        // Falls back to the plain buy label when no payment is selected.
        int resId = R.string.NEXTGEN_BUY;
        ShoppingCart shop = ShoppingCart.getInstance();
        if (shop != null && shop.getSelectedPayment() != null) {
            resId = shop.getSelectedPayment().isOnlinePayment() ? R.string.NEXTGEN_BUY_ONLINE_PAYMENT : R.string.NEXTGEN_BUY;
        }
        return resId;
    }

    /**
     * Commits a change amount still being edited before checking it. The step is valid when the
     * field has any text or the payment does not require change. Otherwise it shows an error and
     * moves focus to the field. It returns false when the cart, the selected payment or the field
     * is missing.
     */
    private boolean validateChangeFor() {
        boolean valid = false;
        ShoppingCart shop = ShoppingCart.getInstance();
        if (shop != null && shop.getSelectedPayment() != null && changeForEditText != null) {
            // Clearing focus and reformatting commits the typed amount to the cart before the
            // length check.
            if (changeForEditText.hasFocus()) {
                changeForEditText.clearFocus();
                updateChangeForText(false);
            }
            valid = changeForEditText.length() > 0 || !shop.getSelectedPayment().isNeedForChangeRequired();
            if (!valid) {
                changeForEditText.setCustomError(R.string.NEXTGEN_CHANGE_AMOUNT_MISSING);
                changeForEditText.requestFocus();
            }
        }
        return valid;
    }

    @Override
    boolean isValidForCheckout() {
        boolean valid = true;
        ShoppingCart shop = ShoppingCart.getInstance();
        if (shop != null && voucherCodeEditText != null) {
            // Because && binds tighter than ||, this fails when text was typed with no cart
            // voucher, or when the text differs from the cart voucher's code.
            if (shop.getVoucher() == null && voucherCodeEditText.length() > 0 || (shop.getVoucher() != null && !voucherCodeEditText.getText().toString().equals(shop.getVoucher().getCode()))) {
                valid = false;
                Utils.showToast(getActivity(), R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
            } else {
                valid = validateChangeFor();
            }
        }
        return valid;
    }
}
