/*
 * AsyncTask that shows the given progress dialog, runs builder.build with it on a background
 * thread and then calls builder.finish on the main thread. Several tasks can share one dialog, and
 * only a task created with last set dismisses it.
 */
package com.meltatix.project.beadsapp.engine.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.pattern.PatternBuilder;

import java.util.ArrayList;

/**
 * The task holds strong references to the activity and dialog until it finishes, and the lint
 * warning about that is suppressed.
 */
@SuppressLint("StaticFieldLeak")
public class ProcessSchemeTask extends AsyncTask<Void, Void, Void> {
    private final BeadsActivity activity;
    private final PatternBuilder builder;
    private final ProgressDialog progressDialog;
    private final boolean last;

    public ProcessSchemeTask(BeadsActivity activity, PatternBuilder builder, ArrayList<SchemeDataEntity> schemeData, ProgressDialog progressDialog, boolean last) {
        this.activity = activity;
        this.builder = builder;
        this.progressDialog = progressDialog;
        this.last = last;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        builder.build(progressDialog);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If the activity was destroyed while building, finish is skipped and the dialog is left
        // as it is.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        builder.finish(progressDialog);
        if (last) {
            progressDialog.dismiss();
        }
    }
}
