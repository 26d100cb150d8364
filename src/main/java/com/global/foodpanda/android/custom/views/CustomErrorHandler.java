/*
 * Shows an error or success message for one target view by adding a TextView under it and
 * restyling the target's background, bottom margin and right-hand icon. The message view is
 * created lazily on the first non-empty message, and only when the target's parent is a
 * LinearLayout. In a vertical parent it is inserted after the target. In a horizontal parent the
 * target is moved into a new vertical wrapper with the message below it. Both insertions are
 * posted, so they happen on a later pass. displayError, onSuccessUpdate and the setters change
 * messageSuccess and customMessage, and updateErrorView redraws from them. getState and
 * updateUsingSavedState carry those values across recreation.
 */
package com.global.foodpanda.android.custom.views;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.ErrorMessageListener;
import com.global.foodpanda.android.data.models.ErrorHandlerState;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;

/**
 * Display custom errors to the screen or abstract success messages using TextView + background
 */
public class CustomErrorHandler implements ErrorMessageListener {

    private View targetView;
    /**
     * Captured at construction so restoreBackground can put it back after an error or success
     * background.
     */
    private Drawable originalBackground;

    // error related fields
    private TextView errorTextView;
    /**
     * Starts in success mode with no message. The first displayError therefore switches to error
     * mode and clears the message before comparing.
     */
    private boolean messageSuccess = true;
    private String customMessage;
    /**
     * Background used for errors only; success always uses edit_text_success_bkg.
     */
    private int errorBkgResource = R.drawable.edit_text_error_bkg;

    public CustomErrorHandler(View targetView) {
        this.targetView = targetView;
        this.originalBackground = targetView.getBackground();
    }

    @SuppressLint("NewApi")
    private static LinearLayout.LayoutParams copyLayoutParams(LinearLayout.LayoutParams source) {
        LinearLayout.LayoutParams out;
        // Below API 19 the width, height, margins, gravity and weight are copied one by one. From
        // 19 on, the copy constructor is used.
        if (Build.VERSION.SDK_INT < 19) {
            out = new LinearLayout.LayoutParams(source.width, source.height);
            out.bottomMargin = source.bottomMargin;
            out.gravity = source.gravity;
            out.leftMargin = source.leftMargin;
            out.rightMargin = source.rightMargin;
            out.topMargin = source.topMargin;
            out.weight = source.weight;
        } else {
            out = new LinearLayout.LayoutParams(source);
        }
        return out;
    }

    private static TextView createErrorView(final ViewGroup parent, final boolean copyTargetLayoutParams, final View targetView) {

        TextView error_view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.error_view, parent, false);
        // The left padding matches the target's, so the message text lines up with the target's
        // content.
        error_view.setPadding(targetView.getPaddingLeft(), error_view.getPaddingTop(), error_view.getPaddingRight(), error_view.getPaddingBottom());
        error_view.setId(Utils.generateLocalViewId(null));

        // <editor-fold desc="initialize error layout params">
        final TextView errorText = error_view;

