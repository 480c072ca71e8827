/*
 * Asks for confirmation before saving a scheme. Save calls the controller's onPositive, while
 * Cancel and the back key close the window with no callback. Each call to show builds a new window
 * from the stored Context.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;

public class SaveSchemeDialog {
    private final Context context;
    private final DialogCallback controller;

    public SaveSchemeDialog(Context context, DialogCallback controller) {
        this.context = context;
        this.controller = controller;
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The builder closes the window after this returns, so only the callback is needed here.
     */
    private void saveScheme(DialogInterface dialog, int which) {
        controller.onPositive();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.text_save_scheme)).setPositiveButton(this.context.getString(R.string.title_save), (dialog, which) -> saveScheme(dialog, which));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (dialog, which) -> cancelDialog(dialog, which));

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
}
