/*
 * Builds a plain AlertDialog that lists the static MobileCodeUtils.sCodeList as single-choice
 * items. Tapping an item passes that list element to the callback and closes the dialog. When the
 * list is null or empty, the dialog has no items and can only be cancelled.
 */
package com.global.foodpanda.android.fragments.pickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.global.foodpanda.android.adapters.MobileCodeAdapter;
import com.global.foodpanda.android.callbacks.MobileCodeCallback;
import com.global.foodpanda.android.utils.MobileCodeUtils;

public class MobileCodePicker {

    public static Dialog getDialog(Context context, final MobileCodeCallback codeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (MobileCodeUtils.sCodeList != null && !MobileCodeUtils.sCodeList.isEmpty()) {
            // Passing -1 means no item starts checked. The clicked index is used to read sCodeList
            // directly, so the list must not change between building the dialog and the tap.
            builder.setSingleChoiceItems(new MobileCodeAdapter(MobileCodeUtils.sCodeList), -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    codeCallback.onCodeSelected(MobileCodeUtils.sCodeList.get(item));
                    dialog.dismiss();
                }
            });
        }
        builder.setCancelable(true);

        Dialog dialog = builder.create();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
            // The no-title feature is requested here, before the dialog is shown and its content
            // is set, which is the point at which a window still accepts feature requests.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
