/*
 * Rebuilds a palette's colors from a template's original scheme in the background, while a
 * progress dialog blocks the screen. onPreExecute shows the dialog on the UI thread, and
 * doInBackground opens a writable database and runs remapColors inside one transaction.
 * onPostExecute then dismisses the dialog and notifies the listener. remapColors clears the
 * palette and adds one color for each cell color that is not close enough to a color already
 * added. It then stores the slider value as the palette's tolerance level.
 */
package com.meltatix.project.beadsapp.palette.recolor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.ColorMatcher;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.PaletteNames;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.palette.PaletteColorsActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class RecolorTask extends AsyncTask<Void, Void, Void>  {
    private ProgressDialog progressDialog;
    private final PaletteColorsActivity activity;
    private final TemplateEntity template;
    private final int sliderValue;

    /**
     * This field is not final because remapColors replaces it with a freshly loaded copy before
     * saving.
     */
    private Palette palette;
    private final double tolerance;
    private final DialogCallback listener;

    public RecolorTask(PaletteColorsActivity activity,
                TemplateEntity template,
                Palette palette,
                double tolerance,
                int sliderValue,
                DialogCallback listener) {
        this.activity = activity;
        this.template = template;
        this.palette = palette;
        this.tolerance = tolerance;
        this.listener = listener;
        this.sliderValue = sliderValue;
    }

    private void remapColors(SQLiteDatabase db) {
        SchemeEntity originalSchemeEntity = null;
        List<SchemeEntity> schemeEntities = Schemes.getSchemesByTemplate(db, template.getId());
        // If more than one scheme uses an original palette, the last one in the list wins.
        for (SchemeEntity schemeEntity : schemeEntities) {
            Palette schemePalette = Palettes.getPalette(activity, db, schemeEntity.getPaletteId());
            if (schemePalette.getName().equals(PaletteNames.getFirstOriginalName()) ||
                    schemePalette.getName().equals(PaletteNames.getSecondOriginalName())) {
                originalSchemeEntity = schemeEntity;
            }
        }
        if (originalSchemeEntity == null) {
            throw new NullPointerException("originalSchemeEntity");
        }
        ArrayList<SchemeDataEntity> originalSchemeDataEntities = SchemeDataDao.loadSchemeData(db, originalSchemeEntity.getId());

        ArrayList<ColorEntity> paletteColorEntities = new ArrayList<>();
        if (originalSchemeDataEntities == null) {
            throw new NullPointerException("originalSchemeDataEntities");
        }

        // The old colors are removed before rebuilding; if anything later throws, the transaction
        // rolls this deletion back.
        PaletteColors.deletePaletteColorsByPalette(db, palette.getId());
        int countProgress = 0;
        for (SchemeDataEntity data : originalSchemeDataEntities) {
            int red = Color.red(data.getColor());
            int green = Color.green(data.getColor());
            int blue = Color.blue(data.getColor());

            // Matching is only against colors added during this run, not the deleted ones. A
            // result of 0 is treated as no match within the tolerance, so that cell color becomes
            // a new palette color.
            int closestColor = ColorMatcher.findClosestColor(paletteColorEntities, red, green, blue, tolerance);
            if (closestColor == 0) {
                ColorEntity colorEntity = PaletteColors.insertPaletteColor(activity,
                        db, palette.getId(), red, green, blue, "");
                paletteColorEntities.add(colorEntity);
            }
            countProgress++;
            // Progress advances one step per scheme data entry, against the maximum of template
            // width times height set in onPreExecute.
            progressDialog.setProgress(countProgress);
        }
        // The palette is reloaded so that the update writes the stored row with only the tolerance
        // level changed.
        palette = Palettes.getPalette(activity, db, palette.getId());
        palette.setToleranceLevel(sliderValue);
        Palettes.updatePalette(db, palette);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Without setTransactionSuccessful, endTransaction rolls back, so an exception in
        // remapColors leaves the old palette colors intact.
        db.beginTransaction();
        try {
            remapColors(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            databaseHelper.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If the activity was destroyed in the meantime, the dialog is not dismissed and the
        // listener is not called.
        if (activity != null && !activity.isDestroyed()){
            progressDialog.dismiss();
            listener.onComplete();
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.text_processing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is not cancelable, so the user cannot dismiss it while the palette is being
        // rewritten.
        progressDialog.setCancelable(false);
        progressDialog.setMax(template.getWidth() * template.getHeight());
        progressDialog.setProgress(0);
        // An empty number format hides the count text and leaves only the bar.
        progressDialog.setProgressNumberFormat("");
        progressDialog.show();
    }


}
