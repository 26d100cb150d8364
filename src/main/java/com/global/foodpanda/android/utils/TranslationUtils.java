/*
 * Serves UI strings in the configured language, taking them from a downloaded map keyed by
 * resource entry name and falling back to the bundled string resources. A single shared instance
 * answers loadString and getTranslatedString calls at once with whatever map it holds. When the
 * configured language differs from loadedLanguage, it also starts a GetTranslationsRequest,
 * answered through onResponse or onErrorResponse, and an AsyncTask that reads stored translations
 * from shared preferences. Views and listeners that ask in the meantime are queued as
 * PendingTranslation entries and rewritten once either source supplies a map, and the network
 * response or error then clears the queue. initKeys must run before getTranslatedString can map
 * default texts back to resources.
 */
package com.global.foodpanda.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetTranslationsRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;

public class TranslationUtils implements VolleyListener<HashMap<String, String>> {

    /**
     * Key-to-text map, replaced whole by onResponse or by the stored-translations task; while it
     * is null every lookup returns null and callers fall back to bundled resources.
     */
    private HashMap<String, String> translations;
    /**
     * Set only in onResponse, so until a network response arrives for the configured language each
     * requestTranslation call keeps trying to fetch.
     */
    private String loadedLanguage;
    private GetTranslationsRequest translationsRequest;
    /**
     * Created lazily on the first getInstance call.
     */
    private static TranslationUtils instance;

    /**
     * Views and listeners waiting for a map; each access is synchronized on this list, and
     * deliveries iterate a clone of it.
     */
    private final ArrayList<PendingTranslation> pendingListeners = new ArrayList<PendingTranslation>();
    /**
     * False while the current translationsRequest is in flight and true after its response or
     * error; fetchTranslations uses it for the 60-second refetch rule and to tell whether a
     * callback is still coming.
     */
    private boolean requestDelivered = false;
    private LoadTranslationsTask loadTask;
    /**
     * Default text of each NEXTGEN string resource mapped to its id, filled by initKeys, so
     * getTranslatedString can turn displayed text back into a key.
     */
    private static HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();

    public interface TranslationListener {

        void onStringTranslated(String string);
    }

    /**
     * Reads stored translations for one language off the main thread and applies them only if they
     * are still relevant when it finishes.
     */
    class LoadTranslationsTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        private String languageCode;

        public LoadTranslationsTask(String languageCode) {
            this.languageCode = languageCode;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            HashMap<String, String> storedTranslations = loadTranslations(params);
            return storedTranslations;
        }

        protected HashMap<String, String> loadTranslations(Void... params) {
            return SharedPreferencesData.getTranslatedStrings(languageCode);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> translations) {
            applyTranslations(translations);

        }

