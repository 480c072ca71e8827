/*
 * Turns a source bitmap into an original scheme and a color-reduced stitched scheme for a
 * template, as the scaled task does, but first resamples the bitmap into a row pattern. The bitmap
 * is scaled one column wider, and rows are read from the bottom up, alternating between rows of
 * averaged neighbouring pixels and rows of single pixels. The collected colors are laid back onto
 * the width-by-height grid, and each cell is then matched against a growing palette. onPreExecute
 * must run before writeScheme, which reports progress through the dialog. Everything is written in
 * one transaction, and onPostExecute dismisses the dialog and refreshes the activity.
 */
package com.meltatix.project.beadsapp.templates.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.meltatix.project.beadsapp.BeadsActivity;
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
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.color.ColorMatcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * This class provide Asyntask for creating stitched scheme.
 */
@SuppressLint("StaticFieldLeak")
public class StitchedSchemeTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    private final BeadsActivity activity;
    private final TemplateEntity template;
    private final Bitmap sourceBitmap;

    /**
     * Constructor.
     * @param activity  - source activity.
     * @param template    - source template.
     * @param sourceBitmap   - bitmap to process.
     */
    public StitchedSchemeTask(BeadsActivity activity, TemplateEntity template, Bitmap sourceBitmap) {
        this.activity = activity;
        this.template = template;
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * Writing scheme data.
     */
    private void writeScheme(SQLiteDatabase db) {

        int width = template.getWidth();
        int height = template.getHeight();
        // The extra column lets every averaged cell read a right-hand neighbour at x + 1, up to x
        // = width.
        Bitmap dstBitmap = Bitmap.createScaledBitmap(sourceBitmap, width + 1, height, false);

        ArrayList<SchemeDataEntity> schemeData = new ArrayList<>();
        ArrayList<SchemeDataEntity> stitchedSchemeData = new ArrayList<>();

        ArrayList<ColorEntity> beadColors = new ArrayList<>();

        // Receives the reduced colors; for staggered templates it is replaced before the thumbnail
        // is cut.
        Bitmap stitchedColorsBitmap = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);

        // Creating palettes and schemes.
        Palette schemePalette = Palettes.insertPalette(db, template.getName(), SchemeTypes.original(), 0, 0);
        SchemeEntity schemeEntity = Schemes.insertScheme(db, schemePalette.getName(), template.getId(), schemePalette.getId(), 0, false);
        Palette stitchedSchemePalette = Palettes.insertPalette(db, SchemeTypes.getName(activity, SchemeTypes.stitched(), ""),
                SchemeTypes.stitched(), 0, 4);
        SchemeEntity stitchedScheme = Schemes.insertScheme(db, SchemeTypes.getName(activity, SchemeTypes.stitched(), ""), template.getId(),
                stitchedSchemePalette.getId(), stitchedSchemePalette.getVersion(), false);

        // Caps the collected colors at one per grid cell.
        int max = template.getHeight() * template.getWidth();
        int i = 0;
        // True for rows that average two pixels. It starts true, so the bottom row is averaged,
        // and it flips after every row.
        boolean direct = true;
        // Set once max colors have been collected; after that, the loops keep running but add
        // nothing.
        boolean finished = false;

        // Rows from the bottom up alternate between averaged neighbour pixels and single pixels.
        ArrayList<SchemeDataEntity> tempSchemeData = new ArrayList<>();
        for (int y = template.getHeight() - 1; y >= 0; y--) {
            // The bound is inclusive. Averaged rows skip x = width and give width entries, while
            // single-pixel rows take all width + 1 columns.
            for (int x = 0; x <= template.getWidth(); x++) {
                if (!finished) {
                    if (direct) {
                        if (x < template.getWidth()) {
                            int col1 = dstBitmap.getPixel(x, y);
                            int col2 = dstBitmap.getPixel(x + 1, y);
                            // Integer division rounds down; for example, reds 100 and 201 give
                            // 150.
                            int r = (Color.red(col1) + Color.red(col2)) / 2;
                            int g = (Color.green(col1) + Color.green(col2)) / 2;
                            int b = (Color.blue(col1) + Color.blue(col2)) / 2;
                            tempSchemeData.add(new SchemeDataEntity(Color.rgb(r, g, b)));
                            i++;
                            // For a 3 by 2 grid, max is 6: the bottom row adds 3 averaged colors,
                            // and the top row stops after its first 3 single pixels.
                            if (max == i) {
                                finished = true;
                            }
                        }
                    } else {
                        int col = dstBitmap.getPixel(x, y);
                        int r = Color.red(col);
                        int g = Color.green(col);
                        int b = Color.blue(col);
                        tempSchemeData.add(new SchemeDataEntity(Color.rgb(r, g, b)));
                        i++;
                        if (max == i) {
                            finished = true;
                        }
                    }
                }
            }
            direct = !direct;
        }

        // Indexed [x][y], in the same argument order as the bitmap calls.
        SchemeDataEntity tempSchemeDataArray[][] = new SchemeDataEntity[template.getWidth()][template.getHeight()];

        i = 0;
        // Entries are placed from the bottom grid row up, each grid row filled left to right with
        // the next width entries in collection order. Because collection stops at max, y never
        // goes below 0 here.
        int y = template.getHeight() - 1;
        for (SchemeDataEntity tempSchemeEntity : tempSchemeData) {
            SchemeDataEntity schemeDataEntity = new SchemeDataEntity(tempSchemeEntity.getColor());
            tempSchemeDataArray[i][y] = schemeDataEntity;
            i++;
            if (i == template.getWidth()) {
                i = 0;
                y--;
            }
        }

        for (y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Progress is the row-major cell index, up to width * height - 1; the collection
                // steps above report no progress.
                progressDialog.setProgress((y * width) + x);

                // Each source row adds at least width entries, so exactly width * height are
                // collected, and every array slot is set before this read.
                int R = Color.red(tempSchemeDataArray[x][y].getColor());
                int G = Color.green(tempSchemeDataArray[x][y].getColor());
                int B = Color.blue(tempSchemeDataArray[x][y].getColor());
                schemeData.add(new SchemeDataEntity(tempSchemeDataArray[x][y].getColor()));
                // As in the scaled task, 0 counts as no match and adds the cell's color to the
                // stitched palette; otherwise the returned color is used.
                int color = ColorMatcher.findClosestColor(beadColors, R, G, B, 105.0);
                SchemeDataEntity beadColorEntity;

                if (color == 0) {
                    beadColors.add(PaletteColors.insertPaletteColor(activity, db, stitchedSchemePalette.getId(), R, G, B, ""));
                    stitchedColorsBitmap.setPixel(x, y, Color.rgb(R, G, B));
                    beadColorEntity = new SchemeDataEntity(Color.rgb(R, G, B));
                } else {
                    stitchedColorsBitmap.setPixel(x, y, color);
                    beadColorEntity = new SchemeDataEntity(color);
                }
                stitchedSchemeData.add(beadColorEntity);
            }
        }

        if (schemeData.size() > 0) {
            SchemeDataDao.saveSchemeData(db, schemeEntity.getId(), schemeData);
        }

        if (stitchedSchemeData.size() > 0) {
            SchemeDataDao.saveSchemeData(db, stitchedScheme.getId(), stitchedSchemeData);
        }

        // Thumbnail of the scaled source bitmap.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(dstBitmap, 64, 64);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        schemeEntity.setThumbnail(blob.toByteArray());
        Schemes.updateScheme(db, schemeEntity);
        // The template reuses the original scheme's thumbnail, which is cut from the widened
        // bitmap.
        template.setThumbnail(blob.toByteArray());
        TemplateDao.updateTemplate(db, template);

        // Thumbnail for stitched scheme bitmap.
        if (template.getType().equals(TemplateTypes.staggered())) {
            // For staggered templates, the thumbnail is drawn by ColorMatcher.createSchemeBitmap
            // from the stitched data instead of from the per-pixel bitmap.
            stitchedColorsBitmap = ColorMatcher.createSchemeBitmap(template, stitchedSchemeData);
        }
        bitmap = ThumbnailUtils.extractThumbnail(stitchedColorsBitmap, 64, 64);
        blob = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        // Read back after all inserts, so the stitched scheme records the palette's version at
        // that point.
        Palette palette = Palettes.getPalette(activity, db, stitchedSchemePalette.getId());
        stitchedScheme.setThumbnail(blob.toByteArray());
        stitchedScheme.setPaletteVersion(palette.getVersion());
        Schemes.updateScheme(db, stitchedScheme);

    }

    /**
     * Run creating scheme on isolated thread.
     * @param params Params of this task.
     * @return null.
     */
    protected Void runTransaction(Void... params) {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // All writes commit together or are rolled back if writeScheme throws; the helper closes
        // either way.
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
        // Once the activity is destroyed, nothing is dismissed or refreshed.
        if (activity != null && !activity.isDestroyed()) {
            progressDialog.dismiss();
            activity.refresh();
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
        progressDialog.setCancelable(false);
        progressDialog.setMax(template.getHeight() * template.getWidth());
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat("");
        progressDialog.show();
    }
}
