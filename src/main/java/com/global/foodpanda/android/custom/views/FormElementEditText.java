/*
 * Configures a text field from a FormElement and checks what the user typed. format copies the
 * field name, tag, required flag, hint, default text, keyboard type, view id and validation regex
 * from the element. isValid later reads the required flag and the compiled pattern to set an error
 * and report the result. A required field shows the label as its hint, while an optional one wraps
 * the label in the NEXTGEN_FORM_FIELD_OPTIONAL string.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a business logic element on a configurable form.
 */
public class FormElementEditText extends FoodPandaEditText implements BaseAccountView.ValidatedObject {
	private String fieldName;
	private boolean required;

	/**
	 * Null until format receives an element with a validation expression; while it is null,
	 * isValid skips the pattern check.
	 */
	public Pattern mPattern;
	public Matcher mMatcher;

	protected TranslationUtils.TranslationListener mOptionalHintTranslationListener = new TranslationUtils.TranslationListener() {

		@Override
		public void onStringTranslated(String translatedString) {
			// isRequired is read when the translation is delivered, so it reflects the latest
			// setIsRequired call rather than the value at request time.
			if (isRequired()) {
				updateHint(translatedString);
			} else {
				setCustomHint(R.string.NEXTGEN_FORM_FIELD_OPTIONAL, translatedString);
			}
		}
	};

	public FormElementEditText(Context context) {
		super(context);
	}

	public FormElementEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FormElementEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Load the view using the configurable element, and also consume the translated strings.
	 */
	public void format(FormElement element) {
		final String originalLabel = element.getLabel();

		setFieldName(element.getFieldName());
		setTag(element.getFieldName());
		// Must be set before the hint is chosen, because both the branch below and the listener
		// read isRequired.
		setIsRequired(element.getIsRequired());

		// The listener is passed so a later translation can still update the hint; an empty
		// immediate result falls back to the raw label.
		String translatedHint = TranslationUtils.getInstance().loadString(getContext(), null, mOptionalHintTranslationListener, originalLabel, false);

		if (isRequired()) {

			updateHint(TextUtils.isEmpty(translatedHint) ?
					originalLabel :
					translatedHint
			);
		} else {
			if (TextUtils.isEmpty(translatedHint)) {
				// Without a translation the raw label is formatted into the optional-field
				// resource; for a label Phone, that resource is filled with Phone as its argument.
				updateHint(getContext().getString(R.string.NEXTGEN_FORM_FIELD_OPTIONAL, originalLabel));
			} else {
				setCustomHint(R.string.NEXTGEN_FORM_FIELD_OPTIONAL, translatedHint);
			}
		}
		if (element.getDefaultValue() != null) {
			setText(element.getDefaultValue());
			// Puts the cursor after the default value so that typing appends to it.
			setSelection(getText().length());
		}

		if (element.getKeybordType() != null) {
			// Only number is compared case-sensitively, while email and phone ignore case. Any
			// other non-null type gets capitalised filter text; a null type leaves the input type
			// unchanged.
			if ("number".equals(element.getKeybordType())) {
				setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("email".equalsIgnoreCase(element.getKeybordType())) {
				setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
			} else if ("phone".equalsIgnoreCase(element.getKeybordType())) {
				setInputType(InputType.TYPE_CLASS_PHONE);
			} else {
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
						InputType.TYPE_TEXT_VARIATION_FILTER
				);
			}
		}

		// An id set in the layout is kept. Only a view without an id gets one derived from the
		// field name.
		if (getId() <= 0) {
			setId(Utils.generateLocalViewId(element.getFieldName()));
		}

		if (element.getValidation() != null) {
			// The expression is compiled once, here; an invalid expression makes Pattern.compile
			// throw from format.
			mPattern = Pattern.compile(element.getValidation());
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setIsRequired(boolean isRequired) {
		this.required = isRequired;
	}

	public boolean isRequired() {
		return required;
	}

	@Override
	public boolean isValid() {
		int error = -1;
		// A required field that is empty fails before any pattern is checked; the pattern applies
		// only to a value that was given.
		if (isEmpty() && isRequired()) {
			error = R.string.NEXTGEN_ERROR_FIELD_MANDATORY;
		} else if (mPattern != null && !isEmpty()) {
			mMatcher = mPattern.matcher(getText().toString());
			if (!mMatcher.matches()) {
				error = R.string.NEXTGEN_ERROR_INVALID_INPUT;
			}
		}
		if (error >= 0) {
			setCustomError(error);
		}
		// error stays -1 when no check failed, so the method returns true; a positive resource id
		// returns false after the error is shown.
		return error <= 0;
	}
}
