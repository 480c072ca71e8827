/*
 * Stores colour palettes in the palette table, keyed by a random UUID string, and maps rows to
 * Palette objects. Inserts stamp the created and modified times with the current millis. Updates
 * refresh only the modified time, which sets the newest-first order of the list query. Reads pass
 * each stored title through SchemeTypes.resolveTitle together with the palette type. Deletion
 * removes a palette's colour rows through PaletteColors before removing the palette row.
 */
package com.meltatix.project.beadsapp.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.entities.Palette;

import java.util.ArrayList;
import java.util.UUID;

public class Palettes {

    public static void createPaletteTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append("palette").append("(");
        sb.append("guidId").append(" text primary key,");
        sb.append("title").append(" text,");
        sb.append("paletteType").append(" text,");
        sb.append("version").append(" integer,");
        sb.append("colorCountCoefficient").append(" integer,");
        sb.append("dateTimeCreated").append(" integer,");
        sb.append("dateTimeModified").append(" integer);");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * Both timestamps come from one clock reading, so a new palette starts with created equal to
     * modified. The returned Palette carries the title as given, not one resolved through
     * SchemeTypes.
     */
    public static Palette insertPalette(SQLiteDatabase db, String title, String paletteType, long version, int coeff){
        ContentValues values = new ContentValues();
        final String guid = UUID.randomUUID().toString();
        final Long dateTime = System.currentTimeMillis();
        values.put("guidId",guid);
        values.put("title",title);
        values.put("paletteType", paletteType);
        values.put("version",version);
        values.put("colorCountCoefficient",coeff);
        values.put("dateTimeCreated",dateTime);
        values.put("dateTimeModified",dateTime);
        db.insert("palette",null,values);
        return new Palette(guid,title,paletteType,version, coeff);
    }

    /**
     * Only the title, version and coefficient are written, so paletteType and dateTimeCreated
     * never change after insert. An unknown guid matches no row and changes nothing.
     */
    public static void updatePalette(SQLiteDatabase db, Palette palette){
        ContentValues values = new ContentValues();
        values.put("title",palette.getTitle());
        values.put("version", palette.getVersion());
        values.put("colorCountCoefficient",palette.getColorCountCoefficient());
        values.put("dateTimeModified",System.currentTimeMillis());
        String where = "guidId = ?";
        db.update("palette",values,where,new String[]{String.valueOf(palette.getGuidId())});
    }

    /**
     * Returns null when no row has the guid. Only the first row is read, and guidId is the primary
     * key, so at most one row can match.
     */
    public static Palette getPalette(Context context, SQLiteDatabase db, String guid){
        String selection = "guidId = ?";
        Cursor c = db.query("palette",null,selection,new String[]{guid},null,null,null);
        int titleColumn = c.getColumnIndex("title");
        int typeColumn = c.getColumnIndex("paletteType");
        int versionColumn = c.getColumnIndex("version");
        int coeffColumn = c.getColumnIndex("colorCountCoefficient");
        Palette palette = null;
        if(c.moveToFirst()){
            final String paletteType = c.getString(typeColumn);
            String title = SchemeTypes.resolveTitle(context, paletteType, c.getString(titleColumn));
            palette = new Palette(guid,title,paletteType,c.getLong(versionColumn), c.getInt(coeffColumn));
        }
        c.close();
        return palette;
    }

    public static ArrayList<Palette> getPalettes(Context context, SQLiteDatabase db,
                                                 boolean includeUserPalettes,
                                                 boolean includeSharedPalettes,
                                                 boolean includeFavoritePalettes){
        ArrayList<Palette> result = new ArrayList<>();
        Cursor c = db.query("palette",null,null,null,null,null,
                "dateTimeModified desc");
        int guidColumn = c.getColumnIndex("guidId");
        int titleColumn = c.getColumnIndex("title");
        int typeColumn = c.getColumnIndex("paletteType");
        int versionColumn = c.getColumnIndex("version");
        int coeffColumn = c.getColumnIndex("colorCountCoefficient");
        if(c.moveToFirst()){
            do{
                final String guid = c.getString(guidColumn);
                final String paletteType = c.getString(typeColumn);
                String title = SchemeTypes.resolveTitle(context, paletteType, c.getString(titleColumn));
                final Long version = c.getLong(versionColumn);
                final int coeff = c.getInt(coeffColumn);
                // && binds tighter than ||, so each flag gates only its own types. Custom and
                // imported palettes need includeUserPalettes, shared ones need
                // includeSharedPalettes, and favourite ones need includeFavoritePalettes.
                // Default-type palettes are always kept. For example, with all three flags false,
                // only default-type rows are returned, still newest-modified first.
                if(includeUserPalettes && paletteType.equals(SchemeTypes.customType()) ||
                        includeUserPalettes && paletteType.equals(SchemeTypes.importedType()) ||
                        includeSharedPalettes && paletteType.equals(SchemeTypes.sharedType()) ||
                        paletteType.equals(SchemeTypes.defaultType()) ||
                        includeFavoritePalettes && paletteType.equals(SchemeTypes.favoriteType()))
                result.add(new Palette(guid,title,paletteType,version, coeff));
            }while(c.moveToNext());
        }
        c.close();
        return result;
    }

    public static void deletePalette(SQLiteDatabase db, Palette palette) {
        if(palette != null) {
            // Colour rows are removed first so none are left referring to a palette guid that no
            // longer exists. A null palette is ignored.
            PaletteColors.deletePaletteColorsByPalette(db, palette.getGuidId());
            String where = "guidId = ?";
            db.delete("palette", where, new String[]{String.valueOf(palette.getGuidId())});
        }
    }

    public static void bumpPaletteVersion(SQLiteDatabase db, Palette palette) {
        // Changes the passed object in place before saving, so the caller's Palette and the row
        // both hold the new version; for example, 4 becomes 5. The save also refreshes
        // dateTimeModified, which moves this palette to the front of getPalettes.
        palette.setVersion(palette.getVersion() + 1);
        updatePalette(db, palette);
    }
}
