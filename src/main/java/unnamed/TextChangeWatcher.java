/*
 * Records a TEXT_CHANGED event after each edit of the watched text; the edited text itself is not
 * read, and the before and during hooks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.appsee.AppseeBackgroundUploader;

/**
 * Tracks when text was changed.
 */
class TextChangeWatcher implements TextWatcher {

    /** {@inheritDoc} */
    @Override
    public void afterTextChanged(Editable s) {
        // Failures are logged and swallowed here, so a recording error does not propagate into the
        // text edit that triggered this callback.
        try {
            ViewEventRecorder.getInstance().addEvent(UiEventType.TEXT_CHANGED, null, AppseeBackgroundUploader.g(""), null);
        } catch (Exception e) {
            SdkLogger.logError(e, AppseeBackgroundUploader.g(""));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /** {@inheritDoc} */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
