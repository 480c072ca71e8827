/*
 * Asks for a new palette name and inserts a palette with the default scheme type. The positive
 * button gets its handler only once the dialog is showing. That lets onConfirm reject a blank name
 * with an inline error and keep the dialog open. On success it writes the row, notifies the
 * listener and dismisses the dialog itself.
 */
package com.meltatix.project.beadsapp.palette.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.dao.Palettes;

public class AddPaletteDialog
{
    private final Context context;
    private final DialogCallback listener;

    public AddPaletteDialog(Context context, DialogCallback listener)
    {
        this.context = context;
        this.listener = listener;
    }

    private static void cancelDialog(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }

    private void onConfirm(EditText et, AlertDialog dialog, View v)
    {
        // Only the blank check trims the text, so "   " is rejected, but the name is stored
        // exactly as typed.
        if(TextUtils.isEmpty(et.getText().toString().trim()))
        {
            et.setError(context.getString(R.string.validation_palette_name_cannot_be_empty));
        } else {
            BeadsDatabaseHelper dbHelper = new BeadsDatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Palettes.insertPalette(db, et.getText().toString(), SchemeTypes.defaultType(), 0, 0);
            // The helper is closed before the listener runs, so the caller reloads after the
            // insert has finished.
            dbHelper.close();

            listener.onChanged();

            dialog.dismiss();
        }
    }

    // Replaces the positive button's handler so the dialog stays open when validation fails
    private void bindPositiveButton(EditText editText, AlertDialog dialog, DialogInterface dialogInterface)
    {
        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm(editText, dialog, v));
    }

    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getSystemService can return null. In that case no dialog appears and a toast is shown
        // instead.
        if(inflater == null)
        {
            Toast.makeText(context, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }

        View contentView = inflater.inflate(R.layout.palette_edit_dialog, null);
        builder.setView(contentView);

        final EditText paletteEditText = contentView.findViewById(R.id.palette_title);
        paletteEditText.setText("");
        paletteEditText.setSelection(paletteEditText.getText().length());
        // Passing null keeps the button but leaves its click behaviour to bindPositiveButton.
        builder.setPositiveButton(context.getString(R.string.title_add), null);
        builder.setNegativeButton(context.getString(R.string.title_cancel), (d, id) -> cancelDialog(d, id));

        AlertDialog dialog = builder.create();
        // Buttons exist only after show, so the handler is bound in the show listener rather than
        // before.
        dialog.setOnShowListener(dialogInterface -> bindPositiveButton(paletteEditText, dialog, dialogInterface));
        dialog.setCancelable(true);
        dialog.show();
    }

}
