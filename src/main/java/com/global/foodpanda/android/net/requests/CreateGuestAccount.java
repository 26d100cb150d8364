/*
 * Posts guest details from the given JSONObject to create a guest account and parses the reply
 * into a GuestUser. The object is serialized in the constructor, so null fails there with a
 * NullPointerException. It is also kept in a package-private field so copy can resend it. The
 * request uses OAuth and shows the order-creating loading message.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class CreateGuestAccount extends JsonRequest<GuestUser> {

    JSONObject guestJson;

    public CreateGuestAccount(JSONObject guestJson, Listeners.FPLoadingListener loadingListener, VolleyListener<GuestUser> volleyListener) {
        super(com.android.volley.Request.Method.POST, APIUrls.getCreateGuestUrl(), guestJson.toString(), volleyListener, loadingListener, new TypeToken<GuestUser>() {
        }.getType());
        this.guestJson = guestJson;
    }

    @Override
    protected JsonRequest<GuestUser> copy() {
        return new CreateGuestAccount(guestJson, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CREATING_ORDER;
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }
}
