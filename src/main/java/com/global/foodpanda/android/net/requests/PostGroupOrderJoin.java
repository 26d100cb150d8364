/*
 * Sends a POST to the participant URL of the given group code, with only the user name in the JSON
 * body, and reads the reply as a GroupOrder. Both inputs are kept for copy().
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
 * Joins a group order as a participant with a name; the answer is the group order with the
 * participant's code and the deeplink to the vendor.
 */
public class PostGroupOrderJoin extends JsonRequest<GroupOrder> {

    private final String groupCode;
    private final String userName;

    public PostGroupOrderJoin(String groupCode, String userName, VolleyListener<GroupOrder> volleyListener, Listeners.FPLoadingListener loadingListener) {
        // The group code goes into the URL, not the body. copy() needs it kept even though the
        // body never holds it.
        super(Request.Method.POST, APIUrls.getAddParticipantUrl(groupCode), buildJoinBody(userName), volleyListener, loadingListener,
                new TypeToken<GroupOrder>() {
                }.getType());
        this.groupCode = groupCode;
        this.userName = userName;
    }

    /**
     * A null userName yields "{}", since org.json leaves out a key put with a null value. A name
     * such as "guest" gives {"user_name":"guest"}.
     */
    private static String buildJoinBody(String userName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_name", userName);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }

    @Override
    protected JsonRequest<GroupOrder> copy() {
        return new PostGroupOrderJoin(groupCode, userName, mVolleyListener, mLoadingListener);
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
