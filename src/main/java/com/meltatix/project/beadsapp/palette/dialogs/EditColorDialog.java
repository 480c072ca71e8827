/*
 * Opens a wheel color picker seeded with a color's current value. On confirm, it writes the chosen
 * red, green and blue back to that color inside a transaction, then notifies the listener.
 */
package com.meltatix.project.beadsapp.palette.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class EditColorDialog
{
    private final Context context;
    private final ColorEntity color;
    private final DialogCallback listener;

    public EditColorDialog(Context context, ColorEntity color, DialogCallback listener)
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
     * Mutates the passed ColorEntity before the write, so the caller's object holds the new values
     * even if the update then fails. Alpha is dropped; for example, 0xFF1E90FF sets red 30, green
     * 144, blue 255.
     */
    private void saveColor(DialogInterface dialog, int selectedColor, Integer[] allColors)
    {
        color.setRed(Color.red(selectedColor));
        color.setGreen(Color.green(selectedColor));
        color.setBlue(Color.blue(selectedColor));

        BeadsDatabaseHelper dbHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // A throw in the update leaves the transaction unmarked, so endTransaction rolls it back.
        // The helper closes either way, and the listener is skipped.
        try
        {
            PaletteColors.updatePaletteColor(context, db, color);
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
            dbHelper.close();
        }

        listener.onChanged();
    }

    public void show()
    {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);

        builder.setTitle(context.getString(R.string.title_select_color));
        // Color.rgb makes the starting color fully opaque, matching the alpha-free picker.
        builder.initialColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
        builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
        builder.showAlphaSlider(false);
        builder.setPositiveButton(context.getString(R.string.title_change), (dialog, selectedColor, allColors) -> saveColor(dialog, selectedColor, allColors));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (dialog, i) -> cancelDialog(dialog, i));

        builder.build().show();
    }
}
