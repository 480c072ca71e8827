/*
 * Adds white rows to, or removes rows from, every scheme of a template, then stores the new
 * template height. onPreExecute shows a progress dialog on the UI thread before doInBackground
 * reads it. The rebuild runs in one database transaction: it loads each scheme's cells into a
 * grid, writes a new row-major list and replaces the stored cells. onResult dismisses the dialog
 * and reports success only while the activity is alive.
 */
package com.meltatix.project.beadsapp.templates.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.color.DialogCallback;

import java.util.ArrayList;
import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public class SchemeRowShiftTask extends AsyncTask<Void, Void, Void> {
    private final TemplateActivity activity;
    private final TemplateEntity template;
    private final DialogCallback callback;
    private final int offset;
    /**
     * The mode flags take effect in the order padTop, padBottom, cropTop, cropBottom, and only the
     * first one set applies, both to the height change and to the cell loop.
     */
    private final boolean padTop;
    private final boolean padBottom;
    private final boolean cropTop;
    private final boolean cropBottom;
    private ProgressDialog progressDialog;

    public SchemeRowShiftTask(TemplateActivity activity, TemplateEntity template, boolean padTop, boolean padBottom, boolean cropTop, boolean cropBottom, int offset, DialogCallback callback) {
        this.activity = activity;
        this.template = template;
        this.padTop = padTop;
        this.padBottom = padBottom;
        this.cropTop = cropTop;
        this.cropBottom = cropBottom;
        this.offset = offset;
        this.callback = callback;
    }

    /**
     * The template keeps its old height until the end, so template.getHeight() below still
     * describes the stored grid while templateHeight is the target height.
     */
    private void rebuildSchemeRows(SQLiteDatabase db) {
        int templateWidth = template.getWidth();
        int templateHeight = template.getHeight();
        if (padTop || padBottom)
            templateHeight += offset;
        else if (cropTop || cropBottom)
            templateHeight -= offset;

        ArrayList<SchemeEntity> schemes = Schemes.getSchemesByTemplate(db, template.getId());
        // Replaces the maximum from onPreExecute once the scheme count is known; each scheme then
        // adds one step per loaded cell and one per new cell.
        progressDialog.setMax(templateHeight * templateWidth * schemes.size() * 2);
        int progress = progressDialog.getProgress();
        for (SchemeEntity schemeEntity : schemes) {
            ArrayList<SchemeDataEntity> sdl = SchemeDataDao.loadSchemeData(db, schemeEntity.getId());
            // The grid is indexed [column][row] with the old dimensions; the stored list is
            // row-major, so x wraps to the next row at the width, e.g. with width 4 the fifth cell
            // lands at [0][1].
            SchemeDataEntity[][] schemeData = new SchemeDataEntity[template.getWidth()][template.getHeight()];
            int x = 0;
            int y = 0;
            for (SchemeDataEntity sde : Objects.requireNonNull(sdl)) {
                schemeData[x][y] = sde;
                x++;
                if (x == template.getWidth()) {
                    x = 0;
                    y++;
                }
                progress++;
                progressDialog.setProgress(progress);
            }
            ArrayList<SchemeDataEntity> newSchemeData = new ArrayList<>();
            for (int r = 0; r < templateHeight; r++) {
                for (int c = 0; c < templateWidth; c++) {
                    SchemeDataEntity sde;
                    // With height 5 and offset 2, padTop gives height 7: rows 0 and 1 are white,
                    // and row r copies the colour of old row r - 2.
                    if (padTop) {
                        if (r < offset) {
                            sde = new SchemeDataEntity(Color.WHITE);
                            newSchemeData.add(sde);
                        } else {
                            sde = new SchemeDataEntity(schemeData[c][r - offset].getColor());
                            newSchemeData.add(sde);
                        }
                    } else if (padBottom) {
                        if (r >= template.getHeight()) {
                            sde = new SchemeDataEntity(Color.WHITE);
                        } else {
                            sde = schemeData[c][r];
                        }
                        newSchemeData.add(sde);
                    } else if (cropTop) {
                        sde = new SchemeDataEntity(schemeData[c][r + offset].getColor());
                        newSchemeData.add(sde);
                    } else if (cropBottom) {
                        sde = schemeData[c][r];
                        newSchemeData.add(sde);
                    }
                    progress++;
                    progressDialog.setProgress(progress);
                }
            }

            // Old cells are deleted first; an empty rebuild saves nothing.
            SchemeDataDao.deleteSchemeData(db, schemeEntity);
            if (newSchemeData.size() > 0)
                SchemeDataDao.saveSchemeData(db, schemeEntity.getId(), newSchemeData);
        }
        template.setHeight(templateHeight);
        TemplateDao.updateTemplate(db, template);
    }

    @Override
    protected Void doInBackground(Void... params) {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // If the rebuild throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every scheme and the height change, while finally still closes the helper.
        db.beginTransaction();
        try {
            rebuildSchemeRows(db);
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

        progressDialog.dismiss();

        callback.onSuccess();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.text_processing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(template.getHeight() * template.getWidth());
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat("");
        progressDialog.show();
    }
}
