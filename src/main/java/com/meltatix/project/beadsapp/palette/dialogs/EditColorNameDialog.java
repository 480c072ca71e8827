/*
 * Shows a text field prefilled with a color's name and, on confirm, saves a changed name to the
 * database and notifies the listener. An unchanged name causes no write and no callback. The
 * dialog closes on either button because the builder's own button handlers are used.
 */
package com.meltatix.project.beadsapp.palette.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;

public class EditColorNameDialog
{
    private final Context context;
    private final ColorEntity color;
    private final DialogCallback listener;

    public EditColorNameDialog(Context context, ColorEntity color, DialogCallback listener)
    {
        this.context = context;
        this.color = color;
        this.listener = listener;
    }

    private static void cancelDialog(DialogInterface dialog, int i)
    {
        dialog.cancel();
    }

    private void onConfirm(EditText editText, DialogInterface d, int i)
    {
        // The comparison is exact, so a change in case or whitespace counts as a new name. An
        // empty entry is accepted and stored.
        if(!(editText.getText().toString()).equals(color.getName()))
        {
            // The entity is renamed before the transaction starts, so the caller's object changes
            // even if the update throws.
            color.setName(editText.getText().toString());

            BeadsDatabaseHelper dbHelper = new BeadsDatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                // Uses the same update call as the color picker. A failure rolls back, closes the
                // helper and skips the listener.
                PaletteColors.updatePaletteColor(context, db, color);
                db.setTransactionSuccessful();
            } finally
            {
                db.endTransaction();
                dbHelper.close();
            }

            listener.onChanged();
        }
    }

    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null)
        {
            Toast.makeText(context, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }

        View contentView = inflater.inflate(R.layout.palette_colors_edit_dialog, null);
        builder.setView(contentView);

        final EditText colorEditText = contentView.findViewById(R.id.color_title);
        colorEditText.setText(color.getName());
        // Places the cursor after the prefilled name.
        colorEditText.setSelection(colorEditText.getText().length());
        builder.setPositiveButton(context.getString(R.string.title_change), (d, i) -> onConfirm(colorEditText, d, i));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (d, i) -> cancelDialog(d, i));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
}
