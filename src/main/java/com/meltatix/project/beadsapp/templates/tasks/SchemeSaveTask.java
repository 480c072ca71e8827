/*
 * Saves an edited bead scheme on a background thread. It adds the scheme's bead colors to a custom
 * palette and points the scheme at that palette. When beads have been placed by hand, it also
 * writes each placed bead's color into its grid cell, then stores the cell data and a 64×64 JPEG
 * preview. onPreExecute builds the progress dialog that saveBeads advances from the worker thread,
 * so it must run first. doInBackground wraps every write in one database transaction, and
 * onPostExecute reports completion to the callback.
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
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.pattern.ManualPatternBuilder;
import com.meltatix.project.beadsapp.model.BeadPosition;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.templates.SchemeActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("StaticFieldLeak")
public class SchemeSaveTask extends AsyncTask<Void, Void, Void> {
    /**
     * Created in onPreExecute on the UI thread and advanced from saveBeads in the background; its
     * maximum covers both progress loops.
     */
    private ProgressDialog progressDialog;
    private final SchemeActivity activity;
    private final TemplateEntity templateEntity;
    /**
     * Not final because saveBeads may replace it with a newly inserted custom palette and then
     * reloads it from the database.
     */
    private Palette palette;
    private final ArrayList<ColorEntity> beadEntities;
    private final SchemeEntity targetScheme;
    private final ArrayList<SchemeDataEntity> schemeData;
    private final ManualPatternBuilder beadSource;
    /**
     * Maps an "x:y" cell key to every placed bead that landed in that cell, in placement order;
     * filled in saveBeads.
     */
    private final HashMap<String, ArrayList<ColorBox>> beadsByPosition = new HashMap<>();
    private final DialogCallback callback;

    public SchemeSaveTask(SchemeActivity activity, TemplateEntity templateEntity,
                          Palette palette, ArrayList<ColorEntity> beadEntities,
                          SchemeEntity targetScheme, ArrayList<SchemeDataEntity> schemeData,
                          ManualPatternBuilder beadSource, DialogCallback callback) {
        this.activity = activity;
        this.templateEntity = templateEntity;
        this.palette = palette;
        this.beadEntities = beadEntities;
        this.targetScheme = targetScheme;
        this.schemeData = schemeData;
        this.beadSource = beadSource;
        this.callback = callback;
    }

    /**
     * Runs inside the transaction opened by doInBackground, so a failure at any step undoes the
     * palette, scheme and cell writes together.
     */
    private void saveBeads(SQLiteDatabase db) {
        // A palette that is neither custom nor edited is left untouched; a custom palette with an
        // empty name is created instead and receives the colors.
        if (!palette.getType().equals(SchemeTypes.customType()) &&
                !palette.getType().equals(SchemeTypes.getEditedType())) {
            palette = Palettes.insertPalette(db,
                    "", SchemeTypes.customType(), 0L, 0);
        }
        // Continues from the dialog's current value; this loop adds one step per color, the first
        // part of the maximum set in onPreExecute.
        int p = progressDialog.getProgress();
        for (ColorEntity bead : beadEntities) {
            PaletteColors.insertPaletteColorIfAbsent(activity, db,
                    palette.getId(),
                    bead.getRed(), bead.getGreen(), bead.getBlue(), bead.getName());
            p++;
            progressDialog.setProgress(p);
        }
        // Reloaded so the scheme takes the id and name of the palette as stored after the colors
        // were added.
        palette = Palettes.getPalette(activity, db, palette.getId());
        targetScheme.setPaletteId(palette.getId());
        targetScheme.setPaletteName(palette.getName());
        targetScheme.setModified(true);
        Schemes.updateScheme(db, targetScheme);
        ArrayList<ColorBox> placedBeads = beadSource.getPlacedBeads();
        // With no placed beads, only the palette link changes; the cell data and preview stay as
        // they were.
        if (placedBeads.size() > 0) {
            final Bitmap bitmap;
            bitmap = Bitmap.createBitmap(
                    templateEntity.getWidth(), templateEntity.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // Group placed beads by their "x:y" cell key
            for (ColorBox bead : placedBeads) {
                String key = beadSource.keyOf(bead);
                BeadPosition beadPosition = beadSource.getEntriesByKey().get(key);
                // The key comes from the bead's recorded grid position, e.g. a bead at column 4,
                // row 2 is grouped under "4:2".
                String position = (Integer.toString(beadPosition.getX()) + ":" +
                        Integer.toString(beadPosition.getY()));
                ArrayList<ColorBox> colorBoxes;
                if (beadsByPosition.containsKey(position)) {
                    colorBoxes = beadsByPosition.get(position);
                    colorBoxes.add(bead);
                    beadsByPosition.remove(position);
                } else {
                    colorBoxes = new ArrayList<>();
                    colorBoxes.add(bead);
                }
                beadsByPosition.put(position, colorBoxes);
            }
            // x and y walk the grid row by row in step with schemeData. With width 3, the fourth
            // entry lands at (0,1), so schemeData must list width × height cells in that order.
            int x = 0;
            int y = 0;
            int p2 = progressDialog.getProgress();
            for (SchemeDataEntity schemeDataEntity : schemeData) {
                String position = Integer.toString(x) + ":" + Integer.toString(y);
                if (beadsByPosition.containsKey(position)) {
                    // When several beads share a cell, each one overwrites the previous, so the
                    // last placed bead decides the color.
                    for (ColorBox bead : beadsByPosition.get(position)) {
                        // Float components are scaled by 255 and truncated, e.g. 0.5F gives (int)
                        // 127.5F = 127.
                        schemeDataEntity.setColor(Color.rgb(
                                (int) (bead.getRed() * 255.0F),
                                (int) (bead.getGreen() * 255.0F),
                                (int) (bead.getBlue() * 255.0F)));
                    }
                }
                // Cells without a placed bead keep their stored color, so the bitmap shows the
                // whole scheme, not only the edits.
                bitmap.setPixel(x, y, schemeDataEntity.getColor());
                x++;
                if (x == templateEntity.getWidth()) {
                    y++;
                    x = 0;
                }
                p2++;
                progressDialog.setProgress(p2);
            }
            SchemeDataDao.deleteSchemeData(db, targetScheme);
            SchemeDataDao.saveSchemeData(db, targetScheme.getId(), schemeData);
            Bitmap scaledBitmap;
            // Custom layouts have their preview drawn by ColorMatcher.createSchemeBitmap from the
            // template and cell data; other templates use the grid bitmap built above,
            // center-cropped to 64×64.
            if (templateEntity.getType().equals(TemplateTypes.customLayout())) {
                scaledBitmap = ThumbnailUtils.extractThumbnail(
                        ColorMatcher.createSchemeBitmap(templateEntity, schemeData),
                        64, 64);
            } else scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, 64, 64);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG,
                    100, blob);
            targetScheme.setPreview(blob.toByteArray());
            Schemes.updateScheme(db, targetScheme);
            // For an edited palette, the same JPEG bytes also become the template's own preview.
            if (palette.getType().equals(SchemeTypes.getEditedType())) {
                templateEntity.setPreview(blob.toByteArray());
                TemplateDao.updateTemplate(db, templateEntity);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            saveBeads(db);
            // Reached only if saveBeads returns normally; otherwise endTransaction rolls every
            // write back and the exception propagates.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The activity may be gone by the time saving ends; then neither the callback nor the
        // dialog is touched.
        if (activity == null || activity.isDestroyed()) return;
        callback.onComplete();
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.title_saving));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is the color count alone when nothing was placed, since saveBeads then skips
        // the grid loop. Otherwise it adds one step per cell, e.g. a 10×12 template with 5 colors
        // gives 125.
        if (beadSource.getPlacedBeads().size() == 0) {
            progressDialog.setMax(beadEntities.size());
        } else {
            progressDialog
                    .setMax((templateEntity.getHeight() *
                            templateEntity.getWidth()) + beadEntities.size());
        }
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressNumberFormat("");
        progressDialog.show();
    }
}
