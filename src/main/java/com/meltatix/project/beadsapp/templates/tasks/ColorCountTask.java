/*
 * Tallies how many scheme cells share each RGB color and passes the tally to a scheme info dialog.
 * onPreExecute shows a horizontal progress dialog. doInBackground builds one ColorEntity per
 * distinct color, in order of first appearance, and then fills in each entity's count from
 * countsByKey. onPostExecute hands the list to the callback and dismisses the dialog. A dialog
 * given to the constructor is reused, and counting continues from its current progress.
 */
package com.meltatix.project.beadsapp.templates.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.templates.dialogs.SchemeInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("StaticFieldLeak")
public class ColorCountTask extends AsyncTask<Void, Void, Void> {
  private final BeadsActivity activity;
  private final SchemeInfoDialog callback;
  private final ArrayList<SchemeDataEntity> schemeEntities;
  /**
   * Maps an "r:g:b" key to the number of cells seen with that color; it is filled and read only in
   * doInBackground.
   */
  private final HashMap<String, Integer> countsByKey = new HashMap<>();
  private ProgressDialog progressDialog;
  private ArrayList<ColorEntity> colorCounts;

  public ColorCountTask(
      BeadsActivity activity,
      SchemeInfoDialog callback,
      ArrayList<SchemeDataEntity> schemeEntities,
      ProgressDialog progressDialog) {
    this.activity = activity;
    this.callback = callback;
    this.schemeEntities = schemeEntities;
    this.progressDialog = progressDialog;
  }

  /**
   * Alpha is left out of the key, so colors differing only in alpha are counted as one; e.g. red
   * 255, green 0, blue 16 gives "255:0:16".
   */
  private String colorKey(SchemeDataEntity schemeDataEntity) {
    return Integer.toString(Color.red(schemeDataEntity.getColor()))
        + ":"
        + Integer.toString(Color.green(schemeDataEntity.getColor()))
        + ":"
        + Integer.toString(Color.blue(schemeDataEntity.getColor()));
  }

  @Override
  protected void onPreExecute() {
    // Only a dialog created here gets a max of the entity count and zero progress; a supplied one
    // keeps the max and progress its caller set.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(activity);
      progressDialog.setMax(schemeEntities.size());
      progressDialog.setProgress(0);
    }
    progressDialog.setMessage(activity.getString(R.string.title_loading_palette));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(false);
    progressDialog.setProgressNumberFormat("");
    progressDialog.show();
  }

  @Override
  protected Void doInBackground(Void... args) {
    colorCounts = new ArrayList<>();
    // Starting from the dialog's current progress lets a reused dialog keep advancing instead of
    // jumping back to zero.
    int i = progressDialog.getProgress();
    for (SchemeDataEntity schemeDataEntity : schemeEntities) {
      boolean colorFound = false;
      String key = colorKey(schemeDataEntity);
      // A repeated color only bumps its tally; the entity added on its first appearance stays its
      // only entry in colorCounts.
      if (countsByKey.containsKey(key)) {
        int count = countsByKey.get(key);
        countsByKey.remove(key);
        countsByKey.put(key, count + 1);
        colorFound = true;
      }
      if (!colorFound) {
        // On a color's first sighting its entity carries just the RGB channels, with empty strings
        // and zero ids; its count is filled in after the loop.
        ColorEntity colorEntity =
            new ColorEntity(
                "",
                "",
                Color.red(schemeDataEntity.getColor()),
                Color.green(schemeDataEntity.getColor()),
                Color.blue(schemeDataEntity.getColor()),
                "",
                0L,
                0L);
        colorCounts.add(colorEntity);
        countsByKey.put(colorKey(schemeDataEntity), 1);
      }
      progressDialog.setProgress(++i);
    }

    // Rebuilds the same key from the entity's channels, and each entity's key was put in the map
    // when it was created, so the lookup always finds a value; a color seen three times gets count
    // 3.
    for (ColorEntity colorsEntity : colorCounts) {
      String key =
          Integer.toString(colorsEntity.getRed())
              + ":"
              + Integer.toString(colorsEntity.getGreen())
              + ":"
              + Integer.toString(colorsEntity.getBlue());
      colorsEntity.setCount(countsByKey.get(key));
    }

    return null;
  }

  protected void onPostExecute(Void result) {
    // If the activity is gone, no summary is shown and the dialog is left open.
    if ((activity != null) && !activity.isDestroyed()) {
      callback.showColorSummary(colorCounts);
      progressDialog.dismiss();
    }
  }
}
