/*
 * Builds a new scheme for a template from the cells of its original scheme, either collecting a
 * fresh palette from those colours or mapping each cell onto an existing palette. doInBackground
 * runs createScheme in one transaction. It finds the source scheme, inserts the palette if needed
 * and the scheme, converts every cell while drawing a bitmap, saves the cells, then stores a 64 by
 * 64 JPEG preview. onPreExecute shows the progress dialog first, and onResult reports success
 * while the activity is alive.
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
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.color.ColorMatcher;
import com.meltatix.project.beadsapp.color.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class SchemeCreateTask extends AsyncTask<Void, Void, Void> {
    private final TemplateActivity activity;
    private final TemplateEntity template;
    private final DialogCallback callback;
    private final String schemeName;
    /**
     * Matching tolerance, used only while a new palette is being collected.
     */
    private final double tolerance;
    private final int paletteSize;
    /**
     * Null means a new palette is created; the field is then replaced by the inserted palette and
     * later reloaded.
     */
    private Palette palette;
    private ProgressDialog progressDialog;

    public SchemeCreateTask(TemplateActivity activity, String schemeName, double tolerance, int paletteSize, TemplateEntity template, Palette palette, DialogCallback callback) {
        this.activity = activity;
        this.template = template;
        this.palette = palette;
        this.callback = callback;
        this.schemeName = schemeName;
        this.tolerance = tolerance;
        this.paletteSize = paletteSize;
    }

    private void createScheme(SQLiteDatabase db) {
        SchemeEntity originalSchemeEntity = null;
        // The last scheme whose palette has the original or secondary original type becomes the
        // source; with none, the method throws and the transaction rolls back.
        for (SchemeEntity se : Schemes.getSchemesByTemplate(db, template.getId())) {
            Palette schemePalette = Palettes.getPalette(activity, db, se.getPaletteId());
            if (schemePalette.getType().equals(SchemeTypes.getOriginalType()) || schemePalette.getType().equals(SchemeTypes.getSecondaryOriginalType()))
                originalSchemeEntity = se;
        }
        if (originalSchemeEntity == null)
            throw new NullPointerException("originalSchemeEntity");
        ArrayList<SchemeDataEntity> originalSchemeDataEntities = SchemeDataDao.loadSchemeData(db, originalSchemeEntity.getId());
        if (originalSchemeDataEntities == null)
            throw new NullPointerException("originalSchemeDataEntities");

        // Decided before palette is reassigned below, so it still records whether the caller
        // passed a palette.
        final boolean createNewPalette = palette == null;
        if (createNewPalette)
            palette = Palettes.insertPalette(db, schemeName, SchemeTypes.getGeneratedType(), 0L, paletteSize);

        // newColors holds only the colours inserted in this run, while colors is the palette's
        // stored list used for mapping.
        ArrayList<ColorEntity> newColors = new ArrayList<>();
        ArrayList<ColorEntity> colors = PaletteColors.getPaletteColors(db, palette.getId());
        // The scheme is inserted with the palette's current version, which is refreshed further
        // down when a new palette was filled.
        SchemeEntity newSchemeEntity = Schemes.insertScheme(db, schemeName, template.getId(), palette.getId(), palette.getVersion(), false);
        ArrayList<SchemeDataEntity> newSchemeData = new ArrayList<>();

        int x = 0, y = 0;
        // Bitmap at template size, filled in the same row-major order as the cells; x wraps at the
        // template width.
        Bitmap result = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);
        int progress = progressDialog.getProgress();
        for (SchemeDataEntity sourceData : originalSchemeDataEntities) {
            SchemeDataEntity sde;
            // A new palette collects the source colours; an existing one maps each pixel onto its own colours
            if (createNewPalette) {
                int closestColor = ColorMatcher.findClosestColor(newColors, Color.red(sourceData.getColor()), Color.green(sourceData.getColor()), Color.blue(sourceData.getColor()), tolerance);
                // A result of 0 is read as no colour within tolerance. The source colour is then
                // inserted into the palette and kept, so later similar cells resolve to it instead
                // of adding another entry.
                if (closestColor == 0) {
                    newColors.add(PaletteColors.insertPaletteColor(activity, db, palette.getId(), Color.red(sourceData.getColor()), Color.green(sourceData.getColor()), Color.blue(sourceData.getColor()), ""));
                    result.setPixel(x, y, sourceData.getColor());
                    sde = new SchemeDataEntity(sourceData.getColor());
                } else {
                    result.setPixel(x, y, closestColor);
                    sde = new SchemeDataEntity(closestColor);
                }
            } else {
                // No tolerance here: every cell takes the nearest colour of the existing palette.
                int closestColor = ColorMatcher.findClosestColor(colors, Color.red(sourceData.getColor()), Color.green(sourceData.getColor()), Color.blue(sourceData.getColor()));
                result.setPixel(x, y, closestColor);
                sde = new SchemeDataEntity(closestColor);
            }
            newSchemeData.add(sde);
            x++;
            if (x == template.getWidth()) {
                y++;
                x = 0;
            }
            // One step per source cell, against the width times height maximum set in
            // onPreExecute.
            progress++;
            progressDialog.setProgress(progress);
        }
        if (newSchemeData.size() > 0)
            SchemeDataDao.saveSchemeData(db, newSchemeEntity.getId(), newSchemeData);

        // The palette row is reloaded so the scheme records the palette's version as stored after
        // the colour inserts.
        if (createNewPalette) {
            palette = Palettes.getPalette(activity, db, palette.getId());
            newSchemeEntity.setPaletteVersion(palette.getVersion());
        }

        Bitmap scaledBitmap;
        // Rendered templates replace the pixel bitmap with one built by
        // ColorMatcher.createSchemeBitmap from the new cells.
        if (template.getType().equals(TemplateTypes.getRenderedType()))
            result = ColorMatcher.createSchemeBitmap(template, newSchemeData);
        scaledBitmap = Bitmap.createScaledBitmap(
                result,
                template.getWidth(),
                template.getHeight(),
                false);
        // extractThumbnail scales and centre-crops to 64 by 64, and the JPEG at quality 100
        // becomes the preview bytes.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(scaledBitmap, 64, 64);
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        newSchemeEntity.setPreview(byteArrayBitmapStream.toByteArray());

        // Persists the preview and any refreshed palette version set on the entity after it was
        // inserted.
        Schemes.updateScheme(db, newSchemeEntity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Palette, colours, scheme and cells commit together; an exception skips
        // setTransactionSuccessful, so endTransaction rolls them all back, and finally closes the
        // helper.
        db.beginTransaction();
        try {
            createScheme(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            databaseHelper.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }

    protected void onResult(Void v) {
        if (activity == null || activity.isDestroyed())
            return;

        // Here the callback runs before the dialog is dismissed; a destroyed activity skips both.
        callback.onSuccess();

        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so createScheme can read progressDialog;
        // the dialog can't be cancelled and hides the numeric count.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.title_creating_scheme));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(template.getHeight() * template.getWidth());
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressNumberFormat("");
        progressDialog.show();
    }
}
