/*
 * A Button that, on construction, passes its XML text and hint through TranslationUtils and sets a
 * typeface from TypefaceFactory, from the custom_font attribute or font 0. The text, hint and
 * error listeners let TranslationUtils change those properties when it delivers a translated
 * string later. setError(int) and setCustomText resolve string resources through the same utility;
 * setCustomText first clears the listeners registered for this view.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TranslationUtils.TranslationListener;
import com.global.foodpanda.android.utils.TypefaceFactory;

public class FoodPandaButton extends Button {

  public FoodPandaButton(Context context) {

    super(context);
    // The listener fields are assigned by this point because field initializers run right after
    // super returns.
    translateTexts();
    this.setCustomFont(context, 0);

  }

  public FoodPandaButton(Context context, AttributeSet attrs) {

    super(context, attrs);
    this.translateTexts();
    this.loadCustomFontAttributes(context, attrs);
  }

  public FoodPandaButton(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);
    this.translateTexts();
    this.loadCustomFontAttributes(context, attrs);
  }

  private void translateTexts() {

    // Skipped in layout editor previews, so the XML text and hint appear unchanged there.
    if (!isInEditMode()) {
      CharSequence text = this.getText();

      if (!TextUtils.isEmpty(text)) {
        String translated =
            TranslationUtils.getInstance().getTranslatedString(this.getContext(),
                this.textListener,
                text.toString());
        // The text is only replaced when translation produced a different string.
        if (!TextUtils.equals(text, translated)) {
          this.setText(translated);
        }
      }

      CharSequence hint = this.getHint();
      if (!TextUtils.isEmpty(hint)) {
        String translated =
            TranslationUtils.getInstance().getTranslatedString(this.getContext(),
                this.hintListener,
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

    TypedArray arr =
        context.obtainStyledAttributes(attrs, R.styleable.custom_font);

    // A value of -1 means the custom_font attribute is absent; any other value is the font id
    // passed on.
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

  /**
   * Called by TranslationUtils with a translated string; it overwrites the current text.
   */
  private TranslationListener textListener = new TranslationListener() {

    public void onStringTranslated(String translatedString) {

      FoodPandaButton.this.setText(translatedString);
    }
  };

  private TranslationListener hintListener = new TranslationListener() {


    public void onStringTranslated(String translatedString) {

      FoodPandaButton.this.setHint(translatedString);
    }
  };

  private TranslationListener errorListener = new TranslationListener() {


    @Override
    public void onStringTranslated(String translatedString) {

      FoodPandaButton.this.setError(translatedString);
    }
  };

  /**
   * The resolved string goes to the inherited CharSequence setError; errorListener may replace it
   * once a translation arrives.
   */
  public void setError(int resid) {

    this.setError(TranslationUtils.getInstance()
        .loadString(this.getContext(), null, this.errorListener, resid));
  }

  public boolean setCustomFont(Context context, int font) {

    this.setTypeface(TypefaceFactory.getFont(context, font));
    // Always returns true.
    return true;
  }

  public void setCustomText(int resourceId) {

    // Listeners held for this view are removed before the resource string is loaded into the view
    // itself.
    TranslationUtils.getInstance().removeListener(this, null);
    TranslationUtils.getInstance().loadString(this.getContext(), this, null, resourceId);
  }

  public void setCustomText(int resourceId, Object... args) {

    TranslationUtils.getInstance().removeListener(this, null);
    TranslationUtils.getInstance().loadString(this.getContext(), this, null, resourceId, args);
  }

}
