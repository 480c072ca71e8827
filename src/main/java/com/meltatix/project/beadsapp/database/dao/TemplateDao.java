/*
 * Reads and writes rows of the template table, where each template has a generated id, a title, a
 * type, a size, a preview image and two timestamps. Listing can sort by one of three columns, and
 * it can skip templates for which Schemes reports no schemes. Deleting hands the template to
 * Schemes.deleteTemplate before the template row is removed.
 */
package com.meltatix.project.beadsapp.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltatix.project.beadsapp.database.entities.TemplateEntity;

import java.util.ArrayList;
import java.util.UUID;

public class TemplateDao {

    /**
     * Looks up by the guidId primary key, so at most one row matches. Returns null when there is
     * no match.
     */
    public static TemplateEntity findTemplate(SQLiteDatabase db, String id) {
        Cursor c = db.query("template", null, "guidId = ?", new String[]{id}, null, null, null);
        int idColumnIndex = c.getColumnIndex("guidId");
        int titleColumnIndex = c.getColumnIndex("title");
        int templateTypeColumnIndex = c.getColumnIndex("templateType");
        int templateHeightColumnIndex = c.getColumnIndex("templateHeight");
        int templateWidthColumnIndex = c.getColumnIndex("templateWidth");
        int previewImageColumnIndex = c.getColumnIndex("previewImage");
        TemplateEntity template = null;
        if (c.moveToFirst()) {
            template = new TemplateEntity(
                    c.getString(idColumnIndex),
                    c.getString(titleColumnIndex),
                    c.getString(templateTypeColumnIndex),
                    c.getInt(templateHeightColumnIndex),
                    c.getInt(templateWidthColumnIndex),
                    c.getBlob(previewImageColumnIndex)
            );
        }
        c.close();
        return template;
    }

    /**
     * Both timestamps get the same current time. No preview image is stored, so the returned
     * entity has a null preview until updateTemplate sets one.
     */
    public static TemplateEntity insertTemplate(SQLiteDatabase db, String title, String templateType, int templateHeight, int templateWidth) {
        ContentValues cv = new ContentValues();
        String newId = UUID.randomUUID().toString();
        Long dateTimeNow = System.currentTimeMillis();

        cv.put("guidId", newId);
        cv.put("title", title);
        cv.put("templateType", templateType);
        cv.put("templateHeight", templateHeight);
        cv.put("templateWidth", templateWidth);
        cv.put("dateTimeCreated", dateTimeNow);
        cv.put("dateTimeModified", dateTimeNow);
        db.insert("template", null, cv);
        return new TemplateEntity(newId, title, templateType, templateHeight, templateWidth, null);
    }

    /**
     * The order string is matched by prefix and suffix. For example, "by_title_asc" becomes "title
     * asc" and "by_date_created_desc" becomes "dateTimeCreated desc". Any other prefix sorts by
     * dateTimeModified, and any ending other than "asc" sorts descending.
     */
    public static ArrayList<TemplateEntity> listTemplates(SQLiteDatabase db, boolean noEmpty, String order) {
        ArrayList<TemplateEntity> templates = new ArrayList<>();
        String orderBy = "dateTimeModified";
        if (order.startsWith("by_date_created")) {
            orderBy = "dateTimeCreated";
        } else if (order.startsWith("by_title")) {
            orderBy = "title";
        }
        orderBy += order.endsWith("asc") ? " asc" : " desc";
        Cursor c = db.query("template", null, null, null, null, null, orderBy);
        int idColumnIndex = c.getColumnIndex("guidId");
        int titleColumnIndex = c.getColumnIndex("title");
        int templateTypeColumnIndex = c.getColumnIndex("templateType");
        int templateHeightColumnIndex = c.getColumnIndex("templateHeight");
        int templateWidthColumnIndex = c.getColumnIndex("templateWidth");
        int previewImageColumnIndex = c.getColumnIndex("previewImage");
        if (c.moveToFirst()) {
            do {
                TemplateEntity entity = new TemplateEntity(
                        c.getString(idColumnIndex),
                        c.getString(titleColumnIndex),
                        c.getString(templateTypeColumnIndex),
                        c.getInt(templateHeightColumnIndex),
                        c.getInt(templateWidthColumnIndex),
                        c.getBlob(previewImageColumnIndex)
                );
                // With noEmpty set, one extra query runs for each template so that templates
                // without schemes can be dropped. With noEmpty off, every row is kept.
                if (!noEmpty || Schemes.hasSchemesForTemplate(db, entity.getGuidId())) {
                    templates.add(entity);
                }
            } while (c.moveToNext());
        }
        c.close();
        return templates;
    }

    /**
     * Schemes.deleteTemplate runs before the template row is deleted.
     */
    public static void deleteTemplate(Context context, SQLiteDatabase db, TemplateEntity template) {
        Schemes.deleteTemplate(context, db, template);
        db.delete("template", "guidId = ?", new String[]{String.valueOf(template.getGuidId())});
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table template(guidId text primary key,title text,templateType text,templateHeight integer,templateWidth integer,previewImage blob,dateTimeCreated integer,dateTimeModified integer);");
    }

    /**
     * Overwrites every editable column, including previewImage, and sets dateTimeModified to now.
     * dateTimeCreated is left unchanged.
     */
    public static void updateTemplate(SQLiteDatabase db, TemplateEntity templateEntity) {
        ContentValues cv = new ContentValues();
        cv.put("title", templateEntity.getTitle());
        cv.put("templateType", templateEntity.getTemplateType());
        cv.put("templateHeight", templateEntity.getTemplateHeight());
        cv.put("templateWidth", templateEntity.getTemplateWidth());
        cv.put("previewImage", templateEntity.getPreviewImage());
        cv.put("dateTimeModified", System.currentTimeMillis());
        db.update("template", cv, "guidId = ?", new String[]{String.valueOf(templateEntity.getGuidId())});
    }
}
