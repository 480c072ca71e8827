/*
 * Base activity for the app's screens. Its LoadTask shows a non-cancelable progress dialog, runs
 * loadData off the UI thread, and on success sets loaded and calls onLoaded, which subclasses
 * override to react. Once loaded is set, each later onResume calls refresh when refreshOnResume is
 * set. The hardware back key (first press only), onClickGoBack and onBackPressed all end in
 * onBackPressed, which returns resultCode and finishes.
 */
package com.meltatix.project.beadsapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

public class BeadsActivity extends AppCompatActivity {
    /**
     * Written by the background step and read in onPostExecute; it is true only when loadData
     * finished without throwing.
     */
    private boolean initialized = false;

    protected ProgressDialog progressDialog;

    protected final int unsetResultCode = -2;
    /**
     * Passed to setResult on back, so subclasses can change it before the user leaves.
     */
    protected int resultCode = 0;

    protected boolean refreshOnResume = true;
    protected boolean loaded = false;

    protected void onLoaded() {
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadTask extends AsyncTask<Void, Void, Void> {
        final BeadsActivity activity;

        public LoadTask(BeadsActivity activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BeadsActivity.this);
            progressDialog.setMessage(getString(R.string.text_loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setProgressNumberFormat("");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reset first so a failed reload does not keep the success flag of an earlier run.
                initialized = false;

                // If this throws, the next line is skipped and initialized stays false, so
                // onPostExecute returns without setting loaded or calling onLoaded.
                loadData();

                initialized = true;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!initialized) {
                return;
            }
            // Skips the callback if the activity was destroyed while loading, so onLoaded never
            // runs on a dead activity.
            if (null == activity || activity.isDestroyed()){
                return;
            }

            loaded = true;

            onLoaded();
        }

    }

    protected void loadData() {
    }

    public void refresh() {
    }

    @Override
    public void onBackPressed() {
        setResult(resultCode);
        finish();
    }

    public void onClickGoBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled; repeats from holding the key fall through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // loaded stops a refresh before the first load has finished.
        if (refreshOnResume && loaded) {
            refresh();
        }
    }
}
