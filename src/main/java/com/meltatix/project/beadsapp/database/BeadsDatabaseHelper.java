/*
 * Opens the SQLite database named BeadsDB at schema version 3 and builds or migrates its tables
 * through static helpers on the DAO classes. A new install runs every create step inside one
 * transaction. An upgrade from version 1 or 2 runs only the steps that version lacked, so both
 * paths end with the same tables and columns.
 */
package com.meltatix.project.beadsapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkColorEntryDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;

public final class BeadsDatabaseHelper extends SQLiteOpenHelper {

    public BeadsDatabaseHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on existing installs,
        // whose branches handle old versions 1 and 2 only.
        super(context, "BeadsDB", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            TemplateDao.createTable(db);
            Schemes.createSchemeTable(db);
            SchemeDataDao.createTable(db);
            Palettes.createPaletteTable(db);
            PaletteColors.createPaletteColorsTable(db);

            WorkDao.createTable(db);

            createWorkColorEntryTable(db);

            // A new install runs the same step that the upgrade path uses, so it gets the column
            // that upgrades add.
            addSwapDirectionColumn(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void createWorkColorEntryTable(SQLiteDatabase db) {
        WorkColorEntryDao.createTable(db);
    }

    private void addSwapDirectionColumn(SQLiteDatabase db) {
        WorkDao.addSwapDirectionColumn(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // Version 1 lacks both the colour entry table and the swap column, while version 2
            // lacks only the column. The checks are separate ifs on the exact old version, so each
            // version runs just its own branch.
            if (oldVersion == 1) {
                createWorkColorEntryTable(db);
                addSwapDirectionColumn(db);
            }

            if (oldVersion == 2) {
                addSwapDirectionColumn(db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