        protected void applyTranslations(HashMap<String, String> storedTranslations) {
            super.onPostExecute(storedTranslations);
            // The map is applied only when the task was not cancelled, a language is configured,
            // the network has not already loaded this language (so fresher data is not
            // overwritten), and the task's language is still the configured one; a task started
            // for "en" after a switch to "de" is dropped.
            if (!isCancelled() && ConfigurationStore.getConfiguration() != null
                    && ConfigurationStore.getConfiguration().getLanguage() != null
                    && !languageCode.equals(loadedLanguage)
                    && languageCode.equals(ConfigurationStore.getConfiguration().getLanguage().getLanCode())) {
                translations = storedTranslations;
                synchronized (pendingListeners) {
                    // The queue is not cleared here, so the same entries are delivered again when
                    // the network response arrives.
                    notifyPending((ArrayList<PendingTranslation>) pendingListeners.clone());
                }
            }
        }
    }

    /**
     * A request remembered while translations load; requestTranslation creates one only when the
     * view or the listener is non-null.
     */
    class PendingTranslation {
        private final TextView view;
        private final String key;
        private final Object[] args;
        private final TranslationListener listener;

        public PendingTranslation(TextView view, TranslationListener listener, String key, Object... args) {
            this.view = view;
            this.key = key;
            this.args = args;
            this.listener = listener;
        }

        /**
         * A key missing from the map gives null, so the view is left as is and the listener is not
         * called; args are applied once here and null is passed on so the text is not formatted a
         * second time.
         */
        private void deliver() {
            String translation = translations.get(key);
            translation = formatString(translation, args);
            setFormattedText(view, translation, (Object[]) null);
            if (translation != null && listener != null) {
                listener.onStringTranslated(translation);
            }
        }
    }

    private TranslationUtils() {

    }

    /**
     * Maps the default text of every NEXTGEN string resource to its resource id.
     *
     * @param context context used to resolve the string resources
     */
    public static void initKeys(Context context) {
        // Cleared first so that repeated calls rebuild the map instead of keeping entries from an
        // earlier context.
        resourceIds.clear();
        // Reflection over the generated R.string class yields every string resource name.
        Field[] fields = R.string.class.getFields();
        Resources r = context.getResources();
        String packageName = context.getPackageName();
        for (Field f : fields) {
            int id = r.getIdentifier(f.getName(), "string", packageName);
            String resourceName = r.getResourceEntryName(id);
            // Only NEXTGEN entries are kept; if two of them share the same default text, the later
            // field overwrites the earlier id.
            if (resourceName != null && resourceName.startsWith("NEXTGEN")) {
                try {
                    String string = context.getString(id);
                    resourceIds.put(string, id);
                } catch (Resources.NotFoundException e) {
                    continue;
                }

            }
        }
    }

    public static TranslationUtils getInstance() {
        if (instance == null) {
            instance = new TranslationUtils();
        }
        return instance;
    }

    /**
     * Starts only the network fetch for the configured language, not the stored-translations task,
     * and does nothing when no language is configured.
     */
    public void reloadData(final Listeners.FPLoadingListener loadingListener) {
        CountryLocalData configuration = ConfigurationStore.getConfiguration();
        if (configuration != null && configuration.getLanguage() != null) {
            instance.fetchTranslations(loadingListener, configuration.getLanguage().getLanCode());
        }

    }

    private void addPending(PendingTranslation pendingTranslation) {
        synchronized (pendingListeners) {
            // contains compares by identity because PendingTranslation does not override equals,
            // so two separate requests for the same view and key are both kept.
            if (!pendingListeners.contains(pendingTranslation)) {
                pendingListeners.add(pendingTranslation);
            }
        }
    }

    /**
     * Matches on both the view and the listener by reference; matches are collected first and
     * removed afterwards, because removing inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    public void removeListener(TextView textView, TranslationListener listener) {
        ArrayList<PendingTranslation> toRemove = null;
        synchronized (pendingListeners) {
            for (PendingTranslation pending : pendingListeners) {
                if (textView == pending.view && listener == pending.listener) {
                    if (toRemove == null) {
                        toRemove = new ArrayList<>();
                    }
                    toRemove.add(pending);
                }
            }
            if (toRemove != null) {
                pendingListeners.removeAll(toRemove);
            }
        }
    }

    /**
     * Returns the input unchanged when it is null, when args is null, or when formatting fails
     * (for example "%d" given a String), so the raw pattern can reach the screen.
     */
    private String formatString(String string, Object... args) {
        if (string != null && args != null) {
            try {
                string = String.format(string, args);
            } catch (IllegalFormatException e) {

            }
        }
        return string;
    }

    /**
     * Writes to the view only when both the view and the text are non-null; it returns the
     * formatted text, or the input when nothing was written.
     */
    private String setFormattedText(TextView view, String string, Object... args) {
        if (string != null && view != null) {
            string = formatString(string, args);
            view.setText(string);
        }
        return string;
    }

    /**
     * Returns null when no language is configured, when no map has loaded yet, or when the key is
     * absent.
     */
    private String lookupTranslation(String key) {
        CountryLocalData configuration = ConfigurationStore.getConfiguration();
        if (configuration != null && configuration.getLanguage() != null) {
            if (translations != null) {
                if (translations.containsKey(key)) {
                    return translations.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Acts only while the configured language is not the one last loaded from the network; a
     * context that implements FPLoadingListener is passed on so it can follow the fetch.
     */
    private void requestTranslation(Context context, TranslationListener listener, TextView view, String key, Object... args) {
        CountryLocalData configuration = ConfigurationStore.getConfiguration();
        if (configuration != null && configuration.getLanguage() != null) {
            if (!configuration.getLanguage().getLanCode().equals(loadedLanguage)) {
                String newLang = configuration.getLanguage().getLanCode();
                Listeners.FPLoadingListener loadingListener = null;
                if (context instanceof Listeners.FPLoadingListener) {
                    loadingListener = (Listeners.FPLoadingListener) context;
                }
                PendingTranslation pending = null;
                if (listener != null || view != null) {
                    pending = new PendingTranslation(view, listener, key, args);
                    addPending(pending);
                }
                // False means the current request for this language has already been delivered and
                // is still fresh, so no network callback will drain the queue and the entry is
                // dropped instead of waiting.
                if (!fetchTranslations(loadingListener, configuration.getLanguage().getLanCode()) && pending != null) {
                    synchronized (pendingListeners) {
                        pendingListeners.remove(pending);
                    }
                }
                // The stored-translations task is restarted only when none exists or it is for
                // another language; the old one is cancelled so that its isCancelled check
                // discards its result.
                if (loadTask == null || !loadTask.languageCode.equals(newLang)) {
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    loadTask = new LoadTranslationsTask(newLang);
                    loadTask.execute(new Void[]{null});
                }
            }
        }
    }

    /**
     * The fetch is triggered and the entry queued first, then the current map is read, so the view
     * shows the present text now and is rewritten when a new map arrives; the raw, unformatted
     * lookup is returned.
     */
    private String loadCachedString(Context context, TextView textView, TranslationListener listener, String key, Object... args) {
        requestTranslation(context, listener, textView, key, args);
        String string = lookupTranslation(key);
        setFormattedText(textView, string, args);
        return string;
    }

    private String loadResourceString(Context context, TextView textView, TranslationListener listener, int resourceId, Object... args) {
        // The resource's entry name is used as the key, so map keys correspond to R.string names.
        return loadCachedString(context, textView, listener, getResourceEntryName2(context, resourceId), args);
    }

    private String getResourceEntryName2(Context context, int resId) {
        if (context != null) {
            try {
                return context.getResources().getResourceEntryName(resId);
            } catch (Resources.NotFoundException e) {

            }
        }
        return null;
    }

    /**
     * Text that has no entry in resourceIds, including every text when initKeys has not run, is
     * returned unchanged; only the listener is queued, since no view is passed.
     */
    public String getTranslatedString(Context context, TranslationListener listener, String default_string) {
        if (context == null) {
            context = FoodpandaApplication.getAppContext();
        }
        Integer ref_id = resourceIds.get(default_string);
        if (ref_id != null) {
            String translated = loadCachedString(context, null, listener, getResourceEntryName2(context, ref_id), (Object[]) null);
            if (translated != null) {
                // a translation exists, use it
                default_string = translated;
            }
        }
        return default_string;
    }

    public String loadString(Context context, TextView textView, TranslationListener listener, String key) {
        return loadString(context, textView, listener, key, true, (Object[]) null);
    }

    public String loadString(Context context, TextView textView, TranslationListener listener, String key, boolean notifyOnChange) {
        return loadString(context, textView, listener, key, notifyOnChange, (Object[]) null);
    }

    public String loadString(Context context, TextView textView, TranslationListener listener, int key) {
        return loadString(context, textView, listener, key, (Object[]) null);
    }

    public String loadString(Context context, TextView textView, TranslationListener listener, String key, boolean notifyOnChange, Object... args) {
        if (context == null) {
            context = FoodpandaApplication.getAppContext();
        }
        String translation = loadCachedString(context, textView, listener, key, args);
        boolean translationAvailable = translation != null;
        // Fallback to the bundled resource named by the key; an unknown name makes getIdentifier
        // return 0, getString(0) throws NotFoundException, and the result stays null.
        if (translation == null) {
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            try {
                translation = context.getString(resId);
            } catch (Resources.NotFoundException e) {
                translation = null;
            }
        }
        if (translation != null) {
            translation = formatString(translation, args);
            setFormattedText(textView, translation, (Object[]) null);
            // A map hit always notifies the listener, while a bundled fallback does so only when
            // notifyOnChange is true, because a later delivery may replace it.
            if (listener != null && (translationAvailable || notifyOnChange)) {
                listener.onStringTranslated(translation);
            }
        }
        return translation;
    }

    /**
     * Unlike the String-key variant, the listener is notified whenever any text is found, from the
     * map or from the bundled resource.
     */
    public String loadString(Context context, TextView textView, TranslationListener listener, int resourceId, Object... args) {
        if (context == null) {
            context = FoodpandaApplication.getAppContext();
        }
        String translation = loadResourceString(context, textView, listener, resourceId, args);
        if (translation == null) {
            try {
                translation = context.getString(resourceId);
            } catch (Resources.NotFoundException e) {

            }
        }
        if (translation != null) {
            translation = formatString(translation, args);
            setFormattedText(textView, translation, (Object[]) null);
            if (listener != null) {
                listener.onStringTranslated(translation);
            }
        }
        return translation;
    }

    private boolean fetchTranslations(Listeners.FPLoadingListener loadingListener, String languageCode) {
        boolean fetching = false;
        // A new request is needed when none exists, when its language differs, when it was
        // delivered more than 60000 ms (one minute) ago, or when it was cancelled.
        boolean invalidate = translationsRequest == null
                || !translationsRequest.getLanguageCode().equals(languageCode)
                || (requestDelivered && translationsRequest.getStartTimestamp() < System.currentTimeMillis() - 60000)
                || translationsRequest.isCanceled();
        if (invalidate) {
            // Cancels all requests carrying the "languages" tag, the same tag the replacement
            // request receives below.
            Utils.cancelAllRequests("languages");
            if (translationsRequest != null) {
                translationsRequest.cancel();
            }
            translationsRequest = new GetTranslationsRequest(languageCode, loadingListener, this);
            translationsRequest.setTag("languages");
            requestDelivered = false;
            translationsRequest.start();
            fetching = true;
        } else if (translationsRequest == null || !translationsRequest.getLanguageCode().equals(languageCode)
                || translationsRequest.isCanceled() || !requestDelivered) {
            fetching = true;
        }
        return fetching;
    }

    /**
     * Delivery is skipped while no map exists; the method is synchronized on this instance as well
     * as being called under the list lock.
     */
    private synchronized void notifyPending(ArrayList<PendingTranslation> pendingTranslations) {
        if (pendingTranslations.size() > 0) {
            if (translations != null) {
                for (PendingTranslation pending : pendingTranslations) {
                    pending.deliver();
                }
            }
        }
    }

    @Override
    public void onResponse(HashMap<String, String> translations) {
        // The map and loadedLanguage are stored before delivery, so pending entries read the new
        // map and later calls stop refetching.
        if (translationsRequest != null) {
            this.translations = translations;
            loadedLanguage = translationsRequest.getLanguageCode();
            synchronized (pendingListeners) {
                notifyPending((ArrayList<PendingTranslation>) pendingListeners.clone());
            }
            translationsRequest.markDelivered();
        }
        // Set even when no request object exists, then the queue is cleared, so undelivered
        // entries are never retried.
        requestDelivered = true;
        synchronized (pendingListeners) {
            pendingListeners.clear();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        translationsRequest.markDelivered();
        requestDelivered = true;
        synchronized (pendingListeners) {
            pendingListeners.clear();
        }
    }
}
