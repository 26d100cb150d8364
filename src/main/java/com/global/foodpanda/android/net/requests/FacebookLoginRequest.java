/*
 * Logs a user in with a social sign-in token by posting it to the login URL, and parses an
 * FPLoginResponse with the deserializer that class supplies. The body is made by a static helper
 * because it has to exist before the super constructor runs. The raw token is kept for copy. The
 * request uses OAuth but does not need an existing login.
 */
package com.global.foodpanda.android.net.requests;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.FPLoginResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginRequest extends JsonRequest<FPLoginResponse> {

    private String socialToken;

    public FacebookLoginRequest(String token,
            Listeners.FPLoadingListener loadingListener, VolleyListener<FPLoginResponse> volleyListener) {
        super(com.android.volley.Request.Method.POST, APIUrls.getFacebookLogin(),
                appendLanguageParam(token), volleyListener, loadingListener,
                new TypeToken<FPLoginResponse>() {
                }.getType());
        this.socialToken = token;
        // Set right after construction, so every parse of this request's reply goes through
        // FPLoginResponse's own deserializer.
        setDeserializer(FPLoginResponse.getDeserializer(), FPLoginResponse.class);
    }

    /**
     * Yields {"social_token": token, "platform": "facebook"}; a null token leaves only the
     * platform key. Each put has its own try, so a failure on the token still keeps the platform
     * field.
     */
    private static String appendLanguageParam(String socialToken) {
        JSONObject jsonObject = new JSONObject();

        if (socialToken != null) {
            try {
                jsonObject.put("social_token", socialToken);
            } catch (JSONException ignored) {
            }
        }
        try {
            jsonObject.put("platform", "facebook");
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }


    @Override
    protected JsonRequest<FPLoginResponse> copy() {
        return new FacebookLoginRequest(socialToken, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        // False because this request is the one that creates the login, so it cannot require one.
        return false;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOG_IN;
    }

    @Override
    protected boolean requireOAuth() {
        return true;
    }
}
