/*
 * Asks for confirmation before changing the width of a harness template. On continue it starts
 * SchemeColumnShiftTask with the direction flags and count captured from ChangeWidthDialog, while
 * cancel simply cancels the dialog.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.templates.tasks.SchemeColumnShiftTask;

class ConfirmWidthChangeDialog {

    private final TemplateActivity activity;
    private final TemplateEntity template;
    /**
     * These flags and the count arrive already validated by ChangeWidthDialog, and they are
     * forwarded to the task unchanged.
     */
    private final boolean addFirst;
    private final boolean addLast;
    private final boolean removeFirst;
    private final boolean removeLast;
    private final int count;
    private final DialogCallback listener;

    public ConfirmWidthChangeDialog(TemplateActivity activity, TemplateEntity template, boolean addFirst, boolean addLast, boolean removeFirst, boolean removeLast, int count, DialogCallback listener) {
        this.activity = activity;
        this.template = template;
        this.addFirst = addFirst;
        this.addLast = addLast;
        this.removeFirst = removeFirst;
        this.removeLast = removeLast;
        this.count = count;
        this.listener = listener;
    }

    /**
     * Both buttons are set on the builder, so the dialog closes automatically after either
     * handler.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.warning_change_width_on_harness_confirmation));
        builder.setPositiveButton(activity.getString(R.string.text_continue), (dialog, id) -> confirm(dialog, id));
        builder.setNegativeButton(activity.getString(R.string.title_cancel), (dialog, id) -> cancel(dialog, id));
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }

    private static void cancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Starts the column shift asynchronously. The listener supplied by the caller is passed to the
     * task.
     */
    private void confirm(DialogInterface dialog, int id) {
        SchemeColumnShiftTask schemeColumnShiftTask = new SchemeColumnShiftTask(activity, template, addFirst, addLast, removeFirst, removeLast, count, listener);
        schemeColumnShiftTask.execute();
    }
}
