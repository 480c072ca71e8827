/*
 * Keeps a named colour list for each work in the workColorEntry table, with rows keyed by the
 * work's guid and a colour int. The table has no primary key, so an entry is found by the pair of
 * guid and colour. Colour ints are matched exactly, both in updates and in ordering.
 */
package com.meltatix.project.beadsapp.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltatix.project.beadsapp.database.entities.CellEntity;

import java.util.ArrayList;

public class WorkColorEntryDao {

    /**
     * Any number of rows can be inserted for the same work, and nothing here checks for a
     * duplicate colour.
     */
    public static CellEntity insertWorkColorEntry(SQLiteDatabase db, String workGuidId, int color, String colorName) {
        ContentValues cv = new ContentValues();
        cv.put("guidId", workGuidId);
        cv.put("color", color);
        cv.put("colorName", colorName);
        db.insert("workColorEntry", null, cv);
        return new CellEntity(workGuidId, color, colorName);
    }

    public static ArrayList<CellEntity> listWorkColorEntries(SQLiteDatabase db, String workGuidId) {
        // Entries come back sorted by the signed colour int, from largest to smallest.
        Cursor c = db.query("workColorEntry", null, "guidId = ?", new String[]{workGuidId}, null, null, "color desc");
        ArrayList<CellEntity> colorEntries = new ArrayList<>();
        int workGuidColumnIndex = c.getColumnIndex("guidId");
        int colorColumnIndex = c.getColumnIndex("color");
        int colorNameColumnIndex = c.getColumnIndex("colorName");
        if (c.moveToFirst()) {
            do {
                CellEntity entity = new CellEntity(
                        c.getString(workGuidColumnIndex),
                        c.getInt(colorColumnIndex),
                        c.getString(colorNameColumnIndex)
                );
                colorEntries.add(entity);
            } while (c.moveToNext());
        }
        c.close();
        return colorEntries;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table workColorEntry(guidId text,color integer,colorName text);");
    }

    /**
     * The colour is placed into the where clause as an integer literal, so only the name of the
     * row with that exact guid and colour changes. When no row matches, nothing is updated.
     */
    public static void updateWorkColorEntry(SQLiteDatabase db, CellEntity colorEntryEntity) {
        ContentValues cv = new ContentValues();
        cv.put("colorName", colorEntryEntity.getColorName());
        db.update("workColorEntry", cv, "guidId = ? and color = " + colorEntryEntity.getColor(), new String[]{String.valueOf(colorEntryEntity.getGuidId())});
    }

    /**
     * Reports true when at least one row exists for the work. getCount runs the query to
     * completion.
     */
    public static boolean hasWorkColorEntries(SQLiteDatabase db, String workId) {
        boolean entriesFound = false;
        Cursor c = db.query("workColorEntry", null, "guidId = ?", new String[]{workId}, null, null, null);
        if (c.getCount() > 0) {
            entriesFound = true;
        }
        c.close();
        return entriesFound;
    }

    public static void deleteWorkColorEntries(SQLiteDatabase db, String workGuidId) {
        db.delete("workColorEntry", "guidId = ?", new String[]{String.valueOf(workGuidId)});
    }
}
