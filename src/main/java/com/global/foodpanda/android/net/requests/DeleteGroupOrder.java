/*
 * Sends a DELETE with no body for one participant of a group order. Both the group order code and
 * the participant id are built into the URL. No payload is read back, so the result type is Void.
 * It uses OAuth and shows the group-leaving loading message, and copy rebuilds it from the two
 * saved ids.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class DeleteGroupOrder extends JsonRequest<Void> {

    private String groupOrderCode;
    private String participantId;

    /**
     * Takes the result listener before the loading listener, the opposite order from the other
     * requests here; copy keeps this same order.
     */
    public DeleteGroupOrder(String groupOrderCode, String participantId, VolleyListener<Void> volleyListener, Listeners.FPLoadingListener loadingListener) {
        super(com.android.volley.Request.Method.DELETE,
                APIUrls.getDeleteParticipant(groupOrderCode, participantId),
                null,
                volleyListener,
                loadingListener,
                new TypeToken<Void>() {
                }.getType());

        this.participantId = participantId;
        this.groupOrderCode = groupOrderCode;
    }


    @Override
    protected JsonRequest<Void> copy() {
        return new DeleteGroupOrder(groupOrderCode, participantId, mVolleyListener, mLoadingListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_GROUP_ORDER_LEAVING;
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }
}
