/*
 * Shows a dialog with a slider for how closely colors must match, and on confirmation starts a
 * background recolor of the palette at the chosen level. showResetDialog builds the dialog from
 * the activity, seeds the slider with the palette's stored tolerance level and wires both buttons.
 * confirmReset turns the slider position into a color distance and hands it, the raw slider value
 * and the callback to RecolorTask.
 */
package com.meltatix.project.beadsapp.palette.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.palette.PaletteColorsActivity;
import com.meltatix.project.beadsapp.palette.recolor.RecolorTask;

public class ResetPaletteDialog {
    private final PaletteColorsActivity activity;
    private final TemplateEntity template;
    private final Palette palette;
    private final DialogCallback listener;

    public ResetPaletteDialog(PaletteColorsActivity activity,
                              TemplateEntity template,
                              Palette palette,
                              DialogCallback listener) {
        this.activity = activity;
        this.template = template;
        this.palette = palette;
        this.listener = listener;
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void confirmReset(SeekBar seekBar, DialogInterface dialog, int which) {
        // The slider runs from 0 to 12, so the distance goes from 24 + 13² = 193 at 0 down to 24 +
        // 1² = 25 at 12; for example, 5 gives 24 + 64 = 88.
        int sliderValue = seekBar.getProgress();
        // Lower slider values give a larger color distance threshold
        final double tolerance = 24 + Math.pow((sliderValue - 13) * -1, 2);

        // The raw slider value is passed as well so the task can save it back as the palette's
        // tolerance level; the listener is notified by the task, not here.
        new RecolorTask(activity, template, palette, tolerance, sliderValue, listener).execute();
    }

    public void showResetDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Without an inflater no dialog is built, and the user only sees a toast.
        if (inflater == null){
            Toast.makeText(activity, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.reset_palette_dialog, null);
        dialogBuilder.setView(contentView);

        SeekBar seekBar = contentView.findViewById(R.id.seekBar);
        // With a cap of 12, the term 13 minus the progress is always at least 1, so the squared
        // part never drops below 1.
        seekBar.setMax(12);
        // This is set after the maximum, so a stored level above 12 is clamped to the far end of
        // the bar.
        seekBar.setProgress(palette.getToleranceLevel());

        dialogBuilder.setPositiveButton(activity.getString(R.string.title_change),
                (dialog, which) -> confirmReset(seekBar, dialog, which));

        dialogBuilder.setNegativeButton(activity.getString(R.string.title_cancel),
                (dialog, which) -> cancelDialog(dialog, which));

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }



}
