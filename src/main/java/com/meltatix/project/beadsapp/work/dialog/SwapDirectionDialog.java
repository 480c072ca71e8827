/*
 * Confirms a direction swap: the Change button calls the callback's onConfirm, Cancel only closes
 * the dialog, and the swap itself is left to the callback.
 */
package com.meltatix.project.beadsapp.work.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;

public class SwapDirectionDialog {

    private final Context context;
    private final DialogCallback callback;

    public SwapDirectionDialog(Context context, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    private void onSwapClicked(DialogInterface dialog, int whichButton) {
        callback.onConfirm();
    }

    public void show() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        // Unlike DeleteWorkDialog and ResetProgressDialog, the text is set as the message, so this
        // dialog has no title.
        builder.setMessage(context.getString(R.string.text_swap_direction));
        builder.setPositiveButton(context.getString(R.string.title_change), (dialog, whichButton) -> onSwapClicked(dialog, whichButton));
        builder.setNegativeButton(context.getString(R.string.title_cancel), (dialog, whichButton) -> dismissDialog(dialog, whichButton));
        android.support.v7.app.AlertDialog alert = builder.create();
        // Back dismissal, like Cancel, never reaches the callback.
        alert.setCancelable(true);
        alert.show();
    }

}
