/*
 * Shows a Yes/Cancel alert whose message is the translated string for a resource id passed to
 * getInstance. At attach time it picks a listener: the parent fragment if it implements
 * ConfirmationDialogListener, otherwise the host activity. Only the Yes button is wired back to
 * this fragment, so okPressed on that listener is the only outcome; Cancel just closes the dialog.
 */
package com.global.foodpanda.android.fragments.pickers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.global.foodpanda.android.custom.fragments.FPDialogFragment;
import com.global.foodpanda.android.utils.TranslationUtils;

public class ConfirmationDialogFragment extends FPDialogFragment implements
        DialogInterface.OnClickListener {

    private ConfirmationDialogListener listener2;

    public interface ConfirmationDialogListener {
        void okPressed(ConfirmationDialogFragment confirmationDialogFragment);
    }

    public static ConfirmationDialogFragment getInstance(final int message_translated_id) {
        ConfirmationDialogFragment instance = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("message", message_translated_id);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof ConfirmationDialogListener) {
            listener2 = (ConfirmationDialogListener) getParentFragment();
        } else {
            // If neither the parent fragment nor the activity implements
            // ConfirmationDialogListener, this cast throws ClassCastException during attach.
            listener2 = (ConfirmationDialogListener) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The "message" argument is a string resource id stored by getInstance, and
        // TranslationUtils turns it into the text to show.
        String messageToShow = TranslationUtils.getInstance().loadString(getActivity(), null, null, getArguments().getInt("message"));

        return new AlertDialog.Builder(getActivity())
                .setMessage(messageToShow)
                .setPositiveButton(android.R.string.yes, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE can arrive here, because the negative button was given a null
        // listener.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                listener2.okPressed(this);
                break;
        }
    }

}
