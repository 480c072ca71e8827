/*
 * Lets the user add or remove rows at the top or bottom of a template, but only while the template
 * has no work saved against it. The add and remove choices sit in two radio groups, and their
 * listeners make the groups mutually exclusive by clearing the other group. On confirmation the
 * row count is parsed and checked against a 2000-row cap, a 100000-bead cap, and a 3-row minimum.
 * Harness templates changing at the bottom go through ConfirmHeightChangeDialog. All other cases
 * start SchemeRowShiftTask directly.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.templates.tasks.SchemeRowShiftTask;

public class ChangeHeightDialog {

    /**
     * Assigned in show and read by the two group listeners, so show must set them before any check
     * change can fire.
     */
    private RadioGroup addGroup;
    private RadioGroup removeGroup;

    private final TemplateActivity activity;
    private final TemplateEntity template;
    private final DialogCallback listener;

    public ChangeHeightDialog(TemplateActivity activity, TemplateEntity template, DialogCallback listener) {
        this.activity = activity;
        this.template = template;
        this.listener = listener;
    }

    /**
     * Checks for existing work first. The helper is closed on both paths before any dialog is
     * built.
     */
    public void show() {
        final BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        if (WorkDao.hasWorkInTemplate(database, template.getId())) {
            Toast.makeText(activity, activity.getText(R.string.warning_cannot_edit_height_while_work_exist), Toast.LENGTH_LONG).show();
            databaseHelper.close();
            return;
        }
        databaseHelper.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Toast.makeText(activity, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }

        final View dialogView = inflater.inflate(R.layout.template_change_height_dialog, null);
        builder.setView(dialogView);
        final EditText rowsCount = dialogView.findViewById(R.id.edt_rows_count);
        addGroup = dialogView.findViewById(R.id.rbAdd);
        removeGroup = dialogView.findViewById(R.id.rbRemove);
        final RadioButton rbAddTop = dialogView.findViewById(R.id.rbAddTop);
        final RadioButton rbAddBottom = dialogView.findViewById(R.id.rbAddBottom);
        final RadioButton rbRemoveTop = dialogView.findViewById(R.id.rbRemoveTop);
        final RadioButton rbRemoveBottom = dialogView.findViewById(R.id.rbRemoveBottom);

        // The row field starts empty with the cursor at its end.
        rowsCount.setText("");
        rowsCount.setSelection(rowsCount.getText().length());

        // Each listener clears the other group, so at most one of the four radio buttons is
        // checked at a time.
        addGroup.setOnCheckedChangeListener(addGroupListener);
        removeGroup.setOnCheckedChangeListener(removeGroupListener);

        // Left null so the click listener set in bindOkButton decides whether the dialog closes.
        builder.setPositiveButton(activity.getString(R.string.title_change), null);

        builder.setNegativeButton(activity.getString(R.string.title_cancel), (dialog, id) -> cancel(dialog, id));

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> bindOkButton(rbAddTop, rbAddBottom, rowsCount, rbRemoveTop, rbRemoveBottom, alert, dialog));
        alert.setCancelable(true);
        alert.show();
    }

    private static void cancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Must run from the show listener, because the positive button exists only after show.
     */
    private void bindOkButton(RadioButton rbAddTop, RadioButton rbAddBottom, EditText rowsCount, RadioButton rbRemoveTop, RadioButton rbRemoveBottom, AlertDialog alert, DialogInterface dialog) {
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(view -> applyHeightChange(rbAddTop, rbAddBottom, rowsCount, rbRemoveTop, rbRemoveBottom, alert, view));
    }

    /**
     * Validates the count for the checked direction, then dispatches the shift. If no radio button
     * is checked, no validation runs and count stays 0 when dispatched.
     */
    private void applyHeightChange(RadioButton rbAddTop, RadioButton rbAddBottom, EditText rowsCount, RadioButton rbRemoveTop, RadioButton rbRemoveBottom, AlertDialog alert, View view) {
        int count = 0;
        int maxRowsCount = 0;
        if (rbAddTop.isChecked() || rbAddBottom.isChecked()) {
            try {
                // Decimal input is accepted and rounded, so "2.6" becomes 3. Text that does not
                // parse, including an empty field, lands in the catch.
                count = Math.round(Float.parseFloat(rowsCount.getText().toString()));
            } catch (Exception e) {
                maxRowsCount = 2000 - template.getRows();
                rowsCount.setError(activity.getString(R.string.validation_rows_count, Integer.toString(0), Integer.toString(maxRowsCount)));
                return;
            }

            // For example, with 1990 rows the limit is 10, so 11 is rejected because 11 + 1990 >
            // 2000.
            maxRowsCount = 2000 - template.getRows();
            if (TextUtils.isEmpty(rowsCount.getText().toString().trim()) || count + template.getRows() > 2000) {
                rowsCount.setError(activity.getString(R.string.validation_rows_count, Integer.toString(0), Integer.toString(maxRowsCount)));
                return;
            }

            // Caps the total bead count. With 100 columns and 900 rows, adding 100 gives exactly
            // 100000 and is allowed, while 101 is rejected.
            if (template.getCols() * (template.getRows() + count) > 100000) {
                rowsCount.setError(activity.getString(R.string.warning_max_bead_count, Integer.toString(100000)));
                return;
            }
        } else if (rbRemoveTop.isChecked() || rbRemoveBottom.isChecked()) {
            try {
                count = Math.round(Float.parseFloat(rowsCount.getText().toString()));
            } catch (Exception e) {
                // At least 3 rows must remain. With 10 rows the limit shown is 7, so removing 8
                // leaves 2 and is rejected.
                maxRowsCount = template.getRows() - 3;
                rowsCount.setError(activity.getString(R.string.validation_rows_count, Integer.toString(0), Integer.toString(maxRowsCount)));
                return;
            }

            maxRowsCount = template.getRows() - 3;
            if (TextUtils.isEmpty(rowsCount.getText().toString().trim())
                    || ((template.getRows() - count) < 3)) {
                rowsCount.setError(activity.getString(R.string.validation_rows_count, Integer.toString(0), Integer.toString(maxRowsCount)));
                return;
            }
        }

        // Only bottom-side changes on harness templates ask for confirmation. Top-side changes,
        // and any change on other types, start the task directly.
        if (template.getType().equals(TemplateTypes.getHarnessType()) && (rbAddBottom.isChecked() || rbRemoveBottom.isChecked())) {
            new ConfirmHeightChangeDialog(activity, template, rbAddTop.isChecked(), rbAddBottom.isChecked(), rbRemoveTop.isChecked(), rbRemoveBottom.isChecked(), count, listener).show();
        } else {
            SchemeRowShiftTask schemeRowShiftTask = new SchemeRowShiftTask(activity, template, rbAddTop.isChecked(), rbAddBottom.isChecked(), rbRemoveTop.isChecked(), rbRemoveBottom.isChecked(), count, listener);
            schemeRowShiftTask.execute();
        }

        // Closes this dialog in both branches, including while the confirmation dialog is still
        // open.
        alert.dismiss();
    }

    /**
     * Detaches removeGroup's listener while clearing it, so the clear does not call back into
     * removeGroupListener and then clear this group in turn.
     */
    private final RadioGroup.OnCheckedChangeListener addGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i)
        {
            if (i != -1) {
                removeGroup.setOnCheckedChangeListener(null);
                removeGroup.clearCheck();
                removeGroup.setOnCheckedChangeListener(removeGroupListener);
            }
        }
    };

    /**
     * Mirror of addGroupListener. A checked id of -1 comes from clearCheck and is ignored.
     */
    private final RadioGroup.OnCheckedChangeListener removeGroupListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i)
        {
            if(i != -1) {
                addGroup.setOnCheckedChangeListener(null);
                addGroup.clearCheck();
                addGroup.setOnCheckedChangeListener(addGroupListener);
            }
        }
    };
}
