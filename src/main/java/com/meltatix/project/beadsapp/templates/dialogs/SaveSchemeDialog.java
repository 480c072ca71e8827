package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.utils.DialogCallback;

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

    private void saveScheme(DialogInterface dialog, int which) {
        controller.onPositive();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.a(this.context.getString(R.string.text_save_scheme)).a(this.context.getString(R.string.title_save), (dialog, which) -> saveScheme(dialog, which));
        builder.b(context.getString(R.string.title_cancel), (dialog, which) -> cancelDialog(dialog, which));

        final AlertDialog dialog = builder.b();
        dialog.setCancelable(true);
        dialog.show();
    }
}
