/*
 * Edits an existing template's title, height, width and type, and writes the result to the
 * database. show prefills the fields from the template and keeps each number box in step with its
 * seek bar. It also hides the size and type rows when Schemes reports schemes for this template.
 * onSaveClicked is wired to the Change button once the window is visible. It validates the input,
 * copies it into the same TemplateEntity passed in, saves it through TemplateDao.updateTemplate
 * and calls callback.onSuccess. A failed check puts an error on the field at fault and keeps the
 * window open.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.color.DialogCallback;

import java.util.ArrayList;

public class TemplateEditDialog {

    private final Context context;
    /**
     * Changed in place on save, so the caller's object already holds the new values when onSuccess
     * runs.
     */
    private final TemplateEntity template;
    private final DialogCallback callback;

    public TemplateEditDialog(Context context, TemplateEntity template, DialogCallback callback) {
        this.context = context;
        this.template = template;
        this.callback = callback;
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Called from the on-show listener because getButton returns the button only once the dialog
     * is shown. Setting the click listener directly, not through the builder, is what lets a
     * failed check leave the dialog open.
     */
    private void bindSaveButton(EditText etTemplateTitle, EditText etHeight, EditText etWidth, Spinner spnTemplateType, AlertDialog dialog, DialogInterface dial) {
        Button saveButton = ((AlertDialog) dial).getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onSaveClicked(etTemplateTitle, etHeight, etWidth, spnTemplateType, dialog, view));
    }

    /**
     * Checks run in a fixed order and stop at the first failure: title, height parse, width parse,
     * height range, width range, then the product of the two sides. Only when all of them pass is
     * anything written.
     */
    private void onSaveClicked(EditText etTemplateTitle, EditText etHeight, EditText etWidth, Spinner spnTemplateType, AlertDialog dialog, View view) {
        int templateHeight;

        // The title is checked trimmed but stored as typed, so "  Rose " passes and keeps its
        // spaces.
        if (TextUtils.isEmpty(etTemplateTitle.getText().toString().trim())) {
            etTemplateTitle.setError(context.getString(R.string.validation_template_name_cannot_be_empty));
            return;
        }

        // Decimal input is rounded, so "12.6" becomes 13 and "12.4" becomes 12. Empty or
        // non-numeric text throws here and gets the range message, since there is no separate
        // message for a bad number.
        try {
            templateHeight = Math.round(Float.parseFloat(etHeight.getText().toString()));
        } catch (Exception e) {
            etHeight.setError(context.getString(R.string.validation_template_height, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        int templateWidth;
        try {
            templateWidth = Math.round(Float.parseFloat(etWidth.getText().toString()));
        } catch (Exception e) {
            etWidth.setError(context.getString(R.string.validation_template_width, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        // The allowed range is 3 to 2000 inclusive, so 2 and 2001 fail. A huge input such as
        // "1e20" rounds to Integer.MAX_VALUE and is refused here.
        if (TextUtils.isEmpty(etHeight.getText().toString().trim()) || templateHeight < 3 || templateHeight > 2000) {
            etHeight.setError(context.getString(R.string.validation_template_height, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        if (TextUtils.isEmpty(etWidth.getText().toString().trim()) || templateWidth < 3 || templateWidth > 2000) {
            etWidth.setError(context.getString(R.string.validation_template_width, Integer.toString(3), Integer.toString(2000)));
            return;
        }

        // Both sides are at most 2000 here, so the product fits in an int. For example, 400 by 300
        // gives 120000 and is refused with the message on the width field, while 400 by 250 gives
        // exactly 100000 and passes.
        if (templateWidth * templateHeight > 100000) {
            etWidth.setError(context.getString(R.string.warning_max_bead_count, Integer.toString(100000)));
            return;
        }

        // When the size and type rows are hidden, their fields still hold the values prefilled in
        // show, so those values are written back as they were.
        template.setTitle(etTemplateTitle.getText().toString());
        template.setType(TemplateTypes.getTypeByTitle(this.context, String.valueOf(spnTemplateType.getSelectedItem())));
        template.setHeight(templateHeight);
        template.setWidth(templateWidth);

        // The helper is opened just for this update and closed right after it. onSuccess runs only
        // once the write is done, and the window is dismissed last.
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(this.context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        TemplateDao.updateTemplate(db, template);
        databaseHelper.close();

        callback.onSuccess();
        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("ConstantConditions")
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            View layout = inflater.inflate(R.layout.template_create_dialog, null);
            builder.setView(layout);

            // Mapping controls
            EditText etTemplateTitle = layout.findViewById(R.id.template_title);
            EditText etHeight = layout.findViewById(R.id.edt_template_height);
            EditText etWidth = layout.findViewById(R.id.edt_template_width);
            SeekBar sbHeight = layout.findViewById(R.id.template_height_seekBar);
            SeekBar sbWidth = layout.findViewById(R.id.template_width_seekBar);
            Spinner spnTemplateType = layout.findViewById(R.id.spinner_template_type);

            LinearLayout heightLayout = layout.findViewById(R.id.layout_height);
            LinearLayout widthLayout = layout.findViewById(R.id.layout_width);
            LinearLayout templateTypeLayout = layout.findViewById(R.id.layout_template_type);

            // Building Template Type Spinner
            // building spinner data (what to be shown as a dropdown)
            ArrayList<String> templateTypes = new ArrayList<>();
            String flatTemplateType = this.context.getString(TemplateTypes.getFlatTitleRes());
            templateTypes.add(flatTemplateType);
            String cylinderTemplateType = this.context.getString(TemplateTypes.getCylinderTitleRes());
            templateTypes.add(cylinderTemplateType);
            // setting spinner data
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.context, R.layout.spinner_item, templateTypes);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // align spinner with adapter
            spnTemplateType.setAdapter(adapter);
            // end of building Template Type Spinner

            builder.setPositiveButton(this.context.getString(R.string.title_change), null);
            builder.setNegativeButton(this.context.getString(R.string.title_cancel), (dialog, which) -> cancelDialog(dialog, which));

            // filling dialog window
            // Template Title
            etTemplateTitle.setText(template.getTitle());
            // Putting the cursor at the end lets the user keep typing after the prefilled value.
            etTemplateTitle.setSelection(etTemplateTitle.getText().length());
            // Template Height
            etHeight.setText(Integer.toString(template.getHeight()));
            etHeight.setSelection(etHeight.getText().length());
            // Template Width
            etWidth.setText(Integer.toString(template.getWidth()));
            etWidth.setSelection(etWidth.getText().length());
            // Template Type
            spnTemplateType.setSelection(adapter.getPosition(this.context.getString(TemplateTypes.getTitleRes(template.getType()))));

            // set scroll bars
            sbHeight.setMax(2000);
            sbHeight.setProgress(template.getHeight());
            sbWidth.setMax(2000);
            sbWidth.setProgress(template.getWidth());

            // on change height text
            etHeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int height = Math.round(Float.parseFloat(s.toString()));
                        if (height > 2000) height = 2000;
                        sbHeight.setProgress(height);
                        etHeight.setSelection(etHeight.getText().length());
                    } catch(Exception ignored) {
                    }
                }
            });

            // on change width text
            etWidth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int width = Math.round(Float.parseFloat(s.toString()));
                        if (width > 2000) width = 2000;
                        sbWidth.setProgress(width);
                        etWidth.setSelection(etWidth.getText().length());
                    } catch(Exception ignored) {
                    }
                }
            });

            // on change of height scroller
            sbHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only a drag by the user writes to the text. setProgress called from the text
                    // watcher reports fromUser as false, so the two listeners do not keep
                    // triggering each other. Any earlier validation error is cleared because the
                    // bar supplies a valid number.
                    if (fromUser) {
                        etHeight.setText(Integer.toString(progress));
                        etHeight.setError(null);
                        etHeight.setSelection(Integer.toString(progress).length());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // on change of width scroller
            sbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Mirrors the height bar: only user drags rewrite the width text and clear its
                    // error.
                    if (fromUser) {
                        etWidth.setText(Integer.toString(progress));
                        etWidth.setError(null);
                        etWidth.setSelection(Integer.toString(progress).length());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Asks, while the window is being built, whether any scheme already uses this
            // template. The helper is closed as soon as the answer is read.
            BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(this.context);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            boolean schemesExistForSelectedTemplate = Schemes.hasSchemesForTemplate(db, template.getId());
            databaseHelper.close();

            // size and type can't be changed once schemes use the template
            if (!schemesExistForSelectedTemplate) {
                heightLayout.setVisibility(View.VISIBLE);
                widthLayout.setVisibility(View.VISIBLE);
                templateTypeLayout.setVisibility(View.VISIBLE);
            } else {
                heightLayout.setVisibility(View.GONE);
                widthLayout.setVisibility(View.GONE);
                templateTypeLayout.setVisibility(View.GONE);
            }

            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dial -> bindSaveButton(etTemplateTitle, etHeight, etWidth, spnTemplateType, dialog, dial));
            // Being cancelable lets the back key close the window without saving or calling the
            // callback.
            dialog.setCancelable(true);
            dialog.show();

        } else {
            // Without an inflater no edit window appears, only this toast.
            Toast.makeText(this.context, "Inflater is null", Toast.LENGTH_LONG).show();
        }
    }
}
