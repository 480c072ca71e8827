/*
 * Keeps schemes in the scheme table. Each scheme links a template guid to a palette guid and the
 * palette version it was made with, and also holds a preview image blob and an edited flag. Rows
 * get a UUID key and matching created and modified times, and are read back into SchemeEntity
 * objects column by column. The delete methods cascade by hand: scheme data goes through
 * SchemeDataDao, and any palette whose type is not the default one is removed through Palettes,
 * while default-type palettes are kept.
 */
package com.meltatix.project.beadsapp.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;

import java.util.ArrayList;
import java.util.UUID;

public class Schemes {
    public static void createSchemeTable(SQLiteDatabase db){
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("scheme").append("(");
        sb.append("guidId").append(" text primary key,");
        sb.append("schemeTitle").append(" text,");
        sb.append("templateGuidId").append(" text,");
        sb.append("paletteGuidId").append(" text,");
        sb.append("paletteVersion").append(" integer,");
        sb.append("previewImage").append(" blob,");
        sb.append("isEdited").append(" integer,");
        sb.append("dateTimeCreated").append(" integer,");
        sb.append("dateTimeModified").append(" integer);");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * isEdited is stored as 1 or 0, since SQLite has no boolean column type. The preview starts
     * empty in the row and is null in the returned entity.
     */
    public static SchemeEntity insertScheme(SQLiteDatabase db, final String title, final String template_guid, final String palette_guid,
                                      final long palette_version, boolean is_edited){
        ContentValues values = new ContentValues();
        final String guid = UUID.randomUUID().toString();
        final Long dateTime = System.currentTimeMillis();
        values.put("guidId",guid);
        values.put("schemeTitle",title);
        values.put("templateGuidId",template_guid);
        values.put("paletteGuidId",palette_guid);
        values.put("paletteVersion",palette_version);
        values.put("isEdited",is_edited?1:0);
        values.put("dateTimeCreated",dateTime);
        values.put("dateTimeModified",dateTime);
        db.insert("scheme",null,values);
        return new SchemeEntity(guid, title, template_guid,palette_guid,palette_version,null,is_edited);
    }

    /**
     * templateGuidId and dateTimeCreated are not written, so a scheme stays attached to its
     * template, while its palette link and version can change here. A null preview image is stored
     * as NULL.
     */
    public static void updateScheme(SQLiteDatabase db, SchemeEntity scheme){
        ContentValues values = new ContentValues();
        values.put("schemeTitle",scheme.getSchemeTitle());
        values.put("paletteGuidId",scheme.getPaletteGuidId());
        values.put("paletteVersion",scheme.getPaletteVersion());
        values.put("previewImage",scheme.getPreviewImage());
        values.put("isEdited",scheme.isEdited()?1:0);
        values.put("dateTimeModified",System.currentTimeMillis());
        String where = "guidId = ?";
        db.update("scheme",values,where,new String[]{String.valueOf(scheme.getGuidId())});
    }

    public static ArrayList<SchemeEntity> getSchemesByTemplate(SQLiteDatabase db, String template_guid){
        String selection = "templateGuidId = ?";
        ArrayList<SchemeEntity> schemes = new ArrayList<>();
        // Sorted oldest first by creation time, so updates, which change only dateTimeModified,
        // never reorder the list.
        Cursor c = db.query("scheme",null,selection,
                new String[]{template_guid},null,null,
                "dateTimeCreated asc");
        int guidColumn = c.getColumnIndex("guidId");
        int titleColumn = c.getColumnIndex("schemeTitle");
        int templateColumn = c.getColumnIndex("templateGuidId");
        int paletteColumn = c.getColumnIndex("paletteGuidId");
        int paletteVersionColumn = c.getColumnIndex("paletteVersion");
        int imageColumn = c.getColumnIndex("previewImage");
        int isEditedColumn = c.getColumnIndex("isEdited");
        if(c.moveToFirst()){
            do{
                // The flag reads as true only for a stored 1; any other value gives false.
                SchemeEntity scheme = new SchemeEntity(c.getString(guidColumn),c.getString(titleColumn),c.getString(templateColumn),
                        c.getString(paletteColumn),c.getLong(paletteVersionColumn),
                        c.getBlob(imageColumn),c.getInt(isEditedColumn) == 1);
                schemes.add(scheme);
            }while(c.moveToNext());
        }
        c.close();
        return schemes;
    }

    public static SchemeEntity getScheme(SQLiteDatabase db, String guid){
        String selection = "guidId = ?";
        Cursor c = db.query("scheme",null,selection,new String[]{guid},null,null,null);
        int guidColumn = c.getColumnIndex("guidId");
        int titleColumn = c.getColumnIndex("schemeTitle");
        int templateColumn = c.getColumnIndex("templateGuidId");
        int paletteColumn = c.getColumnIndex("paletteGuidId");
        int paletteVersionColumn = c.getColumnIndex("paletteVersion");
        int imageColumn = c.getColumnIndex("previewImage");
        int isEditedColumn = c.getColumnIndex("isEdited");
        SchemeEntity scheme = null;
        // Stays null when no scheme has this guid.
        if(c.moveToFirst()){
            scheme = new SchemeEntity(c.getString(guidColumn),c.getString(titleColumn),c.getString(templateColumn),
                    c.getString(paletteColumn),c.getLong(paletteVersionColumn),
                    c.getBlob(imageColumn),c.getInt(isEditedColumn) == 1);
        }
        c.close();
        return scheme;
    }

    public static boolean hasSchemesForPalette(SQLiteDatabase db, String palette_guid){
        String selection = "paletteGuidId = ?";
        Cursor c = db.query("scheme",null,selection,new String[]{palette_guid},null,null,null);
        // Only the row count matters: a single matching row is enough to return true.
        boolean hasScheme = c.getCount() > 0;
        c.close();
        return hasScheme;
    }

    public static boolean hasSchemesForTemplate(SQLiteDatabase db, String template_guid){
        String selection = "templateGuidId = ?";
        Cursor c = db.query("scheme",null,selection,new String[]{template_guid},null,null,null);
        boolean hasScheme = c.getCount() > 0;
        c.close();
        return hasScheme;
    }

    public static void deleteScheme(Context context, SQLiteDatabase db, String guid){
        // Deletes in this order: the scheme data, then the palette unless it is of default type,
        // then the scheme row. The scheme is looked up before anything is deleted because the
        // palette guid comes from its row.
        SchemeEntity scheme = getScheme(db,guid);
        SchemeDataDao.deleteSchemeData(db, scheme);
        Palette palette = Palettes.getPalette(context,db,scheme.getPaletteGuidId());
        if(!palette.getPaletteType().equals(SchemeTypes.defaultType())){
            Palettes.deletePalette(db, palette);
        }
        String where = "guidId = ?";
        db.delete("scheme", where, new String[]{String.valueOf(guid)});
    }

    /**
     * The template row itself is kept and only its preview is cleared. Its schemes then go through
     * the same per-scheme cascade as deleteScheme, followed by one bulk delete on templateGuidId.
     */
    public static void deleteTemplate(Context context, SQLiteDatabase db, TemplateEntity template){
        // clear preview
        template.setPreviewImage(null);
        TemplateDao.updateTemplate(db, template);

        // delete each scheme's data and its non-default palette
        ArrayList<SchemeEntity> schemes = Schemes.getSchemesByTemplate(db, template.getGuidId());
        for(SchemeEntity scheme : schemes){
            SchemeDataDao.deleteSchemeData(db, scheme);
            Palette palette = Palettes.getPalette(context, db, scheme.getPaletteGuidId());
            if(!palette.getPaletteType().equals(SchemeTypes.defaultType())){
                Palettes.deletePalette(db, palette);
            }
        }

        // delete all schemes
        String where = "templateGuidId = ?";
        // Runs after the loop because getSchemesByTemplate needs the scheme rows to find each
        // scheme's data and palette. Deleting them first would leave that data and those palettes
        // behind.
        db.delete("scheme", where, new String[]{String.valueOf(template.getGuidId())});
    }
}
