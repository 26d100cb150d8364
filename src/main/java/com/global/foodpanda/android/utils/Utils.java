package com.global.foodpanda.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.data.models.events.EventAction;
import com.global.foodpanda.android.data.models.events.LocalEvent;
import com.global.foodpanda.android.data.models.vendors.ListElement;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.net.requests.GetCountryRequest;
import com.global.foodpanda.android.utils.serverUtils.Network;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Class containing multiple helper functions
 */
public abstract class Utils {

    /**
     * Password minimum length PASS_MIN_LENGTH.
     */
    public static final int PASS_MIN_LENGTH = 4;
    /**
     * DecimalFormatSymbols currencySymbols
     */
    private static DecimalFormatSymbols currencySymbols;
    /**
     * DecimalFormat currencyFormat
     */
    private static DecimalFormat currencyFormat;
    static Random random = new Random();
    private static String cachedLanguage = null;
    private static final Random viewIdRandom = new Random();

    /**
     * Checks if int value is found in int array
     *
     * @param values int array
     * @param value  integer to search
     *
     * @return true if integer found into the array
     */
    public static boolean containsValue(int[] values, int value) {
        // A null array contains nothing.
        boolean found = false;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Searches a country with the iso 2 code
     *
     * @param code      String, Country iso code
     * @param countries Collection list of Countries
     *
     * @return Country with the iso2code or null if not found
     */
    public static Country getCountryWithCode(String code, Collection<Country> countries) {
        //Take the code from preferences if parameter is null
        if (code == null) {
            // A null code falls back to the stored country code. The match below ignores case.
            code = SharedPreferencesData.getCountryCode();
        }
        //Iterate through the country collection if it and the code are not null
        if (countries != null && code != null) {
            for (Country country : countries) {
                //If code matches return the country, otherwise dont
                if (code.equalsIgnoreCase(country.getCode())) {
                    return country;
                }
            }
        }
        return null;
    }

    /**
     * Gets the user country from the locale, the SIM card or the network
     *
     * @param context Context application environment
     *
     * @return String, the country iso2 code
     */
    public static String getUserCountry(Context context) {
        String country = null;
        try {
            // Try to get country code from Locale
            final Configuration configuration = context.getResources().getConfiguration();
            // Precedence: a two-letter SIM country replaces the locale country, and the network
            // country is read only while country is still null. Any exception, such as a null
            // telephony service, discards everything and returns null. SIM and network values are
            // lowercased, but the locale value is returned as the locale gives it.
            country = configuration.locale.getCountry();
            // Try to get country code from TelephonyManager
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Query first getSimCountryIso()
            final String simCountryIso = tm.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() == 2) {
                // SIM country code is available
                country = simCountryIso.toLowerCase(Locale.US);
            }
            // The network country is not used on CDMA phones
            if (country == null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkCountryIso = tm.getNetworkCountryIso();// depends on the current registered network operator.
                if (networkCountryIso != null && networkCountryIso.length() == 2) {
                    // network country code is available
                    country = networkCountryIso.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            country = null;
        }
        return country;
    }

    /**
     * Searches a city from a collection with a specific id
     *
     * @param id     int,  City id
     * @param cities Collection of cities where the city should exist
     *
     * @return City if found otherwise null
     */
    public static City getCityWithId(int id, Collection<City> cities) {
        //If cities are not available return null
        if (cities != null) {
            //for each city check the id
            for (City city : cities) {
                //If the id matches the input one then return the city
                if (city.getId() == id) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * Searches a language whose code starts with the given two letter code
     *
     * @param code      String,  Code of the language to search for
     * @param languages Collection<Language> List of available languages
     *
     * @return Language with the specific code or null if not found
     */
    public static Language getLanguageWithPartialCode(String code, Collection<Language> languages) {
        //If languages are not available return null
        if (languages != null && code != null) {
            //for each language check the code
            for (Language lang : languages) {
                //If the first two letters of the code match the input one then return the language
                if (code.equalsIgnoreCase(lang.getLanCode().substring(0, 2))) {
                    return lang;
                }
            }
        }
        return null;
    }


    /**
     * Searches a language with a specific code
     *
     * @param code      String,  Code of the language to search for
     * @param languages Collection<Language> List of available languages
     *
     * @return Language with the specific code or null if not found
     */
    public static Language getLanguageWithCode(String code, Collection<Language> languages) {
        //If languages are not available return null
        if (languages != null && code != null) {
            //for each language check the code
            for (Language lang : languages) {
                //If the code matches the input one then return the language
                if (code.equalsIgnoreCase(lang.getLanCode())) {
                    return lang;
                }
            }
        }
        return null;
    }

    /**
     * Sees if sub area is required taking into account other API configuration criteria
     *
     * @param area
     * @param apiConfiguration
     *
     * @return boolean, false only if the configuration supports sub areas and the area has none
     */
    public static boolean isSubAreaRequired(Area area, ApiConfiguration apiConfiguration) {
        // Defaults to required. It turns off only with a configuration that has both areas and
        // districts and an area without sub areas.
        boolean required = true;
        //Only check the area when the api configuration uses areas and districts
        if (apiConfiguration != null && apiConfiguration.isHasArea()
            && apiConfiguration.isHasDistrict() && area != null) {
            ArrayList<Area> districts = area.getSubAreas();
            //If subareas is null or has no items
            if (districts == null || districts.size() == 0) {
                required = false;
            }
        }
        return required;
    }

    /**
     * Checks if is country field
     *
     * @param types List<String> types
     *
     * @return boolean, true if is country field
     */
    public static boolean isCountryField(ArrayList<String> types) {

        if (types != null) {
            for (String type : types) {
                if (type.equals("country")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if is city field
     *
     * @param types
     *
     * @return boolean, true if is city field
     */
    public static boolean isCityField(ArrayList<String> types) {

        if (types != null) {
            for (String type : types) {
                if (type.equals("locality")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if is street field
     *
     * @param types
     *
     * @return boolean, true if is street field
     */
    public static boolean isStreetField(ArrayList<String> types) {
        if (types != null) {
            for (String type : types) {
                if (type.equals("route")
                    || type.equals("street_address")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every character that is not a letter or a digit
     *
     * @param text String to clean
     *
     * @return Clear of text
     */
    public static String clearPunctuationMarks(String text) {
        if (!TextUtils.isEmpty(text)) {
            int len = text.length();

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c))
                    builder.append(c);
            }

            return builder.toString();
        }

        // Null and empty text are returned unchanged.
        return text;
    }

    public static String removeAccents(String text) {
        String s = text == null ? null
                                // Normalize the text to split off the combining characters
            : Normalizer.normalize(text, Normalizer.Form.NFD);
        if (s != null) {
            int len = s.length();
            StringBuilder stripped = new StringBuilder();
            for (int j = 0; j < len; j++) {
                char charAt = s.charAt(j);
                int i = Character.getType(charAt);
                // Skip all the combined characters
                if (i != Character.NON_SPACING_MARK && i != Character.COMBINING_SPACING_MARK
                    && i != Character.ENCLOSING_MARK) {
                    stripped.append(charAt);
                }
            }
            s = stripped.toString();
        }
        return s;
    }

    public static boolean isSameCountry(String countryName, String countryCode,
                                        Country findCountry) {
        if (findCountry != null) {
            countryCode =
                countryCode != null ? countryCode.toLowerCase(Locale.getDefault()) : countryCode;
            // Matches on the code ignoring case, otherwise on accent-free lowercase names where
            // either contains the other. countryCode is reused below to hold the normalized title.
            // findCountry must have a non-null code and title.
            if (findCountry.getCode().toLowerCase(Locale.getDefault())
                .equalsIgnoreCase(countryCode)) {
                return true;
            } else if (countryName != null) {
                countryName = removeAccents(countryName).toLowerCase(Locale.getDefault());
                countryCode =
                    removeAccents(findCountry.getTitle()).toLowerCase(Locale.getDefault());
                if (countryName.startsWith(countryCode) || countryCode.startsWith(countryName)
                    || countryName.contains(countryCode) || countryCode.contains(countryName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries to match a country with the received country name or code
     *
     * @param countryName
     * @param countryCode
     * @param serverCountries
     *
     * @return the country that matches
     */
    public static Country getLocalCountry(String countryName, String countryCode,
                                          ArrayList<Country> serverCountries) {
        if (serverCountries != null) {
            if (countryCode != null) {
                countryCode = countryCode.toLowerCase(Locale.getDefault());
                // Both codes are lowercased before comparing, so every server country needs a
                // non-null code.
                for (Country serverCountry : serverCountries) {
                    if (serverCountry.getCode().toLowerCase(Locale.getDefault())
                        .equals(countryCode)) {
                        return serverCountry;
                    }
                }
            }
            if (countryName != null) {
                countryName = removeAccents(countryName);
                for (Country serverCountry : serverCountries) {
                    String serverCountryName = removeAccents(serverCountry.getTitle());
                    // Name matching runs as two full passes. A prefix match in either direction on
                    // any country beats a substring match, even one on an earlier country. Unlike
                    // isSameCountry, names are not lowercased here, so case must agree. Every
                    // server country needs a non-null title.
                    if (countryName.startsWith(serverCountryName) || serverCountryName
                        .startsWith(countryName)) {
                        return serverCountry;
                    }
                }
                for (Country serverCountry : serverCountries) {
                    String serverCountryName = removeAccents(serverCountry.getTitle());
                    if (countryName.contains(serverCountryName) || serverCountryName
                        .contains(countryName)) {
                        return serverCountry;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets the application locale language given a specific language
     *
     * @param selectedLanguage
     */
    @SuppressLint("NewApi")
    public static boolean setLocaleLanguage(Language selectedLanguage, Context context) {
        //Only take into account real languages, discard specific languages lanCODE
        if (selectedLanguage != null) {
            String lanCode = selectedLanguage.getRealLanguageCode();
            if (!TextUtils.isEmpty(lanCode)) {
                //Get the appropiate current translations country code
                String countryCode = Language.getCountryCodeLanguage(selectedLanguage.getLanCode());
                //Get the current default locale
                Locale current = Locale.getDefault();
                //If language or country code differ from the ones in the selected language,
                //then continue with the process
                if (!TextUtils.equals(lanCode, current.getLanguage()) || !TextUtils
                    .equals(countryCode, current.getCountry())) {
                    //Generate the new default locale and assign it to java
                    Locale locale = new Locale(lanCode, countryCode);
                    // The JVM default is set before the resources update and the translation
                    // reload. Code that reads Locale.getDefault(), such as the currency format
                    // cache, therefore sees the new language.
                    Locale.setDefault(locale);
                    //Assign the new language to the resources configuration
                    Resources resources = context.getResources();
                    Configuration configuration = resources.getConfiguration();
                    // setLocale exists from API 17. Older versions take the public field instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLocale(locale);
                    } else {
                        configuration.locale = locale;
                    }
                    //Configure the new language running translations and the outdated code
                    //resources update method
                    resources.updateConfiguration(configuration,
                                                  context.getResources().getDisplayMetrics());

                    // The loading listener is passed only when the context itself implements it;
                    // otherwise the reload runs with null.
                    Listeners.FPLoadingListener loadingListener =
                        context instanceof Listeners.FPLoadingListener ?
                            (Listeners.FPLoadingListener) context : null;

                    TranslationUtils.getInstance().reloadData(loadingListener);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * cancels all Volley requests
     */
    public static void cancelAllRequests() {
        cancelAllRequestsContainingTag("");
    }

    /**
     * Cancels all Volley requests whose tag contains the received String
     *
     * @param tag
     */
    public static void cancelAllRequestsContainingTag(final String tag) {
        Network.getQueue().cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {

                // Every request tag in the queue must be a String or null, because any other type
                // makes this cast throw. An empty or null tag matches every request, which is how
                // cancelAllRequests() cancels everything. Requests whose response was already
                // delivered are never cancelled.
                String requestTag = (String) request.getTag();
                return (TextUtils.isEmpty(tag) || (requestTag != null && requestTag.contains(tag)))
                    && !request.hasHadResponseDelivered();
            }
        });
    }

    /**
     * Cancels all Volley requests whose tag equals the received String
     *
     * @param tag
     */
    public static void cancelAllRequests(final String tag) {
        Network.getQueue().cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {

                // tag must be non-null. The match is exact equality, unlike the substring match
                // used above.
                return tag.equals(request.getTag()) && !request.hasHadResponseDelivered();
            }
        });
    }

    /**
     * Formats the price to display it following given format
     *
     * @param price Price to be formatted
     *
     * @return String, the formatted currency price
     */
    public static String formatCurrency(Double price) {

        //Get the api configuration
        ApiConfiguration configuration =
            ConfigurationStore.getConfiguration().getApiConfiguration();
        //If given price is null or negative then replace it with 0
        if (price == null || price < 0) {
            price = 0.0;
        }
        //If configuration is null or currency symbol null too return null
        if (configuration != null && configuration.getCurrencySymbol() != null) {
            //Build the symbols object and the format to be used (with
            //invalidation of the format caused by language changes)
            if (currencySymbols == null || !Locale.getDefault().getLanguage()
                .equals(cachedLanguage)) {
                // The cached symbols and format are rebuilt only when the default language
                // changes, so a change of country alone keeps the old symbols. The separators and
                // symbol below change the shared cached object, so a separator set by an earlier
                // configuration stays in place when the current configuration leaves it unset.
                currencySymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
                cachedLanguage = Locale.getDefault().getLanguage();
                currencyFormat = new DecimalFormat();
            }
            //Set the currency symbol
            currencySymbols.setCurrencySymbol(configuration.getCurrencySymbol());
            //Set the decimal separator if configuration has it
            if (configuration.getDecimalSeparator() != Character.MIN_VALUE) {
                currencySymbols.setDecimalSeparator(configuration.getDecimalSeparator());
            }
            //Set the thousands separator if configuration has it
            if (configuration.getThousandsSeparator() != Character.MIN_VALUE) {
                currencySymbols.setGroupingSeparator(configuration.getThousandsSeparator());
            }
            //Build the string pattern depending on the decimal digits used in config

            int decimalLength = configuration.getDecimalDigits();
            // With zero or negative decimal digits the pattern has no fraction part. With 2 it
            // becomes "#,##0.00", so 1234.5 prints as "1,234.50" and 0.5 as "0.50".
            String formattingPattern = "#,###";

            if (decimalLength > 0) {
                formattingPattern = "#,##0.";
                for (; decimalLength > 0; decimalLength--) {
                    formattingPattern += "0";
                }
            }

            //Assign the formatting pattern to the DecimalFormat object
            currencyFormat.applyPattern(formattingPattern);
            //Set decimal format symbols
            currencyFormat.setDecimalFormatSymbols(currencySymbols);
            //Format price using format
            String formattedPrice = currencyFormat.format(price);

            //Strip trailing zero decimals
            if (formattedPrice.endsWith(configuration.getDecimalSeparator() + "00")) {
                // Only a fraction made entirely of zeros is dropped, matched against the
                // configured separator. With '.' and 2 digits, "1,234.00" becomes "1,234" and
                // "1,234.50" is kept. With 1 digit, "5.0" becomes "5".
                formattedPrice =
                    formattedPrice.substring(0, formattedPrice.length() - 3);
            } else if (formattedPrice.endsWith(configuration.getDecimalSeparator() + "0")) {
                formattedPrice =
                    formattedPrice.substring(0, formattedPrice.length() - 2);
            }

            //Depending on the configuration add the symbol in the corresponding spot
            if ("right".equalsIgnoreCase(configuration.getCurrencySymbolPosition())) {
                //If it goes right then add the symbol at the end
                formattedPrice += " " + configuration.getCurrencySymbol();
            } else {
                //If not then add the symbol on the left
                formattedPrice = configuration.getCurrencySymbol() + " " + formattedPrice;
            }


            return formattedPrice;
        }
        // Returns null, not an empty string, when there is no API configuration or currency
        // symbol, so callers must handle null.
        return null;
    }

    public static ArrayList<Vendor> sortVendors(ArrayList<Vendor> vendors, int sortId) {
        if (vendors != null) {
            Collections.sort(vendors, getVendorComparator(sortId));
        }
        return vendors;
    }

    private static Comparator<Vendor> getVendorComparator(final int sortId) {
        return new Comparator<Vendor>() {

            @Override
            public int compare(Vendor vendor1, Vendor vendor2) {
                return compareVendors(vendor1, vendor2);
            }

            public int compareVendors(Vendor vendor1, Vendor vendor2) {
                int res = 0;
                // A null vendor compares as equal to any other vendor.
                if (vendor1 != null && vendor2 != null) {
                    // Non delivering and test vendors go to the end
                    int one = !vendor1.isDelivering() ? 1 : 0;
                    int two = !vendor2.isDelivering() ? 1 : 0;

                    one += vendor1.isTest ? 3 : 0;
                    two += vendor2.isTest ? 3 : 0;

                    if (one != two) {
                        res = Integer.valueOf(one).compareTo(two);
                    } else {
                        // sortId is matched against string resource ids. Any other value leaves
                        // res at 0, and Collections.sort is stable, so such a list keeps its
                        // incoming order within each group.
                        switch (sortId) {
                            case R.string.NEXTGEN_TITLE_ASCENDING:
                                // Vendors without a name sort last when ascending and first when
                                // descending, so the two orders mirror each other exactly.
                                if (vendor1.name != null && vendor2.name != null) {
                                    res = vendor1.name.compareTo(vendor2.name);
                                } else if (vendor2.name != null) {
                                    res = 1;
                                } else if (vendor1.name != null) {
                                    res = -1;
                                }
                                break;
                            case R.string.NEXTGEN_TITLE_DESCENDING:
                                if (vendor2.name != null && vendor1.name != null) {
                                    res = vendor2.name.compareTo(vendor1.name);
                                } else if (vendor1.name != null) {
                                    res = 1;
                                } else if (vendor2.name != null) {
                                    res = -1;
                                }
                                break;
                            case R.string.NEXTGEN_RATING_ASCENDING:
                                res = Double.valueOf(vendor1.rating).compareTo(vendor2.rating);
                                break;
                            case R.string.NEXTGEN_RATING_DESCENDING:
                                res = Double.valueOf(vendor2.rating).compareTo(vendor1.rating);
                                break;
                            case R.string.NEXTGEN_MIN_ORDER:
                                res = Double.valueOf(vendor1.minOrderAmount).compareTo
                                    (vendor2.minOrderAmount);
                                break;
                            case R.string.NEXTGEN_DELIVERY_TIME:
                                res = Integer.valueOf(vendor1.minDeliveryTime).compareTo
                                    (vendor2.minDeliveryTime);
                                break;
                            case R.string.NEXTGEN_DELIVERY_FEE:
                                res = Double.valueOf(vendor1.minDeliveryFee).compareTo
                                    (vendor2.minDeliveryFee);
                                break;
                        }
                    }
                }
                return res;
            }
        };
    }

    /**
     * Checks if password is valid
     *
     * @param password String
     *
     * @return boolean, true if not null and at least PASS_MIN_LENGTH characters long
     */
    public static boolean isPasswordValid(String password) {
        return !(password == null || password.length() < PASS_MIN_LENGTH);
    }

    /**
     * Hashes a String with MD5
     *
     * @param pass String
     *
     * @return String, the hex digest or an empty String if MD5 is not available
     */
    public static String encryptMD5(String pass) {
        String newPass = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII input
            // depends on that charset. A null pass throws NullPointerException. Only a missing
            // algorithm is caught, and it returns "".
            md.update(pass.getBytes());

            byte byteData[] = md.digest();
            //convert the byte to hex format

            StringBuilder hexString = new StringBuilder();
            for (byte aByteData : byteData) {
                // Masking with 0xff keeps negative bytes unsigned, and the loop pads each byte to
                // two digits. So 0x0a gives "0a", -1 gives "ff", and the result is always 32 hex
                // characters.
                String hex = Integer.toHexString(0xff & aByteData);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            newPass = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return newPass;
    }

    /**
     * Checks if two lists are equal
     *
     * @param list1 List<T>
     * @param list2 List<T>
     * @param <T>   Generic T
     *
     * @return boolean, true if equal
     */
    public static <T> boolean areListsEqual(List<T> list1, List<T> list2) {

        boolean areEqual = false;
        if (list1 != null && list2 != null) {
            if (list1.size() == list2.size()) {
                int i = 0;
                for (T t : list1) {
                    //If a child from the list1 is different
                    if (!t.equals(list2.get(i))) {
                        //Two lists must not be considered equal
                        areEqual = false;
                        break;
                    }
                    i++;
                }
                // i reaches the size only when no mismatch broke the loop. Two empty lists are
                // equal.
                if (i == list1.size()) {
                    areEqual = list1.containsAll(list2);
                }
            }
        } else {
            // Two null lists count as equal; exactly one null list does not.
            areEqual = (list1 == null && list2 == null);
        }
        return areEqual;
    }

    public static void showToast(Context context, int resourceId) {
        if (context != null) {
            showTranslatedToast(context,
                                TranslationUtils.getInstance().loadString(context, null, null,
                                                                          resourceId));
        }
    }

    public static void showToast(Context context, int resourceId, Object... var) {
        if (context != null) {
            showTranslatedToast(context,
                                TranslationUtils.getInstance().loadString(context, null, null,
                                                                          resourceId, var));
        }
    }

    public static void showToast(Context context, String stringToTranslate) {
        if (context != null) {
            showTranslatedToast(context,
                                TranslationUtils.getInstance()
                                    .loadString(context, null, null, stringToTranslate));
        }
    }

    public static void showLongToast(Context context, int resourceId) {
        if (context != null) {
            showTranslatedToast(context,
                                TranslationUtils.getInstance().loadString(context, null, null,
                                                                          resourceId));
        }
    }

    public static void showTranslatedToast(Context context, String translatedMessage) {
        if (context != null && !TextUtils.isEmpty(translatedMessage)) {
            Toast.makeText(context, translatedMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getResId(String id) {
        int foodImgId = -1;
        try {
            // The name must be a public field of R.drawable. Any lookup failure leaves -1.
            Field field = R.drawable.class.getField(id);
            foodImgId = field.getInt(null);
        } catch (Exception e) {
            // Do nothing
        }
        return foodImgId;
    }

    public static boolean isOldVersion() {
        // True only below API 11.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static String getTimeZone(Vendor vendor) {
        if (vendor != null && vendor.getMetaData() != null && vendor.getMetaData().getTimeZone
            () != null) {
            // Time zone precedence: vendor metadata first, then API configuration, then the
            // device's current zone.
            return vendor.getMetaData().getTimeZone();
        } else if (ConfigurationStore.getConfiguration() != null
            && ConfigurationStore.getConfiguration().getApiConfiguration() != null &&
            ConfigurationStore.getConfiguration().getApiConfiguration().getTimeZone() != null) {
            return ConfigurationStore.getConfiguration().getApiConfiguration().getTimeZone();
        } else {
            return Time.getCurrentTimezone();
        }
    }

    public static boolean isPhoneValid(String phone) {
        if (phone == null || phone.length() == 0) {
            return false;
        } else {
            boolean res;
            if (ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration()
                .getCustomerConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration()
                .getCustomerConfiguration().getFormElements() != null) {
                // When form elements exist but none is named mobile_number, res stays false and
                // the phone is rejected.
                res = false;
                for (FormElement field : ConfigurationStore.getConfiguration()
                    .getApiConfiguration().getCustomerConfiguration().getFormElements()) {
                    // The loop does not stop at a match, so when several mobile_number fields
                    // exist the last one decides. matches() requires the whole phone string to fit
                    // the pattern.
                    if ("mobile_number".equalsIgnoreCase(field.getFieldName())) {
                        if (field.getValidation() != null) {
                            res = Pattern.compile(field.getValidation()).matcher(phone).matches();
                        } else {
                            res = true;
                        }
                    }
                }
                return res;
            }
            // Without any customer form configuration, every non-empty phone is accepted.
            return true;
        }
    }

    public static <T extends ListElement> T getListElementViaId(List<T> list, int id) {
        if (list != null) {
            for (T element : list) {
                if (element.getId() == id) {
                    return element;
                }
            }
        }
        return null;
    }

    public static String getElementIgnoreCase(ArrayList<String> list, String element) {
        String res = null;

        // list must be non-null. The loop keeps going after a match, so the last case-insensitive
        // match is returned.
        for (String current : list) {
            if (current.equalsIgnoreCase(element)) {
                res = current;
            }
        }

        return res;
    }

    public static void checkClosed(Listeners.FPLoadingListener loadingListener) {
        if (ConfigurationStore.getConfiguration() != null
            && ConfigurationStore.getConfiguration().getCountry() != null) {
            // Requests the configured country again with closed vendors shown. Nothing is sent
            // when no country is configured.
            new GetCountryRequest(loadingListener, true,
                                  ConfigurationStore.getConfiguration().getCountry().getCode()
            ).setShowClosed(true).start();
        }
    }

    public static boolean areObjectsEqual(Object o1, Object o2) {
        return (o1 == null && o2 == null) || (o1 != null && o1.equals(o2));
    }

    public static String getCurrencyCode(String countryCode) {
        String res = null;
        try {
            if (ConfigurationStore.getConfiguration() != null
                && ConfigurationStore.getConfiguration().getApiConfiguration() != null) {
                res = ConfigurationStore.getConfiguration().getApiConfiguration()
                    .getCurrencyIsoSymbol();
            }
            if (res == null) {
                // Reached only when the configuration has no ISO currency code. An unknown country
                // makes Currency.getInstance throw IllegalArgumentException, which is caught and
                // leaves null. A null countryCode is not caught.
                Currency currency = Currency.getInstance(new Locale("", countryCode));
                res = currency.getCurrencyCode();
            }
        } catch (IllegalArgumentException ex) {
            // No currency code found
        }

        return res;
    }

    @SuppressLint("NewApi")
    public static int generateLocalViewId(String viewTag) {
        if (TextUtils.isEmpty(viewTag)) {
            // Random ids fall in the range 0 to 0xFFFFFE.
            return viewIdRandom.nextInt(0x00FFFFFF);
        } else {
            // The same tag always yields the same id, and tags with equal hashes share one. A tag
            // hashing to Integer.MIN_VALUE gives a negative id, because Math.abs cannot negate
            // that value.
            return Math.abs(viewTag.hashCode());
        }
    }

    private static final String tab = "abcdefghijklmnoperstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String randomString(int len) {
        StringBuilder rndString = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each character is drawn independently from tab. len must not be negative, since the
            // StringBuilder capacity would throw.
            rndString.append(tab.charAt(random.nextInt(tab.length())));
        }
        return rndString.toString();
    }

    public static int randomNumber(int size) {
        // size must be positive, and the result lies in [0, size).
        return random.nextInt(size);
    }

    public static boolean isGroupOrderValid(long expireTime) {
        // expireTime is in seconds since the epoch. The order stays valid up to, but not
        // including, that second.
        return System.currentTimeMillis() / 1000 < expireTime;
    }

    public static ArrayList<String> getEventMessages(ArrayList<LocalEvent> events) {
        ArrayList<String> result = null;
        // A null event list gives null, not an empty list. Events without actions are skipped.
        if (events != null) {
            result = new ArrayList<>();
            for (LocalEvent event : events) {
                if (event.getActions() != null) {
                    for (EventAction action : event.getActions()) {
                        if (action.isMessage()) {
                            result.add(action.getMessage());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get the version name of the application
     *
     * @return Application version
     */
    public static String getAppVersion() {
        String version = "";
        try {
            PackageInfo pInfo =
                FoodpandaApplication.getAppContext().getPackageManager().getPackageInfo(
                    FoodpandaApplication.getAppContext().getPackageName(), 0);
            // If the package lookup fails, version stays "".
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing since cannot happen
        }

        return version;
    }
}
