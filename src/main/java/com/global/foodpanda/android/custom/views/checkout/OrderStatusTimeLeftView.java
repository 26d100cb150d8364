package com.global.foodpanda.android.custom.views.checkout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.CustomTypefaceSpan;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.TypefaceFactory;

/**
 * View which displays the minutes left until the delivery time.
 * It shows either a countdown progress bar with the minutes left,
 * or an indeterminate progress bar while no time is known.
 */
public class OrderStatusTimeLeftView extends FrameLayout {
    /**
     * Starts indeterminate, so a "- -" placeholder shows until the first progress arrives.
     */
    private boolean indeterminate = true;
    private CountDownProgressBar progressBar;
    private TextView minutesText;
    private ProgressBar indeterminateBar;
    private int greenColor;
    private int whiteColor;
    private int textSizeLarge;
    private long minutesLeft;

    public OrderStatusTimeLeftView(Context context) {
        super(context);
        initViews();
    }

    public OrderStatusTimeLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderStatusTimeLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderStatusTimeLeftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflates the layout and prepares views
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.order_status_time_left_view, this, true);
        progressBar = (CountDownProgressBar) findViewById(R.id.countDownTimer);
        minutesText = (TextView) findViewById(R.id.minutesLeft);
        indeterminateBar = (ProgressBar) findViewById(R.id.indeterminateProgress);
        greenColor = getResources().getColor(R.color.green_order_status);
        whiteColor = getResources().getColor(android.R.color.white);
        textSizeLarge = (int) getResources().getDimension(R.dimen.text_size_extra_large);
        // minutesLeft is still zero here; the indeterminate flag means only the placeholder is
        // shown.
        updateState(0.0f, minutesLeft, indeterminate);
    }

    /**
     * The minutes number is set in the bold font and the large size inside the translated
     * sentence; if the translation lacks it, the text stays plain.
     */
    private void setMinutesText(String minuteString) {
        String text = TranslationUtils.getInstance()
                .loadString(getContext(), null, null, R.string.NEXTGEN_MINUTES_LEFT_PARAM, minuteString);
        SpannableString fooditemText = new SpannableString(text);
        int startIndex = text.indexOf(minuteString);
        if (startIndex >= 0) {
            fooditemText.setSpan(new CustomTypefaceSpan("", TypefaceFactory.getFont(getContext(), 1)), startIndex,
                    startIndex + minuteString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fooditemText.setSpan(new AbsoluteSizeSpan(textSizeLarge, false), startIndex, startIndex + minuteString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        minutesText.setText(fooditemText);
    }

    /**
     * Shows the indeterminate progress bar instead of the animated progress one
     */
    private void showIndeterminate() {
        indeterminateBar.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        minutesText.setTextColor(greenColor);
        setMinutesText("- -");
    }

    /**
     * Shows the animated progress bar instead of the indeterminate one
     * Sets the minutes text
     */
    private void showProgress(float progress, long minutesLeft) {
        indeterminateBar.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        minutesText.setTextColor(whiteColor);
        // minutesLeft is stored only here, so going back to indeterminate keeps the last known
        // value for the next switch to progress.
        this.minutesLeft = minutesLeft;
        setMinutesText(String.valueOf(minutesLeft));
        progressBar.setProgress(progress);
    }

    /**
     * Update the state of the view to either display indeterminate or progress
     *
     * @param progress       the current progress to show
     * @param minutesLeft    the minutes left to show
     * @param indeterminated if the view should be indeterminate
     */
    private void updateState(float progress, long minutesLeft, boolean indeterminated) {
        this.indeterminate = indeterminated;
        if (indeterminated) {
            showIndeterminate();
        } else {
            showProgress(progress, minutesLeft);
        }
    }

    /**
     * Switching to progress reuses the bar's current progress and the last minutes, since there
     * are no new values to show.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (this.indeterminate != indeterminate) {
            updateState(progressBar.getProgress(), minutesLeft, indeterminate);
        }
    }

    public float getProgress() {
        return progressBar.getProgress();
    }

    public long getMinutesLeft() {
        return minutesLeft;
    }

    /**
     * Always leaves indeterminate mode, even when the same values are passed again.
     */
    public void setProgress(float progress, long minutesLeft) {
        updateState(progress, minutesLeft, false);
    }

}
