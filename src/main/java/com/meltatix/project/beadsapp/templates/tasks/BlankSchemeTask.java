/*
 * Creates a blank scheme for a template in the background. A new palette is filled with copies of
 * the given palette's colors, plus white if none of them is white, and every cell of the new
 * scheme is set to one fill color. onPreExecute builds and shows the progress dialog on the UI
 * thread, doInBackground runs every database write inside one transaction, and onPostExecute
 * reports success through the callback. writeScheme updates the progress dialog field, so
 * onPreExecute must have set that field first. The template's thumbnail is replaced with the
 * thumbnail of the new scheme.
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
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.color.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * This class provide Asyntask for creating blank scheme.
 */
@SuppressLint("StaticFieldLeak")
public class BlankSchemeTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set in onPreExecute and read by writeScheme and handleResult; it stays null until the task
     * starts.
     */
    private ProgressDialog progressDialog;
    private final TemplateActivity activity;
    private final TemplateEntity template;
    private final Palette palette;
    /**
     * Invoked once the transaction has finished, and only if the activity is still alive.
     */
    private final DialogCallback callback;

    /**
     * Constructor.
     * @param activity  - source activity.
     * @param template    - source template.
     * @param palette   - palette to process.
     * @param callback  - called when the scheme is created.
     */
    public BlankSchemeTask(TemplateActivity activity, TemplateEntity template, Palette palette, DialogCallback callback) {
        this.activity = activity;
        this.template = template;
        this.palette = palette;
        this.callback = callback;
    }

    /**
     * Writing scheme data.
     */
    private void writeScheme(SQLiteDatabase db) {

        int width = template.getWidth();
        int height = template.getHeight();

        ArrayList<SchemeDataEntity> schemeData = new ArrayList<>();

        // Mirrors the cell colors so a thumbnail can be cut from it. Bitmap.createBitmap throws on
        // a zero width or height, and that exception ends the transaction without a commit.
        Bitmap dstBitmapScheme = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);

        // Creating palette, copying the colors of the given palette; white is used as fill color.
        Palette schemePalette = Palettes.insertPalette(db, template.getName(), SchemeTypes.blank(), 0, 0);
        // Holds the inserted copy rather than the source color, so the fill color belongs to the
        // new palette.
        ColorEntity paletteColorEntity = null;

        // With a null palette the loop is skipped, and the new palette gets only white.
        if (palette != null) {
            for (ColorEntity color : PaletteColors.getPaletteColors(db, palette.getId())) {
                color = PaletteColors.insertPaletteColor(activity, db, schemePalette.getId(), color.getRed(), color.getGreen(), color.getBlue(), color.getName());
                // Every pure white copy overwrites this, so if there are several whites, the last
                // one copied becomes the fill color.
                if (color.getRed() == 255 && color.getGreen() == 255 && color.getBlue() == 255) {
                    paletteColorEntity = color;
                }
            }
        }

        if (paletteColorEntity == null) {
            // Added only when no white was copied. For example, a palette of red and black ends up
            // with three colors: red, black and this white.
            paletteColorEntity = PaletteColors.insertPaletteColor(activity, db, schemePalette.getId(), 255, 255, 255, "");
        }

        // The scheme takes the palette's name, which is the template name. It is inserted before
        // the cells so its id exists for saveSchemeData.
        SchemeEntity schemeEntity = Schemes.insertScheme(db, schemePalette.getName(), template.getId(), schemePalette.getId(), 0, false);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Progress is the row-major cell index. For example, cell x=2, y=1 on a 10-wide
                // grid reports 12, within the maximum of width * height set in onPreExecute.
                progressDialog.setProgress((y * width) + x);
                int R = paletteColorEntity.getRed();
                int G = paletteColorEntity.getGreen();
                int B = paletteColorEntity.getBlue();
                // Color.rgb sets alpha to 255, so every cell is fully opaque. Cells are added row
                // by row, left to right, and saveSchemeData receives them in that order.
                schemeData.add(new SchemeDataEntity(Color.rgb(R, G, B)));
                dstBitmapScheme.setPixel(x, y, Color.rgb(R, G, B));
            }
        }

        // The write is skipped for an empty list.
        if (schemeData.size() > 0) {
            SchemeDataDao.saveSchemeData(db, schemeEntity.getId(), schemeData);
        }

        // ThumbnailUtils scales and center-crops to 64 by 64. The JPEG bytes are then stored on
        // both the scheme and the template.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(dstBitmapScheme, 64, 64);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        schemeEntity.setThumbnail(blob.toByteArray());
        Schemes.updateScheme(db, schemeEntity);
        template.setThumbnail(blob.toByteArray());
        TemplateDao.updateTemplate(db, template);
    }

    /**
     * Run creating scheme on isolated thread.
     * @param params Params of this task.
     * @return null.
     */
    protected Void runTransaction(Void... params) {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // All inserts and updates in writeScheme commit together. If any step throws,
        // endTransaction rolls them back, and the helper is closed either way.
        db.beginTransaction();
        try {
            writeScheme(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
        return null;
    }

    /**
     * Handle scheme result on UI thread.
     * @param result Result of this task.
     */
    protected void handleResult(Void result) {
        // If the activity was destroyed while the task ran, neither the callback nor the dismissal
        // happens.
        if (activity != null && !activity.isDestroyed()) {
            callback.onSuccess();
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
        return runTransaction(voids);
    }

    /**
     * Override of onPostExecute method.
     * @param o Result of this task.
     */
    @Override
    protected void onPostExecute(Void o) {
        handleResult(o);
    }

    /**
     * Override of onPreExecute method.
     */
    @Override
    protected void onPreExecute() {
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
