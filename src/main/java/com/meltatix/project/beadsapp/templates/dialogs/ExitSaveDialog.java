/*
 * Asks whether to save a scheme before leaving and reports the answer through a DialogCallback.
 * Save calls onPositive, Do not save cancels the window and then calls onNegative, and Cancel only
 * closes it. Each call to show builds a fresh window from the stored Context.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;

public class ExitSaveDialog {
    private final Context context;
    private final DialogCallback controller;

    public ExitSaveDialog(Context context, DialogCallback controller) {
        this.context = context;
        this.controller = controller;
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Cancels before notifying, so the window is already closing when the controller reacts to the
     * discard choice.
     */
    private void discardChanges(DialogInterface dialog, int which) {
        dialog.cancel();
        controller.onNegative();
    }

    /**
     * No explicit dismiss is needed, because a button wired through the builder closes the
     * AlertDialog after its listener returns.
     */
    private void saveAndExit(DialogInterface dialog, int which) {
        controller.onPositive();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.text_save_scheme_on_exit));
        builder.setPositiveButton(context.getString(R.string.title_save), (dialog, which) -> saveAndExit(dialog, which));
        builder.setNegativeButton(context.getString(R.string.title_do_not_save), (dialog, which) -> discardChanges(dialog, which));
        builder.setNeutralButton(context.getString(R.string.title_cancel), (dialog, which) -> cancelDialog(dialog, which));

        final AlertDialog dialog = builder.create();
        // Being cancelable lets the back key close the window like Cancel, with neither callback
        // fired.
        dialog.setCancelable(true);
        dialog.show();
    }
}
