/*
 * Shows the country and language held by an AddressUtils bound to the global configuration, and
 * three switches that write straight to SharedPreferencesData. Tapping the country or language row
 * opens CountryDataPickerFragment as a child dialog. A valid pick is stored through addressUtils,
 * and the labels are redrawn at once. They are redrawn again when CountryChangedEvent or
 * LanguageChangedEvent arrives over EventBus. The fragment subscribes in onCreate and unsubscribes
 * in onDestroy, so events can reach it before its view exists or after the view is gone.
 */
package com.global.foodpanda.android.fragments.other;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.addressHandler.CountryChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.pickers.area.CountryDataPickerFragment;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.TranslationUtils;

import de.greenrobot.event.EventBus;

/**
 * Settings screen: country and language of the app (changed through the country data picker, whose
 * changes AddressUtils announces to the rest of the app), push notifications, image downloads and
 * the screen recording opt-in.
 */
public class SettingsFragment extends HomePageFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        CountryDataPickerFragment.CountryDataPickerListener {

    /**
     * Created in onCreate, which runs before onCreateView. It holds the current local data that
     * the labels and the picker read.
     */
    private AddressUtils addressUtils;
    /**
     * The label fields stay null until onCreateView runs. An event that arrives earlier still
     * calls updateLocalDataDisplayed, which checks for null.
     */
    private TextView countryValue;
    private TextView languageValue;

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes are made on the global configuration, like on the address screen.
        addressUtils = new AddressUtils(ConfigurationStore.getConfiguration(), this, true);
        // The guard keeps a second register call for the same fragment instance from reaching
        // EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Both rows share this fragment as click listener, and onClick tells them apart by view
        // id.
        view.findViewById(R.id.settingsCountry).setOnClickListener(this);
        view.findViewById(R.id.settingsLanguage).setOnClickListener(this);
        countryValue = (TextView) view.findViewById(R.id.settingsCountryValue);
        languageValue = (TextView) view.findViewById(R.id.settingsLanguageValue);

        CompoundButton pushNotifications = (CompoundButton) view.findViewById(R.id.settingsPushNotifications);
        // The checked state is set before the listener is attached, so filling in the stored value
        // is not written back as a user change.
        pushNotifications.setChecked(SharedPreferencesData.getPushNotificationsSetting());
        pushNotifications.setOnCheckedChangeListener(this);

        CompoundButton downloadImages = (CompoundButton) view.findViewById(R.id.settingsDownloadImages);
        // The initial state comes from ConfigurationStore, but onCheckedChanged saves the change
        // under a SharedPreferencesData key.
        downloadImages.setChecked(ConfigurationStore.shouldDownloadImagesConfiguration());
        downloadImages.setOnCheckedChangeListener(this);

        CompoundButton screenRecording = (CompoundButton) view.findViewById(R.id.settingsAppseeTracking);
        screenRecording.setChecked(SharedPreferencesData.isAppseeTrackingEnabled());
        screenRecording.setOnCheckedChangeListener(this);

        // Fills the labels when the view is built, since no event may arrive to do it.
        updateLocalDataDisplayed();
        return view;
    }

    /**
     * A label shows an empty string when there is no local data, or when its country or language
     * is null.
     */
    private void updateLocalDataDisplayed() {
        CountryLocalData localData = addressUtils.getLocalData();
        if (countryValue != null) {
            countryValue.setText(localData != null && localData.getCountry() != null ? localData.getCountry().getTitle() : "");
        }
        if (languageValue != null) {
            languageValue.setText(localData != null && localData.getLanguage() != null ? localData.getLanguage().getTitle() : "");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.settingsCountry:
                showPicker(CountryDataPickerFragment.COUNTRY_PICKER);
                break;
            case R.id.settingsLanguage:
                showPicker(CountryDataPickerFragment.LANGUAGE_PICKER);
                break;
        }
    }

    /**
     * supportedTypes limits the picker to the country and language pages, whichever of the two is
     * opened first.
     */
    private void showPicker(int type) {
        // Only the country and language pages are offered here.
        final int[] supportedTypes = new int[]{CountryDataPickerFragment.COUNTRY_PICKER, CountryDataPickerFragment.LANGUAGE_PICKER};
        // If a picker with this tag is already in the child fragment manager, nothing happens, so
        // a quick double tap does not stack two dialogs.
        if (getChildFragmentManager().findFragmentByTag("countryPicker") == null) {
            showDialogFragment(CountryDataPickerFragment.getInstance(addressUtils.getLocalData(), type, supportedTypes),
                    "countryPicker", getChildFragmentManager());
        }
    }

    /**
     * An invalid selection changes nothing. True is returned in every case.
     */
    @Override
    public boolean onItemSelected(CountryLocalData localData, boolean valid) {
        if (valid) {
            // The check is by reference. Pending local requests are cancelled only when the picker
            // hands back a different, non-null object. The same instance, or null, is stored
            // without cancelling.
            if (localData != null && localData != addressUtils.getLocalData()) {
                addressUtils.cancelAllLocalRequests();
            }
            addressUtils.setLocalData(localData);
            updateLocalDataDisplayed();
        }
        return true;
    }

    public void onEvent(CountryChangedEvent event) {
        updateLocalDataDisplayed();
    }

    public void onEvent(LanguageChangedEvent event) {
        updateLocalDataDisplayed();
        // The subscription lasts until onDestroy, so this event can come while the fragment is not
        // added. The action bar title is only refreshed when it is added.
        if (isAdded()) {
            updateActionBarTitle();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settingsPushNotifications:
                SharedPreferencesData.savePushNotificationsSetting(isChecked);
                break;
            case R.id.settingsDownloadImages:
                SharedPreferencesData.saveBoolean(SharedPreferencesData.SHARED_PREFERENCE_SHOULD_DOWNLOAD_IMAGES, isChecked);
                break;
            // Besides saving the on or off value, the code records that the user has made a
            // choice, whichever value was picked.
            case R.id.settingsAppseeTracking:
                SharedPreferencesData.enableAppseeTracking(isChecked);
                SharedPreferencesData.setAppseeTrackingChecked(true);
                break;
        }
    }

    @Override
    public String getTitle(Context context) {
        // The title is loaded through TranslationUtils with the mTitleListener field.
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_SETTINGS);
    }

    @Override
    protected String getScreenName() {
        return "Settings Screen";
    }
}
