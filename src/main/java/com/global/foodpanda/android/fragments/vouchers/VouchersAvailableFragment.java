/*
 * Lists a vendor's vouchers in an untitled dialog and, during checkout, lets the user pick one.
 * getInstance packs the selected code, the checkout flag and the vendor id into arguments, which
 * onCreate reads back; onAttach picks the listener to notify. Once the view exists, onViewCreated
 * either requests the vouchers over the network or, when the configuration disables the list, goes
 * straight to rendering with null. showVouchers inflates one row per voucher or an empty view. In
 * checkout mode each row carries its voucher and position as tags, so onClick can report the
 * choice and close the dialog.
 */
package com.global.foodpanda.android.fragments.vouchers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.custom.views.CustomProgressBar;
import com.global.foodpanda.android.custom.views.FPRadioButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetVouchers;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.vouchers.VoucherUtils;

import java.text.DateFormat;
import java.util.ArrayList;

public class VouchersAvailableFragment extends FPDialogFragment
        implements View.OnClickListener, Listeners.FPLoadingListener {

    /**
     * Receives the picked voucher; the parent fragment or the host activity implements it.
     */
    public interface VoucherListener {
        void onItemSelected(PushVoucher voucher);
    }

    /**
     * Read from arguments; when false, rows hide their radio button and get no click handler.
     */
    private boolean isInCheckout;
    private VoucherListener listener;

    /**
     * Set when a row is clicked, and takes precedence over selectedVoucherCode when deciding which
     * radio is checked.
     */
    private PushVoucher selectedVoucher;

    private String selectedVoucherCode;

    private int vendorId;

    private CustomProgressBar loadingIndicator;

    /**
     * @param selectedVoucherCode The currently selected voucher code.
     * @param isInCheckout If true, the item selection will be active.
     * @param vendorId The vendor whose vouchers are listed.
     * @return The instance.
     */
    public static VouchersAvailableFragment getInstance(String selectedVoucherCode, boolean isInCheckout, int vendorId) {
        VouchersAvailableFragment fragment = new VouchersAvailableFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_voucher_code", selectedVoucherCode);
        bundle.putBoolean("is_in_checkout", isInCheckout);
        bundle.putInt("vendorId", vendorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both outcomes end in showVouchers, and an error renders with null, the same as when the list
     * is disabled.
     */
    private VolleyListener<ArrayList<PushVoucher>> vouchersCallback = new VolleyListener<ArrayList<PushVoucher>>() {
        @Override
        public void onResponse(ArrayList<PushVoucher> response) {
            handleVouchers(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            showVouchers(null);
        }

        public void handleVouchers(ArrayList<PushVoucher> response) {
            showVouchers(response);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment wins when both it and the activity implement VoucherListener. If
        // neither does, listener stays null and confirmSelection falls back to the clipboard.
        if (getParentFragment() instanceof VoucherListener) {
            listener = (VoucherListener) getParentFragment();
        } else if (activity instanceof VoucherListener) {
            listener = (VoucherListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        if (getArguments() != null) {
            vendorId = getArguments().getInt("vendorId");
            isInCheckout = getArguments().getBoolean("is_in_checkout");
            // Reads the "selected_voucher" key, but getInstance stores only
            // "selected_voucher_code". Fragments built by getInstance therefore start with
            // selectedVoucher null and rely on selectedVoucherCode for the initial check.
            selectedVoucher = getArguments().getParcelable("selected_voucher");
            selectedVoucherCode = getArguments().getString("selected_voucher_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.vouchers_list, container, false);
        loadingIndicator = (CustomProgressBar) layout.findViewById(R.id.loadingIndicator);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CountryLocalData configuration = ConfigurationStore.getConfiguration();
        if (configuration != null && configuration.getApiConfiguration() != null
                && configuration.getApiConfiguration().isVouchersListEnabled()) {
            // This fragment is passed as the loading listener, so showLoading and hideLoading
            // toggle the indicator found in onCreateView. The request starts only after the view
            // exists, which showVouchers needs.
            new GetVouchers(vendorId, this, vouchersCallback).start();
        } else {
            showVouchers(null);
        }
    }

    /**
     * Null or empty text hides the view, so a row with a missing code or description collapses
     * instead of showing a blank line.
     */
    private void setTextOrHide(String text, int id, View layout) {
        TextView textView = (FoodPandaTextView) layout.findViewById(id);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The expiry is formatted with the default locale's date-time format that showVouchers passes
     * in; a voucher without an expiry date has its date view hidden.
     */
    private void bindVoucherDetails(View layout, PushVoucher voucher, DateFormat dateFormat) {
        setTextOrHide(voucher.getCode(), R.id.voucherCode, layout);
        setTextOrHide(voucher.getDescription(), R.id.voucherText, layout);

        FoodPandaTextView date = (FoodPandaTextView) layout.findViewById(R.id.voucherDate);
        if (voucher.getExpirationAsDate() != null) {
            date.setCustomText(R.string.NEXTGEN_EXPIRATION_DATE,
                    dateFormat.format(voucher.getExpirationAsDate()));
        } else {
            date.setVisibility(View.GONE);
        }
    }

    private void bindSelection(View layout, PushVoucher voucher, int position) {
        FPRadioButton radio = (FPRadioButton) layout.findViewById(R.id.voucherRadio);
        // Example: with selectedVoucher null and selectedVoucherCode "ABC", selectedCode is "ABC",
        // so only rows whose code equals "ABC" get checked. Once a row has been clicked,
        // selectedVoucher's code is used instead.
        String selectedCode = selectedVoucher != null ? selectedVoucher.getCode() : selectedVoucherCode;
        // If neither selection source is set, every radio is unchecked, even for a voucher whose
        // code is null.
        if ((selectedVoucher != null || selectedVoucherCode != null) && TextUtils.equals(voucher.getCode(), selectedCode)) {
            radio.setChecked(true);
        } else {
            radio.setChecked(false);
        }
        // The listener is set on the row root, so onClick acts only if that root has the id
        // R.id.voucher.
        layout.setOnClickListener(this);
        // The untagged slot holds the voucher and the keyed slot holds its list index; onClick
        // reads both back.
        layout.setTag(voucher);
        layout.setTag(R.id.selected_voucher_position, position);
    }

    private void hideRadioButton(View layout) {
        FPRadioButton radio = (FPRadioButton) layout.findViewById(R.id.voucherRadio);
        radio.setVisibility(View.GONE);
    }

    private void showVouchers(ArrayList<PushVoucher> vouchers) {
        // The network callback can arrive after the fragment has left the screen; without this
        // check getView would be null.
        if (getView() == null || !isAdded() || isDetached()) {
            return;
        }

        final ViewGroup vouchersLayout = (ViewGroup) getView().findViewById(R.id.voucherLayout);

        if (vouchersLayout != null) {
            final DateFormat dateFormat = DateFormat.getDateTimeInstance();
            // Clearing first keeps rows from piling up if this runs more than once.
            vouchersLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Called even when vouchers is null, after an error or with the list disabled; the
            // code below relies on it returning a non-null list.
            ArrayList<PushVoucher> allVouchers = VoucherUtils.getAllVouchers(vouchers);
            if (!allVouchers.isEmpty()) { //if there are vouchers
                // i runs from 0 to size minus one and becomes the position stored on each row.
                for (int i = 0; i <= allVouchers.size() - 1; i++) {
                    PushVoucher voucher = allVouchers.get(i);
                    View layout = inflater.inflate(R.layout.voucher_list_item, vouchersLayout, false);
                    bindVoucherDetails(layout, voucher, dateFormat);
                    if (isInCheckout) {
                        bindSelection(layout, voucher, i);
                    } else {
                        hideRadioButton(layout);
                    }
                    vouchersLayout.addView(layout);
                }
            } else { //if there are no vouchers
                View layout2 = inflater.inflate(R.layout.empty_voucher_view, vouchersLayout, false);
                vouchersLayout.addView(layout2);
            }

            // Reports how many vouchers were listed, which is zero when the empty view is shown.
            TrackingMaster.trackAddVoucherFromList(allVouchers.size());
        }
    }

    /**
     * With a listener, the chosen voucher is passed on as is, null included. Without one, the
     * voucher's code and description are copied to the clipboard.
     */
    private void confirmSelection() {
        if (listener != null) {
            listener.onItemSelected(this.selectedVoucher);
        } else {
            if (selectedVoucher != null) { //add voucher to clipboard
                VoucherUtils.saveToClipboard(selectedVoucher.getCode(), selectedVoucher.getDescription());
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voucher:
                // The voucher must be stored before confirmSelection runs, because that method
                // reads the field rather than taking a parameter.
                selectedVoucher = (PushVoucher) v.getTag();
                // Unboxing relies on bindSelection having set this tag on every clickable row.
                int selectedVoucherPosition = (Integer) v.getTag(R.id.selected_voucher_position);
                confirmSelection();
                dismissAllowingStateLoss();

                // Tracking runs after the dismissal and still reads the field, which stays set
                // after the dialog closes.
                TrackingMaster.trackSelectVoucherFromList(selectedVoucher.getCode(), selectedVoucherPosition);

                break;
        }
    }

    @Override
    public void showLoading(boolean withBackground, int topMargin) {
        // Both arguments are ignored; the indicator is only shown or hidden.
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading(boolean smoothly, int duration) {
        loadingIndicator.setVisibility(View.GONE);
    }
}