        final ViewGroup.MarginLayoutParams errorLayoutParams = (ViewGroup.MarginLayoutParams) errorText.getLayoutParams();
        // Only in a vertical parent does the message take the target's left, right and bottom
        // margins. setErrorVisible later moves the bottom margin between the two views.
        if (copyTargetLayoutParams) {
            errorLayoutParams.leftMargin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).leftMargin;
            errorLayoutParams.bottomMargin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).bottomMargin;
            errorLayoutParams.rightMargin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).rightMargin;
        }
        // </editor-fold>

        parent.post(new Runnable() {
            @Override
            public void run() {
                // The index is read when the posted task runs, so the message lands right after
                // the target: a target at index 2 puts the message at 3.
                int index = parent.indexOfChild(targetView);
                parent.addView(errorText, index + 1, errorLayoutParams);
            }
        });

        return error_view;
    }

    /**
     * A null state changes nothing. Otherwise the saved background and mode are applied first, and
     * the message is routed by mode: success goes to onSuccessUpdate, error goes to displayError.
     * Either may attach the message view.
     */
    public void updateUsingSavedState(ErrorHandlerState state) {
        if (state != null) {
            this.errorBkgResource = state.errorBkgResource;

            this.messageSuccess = state.isMessageSuccess;
            this.customMessage = state.customMessage;

            if (messageSuccess) {
                onSuccessUpdate(customMessage);
            } else {
                displayError(customMessage);
            }
            // Needed because the fields were set above, so displayError or onSuccessUpdate see an
            // equal message and skip their own redraw.
            updateErrorView();
        }
    }

    private void attachErrorView(final View targetView) {

        if (targetView == null) {
            return;
        }

        // A target outside a LinearLayout gets no message view. Later messages then change only
        // the stored state, and nothing is drawn.
        if (!(targetView.getParent() instanceof LinearLayout)) {
            return;
        }

        final LinearLayout parent = (LinearLayout) targetView.getParent();
        // <editor-fold desc="if parent is vertical LinearLayout">
        if (parent.getOrientation() == LinearLayout.VERTICAL) {
            errorTextView = createErrorView(parent, true, targetView);
        }
        // </editor-fold>

        // <editor-fold desc="if parent is horizontal LinearLayout">
        else if (parent.getOrientation() == LinearLayout.HORIZONTAL) {
            // The wrapper gets a copy of the target's params so it takes the target's place in the
            // row.
            final LinearLayout wrapper = new LinearLayout(targetView.getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) targetView.getLayoutParams();
            wrapper.setLayoutParams(copyLayoutParams(params));
            errorTextView = createErrorView(wrapper, false, targetView);
            parent.post(new Runnable() {
                @Override
                public void run() {
                    int index = parent.indexOfChild(targetView);
                    // The target's own params object is changed here. A weighted target, for
                    // example weight 1 with width 0, becomes weight 0 and MATCH_PARENT so it fills
                    // the wrapper. Its margins are zeroed because the wrapper's copied params keep
                    // them.
                    if (params.weight != 0) {
                        params.weight = 0;
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                    params.bottomMargin = 0;
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    params.topMargin = 0;
                    // The target must leave the row before it can join the wrapper, and the
                    // wrapper then takes the target's old index.
                    parent.removeView(targetView);
                    wrapper.addView(targetView, 0);
                    targetView.setLayoutParams(params);
                    parent.addView(wrapper, index);
                }
            });
        }
        // </editor-fold>

        updateErrorView();
    }

    /**
     * Receives the text looked up for a string id and shows it as an error.
     */
    private TranslationUtils.TranslationListener translationListener = new TranslationUtils.TranslationListener() {
        @Override
        public void onStringTranslated(String translatedString) {
            CustomErrorHandler.this.displayError(translatedString);
        }
    };

    @Override
    public void displayError(int errorId) {
        // A positive id is looked up through TranslationUtils, and the text arrives in
        // translationListener. Zero or a negative id goes to displayError(null).
        if (errorId > 0) {
            TranslationUtils.getInstance().loadString(targetView.getContext(), null, translationListener, errorId);
        } else {
            displayError(null);
        }
    }

    @Override
    public void displayError(String errorText) {
        // The message view is built only on the first non-empty message, so an empty error
        // arriving first creates nothing.
        if (errorTextView == null) {
            if (!TextUtils.isEmpty(errorText)) {
                attachErrorView(targetView);
            }
        }
        // Leaving success mode drops the success text, so any non-empty error counts as a change.
        // A success "Valid" followed by an error "Valid" is still redrawn in red.
        if (messageSuccess) {
            messageSuccess = false;
            customMessage = null;
        }
        // update view
        if (!TextUtils.equals(customMessage, errorText)) {
            customMessage = errorText;
            updateErrorView();
        }
    }

    /**
     * The target's bottom margin is set to zero while the message shows, so the message sits right
     * under it. When the message is hidden, the margin is restored from the message's own bottom
     * margin.
     */
    private void setErrorVisible(boolean visible) {
        if (visible) {
            errorTextView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            targetView.setLayoutParams(layoutParams);
        } else {
            errorTextView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
            layoutParams.bottomMargin = ((ViewGroup.MarginLayoutParams) errorTextView.getLayoutParams()).bottomMargin;
            targetView.setLayoutParams(layoutParams);
        }
    }

    private void updateErrorView() {
        if (errorTextView != null) {
            // An empty message hides the view, restores the original background and clears the
            // icons. A success message is green with the success background and the accepted icon
            // on the right. An error is red with errorBkgResource and no icon.
            if (TextUtils.isEmpty(customMessage)) {
                setErrorVisible(false);
                restoreBackground();
                if (targetView instanceof TextView) {
                    ((TextView) targetView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else if (messageSuccess) {
                setErrorVisible(true);
                errorTextView.setText(customMessage);
                errorTextView.setTextColor(targetView.getResources().getColor(R.color.green));
                setErrorBackground(R.drawable.edit_text_success_bkg);
                if (targetView instanceof TextView) {
                    ((TextView) targetView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_accepted, 0);
                }
            } else {
                setErrorVisible(true);
                errorTextView.setText(customMessage);
                errorTextView.setTextColor(targetView.getResources().getColor(R.color.red_error_edit_text));
                setErrorBackground(errorBkgResource);
                if (targetView instanceof TextView) {
                    ((TextView) targetView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    private void setErrorBackground(int errorBkgResource) {
        // Padding is saved and reapplied because setting a background resource can replace padding
        // with the drawable's own.
        int bottomPadding = targetView.getPaddingBottom();
        int topPadding = targetView.getPaddingTop();
        int leftPadding = targetView.getPaddingLeft();
        int rightPadding = targetView.getPaddingRight();

        targetView.setBackgroundResource(errorBkgResource);
        targetView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    @SuppressLint("NewApi")
    private void restoreBackground() {
        int bottomPadding = targetView.getPaddingBottom();
        int topPadding = targetView.getPaddingTop();
        int leftPadding = targetView.getPaddingLeft();
        int rightPadding = targetView.getPaddingRight();

        // View.setBackground exists only from Jelly Bean, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            targetView.setBackgroundDrawable(originalBackground);
        } else {
            targetView.setBackground(originalBackground);
        }
        targetView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Return the custom message if it is a success message
     *
     * @return null if the custom message is not a success message
     */
    public String getCustomError() {
        return messageSuccess ? customMessage : null;
    }

    public boolean isCustomMessageSuccess() {
        return messageSuccess;
    }

    public void setErrorTextView(TextView textView) {
        // The old message view is detached from its parent before it is replaced, so it no longer
        // shows.
        if (errorTextView != null) {
            ViewGroup oldParent = (ViewGroup) errorTextView.getParent();
            if (oldParent != null) {
                oldParent.removeView(errorTextView);
            }
        }
        this.errorTextView = textView;
        updateErrorView();
    }

    public void setErrorBkgResource(int errorBkgResource) {
        this.errorBkgResource = errorBkgResource;
        updateErrorView();
    }

    // ************ Customization of error display

    public void onSuccessUpdate(String customMessage) {
        // Unlike displayError, the state changes only when a message view exists. A success
        // message for a target outside a LinearLayout is therefore not stored at all.
        if (errorTextView == null) {
            if (!TextUtils.isEmpty(customMessage)) {
                attachErrorView(targetView);
            }
        }
        if (errorTextView != null) {
            if (!messageSuccess) {
                messageSuccess = true;
                this.customMessage = null;
            }
            // update view
            if (!TextUtils.equals(customMessage, this.customMessage)) {
                this.customMessage = customMessage;
                updateErrorView();
            }
        }
    }

    public ErrorHandlerState getState() {
        // Snapshot of background, message and mode in the form updateUsingSavedState reads back.
        return new ErrorHandlerState(errorBkgResource, customMessage, messageSuccess);
    }
}
