/*
 * Holds the shared machinery for account forms. It turns a FormConfiguration into a list of
 * FormElementEditText fields, with the mobile country code and number combined into one phone
 * line. Static helpers walk a view tree recursively to fill, save, validate, compare and collect
 * those fields, so a field is found wherever it sits in nested groups. Field names are the keys
 * throughout, linking configuration elements, customer data maps, saved-state Bundles and server
 * errors. Instance state is kept as a Bundle of field name to text, written by saveAllFields and
 * read back by setValues.
 */
package com.global.foodpanda.android.custom.views.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.MobileCodeCallback;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.data.models.CustomerError;
import com.global.foodpanda.android.data.models.MobileCountryCode;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.pickers.MobileCodePicker;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.MobileCodeUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public abstract class BaseAccountView extends LinearLayout {

    public BaseAccountView(Context context) {
        super(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(VERSION_CODES.HONEYCOMB)
    public BaseAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public BaseAccountView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Inflates the phone_line layout, which holds both the country code and the number.
     * buildUserDataForm skips the separate mobile_country_code element and calls this when it
     * reaches mobile_number.
     */
    private static View buildPhoneLine(final FormElement element, final ViewGroup parent, Map<String, String> customerData,
                                       Bundle bundle, final Context context) {
        final View v = LayoutInflater.from(context).inflate(R.layout.phone_line, parent, false);

        final FormElementEditText mobileCountryCodeEdit = (FormElementEditText) v.findViewById(R.id.mobileCountryCode);
        mobileCountryCodeEdit.setFieldName("mobile_country_code");
        String code = null;
        // The saved bundle is consulted first, and customer data only when the bundle lacks the
        // key. An empty result from either falls through to the defaults below.
        if ((bundle != null) && bundle.containsKey("mobile_country_code")) {

            code = bundle.getString("mobile_country_code");

        } else if (customerData != null) {

            code = customerData.get("mobile_country_code");
        }


        // With no stored code, the default is the dialing code for the country in shared
        // preferences, then the API configuration's code, each prefixed with '+'. If both are
        // missing the field stays empty. A stored code is shown as is, without adding '+'.
        if (TextUtils.isEmpty(code)) {
            if (!TextUtils.isEmpty(MobileCodeUtils.getMobileCodeForCountry(SharedPreferencesData.getCountryCode()))) {

                mobileCountryCodeEdit.setText("+" + MobileCodeUtils.getMobileCodeForCountry(
                        SharedPreferencesData.getCountryCode()));

            } else if (ConfigurationStore.getConfiguration().getApiConfiguration().getMobileCountryCode() != null) {

                mobileCountryCodeEdit.setText(
                        "+" + ConfigurationStore.getConfiguration().getApiConfiguration().getMobileCountryCode());
            }
        } else {
            mobileCountryCodeEdit.setText(code);
        }
        mobileCountryCodeEdit.setErrorTextView((TextView) v.findViewById(R.id.mobileErrorView));
        mobileCountryCodeEdit.setErrorBkgResource(R.drawable.edit_text_phone_error_bkg);
        // Tapping the code field opens the picker only when the API configuration allows editing.
        // A picked code replaces the text with '+' followed by its mobile code.
        mobileCountryCodeEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ConfigurationStore.getConfiguration().getApiConfiguration().isMobileCountryCodeEditable()) {

                    MobileCodePicker.getDialog(context, new MobileCodeCallback() {
                        @Override public void onCodeSelected(MobileCountryCode code) {

                            mobileCountryCodeEdit.setText("+" + code.getMobileCode());
                        }
                    }).show();
                }
            }
        });

        final FormElementEditText editText = (FormElementEditText) v.findViewById(R.id.editText);
        editText.setShouldKeepSpaceForHintAlways(true);
        editText.setHintLeftPadding(mobileCountryCodeEdit.getPaddingLeft());
        editText.setDrawAtStartOfParent(true);
        editText.setErrorTextView((TextView) v.findViewById(R.id.errorView));
        editText.setErrorBkgResource(R.drawable.edit_text_phone_error_bkg);
        editText.format(element);
        // Only the number field gets an id derived from its field name, as plain fields do in
        // buildUserDataForm; the country code field keeps its layout id.
        editText.setId(Utils.generateLocalViewId(element.getFieldName()));
        // As with the code, the saved bundle wins over customer data whenever it has the key.
        if ((bundle != null) && bundle.containsKey("mobile_number")) {

            editText.setText(bundle.getString("mobile_number"));

        } else if (customerData != null) {

            editText.setText(customerData.get("mobile_number"));
        }
        return v;
    }

    /**
     * Returns true only when every visible ValidatedObject in the tree is valid. The first invalid
     * one gets focus and is scrolled into view.
     */
    public static boolean validateInputs(ViewGroup parent) {
        return validateChildren(parent, true);
    }

    /**
     * hasBeenValidated carries the running result through the traversal, so focus goes only to the
     * first invalid field in layout order. For fields A valid, B invalid and C invalid, B gets
     * focus and scroll and the flag becomes false. C is still checked but not focused, and the
     * result is false. A null parent yields false; an empty one returns the incoming flag.
     */
    private static boolean validateChildren(ViewGroup parent, boolean hasBeenValidated) {
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                // GONE views, including whole GONE groups, are not validated and cannot fail the
                // form; INVISIBLE ones still are.
                if (child.getVisibility() == GONE) {

                    continue;
                }
                if (child instanceof ViewGroup) {
                    // The recursive call is evaluated before the &&, so a nested group is still
                    // validated after an earlier failure.
                    hasBeenValidated = validateChildren((ViewGroup) child, hasBeenValidated) && hasBeenValidated;
                } else if (child instanceof ValidatedObject) {
                    // isValid runs for every visible field before the flag is consulted, so later
                    // fields are checked even after a failure.
                    boolean isChildValid = ((ValidatedObject) child).isValid();
                    if (hasBeenValidated && !isChildValid) {
                        child.requestFocus();
                        scrollToView(child);
                    }
                    hasBeenValidated = isChildValid && hasBeenValidated;
                }
            }
        } else {
            hasBeenValidated = false;
        }
        return hasBeenValidated;
    }

    /**
     * Shows server-side CustomerError messages on the fields whose field names match, ignoring
     * case, and focuses the first visible field that receives one.
     */
    public static void setErrorMessages(ViewGroup parent, ArrayList<CustomerError> errors) {
        setChildErrors(parent, errors, false);
    }

    /**
     * foundFirstError is passed by value. A nested group starts from the caller's current value,
     * and updates made inside it are not returned to the caller.
     */
    private static void setChildErrors(ViewGroup parent, ArrayList<CustomerError> errors, boolean foundFirstError) {
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setChildErrors((ViewGroup) child, errors, foundFirstError);
                } else if (child instanceof FormElementEditText) {
                    // Errors are applied in list order, so with two errors for one field,
                    // setCustomError is called on it twice.
                    for (CustomerError customerError : errors) {
                        if (((FormElementEditText) child).getFieldName()
                                                         .equalsIgnoreCase(customerError.getFieldName())) {
                            foundFirstError = setEditTextError((FormElementEditText) child, customerError,
                                foundFirstError);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true once any visible field has received an error. A GONE field is left untouched
     * and the flag comes back unchanged. Focus is requested only while the flag is still false.
     */
    public static boolean setEditTextError(FormElementEditText editText, CustomerError customerError,
                                           boolean foundFirstError) {
        if (editText.getVisibility() != GONE) {
            editText.setCustomError(customerError.getErrorMessage());
            if (!foundFirstError) {
                editText.requestFocus();
            }
            foundFirstError = true;
        }
        return foundFirstError;
    }

    /**
     * Adds up the child's top offset through each ancestor until the nearest ScrollView or
     * ListView, then scrolls that container to the sum. For example, a field at top 40 inside a
     * LinearLayout at top 100 inside a ScrollView scrolls to y 140. With no such ancestor, the
     * walk ends at the first non-ViewGroup parent and nothing scrolls.
     */
    public static void scrollToView(View scrollToChild) {
        // Find a Scroll View
        ViewParent scrollToParent = scrollToChild.getParent();
        // Keep walking up the ViewTree until we find a scroll view or hit the root
        int relativeScrollPosition = scrollToChild.getTop();
        while (scrollToParent instanceof ViewGroup) {

            if (scrollToParent instanceof ScrollView) {
                ((ScrollView) scrollToParent).scrollTo(0, relativeScrollPosition);
                break;
            }

            if (scrollToParent instanceof ListView) {

                ((ListView) scrollToParent).scrollTo(0, relativeScrollPosition);
                break;
            }
            // The offset is added only after the container checks, so the scrolling container's
            // own top is never included.
            relativeScrollPosition = relativeScrollPosition + ((ViewGroup) scrollToParent).getTop();
            scrollToParent = scrollToParent.getParent();
        }
    }

    /**
     * Fills every visible FormElementEditText from the map by field name. A null map writes an
     * empty string to each field. An empty mobile_country_code falls back to '+' and the dialing
     * code of the stored country.
     */
    public static void setValues(ViewGroup parent, Map<String, String> customerData) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                setValues((ViewGroup) child, customerData);

            } else if (child instanceof FormElementEditText) {

                if (child.getVisibility() == GONE) {

                    continue;
                }
                FormElementEditText fe = (FormElementEditText) child;
                String data = customerData == null ? "" : customerData.get(fe.getFieldName());
                if (fe.getFieldName().equalsIgnoreCase("mobile_country_code") && TextUtils.isEmpty(data)) {
                    data = "+" + MobileCodeUtils.getMobileCodeForCountry(SharedPreferencesData.getCountryCode());
                }
                fe.setText(data);
            }
        }
    }

    /**
     * Same traversal as the Map version, reading values from a Bundle. onRestoreInstanceState uses
     * it to put back what saveAllFields stored.
     */
    public static void setValues(ViewGroup parent, Bundle customerData) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                setValues((ViewGroup) child, customerData);

            } else if (child instanceof FormElementEditText) {

                if (child.getVisibility() == GONE) {

                    continue;
                }
                FormElementEditText fe = (FormElementEditText) child;
                String data = customerData == null ? "" : customerData.getString(fe.getFieldName());
                if (fe.getFieldName().equalsIgnoreCase("mobile_country_code") && TextUtils.isEmpty(data)) {
                    data = "+" + MobileCodeUtils.getMobileCodeForCountry(SharedPreferencesData.getCountryCode());
                }
                fe.setText(data);
            }
        }
    }

    /**
     * Returns true at the first visible field whose text differs, ignoring case, from the value
     * stored under its field name, and stops scanning there. A field missing from the map counts
     * as changed because equalsIgnoreCase(null) is false. 'Main St' against 'main st' counts as
     * unchanged.
     */
    protected static boolean didInputsChange(ViewGroup parent, TreeMap<String, String> customerData) {
        if (parent != null) {
            boolean hasInputsHasChanged = false;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    // A nested group's result replaces the flag, and the check below breaks out as
                    // soon as it is true, so a change deep in the tree ends the whole scan.
                    hasInputsHasChanged = didInputsChange((ViewGroup) child, customerData);
                }
                // todo: add more cases - this only covers the FormElementEditText case
                else if (child instanceof FormElementEditText) {
                    if (child.getVisibility() == GONE) {

                        continue;
                    }
                    hasInputsHasChanged = !((FormElementEditText) child).getText()
                                                                        .toString()
                                                                        .equalsIgnoreCase(customerData
                                                                            .get(((FormElementEditText) child).getFieldName()));
                }
                if (hasInputsHasChanged) {
                    break;
                }
            }
            return hasInputsHasChanged;
        }
        return false;
    }

    /**
     * Copies each field's text into the bundle under its field name. A parent that is not VISIBLE
     * is skipped with all its descendants, though a hidden field inside a visible group is still
     * saved. A later field with the same name overwrites an earlier one.
     */
    public static void saveAllFields(final ViewGroup parent, final Bundle bundle) {
        if ((parent != null) && (parent.getVisibility() == VISIBLE)) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                final View childView = parent.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    saveAllFields((ViewGroup) childView, bundle);
                } else if (childView instanceof FormElementEditText) {
                    final FormElementEditText editText = ((FormElementEditText) childView);

                    bundle.putString(editText.getFieldName(), editText.getText().toString());
                }
            }
        }
    }

    /**
     * Map counterpart of the Bundle version, with the same visibility and overwrite rules.
     */
    public static void saveAllFields(final ViewGroup parent, final Map<String, String> bundle) {
        if ((parent != null) && (parent.getVisibility() == VISIBLE)) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                final View childView = parent.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    saveAllFields((ViewGroup) childView, bundle);
                } else if (childView instanceof FormElementEditText) {
                    final FormElementEditText editText = ((FormElementEditText) childView);

                    bundle.put(editText.getFieldName(), editText.getText().toString());
                }
            }
        }
    }

    /**
     * Adds one view per configuration element, in configuration order, after the existing ones, or
     * in place of them when reset is true. Nothing happens, not even the reset, when the
     * configuration is null.
     */
    @SuppressLint("NewApi")
    protected void buildUserDataForm(ViewGroup parent, FormConfiguration formConfiguration,
                                     Map<String, String> customerData, Bundle savedData, boolean reset) {

        if (formConfiguration != null) {

            if (reset) {
                parent.removeAllViews();
            }

            for (FormElement element : formConfiguration.getFormElements()) {
                // The country code element is skipped wherever it appears; the phone line takes
                // the mobile_number element's position.
                if (element.getFieldName().equalsIgnoreCase("mobile_country_code")) {
                    // built together with the mobile number line
                } else if (element.getFieldName().equalsIgnoreCase("mobile_number")) {
                    parent.addView(buildPhoneLine(element, parent, customerData, savedData, parent.getContext()));
                } else {

                    // buildEditText returns null for picker fields, which are then left out of the
                    // form.
                    final FormElementEditText inputText = buildEditText(element, parent, customerData,
                        parent.getContext());

                    if (inputText != null) {
                        // A non-null savedData is applied after buildEditText has set the customer
                        // value, so the saved value replaces it for that field.
                        if (savedData != null) {
                            inputText.setText(savedData.getString(inputText.getFieldName()));
                        }
                        inputText.setId(Utils.generateLocalViewId(inputText.getFieldName()));
                        parent.addView(inputText);
                    }
                }
            }
        }
    }

    /**
     * Hook for choosing the layout per element. This version ignores the element and inflates
     * edit_text_form_element, while CardFormView uses a different layout for the card number.
     */
    protected FormElementEditText inflateEditText(FormElement element, Context context, ViewGroup parent) {

        return (FormElementEditText) LayoutInflater.from(context).inflate(R.layout.edit_text_form_element, parent, false);
    }

    /**
     * Returns null for elements whose picker type matches an entry in FormElement.PICKER_FIELDS,
     * ignoring case. Otherwise it inflates through inflateEditText, formats the field from the
     * element, then fills it from customerData under its field name.
     */
    protected FormElementEditText buildEditText(FormElement element, ViewGroup parent,
                                                Map<String, String> customerData, Context context) {

        for (String pickerType : FormElement.PICKER_FIELDS) {
            if (pickerType.equalsIgnoreCase(element.getPickerType())) {
                return null;
            }
        }

        final FormElementEditText editText = inflateEditText(element, context, parent);
        editText.setShouldKeepSpaceForHintAlways(true);
        editText.format(element);

        if (customerData != null) {
            editText.setText(customerData.get(editText.getFieldName()));
        }

        return editText;
    }

    /**
     * Instance form of validateInputs over this view's own tree.
     */
    public boolean areInputsValid() {
        return validateChildren(this, true);
    }

    protected void addFieldToMap(String key, String value, Map<String, String> map) {
        map.put(key, value);
    }

    /**
     * Overridable step of addDataToMap: reads a FormElementEditText's field name and text and
     * ignores other views. addFieldToMap stores the pair, replacing any earlier value for that
     * key.
     */
    protected void addFieldValue(View child, Map<String, String> map) {
        if (child instanceof FormElementEditText) {

            addFieldToMap(((FormElementEditText) child).getFieldName(), ((FormElementEditText) child).getText()
                                                                                                    .toString(), map);
        }
    }

    /**
     * Collects every FormElementEditText in the tree, regardless of visibility, into the map
     * through addFieldValue, and returns the same map instance it was given.
     */
    protected TreeMap<String, String> addDataToMap(ViewGroup parent, TreeMap<String, String> map) {

        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    map = addDataToMap((ViewGroup) child, map);
                } else {
                    addFieldValue(child, map);
                }
            }
        }

        return map;
    }

    /**
     * Views implementing this are checked by validateChildren; any other non-group view is ignored
     * by validation.
     */
    public interface ValidatedObject {
        public boolean isValid();
    }

    /**
     * Stores field texts, not views, as a Bundle keyed by field name inside a SavedState that
     * wraps the superclass state.
     */
    @Override public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.savedBundle = new Bundle();
        saveAllFields(this, savedState.savedBundle);
        return savedState;
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above. Superclass state is
        // restored first, then field texts are written back by name.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setValues(this, savedState.savedBundle);
    }

    /**
     * Parcels the superclass state followed by the field Bundle. The Parcel constructor must read
     * in the same order that writeToParcel writes.
     */
    static class SavedState extends BaseSavedState {

        /**
         * CREATOR is the static factory Android uses to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        Bundle savedBundle;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            savedBundle = in.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBundle(savedBundle);
        }

        @Override
        public String toString() {
            return "BaseAccountView.SavedState{" + Integer.toHexString(System.identityHashCode(this));
        }
    }

}
