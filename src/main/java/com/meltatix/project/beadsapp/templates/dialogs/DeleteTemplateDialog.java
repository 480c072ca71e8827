/*
 * Guards and carries out deletion of a whole template through TemplateDao.deleteTemplate. show()
 * first asks WorkDao whether the template has any work; if it does, it shows a long toast and
 * stops, and otherwise it opens a confirm dialog. Pressing Delete deletes inside a transaction and
 * then calls onSuccess on the callback. Cancel or back closes the dialog with no callback.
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
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;

/**
 * Dialog for deleting template
 */
public class DeleteTemplateDialog {

    private final TemplateEntity template;
    private final DialogCallback callback;
    private final Context context;

    public DeleteTemplateDialog(Context context, TemplateEntity template, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
        this.template = template;
    }

    public void show() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // The database is opened only for this check. It is closed on both the refusal path and
        // the normal path, before the dialog is built.
        if (WorkDao.hasWorkInTemplate(database, template.getId())) {
            Toast.makeText(context, context.getText(R.string.warning_cannot_delete_template_while_work_exist), Toast.LENGTH_LONG).show();
            databaseHelper.close();
            return;
        }
        databaseHelper.close();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.title_delete_template));
        builder.setPositiveButton(context.getString(R.string.title_delete), this::onDeleteClick);
        builder.setNegativeButton(context.getString(R.string.title_cancel), DeleteTemplateDialog::cancel);

        final AlertDialog alertDialog = builder.create();

        // Because the dialog is cancelable, back or an outside tap dismisses it without reaching
        // onDeleteClick, so nothing is deleted.
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void onDeleteClick(DialogInterface dialog, int which) {
        deleteTemplate();
        callback.onSuccess();
    }

    private static void cancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void deleteTemplate() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // setTransactionSuccessful is reached only after TemplateDao.deleteTemplate returns, so an
        // exception rolls everything back in endTransaction.
        database.beginTransaction();
        try {
            TemplateDao.deleteTemplate(context, database, template);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            databaseHelper.close();
        }
    }
}
