/*
 * Builds a list of the distinct RGB colors found in a scheme's cells, in the order they first
 * appear, and passes it to the activity. The progress dialog is built in onPreExecute with one
 * step per cell. collectPalette advances it, and deliverPalette dismisses it after handing the
 * list over.
 */
package com.meltatix.project.beadsapp.templates.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.templates.SchemeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provide Asyntask for loading palette from scheme.
 */
@SuppressLint("StaticFieldLeak")
public class PaletteLoadTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    private final SchemeActivity activity;
    private final ArrayList<SchemeDataEntity> entities;
    /**
     * Replaced with a fresh list on each collectPalette call; it is null before the background
     * step runs.
     */
    private ArrayList<ColorEntity> palette;
    /**
     * Used as a set of keys already added. It is never cleared, so a key stays seen across calls
     * on the same instance.
     */
    private final HashMap<String, String> seenColorKeys = new HashMap<>();

    public PaletteLoadTask(SchemeActivity activity, ArrayList<SchemeDataEntity> schemeDataEntities) {
        this.activity = activity;
        this.entities = schemeDataEntities;
    }

    /**
     * Builds an r:g:b key from the decimal channels and ignores alpha. For example, red 1, green
     * 23, blue 4 gives 1:23:4, and the separators keep it apart from 12, 3, 4, which gives 12:3:4.
     */
    private String colorKey(SchemeDataEntity entity) {
        return  Integer.toString(Color.red(entity.getColor())) + ":" +
                Integer.toString(Color.green(entity.getColor())) + ":" +
                Integer.toString(Color.blue(entity.getColor()));
    }

    /**
     * Run load palette on separate thread.
     * @return null.
     */
    protected Void collectPalette(Void... voids) {
        palette = new ArrayList<>();
        // Starts from the dialog's current value, which onPreExecute set to 0, so after the loop
        // it equals entities.size(), the dialog's maximum.
        int i = progressDialog.getProgress();

        for (SchemeDataEntity entity : entities) {

            String colorKey = colorKey(entity);

            // Only the first cell with a given key adds a color. An empty entity list yields an
            // empty palette.
            if (!seenColorKeys.containsKey(colorKey)) {
                palette.add(new ColorEntity("",
                        "",
                        Color.red(entity.getColor()),
                        Color.green(entity.getColor()),
                        Color.blue(entity.getColor()),
                        "",
                        0,
                        0
                        ));
                seenColorKeys.put(colorKey, colorKey);
            }

            i++;
            progressDialog.setProgress(i);
        }
        return null;
    }

    /**
     * Handle palette result on UI thread.
     * @param result Result of this task.
     */
    protected void deliverPalette(Void result) {
        if (activity != null && !activity.isDestroyed()) {
            // Skipped, together with the dismissal, when the activity has been destroyed.
            activity.setBeadColors(palette);
            progressDialog.dismiss();
        }
    }

    /**
     * Override of doInBackground method.
     * @param voids Params of this task.
     * @return Result of this task.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        return collectPalette(voids);
    }

    /**
     * Override of onPostExecute method.
     * @param o Result of this task.
     */
    @Override
    protected void onPostExecute(Void o) {
        deliverPalette(o);
    }

    /**
     * Override of onPreExecute method.
     */
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.title_loading_palette));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(entities.size());
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressNumberFormat("");
        progressDialog.show();
    }
}
