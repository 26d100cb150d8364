/*
 * Builds a DELETE request with no body that removes one stored card, named by its numeric id in
 * the URL. No payload is read back, so the result type is Void. It needs a logged-in user, skips
 * the cache, and copy recreates it from the saved card id and listeners.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

public class AdyenDeleteCardRequest extends JsonRequest<Void> {
    private long cardId;

    public AdyenDeleteCardRequest(long cardId, Listeners.FPLoadingListener loadingListener, VolleyListener<Void> volleyListener) {
        super(Method.DELETE, APIUrls.getAdyenDeleteUrl(cardId), null, volleyListener, loadingListener, new TypeToken<Void>() {
        }.getType());
        setShouldCache(false);
        this.cardId = cardId;
    }

    @Override
    protected JsonRequest<Void> copy() {
        return new AdyenDeleteCardRequest(cardId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DELETING_CARD;
    }
}
