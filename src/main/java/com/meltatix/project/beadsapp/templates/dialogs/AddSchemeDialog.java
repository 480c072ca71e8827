/*
 * Collects a scheme title and a choice between keeping the template's original colors, reduced to
 * a chosen count, and mapping onto a stored palette. It then starts a SchemeCreateTask for the
 * template. Palettes are read from the database once, before the dialog is built, and feed the
 * spinner. The add button is wired only after the dialog is shown. Because of that, a failed title
 * check leaves the dialog open instead of closing it.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.templates.tasks.SchemeCreateTask;

import java.util.ArrayList;

public class AddSchemeDialog {

    private final TemplateActivity activity;
    private final TemplateEntity template;
    private final DialogCallback listener;

    public AddSchemeDialog(TemplateActivity activity, TemplateEntity template, DialogCallback listener) {
        this.activity = activity;
        this.template = template;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Toast.makeText(activity, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }

        final View dialogView = inflater.inflate(R.layout.scheme_add_dialog, null);
        builder.setView(dialogView);

        final EditText schemeTitle = dialogView.findViewById(R.id.scheme_title);
        final Switch useOriginalColorsSwitch = dialogView.findViewById(R.id.useOriginalColorsSwitch);
        final LinearLayout colorCountLayout = dialogView.findViewById(R.id.colorCountLayout);
        final LinearLayout paletteLayout = dialogView.findViewById(R.id.paletteLayout);
        final SeekBar colorCountSeekBar = dialogView.findViewById(R.id.colorCountSeekBar);
        final Spinner paletteSpinner = dialogView.findViewById(R.id.spinner_palette);

        // The palette list is loaded synchronously on the calling thread. The helper is closed
        // before the dialog appears, and the adapter keeps the returned list.
        final BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        final ArrayList<Palette> palettes = Palettes.getPalettes(activity, database, false, false, false);
        databaseHelper.close();

        final ArrayAdapter<Palette> dataAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, palettes);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        paletteSpinner.setAdapter(dataAdapter);

        // With no palettes the switch cannot be turned off, so the scheme always uses original
        // colors and paletteSpinner.getSelectedItem is never read.
        if (palettes.size() == 0) {
            useOriginalColorsSwitch.setEnabled(false);
        }

        // Seekbar settings
        colorCountSeekBar.setMax(12);
        colorCountSeekBar.setProgress(4);

        // Color count layout
        colorCountLayout.setVisibility(View.VISIBLE);
        paletteLayout.setVisibility(View.GONE);

        // Use original color switch
        useOriginalColorsSwitch.setChecked(true);
        useOriginalColorsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> toggleLayouts(colorCountLayout, paletteLayout, compoundButton, isChecked));

        // A null listener here plus a click listener attached in bindPositiveButton stops the
        // button from closing the dialog automatically. That lets saveScheme keep it open when
        // validation fails.
        builder.setPositiveButton(activity.getString(R.string.title_add), null);
        builder.setNegativeButton(activity.getString(R.string.title_cancel), (dialogInterface, i) -> {
            cancel(dialogInterface, i);
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> bindPositiveButton(schemeTitle, useOriginalColorsSwitch, colorCountSeekBar, paletteSpinner, alertDialog, dialog));
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private static void cancel(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Runs from the show listener because getButton returns the positive button only once the
     * dialog has been shown.
     */
    private void bindPositiveButton(EditText schemeTitle, Switch useOriginalColorsSwitch, SeekBar colorCountSeekBar, Spinner paletteSpinner, AlertDialog alertDialog, DialogInterface dialog) {
        Button addButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        addButton.setOnClickListener(view -> saveScheme(schemeTitle, useOriginalColorsSwitch, colorCountSeekBar, paletteSpinner, alertDialog, view));
    }

    /**
     * Validates the title, derives a tolerance from the color count, and starts the creation task.
     * It closes the dialog only when a task was started.
     */
    private void saveScheme(EditText schemeTitle, Switch useOriginalColorsSwitch, SeekBar colorCountSeekBar, Spinner paletteSpinner, AlertDialog alertDialog, View view) {
        String title = schemeTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title.trim())) {
            schemeTitle.setError(activity.getString(R.string.validation_scheme_name_cannot_be_empty));
            return;
        }

        boolean useOriginalColors = useOriginalColorsSwitch.isChecked();
        int colorCount = colorCountSeekBar.getProgress();
        // Tolerance grows as the count drops. Count 12 gives 1 + 24 = 25, count 4 gives 81 + 24 =
        // 105, and count 0 gives 169 + 24 = 193.
        double tolerance = Math.pow((colorCount - 13) * -1, 2) + 24;
        Palette palette = null;

        // The palette stays null when original colors are used. The task receives either a palette
        // or null.
        if (!useOriginalColors) {
            palette = (Palette) paletteSpinner.getSelectedItem();
        }

        // The task runs asynchronously. The dialog is dismissed right away without waiting for it,
        // and the listener is handed to the task.
        SchemeCreateTask schemeCreateTask = new SchemeCreateTask(activity, title, tolerance, colorCount, template, palette, listener);
        schemeCreateTask.execute();
        alertDialog.dismiss();
    }

    /**
     * Shows exactly one of the two option layouts: the color count when checked, the palette
     * picker when unchecked.
     */
    private static void toggleLayouts(LinearLayout colorCountLayout, LinearLayout paletteLayout, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            colorCountLayout.setVisibility(View.VISIBLE);
            paletteLayout.setVisibility(View.GONE);
        } else {
            colorCountLayout.setVisibility(View.GONE);
            paletteLayout.setVisibility(View.VISIBLE);
        }
    }
}
