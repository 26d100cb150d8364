/*
 * An autocomplete text field that runs its initial text and hint through TranslationUtils when it
 * is built and sets a typeface from TypefaceFactory. Each translate call is given a listener
 * field, so a translation that arrives later can still update the text, hint or error through
 * setText, setHint or setError. The one-argument constructor always uses font 0. The attribute
 * constructors read the custom_font styleable and fall back to font 0 when it is unset.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

public class FoodpandaAutocompleteEditText extends AutoCompleteTextView {

	/**
	 * Held as a field, so the same listener instance goes to TranslationUtils on every call; a
	 * delivered translation replaces the whole text.
	 */
	private TranslationUtils.TranslationListener textListener = new TranslationUtils.TranslationListener() {
		@Override
		public void onStringTranslated(String translatedString) {
			setText(translatedString);

		}
	};

	private TranslationUtils.TranslationListener hintListener = new TranslationUtils.TranslationListener() {
		@Override
		public void onStringTranslated(String translatedString) {
			setHint(translatedString);

		}
	};

	private TranslationUtils.TranslationListener errorListener = new TranslationUtils.TranslationListener() {
		@Override
		public void onStringTranslated(String translatedString) {
			setError(translatedString);

		}
	};

	public FoodpandaAutocompleteEditText(Context context) {
		super(context);
		translateTexts();
		setCustomFont(context, 0);
	}

	public FoodpandaAutocompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		translateTexts();
		applyStyledAttributes(context, attrs);
	}

	public FoodpandaAutocompleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		translateTexts();
		applyStyledAttributes(context, attrs);
	}

	/**
	 * Translation is requested only for non-empty text or hint, and the returned string is applied
	 * only when it differs from the current value, so an unchanged string causes no extra setText
	 * or setHint.
	 */
	private void translateTexts() {
		CharSequence text = getText();
		if (!TextUtils.isEmpty(text)) {
			String translated = TranslationUtils.getInstance().getTranslatedString(getContext(), textListener, text.toString());
			if (!TextUtils.equals(text, translated)) {
				setText(translated);
			}
		}
		CharSequence hint = getHint();
		if (!TextUtils.isEmpty(hint)) {
			String translated = TranslationUtils.getInstance().getTranslatedString(getContext(), hintListener, hint.toString());
			if (!TextUtils.equals(hint, translated)) {
				setHint(translated);
			}
		}
	}

	private void applyStyledAttributes(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.custom_font);

		// Index 0 is the first attribute of custom_font. -1 marks it as absent, which falls back
		// to font 0, the same default the one-argument constructor uses.
		int fontStyle = attributes.getInt(0, -1);
		if (fontStyle != -1) {
			setCustomFont(context, fontStyle);
		}
		else {
			setCustomFont(context, 0);
		}

		// The TypedArray goes back to the framework once the font is applied; it must not be read
		// after this call.
		attributes.recycle();
	}

	/**
	 * Returns true for every font value, so callers cannot use the result to detect a missing
	 * typeface.
	 */
	public boolean setCustomFont(Context context, int font) {
		final Typeface typeface = TypefaceFactory.getFont(context, font);
		setTypeface(typeface);
		return true;
	}

	public void setError(int resid) {
		setError(TranslationUtils.getInstance().loadString(getContext(), null, errorListener, resid));
	}

	public void setCustomText(int resid) {
		// removeListener runs for this view before the new load, so the earlier registration is
		// dropped ahead of the one for the new resource.
		TranslationUtils.getInstance().removeListener(this, null);
		TranslationUtils.getInstance().loadString(getContext(), this, null, resid);
	}

	public void setCustomText(int resid, Object... args) {
		TranslationUtils.getInstance().removeListener(this, null);
		TranslationUtils.getInstance().loadString(getContext(), this, null, resid, args);
	}
}
