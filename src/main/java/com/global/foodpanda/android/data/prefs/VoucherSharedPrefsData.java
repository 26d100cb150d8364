/*
 * Keeps push vouchers in the default preferences through SharedPreferencesData. Each voucher's
 * string form is stored under a key built from its code and country, alongside per-country lists
 * of saved and used codes. Each list is one string of codes wrapped as _CODE_ and concatenated, so
 * membership is a substring test and parsing splits on the double underscore between entries.
 * saveVoucher and deleteVoucher keep the model key and the saved list in step, and setVoucherUsed
 * moves a code from the saved list to the used list. updateExpiredVouchers deletes expired saved
 * vouchers and posts one event-bus event if any were removed.
 */
package com.global.foodpanda.android.data.prefs;

import com.global.foodpanda.android.callbacks.PushVoucherDeletedEvent;
import com.global.foodpanda.android.data.models.PushVoucher;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

public class VoucherSharedPrefsData {

    /**
     * Filled with the voucher code, then the country, for example saved_voucher_ABC_de.
     */
    private static final String VOUCHER_MODEL_PREFERENCE = "saved_voucher_%1$s_%2$s";
    private static final String VOUCHER_CODES_PREFERENCE = "saved_vouchers_%s";
    private static final String USED_VOUCHER_CODES_PREFERENCE = "used_vouchers_%s";

    /**
     * Wrapping makes each entry self-delimiting: ABC becomes _ABC_, and a list of ABC and XYZ is
     * _ABC__XYZ_. This lets contains tests match whole wrapped codes.
     */
    private static String wrapVoucherCode(final String code) {
        return "_" + code + "_";
    }

    public static boolean saveVoucher(final PushVoucher pushVoucher) {
        // Returns false and stores nothing for a null voucher, a missing code or an expired
        // voucher. A voucher without a country uses the current one.
        if (pushVoucher != null && pushVoucher.getCode() != null && !isVoucherExpired(pushVoucher)) {
            String voucherCountry = pushVoucher.getCountryCode();
            if (voucherCountry == null) {
                voucherCountry = SharedPreferencesData.getCountryCode();
            }

            // save pushvocher to SharedPreferencesData
            String key = String.format(VOUCHER_MODEL_PREFERENCE, pushVoucher.getCode(), voucherCountry);
            SharedPreferencesData.saveString(key, pushVoucher.getAsString());

            // Add voucher code to list of voucher codes
            String vouchers = String.format(VOUCHER_CODES_PREFERENCE, voucherCountry); // get vouchers
            String voucherKeys = SharedPreferencesData.getString(vouchers, ""); // get list of keys
            String voucherCode = wrapVoucherCode(pushVoucher.getCode()); // transform voucher code into key
            // Guards against duplicates: saving the same code twice leaves one list entry, while
            // the model string is still overwritten.
            if (!voucherKeys.contains(voucherCode)) {
                voucherKeys += voucherCode; // append voucher code
                SharedPreferencesData.saveString(vouchers, voucherKeys);
            }
            return true;
        }
        return false;
    }

    public static void deleteVoucher(final PushVoucher pushVoucher) {
        if (pushVoucher != null && pushVoucher.getCode() != null) {
            String voucherCountry = pushVoucher.getCountryCode();
            if (voucherCountry == null) {
                voucherCountry = SharedPreferencesData.getCountryCode();
            }

            // clear pushvocher from SharedPreferencesData
            String key = String.format(VOUCHER_MODEL_PREFERENCE, pushVoucher.getCode(), voucherCountry);
            // Saving null through the preferences editor removes the key.
            SharedPreferencesData.saveString(key, null);

            // ClearVoucher code from list of voucher codes
            removeVoucherFromList(pushVoucher.getCode(), voucherCountry);
        }
    }

    /**
     * Cuts the first occurrence out of the list. Example: removing XYZ from _ABC__XYZ_ finds _XYZ_
     * at index 5 and leaves _ABC_.
     */
    private static void removeVoucherFromList(String voucher, String voucherCountry) {
        String voucherCode = wrapVoucherCode(voucher);
        String vouchers = String.format(VOUCHER_CODES_PREFERENCE, voucherCountry); // get vouchers
        String voucherKeys = SharedPreferencesData.getString(vouchers, ""); // get list of keys
        int position = voucherKeys.indexOf(voucherCode);
        if (position >= 0) {
            voucherKeys = voucherKeys.substring(0, position) + voucherKeys.substring(position + voucherCode.length(), voucherKeys.length()); // cut out voucher code
            SharedPreferencesData.saveString(vouchers, voucherKeys);
        }
    }

