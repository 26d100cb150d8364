/*
 * Downloads a fixed JSON list of push vouchers, filters it in parseResponse and acts on what is
 * left in deliverResponse. parseResponse keeps a voucher only if its device ids match this device,
 * it is not yet added or used for its code and country, and it belongs to the current country;
 * kept vouchers have their device ids cleared. deliverResponse first runs the base delivery, then
 * saves each voucher and posts a NewPushVoucherEvent for the first one that both saved and matches
 * the country. It always ends by updating expired vouchers.
 */
package com.global.foodpanda.android.net.requests;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.callbacks.NewPushVoucherEvent;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.data.prefs.VoucherSharedPrefsData;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.ApiResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.utils.vouchers.VoucherUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GetStaticVouchers extends JsonRequest<ArrayList<PushVoucher>> {

    public GetStaticVouchers(Listeners.FPLoadingListener loadingListener) {
        // No VolleyListener is passed; the result is handled in deliverResponse and through
        // EventBus.
        super(Method.GET, "https://api.shop.example/uploads/voucher.json", null, null, loadingListener, new TypeToken<ArrayList<PushVoucher>>(){}.getType());
    }

    @Override
    protected void deliverResponse(ArrayList<PushVoucher> response) {
        // The base delivery runs before any voucher is saved or any event is posted.
        super.deliverResponse(response);

        if (response != null && response.size() > 0) {
            ArrayList<PushVoucher> validPushVouchers = new ArrayList<>();
            String currentCountryCode = SharedPreferencesData.getCountryCode();
            for (PushVoucher voucher : response) {
                // saveVoucher comes first in the condition, so it runs for every voucher, even one
                // whose country then fails the check.
                if (VoucherSharedPrefsData.saveVoucher(voucher) && TextUtils.equals(currentCountryCode, voucher.getCountryCode())) {
                    validPushVouchers.add(voucher);
                }
            }
            if (validPushVouchers.size() > 0) {
                // Only one event is posted. With three valid vouchers, only the first one is
                // announced.
                EventBus.getDefault().post(new NewPushVoucherEvent(validPushVouchers.get(0)));
            }
        }
        // Runs even when the response is null or empty.
        VoucherSharedPrefsData.updateExpiredVouchers(null);
    }

    @Override
    protected Response<ArrayList<PushVoucher>> parseResponse(NetworkResponse response) {
        Response<ArrayList<PushVoucher>> fpResponse;

        if (!ApiResponse.isValid(response)) {
            fpResponse = Response.error(new ApiError(response));
        } else {
            try {
                // The body is always decoded as UTF-8, not in the charset from the headers as the
                // other requests do.
                ArrayList<PushVoucher> vouchers = (ArrayList<PushVoucher>) getArrayData(new String(response.data, "utf-8"));
                if (vouchers != null) {
                    //vouchers to drop
                    ArrayList<PushVoucher> removeDeviceMismatch = new ArrayList<>();
                    //keep only new vouchers for this device and the current country
                    for (PushVoucher voucher : vouchers) {
                        // All four checks must pass. A voucher for another country, or one already
                        // added or used, goes to the drop list.
                        if (VoucherUtils.isValidDevice(voucher.getDeviceIds())
                                && !VoucherSharedPrefsData.isVoucherAdded(voucher.getCode(), voucher.getCountryCode())
                                && !VoucherSharedPrefsData.isVoucherUsed(voucher.getCode(), voucher.getCountryCode())
                                && TextUtils.equals(voucher.getCountryCode(), SharedPreferencesData.getCountryCode())) {
                            // Device ids are cleared once matched, so kept vouchers carry no
                            // device list.
                            voucher.setDeviceIds(null);
                        } else {
                            removeDeviceMismatch.add(voucher);
                        }
                    }
                    // Removal happens after the loop because removing from the list inside the
                    // for-each would throw ConcurrentModificationException.
                    vouchers.removeAll(removeDeviceMismatch);
                }
                // A null list from getArrayData still gives a success, carrying null.
                fpResponse = Response.success(vouchers, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                fpResponse = Response.error(new ParseError(e));
            }
        }
        return fpResponse;
    }

    @Override
    protected JsonRequest<ArrayList<PushVoucher>> copy() {
        return new GetStaticVouchers(mLoadingListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }
}
