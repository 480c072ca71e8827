package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.utils.DialogCallback;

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

    private void discardChanges(DialogInterface dialog, int which) {
        dialog.cancel();
        controller.onNegative();
    }

    private void saveAndExit(DialogInterface dialog, int which) {
        controller.onPositive();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.a(this.context.getString(R.string.text_save_scheme_on_exit));
        builder.a(context.getString(R.string.title_save), (dialog, which) -> saveAndExit(dialog, which));
        builder.b(context.getString(R.string.title_do_not_save), (dialog, which) -> discardChanges(dialog, which));
        builder.c(context.getString(R.string.title_cancel), (dialog, which) -> cancelDialog(dialog, which));

        final AlertDialog dialog = builder.b();
        dialog.setCancelable(true);
        dialog.show();
    }
}
