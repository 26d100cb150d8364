/*
 * Shows a voucher's code and description in an untitled dialog, and uses a static reference to
 * keep at most one such dialog on screen. showNewVoucherDialog builds a new fragment, with the
 * voucher in its arguments, only when the tracked one is missing, hidden or not attached, and
 * hands it to the activity to show. onCreate reads the voucher back from the arguments, and
 * onCreateView fills the layout. The close button dismisses the dialog, and onDismiss clears the
 * static reference so the next call can show a dialog again.
 */
package com.global.foodpanda.android.fragments.vouchers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.PushVoucher;

public class NewVoucherDialogFragment
        extends FPDialogFragment
        implements View.OnClickListener {

    /**
     * Shared by every caller in the process; it is non-null only between showing a dialog and that
     * dialog's dismissal.
     */
    private static NewVoucherDialogFragment currentInstance;

    private PushVoucher voucher;

    public static void showNewVoucherDialog(PushVoucher voucher, FoodPandaActivity activity, String tag) {
        // A second voucher arriving while a dialog is visible and attached is dropped instead of
        // stacking another dialog.
        if (currentInstance == null || !currentInstance.isVisible() || !currentInstance.isAdded()) {
            currentInstance = createInstance(voucher);
            activity.showDialogFragment(currentInstance, tag);
        }
    }

    private static NewVoucherDialogFragment createInstance(PushVoucher voucher) {
        NewVoucherDialogFragment newVoucherDialogFragment = new NewVoucherDialogFragment();
        Bundle b = new Bundle();
        b.putParcelable("voucher", voucher);
        newVoucherDialogFragment.setArguments(b);
        return newVoucherDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        if (getArguments() != null) {
            voucher = getArguments().getParcelable("voucher");
        } else {
            // Without arguments there is nothing to display, so the dialog closes itself;
            // dismissAllowingStateLoss does not fail if the state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.new_voucher_dialog, container, false);
        layout.findViewById(R.id.close).setOnClickListener(this);

        // The voucher stays null when onCreate dismissed for missing arguments, so the text views
        // keep their inflated content.
        if (voucher != null) {
            FoodPandaTextView voucherCode = ((FoodPandaTextView) layout.findViewById(R.id.voucherCode));
            voucherCode.setText(voucher.getCode());
            FoodPandaTextView voucherText = ((FoodPandaTextView) layout.findViewById(R.id.voucherText));
            voucherText.setText(voucher.getDescription());
        }

        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing here, for every kind of dismissal, lets showNewVoucherDialog create a fresh
        // dialog next time.
        currentInstance = null;
    }
}