    /**
     * Always uses the current country, then drops the code from that country's saved list. The
     * stored voucher model is kept.
     */
    public static void setVoucherUsed(String voucher) {
        if (voucher != null) {
            String voucherCountry = SharedPreferencesData.getCountryCode();
            // Add voucher code to list of used voucher codes
            String vouchers = String.format(USED_VOUCHER_CODES_PREFERENCE, voucherCountry); // get vouchers
            String voucherKeys = SharedPreferencesData.getString(vouchers, ""); // get list of keys
            String voucherCode = wrapVoucherCode(voucher); // transform voucher code into key
            if (!voucherKeys.contains(voucherCode)) {
                voucherKeys += voucherCode; // append voucher code
                SharedPreferencesData.saveString(vouchers, voucherKeys);
            }
            removeVoucherFromList(voucher, voucherCountry);
        }
    }

    public static boolean isVoucherAdded(String voucher, String voucherCountry) {
        if (voucher != null) {
            // A null country falls back to the current country code.
            String vouchers = String.format(VOUCHER_CODES_PREFERENCE, voucherCountry == null ? SharedPreferencesData.getCountryCode() : voucherCountry); // get vouchers
            String voucherKeys = SharedPreferencesData.getString(vouchers, ""); // get list of keys
            String voucherCode = wrapVoucherCode(voucher); // transform voucher code into key
            return voucherKeys.contains(voucherCode);
        }
        return false;
    }

    public static boolean isVoucherUsed(String voucher, String voucherCountry) {
        if (voucher != null) {
            String vouchers = String.format(USED_VOUCHER_CODES_PREFERENCE, voucherCountry == null ? SharedPreferencesData.getCountryCode() : voucherCountry); // get vouchers
            String voucherKeys = SharedPreferencesData.getString(vouchers, ""); // get list of keys
            String voucherCode = wrapVoucherCode(voucher); // transform voucher code into key
            return voucherKeys.contains(voucherCode);
        }
        return false;
    }

    public static String[] getVoucherCodes(String voucherCountry) {
        String vouchers = String.format(VOUCHER_CODES_PREFERENCE, voucherCountry == null ? SharedPreferencesData.getCountryCode() : voucherCountry); // get vouchers
        String[] voucherCodes = parseVoucherCodes(SharedPreferencesData.getString(vouchers, ""));
        return voucherCodes;
    }

    /**
     * Example: _ABC__XYZ_ splits on __ into _ABC and XYZ_. The leading underscore of the first
     * entry and the trailing one of the last are then cut, giving ABC and XYZ. A single entry
     * _ABC_ loses both from the same element. An empty string returns null, not an empty array.
     */
    private static String[] parseVoucherCodes(String voucherKeys) {
        String [] voucherCodes = null;
        if (voucherKeys.length() > 0) {
            voucherCodes = voucherKeys.split("__"); // an empty list stays null
        }
        if (voucherCodes != null && voucherCodes.length > 0 && voucherCodes[0].length() > 0) {
            voucherCodes[0] = voucherCodes[0].substring(1);
            voucherCodes[voucherCodes.length - 1] = voucherCodes[voucherCodes.length - 1].substring(0, voucherCodes[voucherCodes.length - 1].length() - 1);
        }
        return voucherCodes;
    }

    /**
     * A voucher counts as expired only when its expiration date is strictly before now. A null
     * voucher or a missing date counts as not expired.
     */
    private static boolean isVoucherExpired(final PushVoucher pushVoucher) {
        if (pushVoucher != null) {
            Date newDate = pushVoucher.getExpirationAsDate();
            if (newDate != null) {
                return newDate.before(Calendar.getInstance().getTime());
            }
        }
        return false;
    }

    /**
     * Loads each saved code for the country and deletes expired ones; a null result from
     * getVoucher is treated as not expired. One PushVoucherDeletedEvent is posted after the loop,
     * and only if something was deleted.
     */
    public static void updateExpiredVouchers(String voucherCountry){
        boolean toSend = false;
        String voucherCode[] = getVoucherCodes(voucherCountry);
        if (voucherCode != null) {
            for (String code : voucherCode) {
                PushVoucher pushVoucher = getVoucher(code, voucherCountry);
                if (isVoucherExpired(pushVoucher)) {
                    toSend = true;
                    deleteVoucher(pushVoucher);
                }
            }
        }

        if (toSend) {
            EventBus.getDefault().post(new PushVoucherDeletedEvent());
        }
    }

    public static String[] getUsedVoucherCodes(String voucherCountry) {
        String vouchers = String.format(USED_VOUCHER_CODES_PREFERENCE, voucherCountry == null ? SharedPreferencesData.getCountryCode() : voucherCountry); // get vouchers
        String[] usedVoucherCodes = parseVoucherCodes(SharedPreferencesData.getString(vouchers, ""));
        return usedVoucherCodes;
    }

    /**
     * Returns whatever PushVoucher.createFromString builds from the stored string; that string is
     * null when the key is absent.
     */
    public static PushVoucher getVoucher(String code, String voucherCountry) {
        String key = String.format(VOUCHER_MODEL_PREFERENCE, code, voucherCountry == null ? SharedPreferencesData.getCountryCode() : voucherCountry); // get voucher with certain code
        String pushVoucherAsString = SharedPreferencesData.getString(key, null);
        return PushVoucher.createFromString(pushVoucherAsString);
    }
}
