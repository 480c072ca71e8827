/*
 * Asks the user to confirm deleting one work. On confirmation it removes the work from the
 * database and then calls the callback's onConfirm, while cancelling closes the dialog without
 * touching the database or the callback.
 */
package com.meltatix.project.beadsapp.work.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;

public class DeleteWorkDialog {

    private final Context context;
    private final DialogCallback callback;
    private final WorkEntity work;

    public DeleteWorkDialog(Context context, WorkEntity work, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
        this.work = work;
    }

    /**
     * Shared by the Cancel button; the button index is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    /**
     * The helper is closed before onConfirm, so the callback runs after the delete has been issued
     * and the database released.
     */
    private void deleteWork() {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        WorkDao.deleteWork(db, work);
        helper.close();
        callback.onConfirm();
    }

    private void onDeleteClicked(DialogInterface dialog, int whichButton) {
        deleteWork();
    }

    public void show() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.text_delete_work));
        builder.setPositiveButton(context.getString(R.string.title_delete), (dialog, whichButton) -> onDeleteClicked(dialog, whichButton));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (dialog, whichButton) -> dismissDialog(dialog, whichButton));
        android.support.v7.app.AlertDialog alert = builder.create();
        // Back dismisses it too, which, like Cancel, does not reach the callback.
        alert.setCancelable(true);
        alert.show();
    }

}
