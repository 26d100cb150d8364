/*
 * Creates a POST whose JSON body is built from the vendor and the group name, and whose reply the
 * base JsonRequest reads as a GroupOrder. The four inputs are kept so copy() can build the same
 * body again.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.Request;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.GroupOrder;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a group order at a vendor; the answer is the group order with the owner's code.
 */
public class PostGroupOrder extends JsonRequest<GroupOrder> {

    private final String vendorName;
    private final int vendorId;
    private final String vendorDeeplink;
    private final String groupName;

    public PostGroupOrder(String vendorName, int vendorId, String vendorDeeplink, String groupName,
                          VolleyListener<GroupOrder> volleyListener, Listeners.FPLoadingListener loadingListener) {
        super(Request.Method.POST, APIUrls.getGroupOrderUrl(), buildGroupOrderBody(vendorName, vendorId, vendorDeeplink, groupName),
                volleyListener, loadingListener, new TypeToken<GroupOrder>() {
                }.getType());
        this.vendorName = vendorName;
        this.vendorId = vendorId;
        this.vendorDeeplink = vendorDeeplink;
        this.groupName = groupName;
    }

    /**
     * Example: vendorId 12, vendorName "Pizza", a null deeplink and groupName "Lunch" give
     * {"vendor_id":12,"vendor_name":"Pizza","group_name":"Lunch"}, because org.json removes a key
     * put with a null value.
     */
    private static String buildGroupOrderBody(String vendorName, int vendorId, String vendorDeeplink, String groupName) {
        JSONObject jsonObject = new JSONObject();
        // put only throws for a null name or a non-finite number. The names here are literals and
        // the id is an int, so the empty catch is not reached.
        try {
            jsonObject.put("vendor_id", vendorId);
            jsonObject.put("vendor_name", vendorName);
            jsonObject.put("deeplink", vendorDeeplink);
            jsonObject.put("group_name", groupName);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }

    @Override
    protected JsonRequest<GroupOrder> copy() {
        return new PostGroupOrder(vendorName, vendorId, vendorDeeplink, groupName, mVolleyListener, mLoadingListener);
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING;
    }
}
