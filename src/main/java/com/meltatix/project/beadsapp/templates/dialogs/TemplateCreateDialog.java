/*
 * Collects a title, type, height and width for a new template and inserts it with
 * TemplateDao.insertTemplate. Each size has a text field and a seek bar that mirror each other:
 * typed values move the bar, and dragging the bar rewrites the text. The type spinner shows
 * localized titles, which TemplateTypes.getTypeByTitle maps back to a type on save. Validation
 * runs in a click handler attached after the dialog is shown, so invalid input keeps the dialog
 * open.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;

import java.util.ArrayList;

public class TemplateCreateDialog {

    private final Context context;
    private final DialogCallback callback;

    public TemplateCreateDialog(Context context, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @SuppressLint("SetTextI18n")
    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            Toast.makeText(context, "Inflater is null", Toast.LENGTH_LONG).show();
            return;
        }

        final View view = inflater.inflate(R.layout.template_create_dialog, null);
        builder.setView(view);

        final EditText templateTitle = view.findViewById(R.id.template_title);
        final EditText edtTemplateHeight = view.findViewById(R.id.edt_template_height);
        final EditText edtTemplateWidth = view.findViewById(R.id.edt_template_width);
        final SeekBar templateHeightSeekBar = view.findViewById(R.id.template_height_seekBar);
        final SeekBar templateWidthSeekBar = view.findViewById(R.id.template_width_seekBar);
        final Spinner spinnerTemplateType = view.findViewById(R.id.spinner_template_type);

        // Spinner entries are localized titles, flat first and cylinder second. The saved type is
        // looked up from the selected title rather than from its position.
        ArrayList<String> templateTypes = new ArrayList<>();
        templateTypes.add(context.getString(TemplateTypes.getFlatTitleRes()));
        templateTypes.add(context.getString(TemplateTypes.getCylinderTitleRes()));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, templateTypes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerTemplateType.setAdapter(spinnerArrayAdapter);

        // Defaults are height 100 and width 10, i.e. 1000 beads, which is inside every limit
        // checked on save.
        edtTemplateHeight.setText("100");
        edtTemplateHeight.setSelection(edtTemplateHeight.getText().length());
        edtTemplateWidth.setText("10");
        edtTemplateWidth.setSelection(edtTemplateWidth.getText().length());

        // Both bars run up to 2000, the same upper bound that validateAndSave enforces; the lower
        // bound of 3 is checked only on save.
        templateHeightSeekBar.setMax(2000);
        templateWidthSeekBar.setMax(2000);

        edtTemplateHeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text makes parseFloat throw. The catch leaves the bar where
                // it was, and the problem is reported only on save.
                try {
                    // Text is parsed as a float and rounded, so "12.6" moves the bar to 13. Values
                    // above 2000 pin the bar at 2000, while the text itself keeps the larger
                    // number.
                    int value = Math.round(Float.parseFloat(s.toString()));
                    if (value > 2000) {
                        value = 2000;
                    }
                    // setProgress here fires onProgressChanged with fromUser false, so the bar
                    // listener does not rewrite the text and no update loop starts.
                    templateHeightSeekBar.setProgress(value);
                    edtTemplateHeight.setSelection(edtTemplateHeight.getText().length());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtTemplateWidth.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same rules as for height: "9.4" rounds to 9, and anything over 2000 sets the
                    // bar to 2000.
                    int value = Math.round(Float.parseFloat(s.toString()));
                    if (value > 2000) {
                        value = 2000;
                    }
                    templateWidthSeekBar.setProgress(value);
                    edtTemplateWidth.setSelection(edtTemplateWidth.getText().length());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        templateHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            @SuppressLint({"SetTextI18n"})
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user write to the text field; setProgress calls made by the
                // text watcher are skipped here.
                if (fromUser) {
                    // Rewriting the text fires the height text watcher, which sets the same
                    // progress again. Because fromUser is false on that call, the exchange stops
                    // there. Any earlier error on the field is cleared, though bar values below 3
                    // still fail on save.
                    edtTemplateHeight.setText(Integer.toString(progress));
                    edtTemplateHeight.setError(null);
                    edtTemplateHeight.setSelection(Integer.toString(progress).length());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        templateWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            @SuppressLint({"SetTextI18n"})
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the height bar: a drag to 45 writes "45", clears the width error and
                // puts the cursor after the two digits.
                if (fromUser) {
                    edtTemplateWidth.setText(Integer.toString(progress));
                    edtTemplateWidth.setError(null);
                    edtTemplateWidth.setSelection(Integer.toString(progress).length());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The button is created here with no handler; bindPositiveButton attaches the real one
        // after show.
        builder.setPositiveButton(context.getString(R.string.title_add), null);
        builder.setNegativeButton(context.getString(R.string.title_cancel), this::onCancel);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(dialog -> this.bindPositiveButton(templateTitle, edtTemplateHeight, edtTemplateWidth, spinnerTemplateType, alertDialog, dialog));

        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Only the Cancel button calls onCancel on the callback. A back press or an outside tap
     * cancels the dialog without it.
     */
    private void onCancel(DialogInterface dialog, int which) {
        callback.onCancel();
        dialog.cancel();
    }

    // The click handler is set after showing so the dialog stays open when validation fails
    private void bindPositiveButton(EditText templateTitle, EditText edtTemplateHeight, EditText edtTemplateWidth, Spinner spinnerTemplateType, AlertDialog alertDialog, DialogInterface dialog) {
        Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(view -> validateAndSave(templateTitle, edtTemplateHeight, edtTemplateWidth, spinnerTemplateType, alertDialog, view));
    }

    private void validateAndSave(EditText templateTitle, EditText edtTemplateHeight, EditText edtTemplateWidth, Spinner spinnerTemplateType, AlertDialog alertDialog, View view) {
        // Checks run in this order: title, height parse, width parse, height range, width range,
        // then bead count. The first failure sets an error on one field and returns, leaving the
        // dialog open.
        if (TextUtils.isEmpty(templateTitle.getText().toString().trim())) {
            templateTitle.setError(context.getString(R.string.validation_template_name_cannot_be_empty));
            return;
        }

        int templateHeight;
        try {
            // Parsing then rounding accepts decimals, so "99.5" becomes 100. Empty text throws and
            // is reported with the 3 to 2000 range message.
            templateHeight = Math.round(Float.parseFloat(edtTemplateHeight.getText().toString()));
        } catch (Exception e) {
            edtTemplateHeight.setError(context.getString(R.string.validation_template_height, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        int templateWidth;
        try {
            templateWidth = Math.round(Float.parseFloat(edtTemplateWidth.getText().toString()));
        } catch (Exception e) {
            edtTemplateWidth.setError(context.getString(R.string.validation_template_width, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        // Both sizes must lie between 3 and 2000 inclusive: 2 or 2001 is rejected, while 3 and
        // 2000 pass.
        if (TextUtils.isEmpty(edtTemplateHeight.getText().toString().trim()) || templateHeight < 3 || templateHeight > 2000) {
            edtTemplateHeight.setError(context.getString(R.string.validation_template_height, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        if (TextUtils.isEmpty(edtTemplateWidth.getText().toString().trim()) || templateWidth < 3 || templateWidth > 2000) {
            edtTemplateWidth.setError(context.getString(R.string.validation_template_width, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        // Each side is at most 2000, so the product is at most 4,000,000 and fits in an int.
        // Anything above 100000 beads is refused: 2000 by 60 gives 120000 and fails, while 1000 by
        // 100 gives exactly 100000 and passes. The error always appears on the width field.
        if (templateHeight * templateWidth > 100000) {
            edtTemplateWidth.setError(context.getString(R.string.warning_max_bead_count, Integer.toString(100000)));
            return;
        }

        // The title is saved untrimmed, even though the emptiness check above trimmed it.
        final String templateName = templateTitle.getText().toString();
        // The spinner holds display titles, so the selected title is turned back into a stored
        // type value here.
        final String templateType = TemplateTypes.getTypeByTitle(context, String.valueOf(spinnerTemplateType.getSelectedItem()));

        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // The helper is opened only for this insert and closed right after it. onSuccess and
        // dismiss follow only if the insert returns normally.
        TemplateDao.insertTemplate(database, templateName, templateType, templateHeight, templateWidth);
        databaseHelper.close();

        callback.onSuccess();
        alertDialog.dismiss();
    }
}
