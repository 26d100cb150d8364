/*
 * Turns voucher data from push-intent extras into stored PushVoucher records, reads the stored
 * vouchers back for the current country, and merges them with vouchers from an API list.
 * checkIntentForVoucher saves through VoucherSharedPrefsData and then posts a NewPushVoucherEvent
 * on the default EventBus. getVouchers reads the same store, and getAllVouchers builds on it. The
 * clipboard helpers choose the legacy or the ClipData API by SDK level, using the application
 * context.
 */
package com.global.foodpanda.android.utils.vouchers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.callbacks.NewPushVoucherEvent;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.data.prefs.VoucherSharedPrefsData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class VoucherUtils {

    public static void checkIntentForVoucher(Bundle intentExtras) {
        // Both the "vc" and "vt" keys must be present. If "ed" is missing, getLong returns 0, so
        // the voucher gets expiry 0.
        if (intentExtras != null && intentExtras.containsKey("vc") && intentExtras.containsKey("vt")) {
            String voucherCode = intentExtras.getString("vc");
            String voucherType = intentExtras.getString("vt");
            long expiryDate = intentExtras.getLong("ed");
            // A present but empty code is ignored.
            if(!TextUtils.isEmpty(voucherCode))
            {
                PushVoucher voucher = new PushVoucher(SharedPreferencesData.getCountryCode(), voucherCode, voucherType, expiryDate, null);
                // The event is posted only when saveVoucher reports true, so subscribers hear only
                // about vouchers that were saved.
                if (VoucherSharedPrefsData.saveVoucher(voucher))
                    EventBus.getDefault().post(new NewPushVoucherEvent(voucher));
            }
        }
    }

    public static boolean isValidDevice(List<String> libraryDevices) {
        // A null or empty list yields false. Otherwise the method matches Build.MODEL
        // case-insensitively, so "nexus 5" matches the model "Nexus 5".
        if (libraryDevices != null && libraryDevices.size() > 0)
            for (String device : libraryDevices)
                if (device.equalsIgnoreCase(Build.MODEL))
                    return true;
        return false;
    }

    @SuppressLint("NewApi")
    public static void saveToClipboard(String content,String label) {
        // Below API 11 only plain text is set, and the label is dropped.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) FoodpandaApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) FoodpandaApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(label, content);
            clipboard.setPrimaryClip(clip);
        }
    }

    @SuppressLint("NewApi")
    public static String getTextInClipboard() {
        String text = null;
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) FoodpandaApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard.hasText())
                text = clipboard.getText().toString();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) FoodpandaApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clipData = clipboard.getPrimaryClip();
            // The result stays null when the clip is absent, when it holds more than one item, or
            // when its single item has no text.
            if(clipData != null && clipData.getItemCount() == 1)
            {
                CharSequence item = clipData.getItemAt(0).getText();
                if(item != null)
                    text = item.toString();
            }
        }
        return text;
    }

    public static ArrayList<PushVoucher> getVouchers() {
        ArrayList<PushVoucher> result = new ArrayList<>();
        String countryCode = SharedPreferencesData.getCountryCode();
        // The country's stored vouchers are updated before their codes are read, so the list
        // reflects that update.
        VoucherSharedPrefsData.updateExpiredVouchers(countryCode);
        String[] voucherCodes = VoucherSharedPrefsData.getVoucherCodes(countryCode);
        if (voucherCodes != null)
            for (String voucherCode : voucherCodes) {
                PushVoucher voucher = VoucherSharedPrefsData.getVoucher(voucherCode, countryCode);
                // Codes whose voucher lookup returns null are skipped.
                if (voucher != null)
                    result.add(voucher);
            }
        return result;
    }

    public static ArrayList<PushVoucher> getAllVouchers(ArrayList<PushVoucher> vouchersFromAPI) {
        ArrayList<PushVoucher> result = getVouchers();
        if (vouchersFromAPI != null)
            for (PushVoucher voucher : vouchersFromAPI)
                if (!result.contains(voucher))
                    result.add(voucher);
        return result;
    }

}
