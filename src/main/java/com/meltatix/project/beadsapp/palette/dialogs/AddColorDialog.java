/*
 * Lets the user pick a color on a wheel picker and adds it to the given palette unless an equal
 * color is already there. The positive button inserts the color's red, green and blue inside a
 * transaction. It then either notifies the listener or shows a toast when the insert reports the
 * color as already present.
 */
package com.meltatix.project.beadsapp.palette.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class AddColorDialog
{
    private final Context context;
    private final Palette palette;
    private final DialogCallback listener;

    public AddColorDialog(Context context, Palette palette, DialogCallback listener)
    {
        this.context = context;
        this.palette = palette;
        this.listener = listener;
    }

    /**
     * Splits the picked ARGB int into 0–255 components and drops alpha; for example, 0xFF336699
     * becomes 51, 102, 153. The color is stored with an empty name. If the insert throws, the
     * finally block ends the transaction unmarked, so it rolls back and the helper still closes.
     */
    private void addColor(DialogInterface dialog, int color, Integer[] allColors)
    {
        BeadsDatabaseHelper dbHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ColorEntity resultColor;
        db.beginTransaction();
        try
        {
            resultColor = PaletteColors.insertPaletteColorIfAbsent(context, db, palette.getId(), Color.red(color), Color.green(color), Color.blue(color), "");
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
            dbHelper.close();
        }

        // A null result means the color already exists. The listener runs only after the
        // transaction has ended and the connection is closed, so a reload sees the committed row.
        if(resultColor != null)
        {
            listener.onChanged();
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.test_color_already_exist), Toast.LENGTH_LONG).show();
        }
    }

    private static void cancelDialog(DialogInterface dialog, int i)
    {}

    private static void onColorPreview(int selectedColor)
    {}

    public void show()
    {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);

        builder.setTitle(context.getString(R.string.title_select_color));
        // Every new pick starts from the same fixed red, not from an existing palette color.
        builder.initialColor(Color.rgb(230, 0, 0));
        builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
        builder.showAlphaSlider(false);
        builder.setOnColorSelectedListener(selectedColor -> onColorPreview(selectedColor));
        builder.setPositiveButton(context.getString(R.string.title_add), (dialog, selectedColor, allColors) -> addColor(dialog, selectedColor, allColors));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (dialog, i) -> cancelDialog(dialog, i));

        builder.build().show();
    }
}
