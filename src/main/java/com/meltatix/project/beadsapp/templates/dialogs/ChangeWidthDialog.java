/*
 * Lets the user add or remove columns at the start or end of a template, and refuses to open while
 * the template has saved work. Two radio groups, one for adding and one for removing, are kept
 * mutually exclusive by listeners that clear the opposite group. The confirm button parses the
 * column count and checks it against a 2000-column cap, a 100000-bead cap, and a 3-column minimum.
 * Every accepted change on a harness template goes through ConfirmWidthChangeDialog. Other
 * template types start SchemeColumnShiftTask directly.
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
import com.meltatix.project.beadsapp.templates.tasks.SchemeColumnShiftTask;

public class ChangeWidthDialog {

    /**
     * Set in show and read by both group listeners, so they must be assigned before the listeners
     * are attached.
     */
    private RadioGroup addGroup;
    private RadioGroup removeGroup;

    private final TemplateActivity activity;
    private final TemplateEntity template;
    private final DialogCallback listener;

    public ChangeWidthDialog(TemplateActivity activity, TemplateEntity template, DialogCallback listener) {
        this.activity = activity;
        this.template = template;
        this.listener = listener;
    }

    /**
     * The work check comes before any view is created. The database helper is closed whether or
     * not the dialog proceeds.
     */
    public void show() {
        final BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        if (WorkDao.hasWorkInTemplate(database, template.getId())) {
            Toast.makeText(activity, activity.getText(R.string.warning_cannot_edit_width_while_work_exist), Toast.LENGTH_LONG).show();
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

        final View dialogView = inflater.inflate(R.layout.template_change_width_dialog, null);
        builder.setView(dialogView);
        final EditText colsCount = dialogView.findViewById(R.id.edt_cols_count);
        addGroup = dialogView.findViewById(R.id.rbAdd);
        removeGroup = dialogView.findViewById(R.id.rbRemove);
        final RadioButton rbAddStart = dialogView.findViewById(R.id.rbAddStart);
        final RadioButton rbAddEnd = dialogView.findViewById(R.id.rbAddEnd);
        final RadioButton rbRemoveStart = dialogView.findViewById(R.id.rbRemoveStart);
        final RadioButton rbRemoveEnd = dialogView.findViewById(R.id.rbRemoveEnd);

        // Starts with an empty count field and the cursor placed at its end.
        colsCount.setText("");
        colsCount.setSelection(colsCount.getText().length());

        // Together these listeners keep at most one of the four direction buttons checked.
        addGroup.setOnCheckedChangeListener(addGroupListener);
        removeGroup.setOnCheckedChangeListener(removeGroupListener);

        // A null listener prevents automatic dismissal, so applyWidthChange can keep the dialog
        // open on invalid input.
        builder.setPositiveButton(activity.getString(R.string.title_change), null);

        builder.setNegativeButton(activity.getString(R.string.title_cancel), (dialog, id) -> cancel(dialog, id));

        final AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> bindOkButton(rbAddStart, rbAddEnd, colsCount, rbRemoveStart, rbRemoveEnd, alert, dialog));
        alert.setCancelable(true);
        alert.show();
    }

    private static void cancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Called from the show listener, since getButton returns the positive button only after the
     * dialog is shown.
     */
    private void bindOkButton(RadioButton rbAddStart, RadioButton rbAddEnd, EditText colsCount, RadioButton rbRemoveStart, RadioButton rbRemoveEnd, AlertDialog alert, DialogInterface dialog) {
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(view -> applyWidthChange(rbAddStart, rbAddEnd, colsCount, rbRemoveStart, rbRemoveEnd, alert, view));
    }

    /**
     * Parses and range-checks the count for whichever direction is checked, then dispatches. With
     * nothing checked, count remains 0 and all four flags passed on are false.
     */
    private void applyWidthChange(RadioButton rbAddStart, RadioButton rbAddEnd, EditText colsCount, RadioButton rbRemoveStart, RadioButton rbRemoveEnd, AlertDialog alert, View view) {
        int count = 0;
        int maxColsCount = 0;
        if (rbAddStart.isChecked() || rbAddEnd.isChecked()) {
            try {
                // Input such as "3.4" rounds to 3. Unparseable or empty text throws and shows the
                // range error.
                count = Math.round(Float.parseFloat(colsCount.getText().toString()));
            } catch (Exception e) {
                maxColsCount = 2000 - template.getCols();
                colsCount.setError(activity.getString(R.string.validation_cols_count, Integer.toString(0), Integer.toString(maxColsCount)));
                return;
            }

            // For example, with 1995 columns the limit is 5, so entering 6 gives 2001 and is
            // rejected.
            maxColsCount = 2000 - template.getCols();
            if (TextUtils.isEmpty(colsCount.getText().toString().trim()) || count + template.getCols() > 2000) {
                colsCount.setError(activity.getString(R.string.validation_cols_count, Integer.toString(0), Integer.toString(maxColsCount)));
                return;
            }

            // With 400 rows, adding columns up to a total of 250 gives exactly 100000 beads and
            // passes, while 251 columns exceeds the cap.
            if ((template.getCols() + count) * template.getRows() > 100000) {
                colsCount.setError(activity.getString(R.string.warning_max_bead_count, Integer.toString(100000)));
                return;
            }
        } else if (rbRemoveStart.isChecked() || rbRemoveEnd.isChecked()) {
            try {
                count = Math.round(Float.parseFloat(colsCount.getText().toString()));
            } catch (Exception e) {
                // At least 3 columns must remain. With 8 columns the shown limit is 5, so removing
                // 6 leaves 2 and fails.
                maxColsCount = template.getCols() - 3;
                colsCount.setError(activity.getString(R.string.validation_cols_count, Integer.toString(0), Integer.toString(maxColsCount)));
                return;
            }

            maxColsCount = template.getCols() - 3;
            if (TextUtils.isEmpty(colsCount.getText().toString().trim())
                    || ((template.getCols() - count) < 3)) {
                colsCount.setError(activity.getString(R.string.validation_cols_count, Integer.toString(0), Integer.toString(maxColsCount)));
                return;
            }
        }

        // Unlike height changes, every width change on a harness template asks for confirmation,
        // whichever side is chosen.
        if (template.getType().equals(TemplateTypes.getHarnessType())) {
            new ConfirmWidthChangeDialog(activity, template, rbAddStart.isChecked(), rbAddEnd.isChecked(), rbRemoveStart.isChecked(), rbRemoveEnd.isChecked(), count, listener).show();
        } else {
            SchemeColumnShiftTask schemeColumnShiftTask = new SchemeColumnShiftTask(activity, template, rbAddStart.isChecked(), rbAddEnd.isChecked(), rbRemoveStart.isChecked(), rbRemoveEnd.isChecked(), count, listener);
            schemeColumnShiftTask.execute();
        }

        // Dismissed after dispatch in both branches, even while the confirmation dialog is still
        // pending.
        alert.dismiss();
    }

    /**
     * Detaches removeGroup's listener during clearCheck, so clearing it does not trigger
     * removeGroupListener and clear this group back.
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
     * Symmetric to addGroupListener. The -1 id that clearCheck produces is skipped.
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
