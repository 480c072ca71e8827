/*
 * Starts a new scheme from a template, letting the user either create a new palette or reuse an
 * existing one. show() inflates the layout and loads the palette list once from the database into
 * a spinner. It also wires a switch that hides or reveals the palette picker. The Create button
 * reads the switch and spinner and hands the template, palette and callback to a BlankSchemeTask;
 * this class never calls the callback itself.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.templates.tasks.BlankSchemeTask;

import java.util.ArrayList;

/**
 * Dialog for creating a new scheme from a template.
 */
public class SchemeCreateDialog {

    private final TemplateEntity template;
    private final DialogCallback callback;
    private final TemplateActivity activity;

    public SchemeCreateDialog(TemplateActivity activity, TemplateEntity template, DialogCallback callback) {
        this.activity = activity;
        this.template = template;
        this.callback = callback;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getSystemService can return null, in which case a toast is shown and no dialog opens.
        if (inflater == null) {
            Toast.makeText(activity, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }

        final View view = inflater.inflate(R.layout.scheme_create_dialog, null);
        builder.setView(view);

        final Switch createNewPaletteSwitch = view.findViewById(R.id.createNewPaletteSwitch);
        final LinearLayout paletteLayout = view.findViewById(R.id.paletteLayout);
        final Spinner spinnerPalette = view.findViewById(R.id.spinner_palette);

        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // The list is read once, while the dialog is built, and the helper is closed straight
        // after the read.
        ArrayList<Palette> palettes = Palettes.getPalettes(activity, database, false, false, false);
        databaseHelper.close();

        ArrayAdapter<Palette> spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, palettes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerPalette.setAdapter(spinnerArrayAdapter);

        // With no palettes the switch is disabled. Because it is then left checked, the user can
        // only choose a new palette.
        if (palettes.size() == 0) {
            createNewPaletteSwitch.setEnabled(false);
        }

        // The initial state is set by hand before the listener is attached, so setChecked(true)
        // does not fire setPaletteVisibility. The layout starts hidden to match the checked
        // switch.
        paletteLayout.setVisibility(LinearLayout.GONE);
        createNewPaletteSwitch.setChecked(true);

        createNewPaletteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setPaletteVisibility(paletteLayout, buttonView, isChecked));

        builder.setPositiveButton(activity.getString(R.string.title_create), (dialog, which) -> createScheme(createNewPaletteSwitch, spinnerPalette, dialog, which));
        builder.setNegativeButton(activity.getString(R.string.title_cancel), (dialog, which) -> cancel(dialog, which));

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Checked means a new palette, so the picker is hidden; unchecked shows it.
     */
    private static void setPaletteVisibility(LinearLayout paletteLayout, CompoundButton buttonView, boolean isChecked) {
        paletteLayout.setVisibility(isChecked ? LinearLayout.GONE : LinearLayout.VISIBLE);
    }

    private void createScheme(Switch createNewPaletteSwitch, Spinner spinnerPalette, DialogInterface dialog, int which) {
        Palette palette = null;
        // A null palette is passed when the switch is checked; otherwise the spinner's current
        // Palette is used.
        if (!createNewPaletteSwitch.isChecked()) {
            palette = (Palette) spinnerPalette.getSelectedItem();
        }

        // The callback is passed on to the task; no callback call happens in this class.
        BlankSchemeTask task = new BlankSchemeTask(activity, template, palette, callback);
        task.execute();
    }

    private static void cancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
