/*
 * Models a selectable app language that Gson reads from language_id, name and language_code, and
 * that passes between Android components as a Parcelable. The code is stored exactly as given. Two
 * static helpers split it on the first underscore. getLanguageKey first replaces a code found in
 * the alias table and then keeps the part before the underscore. getCountryCodeLanguage keeps the
 * part after the underscore and does not consult the aliases. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.global.foodpanda.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;

public class Language implements Parcelable {

    /**
     * This map can be used to map any aliases that differ from our db to backend aliases.
     */
    private static final ArrayMap<String, String> localeAliases;

    static {
        // Filled once when the class loads. getLanguageKey looks up keys by exact, case-sensitive
        // match, so "AR_AR" would not hit the "ar_AR" entry.
        localeAliases = new ArrayMap<String, String>();
        localeAliases.put("ar_AR", "es_AR");
        localeAliases.put("br_BR", "pt_BR");
        localeAliases.put("cl_CL", "es_CL");
        localeAliases.put("co_CO", "es_CO");
        localeAliases.put("cz_CZ", "cs_CZ");
        localeAliases.put("my_MY", "ms_MY");
        localeAliases.put("ch_MY", "zh_MY");
        localeAliases.put("mx_MX", "es_MX");
        localeAliases.put("pe_PE", "es_PE");
        localeAliases.put("sa_SA", "ar_SA");
        localeAliases.put("tw_TW", "zh_TW");
        localeAliases.put("ua_UA", "uk_US");
        localeAliases.put("ve_VE", "es_VE");
        localeAliases.put("ae_AE", "ar_AE");
        localeAliases.put("vn_VN", "vi_VN");
        localeAliases.put("cn_SG", "zh_SG");
    }

    @SerializedName("language_id")
    private int languageId;

    @SerializedName("name")
    private String title;

    @SerializedName("language_code")
    private String languageCode;

    public Language() {
    }

    public Language(String languageCode, String title, int languageId) {
        this.languageCode = languageCode;
        this.title = title;
        this.languageId = languageId;
    }

    public String getLanCode() {
        return languageCode;
    }

    /**
     * Returns only the language part of the stored code, with aliases applied. The full code stays
     * available through getLanCode.
     */
    public String getRealLanguageCode() {
        return getLanguageKey(languageCode);
    }

    public int getId() {
        return languageId;
    }

    public void setId(int languageId) {
        this.languageId = languageId;
    }

    public String getLanguageCountryCode() {
        return getCountryCodeLanguage(languageCode);
    }

    public void setCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the language part of a code. A listed code is first replaced by its alias, and then
     * everything from the first underscore on is dropped. For "ar_AR" the alias gives "es_AR" and
     * the result is "es". An unlisted "de_DE" gives "de", a code without an underscore comes back
     * unchanged, and null gives an empty string.
     */
    public static String getLanguageKey(String lanCode) {
        String lanKey = "";
        if (lanCode != null) {
            if (localeAliases.containsKey(lanCode)) {
                lanKey = localeAliases.get(lanCode);
            } else {
                lanKey = lanCode;
            }
            if (lanKey.contains("_")) {
                lanKey = lanKey.substring(0, lanKey.indexOf("_"));
            }
        }
        return lanKey;
    }

    /**
     * Returns what follows the first underscore, so "en_US" gives "US". A code with no underscore
     * is returned whole, and null gives an empty string. Aliases are not applied, so "ar_AR" gives
     * "AR".
     */
    public static String getCountryCodeLanguage(String lanCode) {
        String countryCode = "";
        if (lanCode != null) {
            if (lanCode.contains("_")) {
                countryCode = lanCode.substring(lanCode.indexOf("_") + 1, lanCode.length());
            } else {
                countryCode = lanCode;
            }
        }
        return countryCode;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int hashCode() {
        // Hashes the id and code joined by an underscore. For example, id 5 with "en_US" hashes
        // the string "5_en_US". This matches equals, which compares the same two fields.
        return String.valueOf(languageId + "_" + languageCode).hashCode();
    }

    @Override
    public boolean equals(Object another) {
        // Equal only to another Language with the same id and an equal code. The title takes no
        // part.
        return another instanceof Language && this.languageId == ((Language) another).languageId && this.languageCode
                .equals(((Language) another).languageCode);
    }

    /**
     * Reads id, title and code in the order writeToParcel writes them. Changing one side without
     * the other mixes up the fields.
     */
    public Language(Parcel parcel) {
        languageId = parcel.readInt();
        title = parcel.readString();
        languageCode = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(languageId);
        parcel.writeString(title);
        parcel.writeString(languageCode);
    }

    /**
     * Android uses this to rebuild instances from a parcel. Both overrides delegate to the helper
     * methods declared inside it.
     */
    public static final Creator<Language> CREATOR = new Creator<Language>() {
        public Language readLanguage(Parcel parcel) {
            return new Language(parcel);
        }

        public Language[] newLanguageArray(int i) {
            return new Language[i];
        }

        @Override
        public Language createFromParcel(Parcel parcel) {
            return readLanguage(parcel);
        }

        @Override
        public Language[] newArray(int i) {
            return newLanguageArray(i);
        }
    };

}
