/*
 * Stores a scheme's cell data as serialized blobs in the schemeData table and rebuilds the full
 * list when it is read back. saveSchemeData splits the list into chunks and writeChunk writes each
 * chunk as its own row. loadSchemeData gathers every row for a scheme and first tries the current
 * format. If any chunk fails to read, it decodes the same rows again as legacy colour lists and
 * converts each one to a SchemeDataEntity.
 */
package com.meltatix.project.beadsapp.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.serializable.LegacyObjectInputStream;
import com.meltatix.project.beadsapp.database.entities.serializable.previousVersions.LegacyBeadColor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SchemeDataDao {

    /**
     * Removes every chunk row stored for the scheme, so a scheme can be saved again without older
     * chunks piling up.
     */
    public static void deleteSchemeData(SQLiteDatabase db, SchemeEntity scheme) {
        db.delete("schemeData", "schemeGuidId = ?", new String[]{String.valueOf(scheme.getGuidId())});
    }

    /**
     * Example: 25000 entries give three rows of 10000, 10000 and 5000. An empty list inserts no
     * rows, and loadSchemeData then returns an empty list. IOException is only printed, so rows
     * written before a failure stay in the table.
     */
    public static void saveSchemeData(SQLiteDatabase db, String schemeGuidId, ArrayList<SchemeDataEntity> dataEntities) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int recordsSaved = 0;
            ArrayList<SchemeDataEntity> bulk = new ArrayList<>();
            // data is stored in chunks of 10000 entries per row
            for (SchemeDataEntity dataEntity : dataEntities) {
                recordsSaved++;
                bulk.add(dataEntity);
                // When the counter reaches 10000, the full chunk is written and both the counter
                // and the chunk list start over.
                if (recordsSaved == 10000) {
                    bos = new ByteArrayOutputStream();
                    writeChunk(bos, bulk, schemeGuidId, db);
                    bulk = new ArrayList<>();
                    recordsSaved = 0;
                }
            }
            // Writes the final partial chunk. It is skipped when the size is an exact multiple of
            // 10000, because that chunk was already written inside the loop.
            if (recordsSaved > 0) {
                bos = new ByteArrayOutputStream();
                writeChunk(bos, bulk, schemeGuidId, db);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Each call needs a fresh stream, because toByteArray returns everything ever written to it.
     * Every row therefore holds exactly one serialized ArrayList, with its own stream header.
     */
    private static void writeChunk(ByteArrayOutputStream bos, ArrayList<SchemeDataEntity> bulk, String schemeGuidId, SQLiteDatabase db) throws IOException {
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeObject(bulk);
        out.flush();
        byte[] chunk = bos.toByteArray();
        ContentValues cv = new ContentValues();
        cv.put("schemeGuidId", schemeGuidId);
        cv.put("schemeData", chunk);
        db.insert("schemeData", null, cv);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table schemeData(schemeGuidId text,schemeData blob);");
    }

    /**
     * Chunks are joined in the order the cursor returns the rows. A scheme with no rows yields an
     * empty list. The result is null only when neither the current nor the legacy format can read
     * the data.
     */
    public static ArrayList<SchemeDataEntity> loadSchemeData(SQLiteDatabase db, String schemeGuidId) {
        Cursor c = db.query("schemeData", null, "schemeGuidId = ?", new String[]{schemeGuidId}, null, null, null);
        int dataColumnIndex = c.getColumnIndex("schemeData");
        ArrayList<byte[]> data = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                data.add(c.getBlob(dataColumnIndex));
            } while (c.moveToNext());
        }
        c.close();
        ArrayList<SchemeDataEntity> dataEntities;
        if (data.size() == 0) {
            dataEntities = new ArrayList<>();
        } else {
            dataEntities = deserializeSchemeData(data);
            if (dataEntities == null) {
                dataEntities = deserializeLegacySchemeData(data);
            }
        }
        return dataEntities;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<SchemeDataEntity> deserializeSchemeData(ArrayList<byte[]> data) {
        ObjectInput in = null;
        try {
            ArrayList<SchemeDataEntity> components = new ArrayList<>();
            for (byte[] d : data) {
                ByteArrayInputStream bis = new ByteArrayInputStream(d);
                in = new ObjectInputStream(bis);
                // Each blob is read with its own ObjectInputStream, because writeChunk wrote each
                // chunk with a separate stream header.
                ArrayList<SchemeDataEntity> chunk = (ArrayList<SchemeDataEntity>) in.readObject();
                components.addAll(chunk);
            }
            return components;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<SchemeDataEntity> deserializeLegacySchemeData(ArrayList<byte[]> data) {
        ObjectInput in = null;
        try {
            ArrayList<SchemeDataEntity> components = new ArrayList<>();
            for (byte[] d : data) {
                ByteArrayInputStream bis = new ByteArrayInputStream(d);
                in = new LegacyObjectInputStream(bis);
                ArrayList<LegacyBeadColor> chunk = (ArrayList<LegacyBeadColor>) in.readObject();
                for (LegacyBeadColor item : chunk) {
                    components.add(new SchemeDataEntity(Color.rgb(item.getRed(), item.getGreen(), item.getBlue())));
                }
            }
            return components;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
