/*
 * Manages the work table, where each work links to a scheme and tracks its progress, progress
 * percent, preview image and swap direction flag. createTable has no swapDirection column, so
 * addSwapDirectionColumn must run before any method that reads or writes that column. Deleting a
 * work first removes its colour entries through WorkColorEntryDao. hasWorkInTemplate uses Schemes
 * to find a template's schemes, then checks each one with hasWorkForScheme.
 */
package com.meltatix.project.beadsapp.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;

import java.util.ArrayList;
import java.util.UUID;

public class WorkDao {

    /**
     * Returns null when no row has the id. swapDirection is stored as 0 or 1, and only 1 reads
     * back as true.
     */
    public static WorkEntity findWork(SQLiteDatabase db, String workId) {
        Cursor c = db.query("work", null, "guidId = ?", new String[]{workId}, null, null, null);
        int idColumnIndex = c.getColumnIndex("guidId");
        int schemeIdColumnIndex = c.getColumnIndex("schemeGuidId");
        int progressColumnIndex = c.getColumnIndex("progress");
        int progressPercentColumnIndex = c.getColumnIndex("progressPercent");
        int previewImageColumnIndex = c.getColumnIndex("previewImage");
        int swapDirectionColumnIndex = c.getColumnIndex("swapDirection");
        WorkEntity work = null;
        if (c.moveToFirst()) {
            work = new WorkEntity(
                    c.getString(idColumnIndex),
                    c.getString(schemeIdColumnIndex),
                    c.getInt(progressColumnIndex),
                    c.getInt(progressPercentColumnIndex),
                    c.getBlob(previewImageColumnIndex),
                    c.getInt(swapDirectionColumnIndex) == 1
            );
        }
        c.close();
        return work;
    }

    /**
     * Starts a work with a new UUID, progress 0, no swap and equal created and modified times.
     * progressPercent is not written to the row, but the returned entity reports 0.
     */
    public static WorkEntity insertWork(SQLiteDatabase db, String schemeGuidId, byte[] previewImage) {
        ContentValues cv = new ContentValues();
        String newId = UUID.randomUUID().toString();
        Long dateTimeNow = System.currentTimeMillis();
        cv.put("guidId", newId);
        cv.put("schemeGuidId", schemeGuidId);
        cv.put("progress", 0);
        cv.put("previewImage", previewImage);
        cv.put("dateTimeCreated", dateTimeNow);
        cv.put("dateTimeModified", dateTimeNow);
        cv.put("swapDirection", 0);
        db.insert("work", null, cv);
        return new WorkEntity(newId, schemeGuidId, 0, 0, previewImage, false);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table work(guidId text primary key,schemeGuidId text,progress integer,progressPercent integer,previewImage blob,dateTimeCreated integer,dateTimeModified integer);");
    }

    /**
     * The entity's position goes into the progress column. dateTimeModified is set to now, which
     * moves this work to the top of listWorks.
     */
    public static void updateWork(SQLiteDatabase db, WorkEntity workEntity) {
        ContentValues cv = new ContentValues();
        cv.put("progress", workEntity.getPosition());
        cv.put("progressPercent", workEntity.getProgressPercent());
        cv.put("dateTimeModified", System.currentTimeMillis());
        cv.put("swapDirection", workEntity.isSwapDirection() ? 1 : 0);
        db.update("work", cv, "guidId = ?", new String[]{String.valueOf(workEntity.getGuidId())});
    }

    /**
     * The default of 0 gives works that already exist a swapDirection of false.
     */
    public static void addSwapDirectionColumn(SQLiteDatabase db) {
        db.execSQL("alter table work add column swapDirection integer default 0");
    }

    /**
     * Colour entries are deleted before the work row, using the same guid.
     */
    public static void deleteWork(SQLiteDatabase db, WorkEntity work) {
        WorkColorEntryDao.deleteWorkColorEntries(db, work.getGuidId());
        db.delete("work", "guidId = ?", new String[]{String.valueOf(work.getGuidId())});
    }

    /**
     * Stops at the first scheme that has a work. It returns false when the template has no
     * schemes.
     */
    public static boolean hasWorkInTemplate(SQLiteDatabase db, String templateId) {
        boolean workExist = false;
        ArrayList<SchemeEntity> schemes = Schemes.getSchemesByTemplate(db, templateId);
        for (SchemeEntity scheme : schemes) {
            if (hasWorkForScheme(db, scheme.getGuidId())) {
                workExist = true;
                break;
            }
        }
        return workExist;
    }

    public static boolean hasWorkForScheme(SQLiteDatabase db, String schemeGuidId) {
        boolean hasWork = false;
        Cursor c = db.query("work", null, "schemeGuidId = ?", new String[]{schemeGuidId}, null, null, null);
        if (c.getCount() > 0) {
            hasWork = true;
        }
        c.close();
        return hasWork;
    }

    public static ArrayList<WorkEntity> listWorks(SQLiteDatabase db) {
        // Lists the most recently modified works first.
        Cursor c = db.query("work", null, null, null, null, null, "dateTimeModified desc");
        ArrayList<WorkEntity> works = new ArrayList<>();
        int idColumnIndex = c.getColumnIndex("guidId");
        int schemeIdColumnIndex = c.getColumnIndex("schemeGuidId");
        int progressColumnIndex = c.getColumnIndex("progress");
        int progressPercentColumnIndex = c.getColumnIndex("progressPercent");
        int previewImageColumnIndex = c.getColumnIndex("previewImage");
        int swapDirectionColumnIndex = c.getColumnIndex("swapDirection");
        WorkEntity work;
        if (c.moveToFirst()) {
            do {
                work = new WorkEntity(
                        c.getString(idColumnIndex),
                        c.getString(schemeIdColumnIndex),
                        c.getInt(progressColumnIndex),
                        c.getInt(progressPercentColumnIndex),
                        c.getBlob(previewImageColumnIndex),
                        c.getInt(swapDirectionColumnIndex) == 1
                );
                works.add(work);
            } while (c.moveToNext());
        }
        c.close();
        return works;
    }
}
