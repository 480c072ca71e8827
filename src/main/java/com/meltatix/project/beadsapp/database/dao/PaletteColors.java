package com.meltatix.project.beadsapp.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Rows of the paletteColors table. Every single-color insert, update or delete here also bumps the
 * owning palette's version.
 */
public class PaletteColors {
    /**
     * paletteGuidId is plain text with no foreign key, so a palette's colors are only removed
     * through deletePaletteColorsByPalette.
     */
    public static void createPaletteColorsTable(SQLiteDatabase db){
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("paletteColors").append("(");
        sb.append("guidId").append(" text primary key,");
        sb.append("paletteGuidId").append(" text,");
        sb.append("paletteColorR").append(" integer,");
        sb.append("paletteColorG").append(" integer,");
        sb.append("paletteColorB").append(" integer,");
        sb.append("paletteColorName").append(" text,");
        sb.append("dateTimeCreated").append(" integer,");
        sb.append("dateTimeModified").append(" integer);");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    public static ColorEntity insertPaletteColor(Context context, SQLiteDatabase db, final String paletteGuid, int r, final int g, int b, final String colorName){
        ContentValues values = new ContentValues();
        final String paletteColorGuid = UUID.randomUUID().toString();
        // Created and modified share one value, so a new row reads as never modified.
        final Long dateTime = System.currentTimeMillis();
        values.put("guidId",paletteColorGuid);
        values.put("paletteGuidId",paletteGuid);
        values.put("paletteColorR",r);
        values.put("paletteColorG",g);
        values.put("paletteColorB",b);
        values.put("paletteColorName",colorName);
        values.put("dateTimeCreated",dateTime);
        values.put("dateTimeModified",dateTime);
        db.insert("paletteColors",null,values);
        // The palette is reloaded from the database, so the version is raised from the stored
        // value rather than from a caller's copy.
        Palette palette = Palettes.getPalette(context,db,paletteGuid);
        Palettes.bumpPaletteVersion(db, palette);
        return new ColorEntity(paletteColorGuid,paletteGuid,r,g,b,colorName,dateTime,dateTime);
    }

    /**
     * Matches by guidId and never writes paletteGuidId, so this cannot move a color to another
     * palette.
     */
    public static void updatePaletteColor(Context context, SQLiteDatabase db, ColorEntity color){
        ContentValues values = new ContentValues();
        values.put("paletteColorR",color.getRed());
        values.put("paletteColorG",color.getGreen());
        values.put("paletteColorB",color.getBlue());
        values.put("paletteColorName",color.getName());
        values.put("dateTimeModified",System.currentTimeMillis());
        String where = "guidId = ?";
        db.update("paletteColors",values,where,new String[]{String.valueOf(color.getGuidId())});
        Palette palette = Palettes.getPalette(context,db,color.getPaletteGuidId());
        Palettes.bumpPaletteVersion(db, palette);
    }

    /**
     * Duplicates are judged by RGB alone, so the name is ignored. Returns null, not the existing
     * color, when a match is found, so null means nothing was inserted.
     */
    public static ColorEntity insertPaletteColorIfAbsent(Context context, SQLiteDatabase db, final String paletteGuid, int r, final int g, int b, final String colorName){
        ColorEntity color = findPaletteColor(db,paletteGuid,r,g,b);
        if(color == null){
            return insertPaletteColor(context,db,paletteGuid,r,g,b,colorName);
        }
        return null;
    }

    /**
     * Exact RGB match within one palette. Returns the first row if several match, or null if none.
     */
    private static ColorEntity findPaletteColor(SQLiteDatabase db, String palette_guid, int red, int green, int blue){
        String selection = "paletteGuidId = ? AND "
                + "paletteColorR = ? AND "
                + "paletteColorG = ? AND "
                + "paletteColorB = ?";
        Cursor c = db.query("paletteColors",null,selection,
                new String[]{palette_guid,Integer.toString(red),Integer.toString(green),Integer.toString(blue)},null,null,null);
        int guidColumn = c.getColumnIndex("guidId");
        int paletteGuidColumn = c.getColumnIndex("paletteGuidId");
        int rColumn = c.getColumnIndex("paletteColorR");
        int gColumn = c.getColumnIndex("paletteColorG");
        int bColumn = c.getColumnIndex("paletteColorB");
        int nameColumn = c.getColumnIndex("paletteColorName");
        int dateTimeCreateColumn = c.getColumnIndex("dateTimeCreated");
        int dateTimeModifyColumn = c.getColumnIndex("dateTimeModified");
        ColorEntity color = null;
        if(c.moveToFirst()){
            color = new ColorEntity(c.getString(guidColumn),c.getString(paletteGuidColumn),c.getInt(rColumn),c.getInt(gColumn),c.getInt(bColumn),
                    c.getString(nameColumn),c.getLong(dateTimeCreateColumn),c.getLong(dateTimeModifyColumn));
        }
        c.close();
        return color;
    }

    public static ArrayList<ColorEntity> getPaletteColors(SQLiteDatabase db, String paletteGuid){
        String selection = "paletteGuidId = ?";
        // Sorted by R, then G, then B, e.g. (0,255,0) comes before (10,0,0).
        Cursor c = db.query("paletteColors",null,selection,new String[]{paletteGuid},null,null,"paletteColorR, paletteColorG, paletteColorB");
        int guidColumn = c.getColumnIndex("guidId");
        int paletteGuidColumn = c.getColumnIndex("paletteGuidId");
        int rColumn = c.getColumnIndex("paletteColorR");
        int gColumn = c.getColumnIndex("paletteColorG");
        int bColumn = c.getColumnIndex("paletteColorB");
        int nameColumn = c.getColumnIndex("paletteColorName");
        int dateTimeCreateColumn = c.getColumnIndex("dateTimeCreated");
        int dateTimeModifyColumn = c.getColumnIndex("dateTimeModified");
        // An empty list, never null, when the palette has no colors.
        ArrayList<ColorEntity> result = new ArrayList<>();
        if(c.moveToFirst()){
            do{
                ColorEntity color = new ColorEntity(c.getString(guidColumn),c.getString(paletteGuidColumn),c.getInt(rColumn),c.getInt(gColumn),c.getInt(bColumn),
                        c.getString(nameColumn),c.getLong(dateTimeCreateColumn),c.getLong(dateTimeModifyColumn));
                result.add(color);
            }while(c.moveToNext());
        }
        c.close();
        return result;
    }

    public static void deletePaletteColor(Context context, SQLiteDatabase db, ColorEntity color){
        String where = "guidId = ?";
        db.delete("paletteColors",where,new String[]{String.valueOf(color.getGuidId())});

        Palette palette = Palettes.getPalette(context,db,color.getPaletteGuidId());
        Palettes.bumpPaletteVersion(db, palette);
    }

    /**
     * Does not bump the version. This is used when the palette itself is being deleted.
     */
    public static void deletePaletteColorsByPalette(SQLiteDatabase db, String paletteGuidId){
        String where = "paletteGuidId = ?";
        db.delete("paletteColors",where,new String[]{String.valueOf(paletteGuidId)});
    }
}
