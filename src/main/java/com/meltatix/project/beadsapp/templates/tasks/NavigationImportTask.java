/*
 * Imports one bead pattern file (.dbb, .jbb or .cbb) as a new template with its own palette and
 * scheme. doInBackground opens one database transaction. Inside it, importFile picks a parser by
 * extension, and importScheme writes the palette colors, template, scheme, cell data and
 * thumbnail. The transaction is committed only if all of that completes, so an unknown extension
 * or any exception leaves no rows behind. onPreExecute must create the progress dialog before
 * importScheme sets its max, and onPostExecute reports the outcome through the callback.
 */
package com.meltatix.project.beadsapp.templates.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import com.meltatix.project.beadsapp.NavigationActivity;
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
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.fileFormats.BeadFile;
import com.meltatix.project.beadsapp.fileFormats.CbbParser;
import com.meltatix.project.beadsapp.fileFormats.DbbParser;
import com.meltatix.project.beadsapp.fileFormats.JbbParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public class NavigationImportTask extends AsyncTask<Void, Void, Void> {
  private final NavigationActivity activity;
  private final String templateType;
  private final Uri fileUri;
  private final DialogCallback callback;
  private ProgressDialog progressDialog;
  /**
   * Cleared by doInBackground on an unrecognized file or any exception; onPostExecute reads it to
   * pick onSuccess or onFailure.
   */
  private boolean success = true;

  public NavigationImportTask(
      NavigationActivity activity, String templateType, Uri fileUri, DialogCallback callback) {
    this.activity = activity;

    this.templateType = templateType;

    this.fileUri = fileUri;

    this.callback = callback;
  }

  /**
   * Content URIs use the provider's display name; otherwise, or if that is null, the text after
   * the last '/' of the path is used. Any exception, such as a null scheme or path, yields ""
   * rather than null.
   */
  private String getFileName(Uri uri) {
    String result = null;
    try {
      if (Objects.requireNonNull(uri.getScheme()).equals("content")) {
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
          if ((cursor != null) && cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
          }
        }
      }
      if (result == null) {
        result = uri.getPath();
        int cut = Objects.requireNonNull(result).lastIndexOf('/');
        if (cut != -1) {
          result = result.substring(cut + 1);
        }
      }

      return result;
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * File bead bytes index the file's color list, and rows are stored bottom-up: with width 3 and
   * height 2, beads [0,1,1,1,0,0] put file row 0 in schemeData[*][1] and file row 1 in
   * schemeData[*][0]. More beads than width times height push the row index below zero and throw,
   * failing the import.
   */
  private void importScheme(SQLiteDatabase db, BeadFile beadFile, String schemeName) {
    Palette palette =
        Palettes.insertPalette(
            db,
            SchemeTypes.getDisplayName(activity, SchemeTypes.importedType(), ""),
            SchemeTypes.importedType(),
            0L,
            0);

    for (int color : beadFile.getColors()) {
      PaletteColors.insertPaletteColor(
          activity,
          db,
          palette.getId(),
          Color.red(color),
          Color.green(color),
          Color.blue(color),
          "");
    }

    TemplateEntity newTemplateEntity =
        TemplateDao.insertTemplate(db, schemeName, templateType, 0, 0);

    ArrayList<SchemeDataEntity> schemeDataEntities = new ArrayList<>();
    SchemeDataEntity[][] schemeData =
        new SchemeDataEntity[beadFile.getWidth()][beadFile.getHeight()];
    SchemeEntity schemeEntity =
        Schemes.insertScheme(
            db,
            palette.getName(),
            newTemplateEntity.getId(),
            palette.getId(),
            0L,
            false);

    // The final bead's color is the candidate background for trimming. An empty bead array or an
    // out-of-range last index throws here, which doInBackground turns into a failure.
    byte lastBead = beadFile.getBeads()[beadFile.getBeads().length - 1];
    int trailingColor = beadFile.getColors().get(lastBead);
    int edgeColor = beadFile.getColors().get(beadFile.getEdgeIndex());
    int offset = 0;
    int row = 0;
    // rows up to the last one holding a color other than the trailing color
    int usedRows = 0;

    // Only in-palette beads advance the bar, so it can stop short of this max.
    progressDialog.setMax(beadFile.getBeads().length);
    int progress = progressDialog.getProgress();

    for (byte b : beadFile.getBeads()) {

      // skip bead indices outside the palette
      if ((b >= 0) && (b < beadFile.getColors().size())) {
        int color = beadFile.getColors().get(b);
        schemeData[offset][beadFile.getHeight() - row - 1] = new SchemeDataEntity(color);
        if (color != trailingColor) {
          // Keeps the file row index of the latest differing bead; if that bead sits in row 3,
          // usedRows is 3.
          usedRows = row;
        }
        offset++;

        // handle line wrapping
        if (offset == beadFile.getWidth()) {
          offset = 0;
          row++;
        }

        progressDialog.setProgress(++progress);
      }
    }

    // r is the array row holding file row usedRows; with height 10 and usedRows 3, r is 6. If that
    // row has a bead that is neither trailing nor edge color, it is kept and usedRows becomes 4.
    // If its only other color is the edge color, it is dropped and rows 0 to 2 remain.
    if (usedRows < beadFile.getHeight()) {
      try {
        int r = beadFile.getHeight() - usedRows - 1;
        boolean allNull = true;

        for (int i = 0; i < beadFile.getWidth(); i++) {

          // look for beads that differ from both the trailing and the edge color
          if ((schemeData[i][r] != null)
              && (schemeData[i][r].getColor() != trailingColor)
              && (schemeData[i][r].getColor() != edgeColor)) {
            allNull = false;
          }
        }

        if (!allNull) {
          usedRows++;
        }
      } catch (Exception ignored) {
      }
    }

    // use every row unless the trailing color matches the edge color or is white at index 0
    if (((lastBead != 0) || (trailingColor != Color.WHITE)) && (trailingColor != edgeColor)) {
      // Otherwise the trimming above is discarded and every file row is kept.
      usedRows = beadFile.getHeight();
    }

    newTemplateEntity.setWidth(beadFile.getWidth());
    // With zero kept rows, Bitmap.createBitmap below rejects the size and the import fails.
    newTemplateEntity.setHeight(usedRows);

    // create thumb data and save schemeData
    Bitmap bitmap =
        Bitmap.createBitmap(
            newTemplateEntity.getWidth(), newTemplateEntity.getHeight(), Bitmap.Config.ARGB_8888);
    SchemeDataEntity dataEntity;
    // Starts at the array row of the last kept file row and moves toward height - 1, so bitmap row
    // 0 shows file row usedRows - 1. With height 10 and usedRows 4, it reads array rows 6, 7, 8
    // and 9.
    int thumbPtr = beadFile.getHeight() - usedRows;

    for (int y = 0; y < usedRows; y++) {
      for (int x = 0; x < newTemplateEntity.getWidth(); x++) {
        try {
          dataEntity = new SchemeDataEntity(schemeData[x][thumbPtr].getColor());
        } catch (Exception e) {
          // Cells never filled, because their bead index was skipped or the bead array was short,
          // are null; the exception falls back to the edge color.
          dataEntity = new SchemeDataEntity(edgeColor);
        }

        schemeDataEntities.add(dataEntity);
        bitmap.setPixel(
            x,
            y,
            Color.rgb(
                Color.red(dataEntity.getColor()),
                Color.green(dataEntity.getColor()),
                Color.blue(dataEntity.getColor())));
      }

      thumbPtr++;
    }

    // clear old scheme data
    SchemeDataDao.deleteSchemeData(db, schemeEntity);

    // save new scheme data
    if (schemeDataEntities.size() > 0) {
      SchemeDataDao.saveSchemeData(db, schemeEntity.getId(), schemeDataEntities);
    }

    // Rendered templates take their thumbnail from ColorMatcher's drawing of the saved cells
    // instead of one pixel per bead.
    if (newTemplateEntity.getType().equals(TemplateTypes.getRenderedType())) {
      bitmap = ColorMatcher.createSchemeBitmap(newTemplateEntity, schemeDataEntities);
    }

    // extractThumbnail scales and center-crops to 64 by 64, so the sides of wide patterns are cut
    // off; the same JPEG bytes go to both the scheme and the template.
    Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 64, 64);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    thumb.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
    schemeEntity.setThumbnail(outputStream.toByteArray());
    Schemes.updateScheme(db, schemeEntity);

    newTemplateEntity.setThumbnail(outputStream.toByteArray());
    TemplateDao.updateTemplate(db, newTemplateEntity);
  }

  private boolean importFile(SQLiteDatabase db) throws IOException {
    BeadFile beadFile;

    String schemeName = getFileName(fileUri);
    // Drops the last four characters, so "heart.dbb" becomes "heart"; names of four characters or
    // fewer are kept whole.
    if ((schemeName != null) && (schemeName.length() > 4)) {
      schemeName = schemeName.substring(0, schemeName.length() - 4);
    }

    // Both the URI path and the display name are checked, because a content URI's path need not
    // end in the file extension.
    if (Objects.requireNonNull(fileUri.getPath()).endsWith(".dbb")
        || getFileName(fileUri).endsWith(".dbb")) {
      beadFile = new DbbParser().parse(activity.getContentResolver().openInputStream(fileUri));
    } else if (fileUri.getPath().endsWith(".jbb") || getFileName(fileUri).endsWith(".jbb")) {
      beadFile = new JbbParser().parse(activity.getContentResolver().openInputStream(fileUri));
    } else if (fileUri.getPath().endsWith(".cbb") || getFileName(fileUri).endsWith(".cbb")) {
      beadFile = new CbbParser().parse(activity.getContentResolver().openInputStream(fileUri));
    } else {
      return false;
    }

    importScheme(db, beadFile, schemeName);

    return true;
  }

  protected Void doInBackground(Void... args) {
    BeadsDatabaseHelper beadsDatabaseHelper = new BeadsDatabaseHelper(activity);

    SQLiteDatabase db = beadsDatabaseHelper.getWritableDatabase();
    // Every insert made by importScheme runs inside this transaction; without
    // setTransactionSuccessful, endTransaction rolls them all back, including palette and template
    // rows.
    db.beginTransaction();
    try {
      if (importFile(db)) {
        db.setTransactionSuccessful();
      } else {
        success = false;
      }
    } catch (Exception e) {
      success = false;
    } finally {
      db.endTransaction();

      beadsDatabaseHelper.close();
    }

    return null;
  }

  protected void onPostExecute(Void result) {
    if ((activity != null) && !activity.isDestroyed()) {
      if (success) {
        callback.onSuccess();
      } else {
        callback.onFailure();
      }
      progressDialog.dismiss();
    }
  }

  protected void onPreExecute() {
    // The max is left unset here; importScheme sets it to the bead count once the file is parsed.
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.title_creating_scheme));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setProgress(0);
    progressDialog.setCancelable(false);
    progressDialog.setProgressNumberFormat("");
    progressDialog.show();
  }
}
