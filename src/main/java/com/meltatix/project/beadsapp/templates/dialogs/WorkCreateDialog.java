/*
 * Confirms starting work on a scheme and inserts a work record for the scheme's id and image with
 * WorkDao.insertWork. It then opens WorkActivity on that record. The confirm dialog has no content
 * of its own. Pressing Start does the insert, launches the activity and calls onSuccess, while
 * Cancel or back only closes the dialog.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;
import com.meltatix.project.beadsapp.work.WorkActivity;

/**
 * Dialog for creating work
 */
public class WorkCreateDialog {

    private final Context context;
    private final DialogCallback callback;
    private final SchemeEntity scheme;

    public WorkCreateDialog(Context context, SchemeEntity scheme, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
        this.scheme = scheme;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.text_create_work));
        builder.setPositiveButton(context.getString(R.string.text_start), this::onStartClick);
        builder.setNegativeButton(context.getString(R.string.title_cancel), (dialog, which) -> cancel(dialog, which));

        final AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void onStartClick(DialogInterface dialog, int which) {
        createWork();
    }

    private static void cancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void createWork() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // The helper is closed as soon as the insert returns. The returned WorkEntity supplies the
        // id the next screen needs.
        WorkEntity work = WorkDao.insertWork(database, scheme.getId(), scheme.getImage());
        databaseHelper.close();

        Intent intent = new Intent(context, WorkActivity.class);
        Bundle b = new Bundle();
        // WorkActivity receives the new work's id as a string extra under "key".
        b.putString("key", work.getId());
        intent.putExtras(b);
        context.startActivity(intent);

        // onSuccess comes after startActivity, so the caller is notified once the new screen has
        // been requested.
        callback.onSuccess();
    }
}
