/*
 * Asks for confirmation and deletes one color from its palette inside a transaction, then notifies
 * the listener so the list can reload. Cancelling closes the dialog without touching the database.
 */
package com.meltatix.project.beadsapp.palette.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;

public class DeleteColorDialog
{
    private final Context context;
    private final ColorEntity color;
    private final DialogCallback listener;

    public DeleteColorDialog(Context context, ColorEntity color, DialogCallback listener)
    {
        this.context = context;
        this.color = color;
        this.listener = listener;
    }

    private static void cancelDialog(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }

    /**
     * If the delete throws, the transaction ends unmarked and rolls back, and the helper still
     * closes. The listener is not called, because the exception leaves before it.
     */
    private void deleteColor(DialogInterface d, int i)
    {
        BeadsDatabaseHelper dbHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            PaletteColors.deletePaletteColor(context, db, color);
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
            dbHelper.close();
        }

        // Runs after the connection is closed, so a reload sees the committed delete.
        listener.onChanged();
    }

    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_delete_palette_color));
        // Builder buttons dismiss the dialog after their handler runs, so deleteColor needs no
        // dismiss call.
        builder.setPositiveButton(context.getString(R.string.title_delete), (d, i) -> deleteColor(d, i));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (d, i) -> cancelDialog(d, i));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
}
