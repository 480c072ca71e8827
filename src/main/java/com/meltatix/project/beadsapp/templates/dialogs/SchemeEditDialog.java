/*
 * Edits a scheme's title in place. show() pre-fills the text field with the current title, puts
 * the cursor at its end and waits until the dialog is shown before binding the Edit button.
 * Pressing Edit validates the text and writes the new title into the SchemeEntity. It then
 * persists the change through Schemes.updateScheme and calls the callback before closing the
 * dialog.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;

public class SchemeEditDialog {

    private final Context context;
    private final DialogCallback callback;
    private final SchemeEntity scheme;

    public SchemeEditDialog(Context context, SchemeEntity scheme, DialogCallback callback) {
        this.context = context;
        this.scheme = scheme;
        this.callback = callback;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Toast.makeText(context, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }

        final View view = inflater.inflate(R.layout.scheme_edit_dialog, null);
        builder.setView(view);

        final EditText schemeTitle = view.findViewById(R.id.scheme_title);
        schemeTitle.setText(scheme.getTitle());
        schemeTitle.setSelection(schemeTitle.getText().length());

        // The null listener still makes the button appear; its real handler is attached in
        // bindPositiveButton.
        builder.setPositiveButton(context.getString(R.string.title_edit), null);
        builder.setNegativeButton(context.getString(R.string.title_cancel), (dialog, which) -> cancel(dialog, which));

        final AlertDialog alertDialog = builder.create();

        // Binding waits for the show event, when the dialog's buttons exist and getButton can
        // return the positive one.
        alertDialog.setOnShowListener(dialog -> this.bindPositiveButton(schemeTitle, alertDialog, dialog));
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    // The click handler is set after showing so the dialog stays open when validation fails
    private void bindPositiveButton(EditText schemeTitle, AlertDialog alertDialog, DialogInterface dialog) {
        Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(view -> saveScheme(schemeTitle, alertDialog, view));
    }

    private void saveScheme(EditText schemeTitle, AlertDialog alertDialog, View view) {
        // A title made only of spaces counts as empty and leaves the dialog open with an error.
        // The check trims the text but the saved value is not trimmed, so " Roses " is stored with
        // its spaces.
        if (TextUtils.isEmpty(schemeTitle.getText().toString().trim())) {
            schemeTitle.setError(context.getString(R.string.validation_scheme_name_cannot_be_empty));
            return;
        }

        // The entity is changed before the write, so the caller's SchemeEntity already holds the
        // new title.
        scheme.setTitle(schemeTitle.getText().toString());

        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        Schemes.updateScheme(database, scheme);
        databaseHelper.close();

        // Only a successful save reaches onSuccess. dismiss is called explicitly because the
        // custom click listener does not close the dialog.
        callback.onSuccess();
        alertDialog.dismiss();
    }

    private static void cancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
