/*
 * A CheckBox that sets itself up on construction. It passes its XML text and hint through
 * TranslationUtils and applies a TypefaceFactory font, taken from the custom_font attribute or
 * font 0. It also installs the custom_checkbox button drawable and a left padding. The text, hint
 * and error listeners are handed to TranslationUtils so that a translated string it delivers later
 * can update the matching property. setCustomText clears the listeners registered for this view
 * and then loads a resource string into the view itself.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TranslationUtils.TranslationListener;
import com.global.foodpanda.android.utils.TypefaceFactory;

public class FPCheckbox extends CheckBox {

  public FPCheckbox(Context context) {

    super(context);
    // The listener fields are already assigned here because field initializers run right after the
    // super constructor returns.
    this.translateTextAndHint();
    this.setCustomFont(context, 0);
    this.setButtonDrawable(R.drawable.custom_checkbox);
    // Runs last, after the button drawable is set, and replaces all four paddings.
    applyDefaultPadding();
  }

  public FPCheckbox(Context context, AttributeSet attrs) {

    super(context, attrs);
    this.translateTextAndHint();
    this.loadCustomFontAttributes(context, attrs);
    this.setButtonDrawable(R.drawable.custom_checkbox);
    applyDefaultPadding();
  }

  public FPCheckbox(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);
    this.translateTextAndHint();
    this.loadCustomFontAttributes(context, attrs);
    this.setButtonDrawable(R.drawable.custom_checkbox);
    applyDefaultPadding();
  }

  private void translateTextAndHint() {

    CharSequence text = this.getText();

    // Skipped in the layout editor preview, so the raw XML text and hint are shown there.
    if (!this.isInEditMode()) {
      if (!TextUtils.isEmpty(text)) {
        String translated =
            TranslationUtils.getInstance().getTranslatedString(this.getContext(), this.textListener,
                                                               text.toString());
        // setText is only called when translation changed the string, so an untranslated label is
        // not set a second time.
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
  }

	/**
   * initialize used custom font from xml
   */
  private void loadCustomFontAttributes(Context context, AttributeSet attrs) {

    // Index 0 below is the first attribute of the custom_font styleable.
    TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.custom_font);

    // -1 marks the attribute as absent; any other value is passed to TypefaceFactory as the font
    // id.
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

  public void setCustomFont(Context context, int font) {

    this.setTypeface(TypefaceFactory.getFont(context, font));
  }

  /**
   * Invoked by TranslationUtils with a translated string; it overwrites whatever text is currently
   * shown.
   */
  private TranslationListener textListener = new TranslationListener() {


    public void onStringTranslated(String translatedString) {

      FPCheckbox.this.setText(translatedString);
    }
  };

  private TranslationListener hintListener = new TranslationListener() {

    public void onStringTranslated(String translatedString) {

      FPCheckbox.this.setHint(translatedString);
    }
  };

  private TranslationListener errorListener = new TranslationListener() {

    @Override
    public void onStringTranslated(String translatedString) {

      FPCheckbox.this.setError(translatedString);
    }
  };

  /**
   * Resolves the resource through TranslationUtils, with errorListener able to replace the error
   * later, then calls the inherited CharSequence setError.
   */
  public void setError(int resid) {

    this.setError(TranslationUtils.getInstance()
        .loadString(this.getContext(), null, this.errorListener, resid));
  }

  public void setCustomText(int resourceId) {

    // Listeners held for this view are removed before the new string is requested; the load writes
    // into this view directly, with no listener.
    TranslationUtils.getInstance().removeListener(this, null);
    TranslationUtils.getInstance().loadString(this.getContext(), this, null, resourceId);
  }

  public void setCustomText(int resourceId, Object... args) {

    TranslationUtils.getInstance().removeListener(this, null);
    TranslationUtils.getInstance().loadString(this.getContext(), this, null, resourceId, args);
  }

  private void applyDefaultPadding() {

    // The padding_medium_price dimension becomes the left padding; top, right and bottom are
    // forced to 0.
    this.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium_price), 0, 0, 0);
  }

}
