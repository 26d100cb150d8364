/*
 * A RadioButton that, on construction, passes its XML text and hint through TranslationUtils. It
 * applies a TypefaceFactory font, from the custom_font attribute or font 0, and swaps in the
 * radio_button_selector drawable. The text, hint and error listeners let TranslationUtils update
 * those properties with a later translated string. setCustomText clears this view's registered
 * listeners before loading a resource string into it.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TranslationUtils.TranslationListener;
import com.global.foodpanda.android.utils.TypefaceFactory;

public class FPRadioButton extends RadioButton {

  public FPRadioButton(Context context) {

    super(context);
    // The code-only constructor sets the font before translating; the XML constructors translate
    // first.
    this.setCustomFont(context, 0);
    this.setButtonDrawable(R.drawable.radio_button_selector);
    this.translateTexts();
  }

  public FPRadioButton(Context context, AttributeSet attrs) {

    super(context, attrs);
    this.translateTexts();
    this.loadCustomFontAttributes(context, attrs);
    this.setButtonDrawable(R.drawable.radio_button_selector);
  }

  public FPRadioButton(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);
    this.translateTexts();
    this.loadCustomFontAttributes(context, attrs);
    this.setButtonDrawable(R.drawable.radio_button_selector);
  }

  private void translateTexts() {

    CharSequence text = this.getText();

    // Unlike the other views here, translation runs even in edit mode.
    if (!TextUtils.isEmpty(text)) {
      String translated =
          TranslationUtils.getInstance().getTranslatedString(this.getContext(), this.textListener,
              text.toString());
      // The text is only replaced when the translated string differs from the current one.
      if (!TextUtils.equals(text, translated)) {
        this.setText(translated);
      }
    }

    CharSequence hint = this.getHint();
    if (!TextUtils.isEmpty(hint)) {
      String translated =
          TranslationUtils.getInstance().getTranslatedString(this.getContext(), this.hintListener,
              hint.toString());
      if (!TextUtils.equals(hint, translated)) {
        this.setHint(translated);
      }
    }
  }

  /**
   * initialize used custom font from xml
   */
  private void loadCustomFontAttributes(Context context, AttributeSet attrs) {

    TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.custom_font);

    // -1 is the sentinel for a missing custom_font attribute and falls back to font 0.
    int string = arr.getInt(0, -1);
    if (string != -1) {
      this.setCustomFont(context, string);
    }
    else {
      // set to default font
      this.setCustomFont(context, 0);
    }

    arr.recycle();
  }

  public boolean setCustomFont(Context context, int font) {

    this.setTypeface(TypefaceFactory.getFont(context, font));
    // Always returns true; the result carries no information.
    return true;
  }

  /**
   * TranslationUtils calls these listeners with a translated string, which replaces the current
   * text, hint or error.
   */
  private TranslationListener textListener = new TranslationListener() {


    public void onStringTranslated(String translatedString) {

      FPRadioButton.this.setText(translatedString);
    }
  };

  private TranslationListener hintListener = new TranslationListener() {

    public void onStringTranslated(String translatedString) {

      FPRadioButton.this.setHint(translatedString);
    }
  };

  private TranslationListener errorListener = new TranslationListener() {


    public void onStringTranslated(String translatedString) {

      FPRadioButton.this.setError(translatedString);
    }
  };

  /**
   * The resolved resource string is shown through the inherited CharSequence setError;
   * errorListener may replace it later.
   */
  public void setError(int resid) {

    this.setError(TranslationUtils.getInstance()
        .loadString(this.getContext(), null, this.errorListener, resid));
  }

  public void setCustomText(int resourceId) {

    // Listeners for this view are dropped first, then the string is loaded straight into the view.
    TranslationUtils.getInstance().removeListener(this, null);
    TranslationUtils.getInstance().loadString(this.getContext(), this, null, resourceId);
  }

  public void setCustomText(int resourceId, Object... args) {

    TranslationUtils.getInstance().removeListener(this, null);
    TranslationUtils.getInstance().loadString(this.getContext(), this, null, resourceId, args);
  }
}
