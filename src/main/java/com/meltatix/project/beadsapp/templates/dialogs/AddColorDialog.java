/*
 * Shows a circular color picker and, when the user presses the add button, turns the picked color
 * into a new entry of the caller's color list. The list passed to the constructor is changed in
 * place, so the caller sees the new entry directly. The listener's onDataChanged is called only
 * after an entry was actually added. A picked color whose red, green and blue all match an
 * existing entry is refused with a toast message.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

public class AddColorDialog {

    private final Context context;
    /**
     * Shared with the caller: addColor appends to this same list and also reads it for the
     * duplicate check.
     */
    private final ArrayList<ColorEntity> colors;
    private final DialogCallback listener;

    public AddColorDialog(Context context, ArrayList<ColorEntity> colors, DialogCallback listener) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
    }

    public void show() {
        // The picker opens on red (230, 0, 0) with the alpha slider hidden, so only opaque RGB
        // choices are offered.
        ColorPickerDialogBuilder.with(context)
                .setTitle(context.getString(R.string.title_select_color))
                .initialColor(Color.rgb(230, 0, 0))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .showAlphaSlider(false)
                .setOnColorSelectedListener(color -> onColorSelected(color))
                .setPositiveButton(context.getString(R.string.title_add), (dialog, color, allColors) -> {
                    addColor(dialog, color, allColors);
                })
                .setNegativeButton(context.getString(R.string.title_cancel), (dialog, which) -> {
                    cancel(dialog, which);
                })
                .build()
                .show();
    }

    private static void cancel(DialogInterface dialog, int which) {

    }

    private static void onColorSelected(int color) {

    }

    /**
     * Receives the last color picked in the wheel, not any value from allColors.
     */
    private void addColor(final DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
        boolean canBeAdded = true;
        // Only the RGB channels are kept, so alpha is dropped. For example, 0xFFE60000 becomes red
        // 230, green 0, blue 0.
        ColorEntity selectedColor = new ColorEntity("", "", Color.red(lastSelectedColor), Color.green(lastSelectedColor), Color.blue(lastSelectedColor), "", 0L, 0L);

        // Every entry is compared. One match on all three channels is enough to block the add.
        for (ColorEntity color : colors) {
            if (selectedColor.getRed() == color.getRed()
                    && selectedColor.getGreen() == color.getGreen()
                    && selectedColor.getBlue() == color.getBlue()) {
                canBeAdded = false;
            }
        }

        // The listener is notified only on a real insert. A duplicate shows a toast and leaves the
        // list untouched.
        if (canBeAdded) {
            colors.add(selectedColor);
            listener.onDataChanged();
        } else {
            Toast.makeText(context, context.getString(R.string.test_color_already_exist), Toast.LENGTH_LONG).show();
        }
    }

}
