/*
 * Asks the user to confirm deleting one scheme and removes it by id with Schemes.deleteScheme. It
 * refuses up front when WorkDao reports work for that scheme. show() runs the work check on a
 * connection it closes on both paths, then opens an AlertDialog. Delete performs the deletion in a
 * transaction and then calls onSuccess, while Cancel only cancels the dialog.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;

public class DeleteSchemeDialog {

    private final SchemeEntity scheme;
    private final DialogCallback callback;
    private final Context context;

    public DeleteSchemeDialog(Context context, SchemeEntity scheme, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
        this.scheme = scheme;
    }

    public void show() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // The check is made once, when the dialog opens, against the scheme id passed to the
        // constructor.
        if (WorkDao.hasWorkForScheme(database, scheme.getId())) {
            Toast.makeText(context, context.getText(R.string.warning_cannot_delete_scheme_while_work_exist), Toast.LENGTH_LONG).show();
            databaseHelper.close();
            return;
        }
        databaseHelper.close();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.title_delete_scheme));
        builder.setPositiveButton(context.getString(R.string.title_delete), this::onDeleteClick);
        builder.setNegativeButton(context.getString(R.string.title_cancel), DeleteSchemeDialog::cancel);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void onDeleteClick(DialogInterface dialog, int which) {
        // onSuccess fires only if deleteScheme returns without throwing.
        deleteScheme();
        callback.onSuccess();
    }

    private static void cancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void deleteScheme() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // If Schemes.deleteScheme throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the changes back. The finally block also closes the helper, so no connection is
        // left open.
        database.beginTransaction();
        try {
            Schemes.deleteScheme(context, database, scheme.getId());
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            databaseHelper.close();
        }
    }
}
