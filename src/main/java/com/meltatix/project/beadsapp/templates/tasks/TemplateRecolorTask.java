/*
 * Recolors a template's scheme into the palette of a target scheme on a background thread.
 * recolorScheme finds the template's base or edited scheme and maps each of its cell colors to the
 * closest color in the target palette. It then replaces the target scheme's cell data with the
 * result and stores a 64×64 JPEG preview and the palette name. onPreExecute creates the progress
 * dialog that recolorScheme advances, doInBackground runs all writes in one transaction, and
 * onPostExecute signals success to the callback.
 */
package com.meltatix.project.beadsapp.templates.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.ColorMatcher;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class TemplateRecolorTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    private final TemplateActivity activity;
    private final TemplateEntity sourceTemplate;
    private final SchemeEntity targetScheme;
    private final DialogCallback callback;

    public TemplateRecolorTask(TemplateActivity activity, TemplateEntity sourceTemplate,
                               SchemeEntity targetScheme, DialogCallback callback) {
        this.activity = activity;
        this.sourceTemplate = sourceTemplate;
        this.targetScheme = targetScheme;
        this.callback = callback;
    }

    private void recolorScheme(SQLiteDatabase db) {
        ArrayList<SchemeEntity> schemeEntities = Schemes.getSchemesByTemplate(db, sourceTemplate.getId());
        SchemeEntity originalSchemeEntity = null;
        // If several schemes have a base or edited palette, the last one in the list is used as
        // the source.
        for (SchemeEntity schemeEntity : schemeEntities) {
            Palette palette = Palettes.getPalette(activity, db, schemeEntity.getPaletteId());
            if (palette.getType().equals(SchemeTypes.base()) || palette.getType().equals(SchemeTypes.getEditedType())) {
                originalSchemeEntity = schemeEntity;
            }
        }
        // Throwing here aborts doInBackground before setTransactionSuccessful, so the transaction
        // rolls back and nothing is written.
        if (originalSchemeEntity == null) throw new NullPointerException("originalSchemeEntity");
        Palette targetPalette = Palettes.getPalette(activity, db, targetScheme.getPaletteId());
        ArrayList<SchemeDataEntity> originalSchemeDataEntities = SchemeDataDao.loadSchemeData(db, originalSchemeEntity.getId());
        ArrayList<ColorEntity> colorEntities = PaletteColors.getPaletteColors(db, targetPalette.getId());
        ArrayList<SchemeDataEntity> newSchemeDataEntities = new ArrayList<>();
        if (originalSchemeDataEntities == null)
            throw new NullPointerException("originalSchemeDataEntities");
        Bitmap bitmap = Bitmap.createBitmap(sourceTemplate.getWidth(), sourceTemplate.getHeight(),
                Bitmap.Config.ARGB_8888);
        // x and y follow the cells row by row; with width 3, the fourth cell is drawn at (0,1).
        int x = 0;
        int y = 0;
        int p = progressDialog.getProgress();
        for (SchemeDataEntity schemeData : originalSchemeDataEntities) {
            // Each cell keeps its position but takes the nearest color the target palette offers,
            // found by ColorMatcher.findClosestColor from the cell's red, green and blue parts.
            int newColor = ColorMatcher.findClosestColor(
                    colorEntities,
                    Color.red(schemeData.getColor()),
                    Color.green(schemeData.getColor()),
                    Color.blue(schemeData.getColor()));
            bitmap.setPixel(x, y, newColor);
            x++;
            if (x == sourceTemplate.getWidth()) {
                y++;
                x = 0;
            }
            // Built in the same order as the source cells, so the new list lines up with the
            // template grid.
            newSchemeDataEntities.add(new SchemeDataEntity(newColor));
            p++;
            progressDialog.setProgress(p);
        }
        // The target scheme's existing cell rows are removed first; new ones are written only when
        // the template has at least one scheme.
        SchemeDataDao.deleteSchemeData(db, targetScheme);
        if (schemeEntities.size() > 0) {
            SchemeDataDao.saveSchemeData(db, targetScheme.getId(), newSchemeDataEntities);
        }
        Bitmap scaledBitmap;
        // Custom layouts draw their preview through ColorMatcher.createSchemeBitmap. Both branches
        // scale to the template size without filtering, then center-crop to 64×64.
        if (sourceTemplate.getType().equals(TemplateTypes.customLayout())) {
            scaledBitmap = ThumbnailUtils.extractThumbnail(
                    Bitmap.createScaledBitmap(
                            ColorMatcher.createSchemeBitmap(sourceTemplate, newSchemeDataEntities),
                            sourceTemplate.getWidth(), sourceTemplate.getHeight(), false),
                    64, 64);
        } else {
            scaledBitmap = ThumbnailUtils.extractThumbnail(
                    Bitmap.createScaledBitmap(
                            bitmap,
                            sourceTemplate.getWidth(), sourceTemplate.getHeight(), false),
                    64, 64);
        }
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        targetScheme.setPreview(blob.toByteArray());
        // The name comes from the target palette loaded above, so the stored name matches the
        // palette the new colors were taken from.
        targetScheme.setPaletteName(targetPalette.getName());
        Schemes.updateScheme(db, targetScheme);
    }

    @Override
    protected Void doInBackground(Void... params) {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            recolorScheme(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Skips the callback and dialog when the activity was destroyed while recoloring ran.
        if (activity == null || activity.isDestroyed()) return;
        callback.onSuccess();
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.text_processing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setProgressNumberFormat("");
        // One step per cell, matching the single loop in recolorScheme, e.g. a 20×15 template
        // gives 300.
        progressDialog.setMax(sourceTemplate.getHeight() * sourceTemplate.getWidth());
        progressDialog.setProgress(0);
        progressDialog.show();
    }
}
