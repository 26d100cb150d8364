/*
 * Picks a language using the generic item picker. The list is the languages in the stored country
 * configuration and reloads on CountryConfigChangedEvent. A LanguageChangedEvent moves the
 * selection instead of reloading the list. A pick goes to a LanguagePickerListener from the parent
 * fragment or activity, falling back to the base listener. Search is disabled.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.addressHandler.CountryConfigChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.utils.ConfigurationStore;

import de.greenrobot.event.EventBus;

public class LanguagePickerFragment extends ItemPickerFragment<Language> {

    public interface LanguagePickerListener {

        void onItemSelected(Language language);
    }

    private LanguagePickerListener languagePickerListener;

    public static LanguagePickerFragment getInstance(Language currentLanguage) {
        LanguagePickerFragment fragment = new LanguagePickerFragment();
        // No string title is passed; the title comes from a string resource.
        fragment.setArguments(getBundleParams(currentLanguage, null, R.string.NEXTGEN_LANGUAGE));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred over the activity.
        if (getParentFragment() instanceof LanguagePickerListener) {
            try {
                languagePickerListener = (LanguagePickerListener) getParentFragment();
            } catch (ClassCastException e) {
            }
        } else if (activity instanceof LanguagePickerListener) {
            try {
                languagePickerListener = (LanguagePickerListener) activity;
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class already registers in onViewCreated; the isRegistered check stops a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Overrides the base handler, so a language change only moves the check mark and the list is
     * not reset.
     */
    @Override
    public void onEvent(LanguageChangedEvent event) {
        setSelectedItem(event.newLanguage);
    }

    public void onEvent(CountryConfigChangedEvent event) {
        tryLoadingData();
    }

    @Override
    public int getType() {
        return CountryDataPickerFragment.LANGUAGE_PICKER;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void tryLoadingData() {
        CountryLocalData countryData = ConfigurationStore.getConfiguration();
        // Without a stored configuration, or its API part, the current list is left as it is.
        if (countryData != null && countryData.getApiConfiguration() != null) {
            // setItems ignores a list equal to the current one, so a config event with unchanged
            // languages keeps the scroll state.
            this.setItems(countryData.getApiConfiguration().getLanguages());
        }
    }

    @Override
    protected boolean isSearchAllowed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a later notifyListener falls back to the base listener.
        languagePickerListener = null;
    }

    @Override
    protected void notifyListener() {
        // The language listener takes precedence, and the base listener is used only when it is
        // absent.
        if (languagePickerListener != null) {
            languagePickerListener.onItemSelected(mCurrentItem);
        } else {
            super.notifyListener();
        }

    }

}
