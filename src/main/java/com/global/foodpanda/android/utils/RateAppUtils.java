/*
 * Decides when to ask for an app rating, opens the app's store listing, and builds and sends
 * feedback or restaurant-suggestion emails. getEmailBody builds a diagnostic footer from app
 * version, OS release, device maker and model, and the stored location and language.
 * suggestRestaurantEmail puts that footer after the text from buildRestaurantSuggestionText and
 * hands the result to sendEmail. showAppInShop asks resolveAppStoreUri for a native store URI or a
 * web fallback. Labels come from TranslationUtils, and settings and order counts come from
 * ConfigurationStore.
 */
package com.global.foodpanda.android.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.RestaurantSuggestion;
import com.global.foodpanda.android.fragments.pickers.ImageDialog;

public class RateAppUtils {

    /**
     * Divisor applied to the order count; with 2 the prompt is allowed on even counts, e.g. 4
     * orders gives 4 % 2 == 0 while 5 orders does not.
     */
    private static final int COUNT_ORDERS_RATE_NAG_REMIND = 2;

    /**
     * Both conditions must hold; a count of zero also passes the modulo test because 0 % 2 == 0.
     */
    public static boolean showDialogIfNeeded() {
        return ConfigurationStore.canShowRateAppDialog()
                && ConfigurationStore.getNumberOfOrders() % COUNT_ORDERS_RATE_NAG_REMIND == 0;
    }

    public static void showDialog(FoodPandaActivity activity) {
        activity.showDialogFragment(ImageDialog.getInstance(1), null);
    }

    /**
     * The footer starts with blank lines and a rule so the user can type above it. A full address
     * area wins over the country, city and selected-area pieces, which are each added only when
     * present. With no stored configuration, only the version and device lines appear.
     */
    public static String getEmailBody(Context context) {
        String emailBody = "";
        final String appVersion = Utils.getAppVersion();
        final String phoneManufacturer = Build.MANUFACTURER;
        final String phoneName = Build.MODEL;
        final String androidVersion = Build.VERSION.RELEASE;

        // An empty version drops only the version label line; the leading blank lines and
        // separator are written either way.
        if (!TextUtils.isEmpty(appVersion)) {
            emailBody = emailBody + "\n\n\n\n\n_________________________\n" +
                    TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_FEEDBACK_APPVERSION) + appVersion +
                    "\n";
        } else {
            emailBody = emailBody + "\n\n\n\n\n_________________________\n";
        }
        emailBody = emailBody + TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_FEEDBACK_ANDROID_VERSION) + androidVersion + "\n"
                + TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_FEEDBACK_PHONE_MANUFACTURE) + phoneManufacturer + " - " + phoneName + "\n";
        CountryLocalData data = ConfigurationStore.getConfiguration();
        if (data != null) {
            if (data.getAddressArea() != null) {
                emailBody = emailBody + data.getAddressArea().toString();
            } else {
                // Country and city each end with ", ", so a missing selected area leaves a
                // trailing comma.
                if (data.getCountry() != null) {
                    emailBody = emailBody + TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_COUNTRY) + ": " + data.getCountry().getTitle() + ", ";
                }
                if (data.getCity() != null) {
                    emailBody = emailBody + data.getCity().getName() + ", ";
                }
                if (data.getSelectedArea() != null) {
                    emailBody = emailBody + data.getSelectedArea().toString();
                }
            }
            // The language line is independent of which location branch ran above.
            if (data.getLanguage() != null) {
                emailBody = emailBody + "\n" + TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_LANGUAGE) + ": " + data.getLanguage().getTitle();
            }
        }
        emailBody += "\n_________________________";
        return emailBody;
    }

    /**
     * Returns false when no activity can handle the intent or the launch throws, and true only
     * after startActivity returns.
     */
    public static boolean sendEmail(@NonNull Context context, String title, String text, String email) {

        String emailString = "mailto:" + email;
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.setData(Uri.parse(emailString));
        // Android requires FLAG_ACTIVITY_NEW_TASK when the context passed in is not an Activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (NavigationUtils.isIntentAvailable(context.getPackageManager(), emailIntent)) {
                context.startActivity(emailIntent);
            } else {
                return false;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The body is the suggestion text followed directly by the diagnostic footer; a toast is the
     * only feedback when no email app accepts it.
     */
    public static void suggestRestaurantEmail(Context context, RestaurantSuggestion restaurantSuggestion) {
        String emailSendTo = TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_SUGGEST_EMAIL);
        String emailBody = buildRestaurantSuggestionText(context, restaurantSuggestion);
        String emailSubject = TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_SUGGEST_EMAIL_TITLE);

        emailBody += getEmailBody(context);
        boolean isSendingSuccess = sendEmail(context, emailSubject, emailBody, emailSendTo);
        if (!isSendingSuccess) {
            Utils.showToast(context, R.string.NEXTGEN_SUGGEST_ERROR);
        }
    }

    /**
     * Name and street lines are always written; the phone line appears only when the number is
     * non-empty, in parentheses, and the comment is appended as-is.
     */
    private static String buildRestaurantSuggestionText(Context context, RestaurantSuggestion restaurantSuggestion) {
        String message = TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_NAME_OF_RESTAURANT) + ": " + restaurantSuggestion.getRestaurantName() + "\n";
        message += TranslationUtils.getInstance().loadString(context, null, null, R.string.NEXTGEN_STREET) + ": " + restaurantSuggestion.getStreet() + "\n";

        String number = restaurantSuggestion.getPhoneNumber();
        if (number != null && !number.isEmpty()) {
            message += "(" + number + ")\n";
        }

        String comment = restaurantSuggestion.getComment();
        if (comment != null && !comment.isEmpty()) {
            message += comment;
        }

        return message;
    }

    /**
     * Does nothing for a null context, and a failed launch is swallowed without telling the user.
     */
    public static void showAppInShop(String appName, Context context) {
        if (context != null) {
            Uri uri = getAppStoreUri(appName);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                if (NavigationUtils.isIntentAvailable(context.getPackageManager(), intent)) {
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException exception) {
                // launching browser or shop failed
            }
        }
    }

    private static Uri getAppStoreUri(String appName) {
        return resolveAppStoreUri(appName);
    }

    // Uses the native market uri if something can handle it, otherwise the web store page
    private static Uri resolveAppStoreUri(String appName) {
        PackageManager packageManager = FoodpandaApplication.getAppContext().getPackageManager();
        Uri uri = Uri.parse("market://details?id=" + appName);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        // resolveActivity returns null when no installed activity handles the market URI. The
        // lookup uses the application context, not the caller's.
        ComponentName component = intent.resolveActivity(packageManager);
        return (component != null) ? uri : Uri.parse("https://play.google.com/store/apps/details?id=" + appName);
    }
}
