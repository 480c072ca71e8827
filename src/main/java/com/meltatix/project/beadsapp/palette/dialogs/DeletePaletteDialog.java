/*
 * Confirms and deletes a palette, but refuses while any scheme still references it. The check and
 * the delete run in one transaction. The listener is told only when the delete goes through.
 */
package com.meltatix.project.beadsapp.palette.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.entities.Palette;

public class DeletePaletteDialog
{
    private final Context context;
    private final Palette palette;
    private final DialogCallback listener;

    public DeletePaletteDialog(Context context, Palette palette, DialogCallback listener)
    {
        this.context = context;
        this.palette = palette;
        this.listener = listener;
    }

    private static void cancelDialog(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }

    private void deletePalette(DialogInterface d, int i)
    {
        BeadsDatabaseHelper dbHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // Returning here skips setTransactionSuccessful. The finally block then ends the
            // transaction without committing and closes the helper. The listener is not called and
            // the palette stays.
            if (Schemes.hasSchemesForPalette(db, palette.getId()))
            {
                Toast.makeText(context, context.getString(R.string.error_palette_in_use), Toast.LENGTH_LONG).show();
                return;
            }
            // Commits only if the delete itself completes. An exception rolls back the same way as
            // the in-use return.
            Palettes.deletePalette(db, palette);
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
            dbHelper.close();
        }

        // Reached only after a committed delete, once the connection is closed.
        listener.onChanged();
    }

    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_delete_palette));
        // The builder's button dismisses the dialog after deletePalette runs, whether or not the
        // palette was deleted.
        builder.setPositiveButton(context.getString(R.string.title_delete), (d, i) -> deletePalette(d, i));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (d, i) -> cancelDialog(d, i));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
}
