/*
 * Asks which template type a file should be imported as, then hands the intent and the chosen type
 * to NavigationActivity.importFile. The spinner lists the flat and cylinder titles as plain
 * strings. On confirm, the chosen title is mapped back to a type through
 * TemplateTypes.getTypeByTitle. The confirm button is wired by an on-show listener after the
 * window appears, and the window closes only once importFile has returned.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.meltatix.project.beadsapp.NavigationActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;

import java.util.ArrayList;

public class SelectTemplateTypeDialog {
    private final NavigationActivity activity;
    /**
     * This is the intent that triggered the import; it is passed on unchanged to importFile on
     * confirm.
     */
    private final Intent intent;

    public SelectTemplateTypeDialog(NavigationActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs from the on-show listener because getButton returns the button only once the dialog is
     * shown. Setting its click listener directly, rather than through the builder, also stops the
     * automatic dismiss.
     */
    private void bindConfirmButton(Spinner spnTemplateType, AlertDialog dialog, DialogInterface dial) {
        Button saveButton = ((AlertDialog) dial).getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onConfirmClicked(spnTemplateType, dialog, view));
    }

    /**
     * Dismisses only after importFile returns, so if importFile throws, the window stays open.
     */
    private void onConfirmClicked(Spinner spnTemplateType, AlertDialog dialog, View view) {
        String templateType = TemplateTypes.getTypeByTitle(activity, String.valueOf(spnTemplateType.getSelectedItem()));
        this.activity.importFile(this.intent, templateType);
        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            View layout = inflater.inflate(R.layout.select_template_type_dialog, null);
            builder.setView(layout);

            // Mapping controls
            Spinner spnTemplateType = layout.findViewById(R.id.spinner_template_type);

            // Building Template Type Spinner
            // building spinner data (what to be shown as a dropdown)
            ArrayList<String> templateTypes = new ArrayList<>();
            // The order of adding sets the spinner order, so flat is first and is the initial
            // selection.
            String flatTemplateType = this.activity.getString(TemplateTypes.getFlatTitleRes());
            templateTypes.add(flatTemplateType);
            String cylinderTemplateType = this.activity.getString(TemplateTypes.getCylinderTitleRes());
            templateTypes.add(cylinderTemplateType);
            // setting spinner data
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.activity, R.layout.spinner_item, templateTypes);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // align spinner with adapter
            spnTemplateType.setAdapter(adapter);
            // end of building Template Type Spinner

            builder.setPositiveButton(this.activity.getString(R.string.title_save), null);
            builder.setNegativeButton(this.activity.getString(R.string.title_cancel), (dialog, which) -> cancelDialog(dialog, which));

            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dial -> bindConfirmButton(spnTemplateType, dialog, dial));
            dialog.setCancelable(true);
            dialog.show();

        } else {
            // Without an inflater no window appears, only this toast.
            Toast.makeText(this.activity, "Inflater is null", Toast.LENGTH_LONG).show();
        }
    }
}
