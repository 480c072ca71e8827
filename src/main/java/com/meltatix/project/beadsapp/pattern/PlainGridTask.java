/*
 * Lays a scheme out as a plain grid, one bead per data cell at its own column and row. build fills
 * a column-by-row array from the row-major entries, then creates the ColorBoxes with 0–255
 * channels, indexes each by key, and passes them to a BeadMesh.
 */
package com.meltatix.project.beadsapp.pattern;

import android.app.ProgressDialog;
import android.graphics.Color;

import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.model.BeadPosition;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.render.BeadMesh;
import com.meltatix.project.beadsapp.templates.SchemeActivity;

import java.util.ArrayList;

public class PlainGridTask extends ManualPatternBuilder {
    public PlainGridTask(SchemeActivity activity, TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataList) {
        super(activity, template, schemeDataList);
    }

    @Override
    public void build(ProgressDialog dialog) {
        beads = new ArrayList<>();

        SchemeDataEntity adata[][] = new SchemeDataEntity[template.getCols()][template.getRows()];

        int x = 0, y = 0, offset = 0;

        for (SchemeDataEntity entry : schemeData) {
            adata[x][y] = entry;
            x++;

            if (x == template.getCols()) {
                y++;
                x = 0;
            }
        }

        schemeData = null;

        // In this loop x counts rows and y counts columns, so each atom sits at (column, row).
        // Beads come row by row, left to right.
        for (x = 0; x < template.getRows(); x++) {
            for (y = 0; y < template.getCols(); y++) {
                ColorBox atom = new ColorBox(
                        y, x
                        , Color.red(adata[y][x].getColor()),
                        Color.green(adata[y][x].getColor()),
                        Color.blue(adata[y][x].getColor())
                );
                beads.add(atom);
                // Offsets step by 18 per bead in beads order. For a grid with 10 columns, the bead
                // at row 1, column 2 gets 18 × 12 = 216.
                entriesByKey.put(keyOf(atom), new BeadPosition(y, x, offset));
                offset += 18;
            }
        }

        renderer = new BeadMesh(activity, beads, false, dialog);
    }
}
