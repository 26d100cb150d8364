/*
 * A card-number field that regroups digits into blocks of four separated by spaces as the user
 * types. It caps the number of digits using an integer resource and checks validity with spaces
 * removed. The watcher records the space count before each edit, rebuilds the text after it, and
 * moves the cursor past any spaces that were added or removed.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.utils.Utils;

public class CreditCardNumberEditText extends FormElementEditText {
    public CreditCardNumberEditText(Context context) {
        super(context);
        addTextChangedListener(new CardNumberTextWatcher());
    }

    public CreditCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new CardNumberTextWatcher());
    }

    public CreditCardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new CardNumberTextWatcher());
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        // With no pattern set, every input counts as valid.
        if (mPattern != null) {
            mMatcher = mPattern.matcher(getText().toString().replace(" ", ""));
            isValid = mMatcher.matches();
        }
        return isValid;
    }

    class CardNumberTextWatcher implements TextWatcher {

        private int previousSpaceCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // There is one space per full group after the first: 8 digits give (8 - 1) / 4 = 1
            // space ("1234 5678"), 9 digits give 2, and an empty field gives (0 - 1) / 4 = 0
            // through integer division.
            previousSpaceCount = (s.toString().replace(" ", "").length() - 1) / 4;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Detaching the watcher stops the setText below from calling this watcher again in an
            // endless loop. It is reattached at the end.
            removeTextChangedListener(this);
            String formattedCardNr = getText().toString();

            int spaceCount = (formattedCardNr.replace(" ", "").length() - 1) / 4;

            //try to restore the cursor position and the space count if it was deleted
            if (before == 1 && (start + before) % 5 == 0) {
                formattedCardNr = formattedCardNr.substring(0, start - 1) + formattedCardNr.substring(start);
                start -= 1;
            } else if (before > 0) {
                spaceCount = previousSpaceCount;
            }

            String cardNumber = formattedCardNr.replace(" ", "");
            int maxCardLength = getResources().getInteger(R.integer.credit_card_max_length);
            // When digits plus spaces would exceed the maximum, the digits are cut to fit and the
            // user is told the limit. For a maximum of 19, spaceCount becomes 3 and 16 digits
            // remain.
            if (cardNumber.length() + spaceCount > getResources().getInteger(R.integer.credit_card_max_length)) {
                spaceCount = maxCardLength / 5;
                cardNumber = cardNumber.substring(0, maxCardLength - spaceCount);
                Utils.showToast(getContext(), R.string.NEXTGEN_MAX_CARD_NUMBER_LENGTH_PARAM, maxCardLength - spaceCount);
            }

            formattedCardNr = "";
            for (int i = 0; i < cardNumber.length(); i++) {
                if (i != 0 && i % 4 == 0) {
                    formattedCardNr += " ";
                }
                formattedCardNr += cardNumber.charAt(i);
            }

            // Moves the cursor by the change in spaces, clamped to the text length. For example,
            // typing a fifth digit after "1234" gives start 4, count 1, spaces 1 - 0, so the
            // cursor goes to 6, the end of "1234 5".
            int curpos = start + count + spaceCount - previousSpaceCount;
            if (curpos > formattedCardNr.length()) {
                curpos = formattedCardNr.length();
            }
            setText(formattedCardNr);
            setSelection(curpos);
            addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
