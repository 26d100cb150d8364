/*
 * Sends the SDK's analytics events to the Facebook Graph API through the EventTracker interface.
 * trackLead, trackPurchase and trackCart turn analytics objects into JSON event objects with
 * buildEvent and pass a JSONArray to postEvents. postEvents POSTs them on the BackgroundExecutor
 * once an app id is configured and WebserviceController allows the call. trackInstall runs on the
 * same executor and publishes an install once per app id, remembered as a timestamp in
 * SharedPreferences, after asking supportsAttribution; most of its paths then send the activation
 * event. Attribution support is cached in static fields shared by every instance and guarded by
 * one lock, while dispatchEvent only logs.
 */
package com.ad4screen.sdk.service.modules.tracking.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;
import com.ad4screen.sdk.common.AdvertisingIdentifiers;
import com.ad4screen.sdk.common.HttpHelper;
import com.ad4screen.sdk.common.Parameter;
import com.ad4screen.sdk.common.TextUtil;
import com.ad4screen.sdk.common.cache.BackgroundExecutor;
import com.ad4screen.sdk.service.modules.tracking.interfaces.EventTracker;
import com.ad4screen.sdk.systems.AppSettings;
import com.ad4screen.sdk.systems.WebserviceController;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the core of facebook tracking events
 * It also detects install events, thanks to the {@link #trackInstall()} method
 */

public class FacebookTracker implements EventTracker
{
    /**
     * Fixed identifier returned by getId2 for this tracker.
     */
    private final int platformId = 4;
    private final String name = "Facebook";
    /**
     * The Context is fetched from this provider at each use rather than stored in the tracker.
     */
    A4SService.ContextProvider contextProvider;

    /**
     * Static cache of the last app id whose attribution support was resolved, shared by all
     * FacebookTracker instances; written only while holding lock.
     */
    private static volatile String cachedAppId = "";
    /**
     * Result cached alongside cachedAppId; it is only meaningful for that app id.
     */
    private static volatile boolean attributionSupported = false;

    /**
     * Serializes supportsAttribution so that concurrent install checks never run two queries at
     * once and never interleave cache writes.
     */
    private static final Object lock = new Object();

    /**
     * The provider is kept for later calls; nothing is sent at construction.
     */
    public FacebookTracker(A4SService.ContextProvider contextProvider)
    {
        this.contextProvider = contextProvider;
    }

    /**
     * Returns the fixed platformId, so every instance reports the same value.
     */
    @Override
    public int getId2()
    {
        return platformId;
    }

    /**
     * This method returns attribution support for the given app id. It performs a network request,
     * so it should only be called from a worker thread.
     * <p>The returned data is cached so there won't be multiple request for one app id.
     * @param appId app id to check
     * @return true/false depending on servers answer, false in case of error
     */
    private static boolean supportsAttribution(String appId)
    {
        // The lock covers the network request as well, so a second caller for the same app id
        // waits and then returns the cached answer without a new request.
        synchronized (lock)
        {
            // Check cache
            if (appId.equals(cachedAppId))
            {
                return attributionSupported;
            }

            // Build request URL
            List<Parameter> attributionParameters = new ArrayList<Parameter>();
            attributionParameters.add(new Parameter("sdk", "android"));
            attributionParameters.add(new Parameter("format", "json"));
            attributionParameters.add(new Parameter("fields", "supports_attribution"));
            String strUrl = "https://" + "graph.facebook.com" +  '/' + appId ;
            Uri.Builder builder = new Uri.Builder().encodedPath(strUrl);

            for (Parameter p:attributionParameters)
            {
                builder.appendQueryParameter(p.name, p.value);
            }

            // Send Request
            strUrl = builder.toString();
            Log.internal("Facebook|" + "Facebook GET " + strUrl);
            String response = HttpHelper.get(strUrl);
            // If null, use default value
            Log.internal("Facebook|" + "Facebook attribution support response : " + response);
            // Any failure leaves this false: a null response, a missing field (optBoolean default)
            // or unparsable JSON.
            boolean isSupported = false;
            if (null != response)
            {
                try
                {
                    JSONObject json = new JSONObject(response);
                    isSupported = json.optBoolean("supports_attribution", false);
                }
                catch (JSONException e)
                {
                    // Parse errors are only logged; the method still caches and returns false.
                    Log.error("Facebook|" + "Failed to obtain Facebook app attribution support status");
                }
            }

            // Finally update cache
            cachedAppId = appId;
            // The result is cached even when it came from a failed request, so a later call with
            // the same app id in this process returns false without asking again.
            attributionSupported = isSupported;
            return attributionSupported;
        }
    }

    /**
     * This method publishes the installation of the app to Facebook, once per app id,
     * then sends the activation event.
     */
    @Override
    public void trackInstall()
    {
        // Runs off the calling thread because it reads preferences and makes blocking HTTP calls.
        BackgroundExecutor.getInstance(contextProvider.getContext()).execute(new Runnable()
        {
            @Override
            public void run()
            {
                AppSettings settings = AppSettings.getInstance(contextProvider.getContext());

                // When WebserviceController refuses the service, nothing is sent at all, not even
                // the activation event.
                if (!WebserviceController.getInstance(contextProvider.getContext()).canCall(WebserviceController.Service.FacebookTrackingWebservice))
                {
                    Log.internal("Facebook|" + "Facebook Tracking interrupted. Not sending facebook open/installation tracking");
                }
                else
                {
                    try
                    {
                        // AppId is mandatory
                        String appId = settings.facebookAppId;

                        if (appId == null)
                        {
                            Log.info("Facebook|" + "No Facebook AppId found, not publishing facebook installation.");
                        }
                        else
                        {
                            // we need to grab the attribution id even if it won't be sent yet
                            String attributionId = AdvertisingIdentifiers.getAttributionId(contextProvider.getContext());
                            // Uses a separate preferences file whose key is the app id plus
                            // "ping", so each app id keeps its own install flag.
                            SharedPreferences prefs = contextProvider.getContext().getSharedPreferences("com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE);
                            String pingKey = appId + "ping";
                            // Zero means the install was never published for this app id; a
                            // success stores the current time in milliseconds.
                            long lastPing = prefs.getLong(pingKey, 0);

                            if (lastPing != 0)
                            {
                                Log.debug("Facebook|" + "Facebook installation was already published, skipping...");
                                // The install is already published, so only the activation event
                                // goes out.
                                sendActivation();
                            }
                            else
                            {
                                Log.info("Facebook|" + "Querying Facebook Attribution for appId : " + appId);
                                // Goes through the shared cache, so repeated launches in one
                                // process ask the server only once per app id.
                                if(!supportsAttribution(appId))
                                {
                                    Log.info("Facebook|" + "Server reported Facebook Attribution is not supported by appId : "+ appId);
                                    sendActivation();
                                }
                                else
                                {
                                    String attributionPushUrl = "https://" + "graph.facebook.com";
                                    Log.info("Facebook|" + "Sending app installation attribution");
                                    List<Parameter> attributionParameters = new ArrayList<Parameter>();
                                    attributionParameters.add(new Parameter("event", "MOBILE_APP_INSTALL"));
                                    attributionParameters.add(new Parameter("sdk", "android"));
                                    attributionParameters.add(new Parameter("format", "json"));
                                    attributionParameters.add(new Parameter("migration_bundle", "fbsdk:20131203"));
                                    attributionParameters.add(new Parameter("application_tracking_enabled", "1"));
                                    attributionParameters.add(new Parameter("auto_publish", "1"));
                                    // Package name comes from AppSettings, the same source
                                    // postEvents uses.
                                    attributionParameters.add(new Parameter("application_package_name", settings.packageName));

                                    // If no error, we'll be able to send install AND we have a good attribution id
                                    if (attributionId != null)
                                    {
                                        // The attribution id is fetched before the branches and
                                        // added only here, because the install post is made only
                                        // when it exists.
                                        attributionParameters.add(new Parameter("attribution", attributionId));
                                        Log.info("Facebook|" + "Attribution Id found");

                                        // Post to server
                                        Parameter[] values = attributionParameters.toArray(new Parameter[attributionParameters.size()]);
                                        String[] encodedValues = new String[values.length];
                                        for (int i = 0; i < values.length; i++)
                                        {
                                            // Each parameter becomes a name=value pair;
                                            // TextUtil.join then links them with & into a form
                                            // body such as
                                            // event=MOBILE_APP_INSTALL&sdk=android&format=json.
                                            encodedValues[i] = values[i].name + "=" + values[i].value;
                                        }
                                        // Posts to graph.facebook.com/<appId>/activities, the same
                                        // endpoint postEvents uses for custom events.
                                        String strUrl = attributionPushUrl + '/' + String.format("%s/activities", settings.facebookAppId);
                                        String params = TextUtil.join("&", encodedValues);
                                        Log.internal("Facebook|" + "Posting app attribution data @ " + strUrl + ": " + params);
                                        String response = HttpHelper.post(strUrl, params.getBytes());
                                        Log.internal("Facebook|" + "Facebook app installation attribution response : " + response);

                                        // If null, we have been unable to communicate with the servers
                                        if (response == null)
                                        {
                                            // No ping timestamp is stored and no activation is
                                            // sent, so the next trackInstall runs the whole
                                            // install flow again.
                                            Log.info("Facebook|" + "Could not post app attribution, trying again later");
                                        }
                                        // If no error, we can stop
                                        else
                                        {
                                            // If everything went ok with facebook, account to success
                                            WebserviceController.getInstance(contextProvider.getContext()).onSuccess(WebserviceController.Service.FacebookTrackingWebservice);
                                            Log.debug("Facebook|" + "Facebook tracking succeeded !");
                                            // Activation is sent only after the install post
                                            // succeeds, so in this branch the install reaches the
                                            // server before the activation event.
                                            sendActivation();

                                            // Flag for no further re try
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // The timestamp makes later trackInstall calls take
                                            // the already-published branch; commit writes
                                            // synchronously, which is acceptable on this
                                            // background thread.
                                            editor.putLong(pingKey, System.currentTimeMillis());
                                            editor.commit();
                                        }
                                    }
                                    else
                                    {
                                        // Facebook may reply that attribution is supported even if no attribution id is available
                                        Log.info("Facebook|" + "No Attribution Id returned from Facebook Application");

                                        // The install is not recorded here, so a later launch
                                        // repeats the check (answered from the in-process cache
                                        // while the process lives).
                                        sendActivation();
                                    }
                                }
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // Any exception in the flow is logged and ends it; no activation is sent
                        // and the ping flag stays unset.
                        Log.error("Facebook|" + "Error while publishing Facebook app attribution", e);
                    }
                }
            }
        });
    }

    /**
     * Send the fb_mobile_activate_app event
     */
    private void sendActivation()
    {
        // Activation carries no category, currency or id, and its zero value keeps _valueToSum out
        // of the event.
        JSONArray events = new JSONArray();
        events.put(buildEvent(contextProvider.getContext(), "fb_mobile_activate_app", null, null, null, 0));
        // An empty Bundle has no FBToken, so the activation is posted without a user access token.
        postEvents(contextProvider.getContext(), events, new Bundle());
    }

    /**
     * Sends a fb_mobile_complete_registration event built from the lead.
     * @param lead
     * @param extras
     */
    @Override
    public void trackLead(Lead lead, Bundle extras)
    {
        // Builds one registration event and posts it with the caller's extras.
        JSONArray events = new JSONArray();

        try
        {
            JSONObject event = buildEvent(contextProvider.getContext(), "fb_mobile_complete_registration", null, null, null, 0);
            // The lead's label and value are joined, e.g. label "newsletter" and value "footer"
            // give "newsletter - footer".
            event.put("fb_registration_method", lead.getLabel()+" - "+lead.getValue());
            events.put(event);
            postEvents(contextProvider.getContext(), events, extras);
        }
        catch (JSONException e)
        {
            // On a JSON error the event is not posted.
            e.printStackTrace();
        }
    }

    @Override
    public void trackPurchase(Purchase purchase, Bundle extras)
    {
        // All events of one purchase go into this array and are sent in a single request.
        JSONArray events = new JSONArray();
        // A purchase without items becomes one event carrying the purchase id, currency and total
        // price.
        if(purchase.getItems() == null)
        {
            events.put(buildEvent(contextProvider.getContext(), "fb_mobile_purchase", null, purchase.getCurrency(), purchase.getId(),purchase.getTotalPrice()));
            postEvents(contextProvider.getContext(), events, extras);
        }
        else
        {
            for(int i = 0; i < purchase.getItems().length; i++)
            {
                // Each item's value is price times quantity, e.g. 2.5 × 4 = 10.0; the item's own
                // currency and id are used.
                double valueToSum = purchase.getItems()[i].getPrice() * purchase.getItems()[i].getQuantity();
                events.put(buildEvent(contextProvider.getContext(), "fb_mobile_purchase", purchase.getItems()[i].getCategory()+" - "+purchase.getItems()[i].getLabel(), purchase.getItems()[i].getCurrency(), purchase.getItems()[i].getId(), valueToSum));
            }
            // An empty items array yields no events, and then no request is made.
            if (events.length() > 0)
            {
                postEvents(contextProvider.getContext(), events, extras);
            }
        }
    }

    /**
     * A cart holds one item, so exactly one add-to-cart event is posted.
     */
    @Override
    public void trackCart(Cart cart, Bundle extras)
    {
        // Same value rule as purchase items: price times quantity.
        double valueToSum = cart.getItem().getPrice() * cart.getItem().getQuantity();
        JSONObject event = buildEvent(contextProvider.getContext(), "fb_mobile_add_to_cart", cart.getItem().getCategory()+" - "+cart.getItem().getLabel(), cart.getItem().getCurrency(), cart.getItem().getId(), valueToSum);

        JSONArray events = new JSONArray();
        events.put(event);

        postEvents(contextProvider.getContext(), events, extras);
    }

    /**
     * Keys are added only when their arguments are non-null, so absent data is left out rather
     * than sent as null.
     */
    private static JSONObject buildEvent(Context context, String eventName, String category, String currency, String id, double valueToSum)
    {
        JSONObject json = new JSONObject();

        try
        {
            if(category != null)
            {
                json.put("fb_content_type", category);
            }
            if(currency != null)
            {
                json.put("fb_currency", currency);
            }
            if(id != null)
            {
                json.put("fb_content_id", id);
            }

            if(eventName != null)
            {
                json.put("_eventName", eventName);
            }

            // Zero is treated as no value: activation and registration events, and any purchase or
            // cart totalling 0, carry no _valueToSum.
            if(valueToSum != 0)
            {
                json.put("_valueToSum", valueToSum);
            }
            // Log time is the device clock in milliseconds at the moment the event is built, not
            // when it is posted.
            json.put("_logTime", System.currentTimeMillis());
            // App version is read from the PackageManager for this app's own package.
            json.put("_appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }
        catch (JSONException e)
        {
            // JSON and package lookup errors are logged, and the partly filled object is still
            // returned and posted.
            Log.error("Facebook|"+"Error while creating event", e);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.error("Facebook|"+"Error while creating event", e);
        }
        catch (RuntimeException e)
        {
            // A RuntimeException also returns the partly filled object, without logging.
            return json;
        }
        return json;
    }

    /**
     * This is the final step of an event, send it to facebook by itself (String based)
     * <br/>This method uses the threading of the SDK to treat the request.
     * @param context Application context.
     * @param events events serialized in json.
     * @param extras Extras used to find additional data, like the token.
     */
    private static void postEvents(final Context context, final JSONArray events, final Bundle extras)
    {
        // Ensure action is not executed on the main interface thread.
        BackgroundExecutor.getInstance(context).execute(new Runnable()
        {
            // Runs on the SDK's BackgroundExecutor, so postEvents returns at once and callers
            // never see the result.
            @Override
            public void run()
            {
                AppSettings settings = AppSettings.getInstance(context);

                // AppId is mandatory
                String appId = settings.facebookAppId;

                if (appId == null)
                {
                    Log.info("Facebook|"+"No Facebook AppId found, not sending facebook event.");
                }
                else
                {
                    String attributionId = AdvertisingIdentifiers.getAttributionId(context);
                    // Both identifiers are read up front; the URL uses at most one of them.
                    String advertiserId = AdvertisingIdentifiers.getAdvertiserId(context, AdvertisingIdentifiers.getAdvertisingInfo(context));

                    // When WebserviceController refuses the service, the events are not sent and
                    // not kept.
                    if (!WebserviceController.getInstance(context).canCall(WebserviceController.Service.FacebookTrackingWebservice))
                    {
                        Log.internal("Facebook|"+"Facebook Tracking interrupted. Not sending facebook event");
                    }
                    else
                    {
                        // extras must be non-null here; sendActivation passes an empty Bundle for
                        // this reason.
                        String token = extras.getString("FBToken");

                        try
                        {
                            if (token==null)
                            {
                                // With no token the access_token parameter is sent with an empty
                                // value, so the event is not tied to a user.
                                token = "";
                                Log.info("Facebook|"+"No AccessToken found, not linking event with user.");
                            }
                            else
                            {
                                Log.info("Facebook|"+"AccessToken Found, this event is now linked with logged Facebook User");
                            }

                            // Query parameters are concatenated by hand; only the migration bundle
                            // and package name go through Uri.encode.
                            String strUrl = "https://" + "graph.facebook.com" + '/' + appId + "/activities" +
                                            "?format=json" +
                                            "&sdk=android" +
                                            "&migration_bundle=" + Uri.encode("fbsdk:20131203") +
                                            "&application_package_name=" + Uri.encode(settings.packageName) +
                                            "&application_tracking_enabled=1" +
                                            "&advertiser_tracking_enabled=1" +
                                            "&access_token=" + token +
                                            "&event=CUSTOM_APP_EVENTS";

                            // The attribution id takes priority; the advertiser id is sent only
                            // when there is no attribution id, and neither is sent when both are
                            // missing.
                            if (attributionId != null)
                            {
                                strUrl += "&attribution=" + attributionId;
                            }
                            else if (advertiserId != null)
                            {
                                strUrl += "&advertiser_id=" + advertiserId;
                            }

                            URL url = new URL(strUrl);
                            // The whole event array is serialized once and URI-encoded into a
                            // single custom_events form field.
                            String params = "custom_events=" + Uri.encode(events.toString());
                            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                            httpUrlConnection.setDoInput(true);
                            httpUrlConnection.setUseCaches(false);
                            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            httpUrlConnection.setRequestProperty("User-Agent", "FBAndroidSDK.3.6.0");
                            httpUrlConnection.setDoOutput(true);
                            // A form-encoded POST with output enabled; the body is written before
                            // the response code is read.
                            httpUrlConnection.setRequestMethod("POST");

                            // The access token is kept out of the log
                            Log.internal("Facebook|"+"Sending query to : " + strUrl.replace("&access_token=" + token + "&", "&access_token=<hidden>&") + " with content : " + params);
                            BufferedOutputStream wr = new BufferedOutputStream(httpUrlConnection.getOutputStream());

                            wr.write(params.getBytes());
                            wr.close();
                            Log.internal("Facebook|"+"Query sent");
                            // Reading the response code completes the exchange; the body is then
                            // read in full so it can be logged on failure.
                            int responseCode = httpUrlConnection.getResponseCode();
                            BufferedReader in = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                            StringBuilder result = new StringBuilder(2048);
                            String line;

                            while ((line = in.readLine()) != null)
                            {
                                result.append(line);
                            }

                            // Only status 200 reports success to WebserviceController; any other
                            // status is logged with the body.
                            if (responseCode == 200)
                            {
                                Log.debug("Facebook|"+"Send Facebook event success : " + events.toString());
                                WebserviceController.getInstance(context).onSuccess(WebserviceController.Service.FacebookTrackingWebservice);
                            }
                            else
                            {
                                Log.error("Facebook|"+"Send Facebook event failed : " + responseCode + "  " + result.toString());
                            }
                        }
                        catch (Exception e)
                        {
                            // Network and I/O errors are logged and the events are not retried
                            // here.
                            Log.error("Facebook|"+"Error while sending Facebook event", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Generic event. Not supported for facebook
     *
     * @param id The event ID.
     * @param extras Extra data (eg. campaign id)
     */
    @Override
    public void dispatchEvent(long id, Bundle extras, String... trackingAccountClassNames)
    {
        // Not supported
        Log.debug("Facebook|"+"This event can't be dispatched to Facebook (not supported)");
    }

    /**
     * Returns the constant "Facebook" name.
     */
    @Override
    public String getName()
    {
        // The name is the same for every instance.
        return name;
    }
}
