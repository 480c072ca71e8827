/*
 * Lays a stored scheme out as a grid of beads whose list order snakes through the rows, for the
 * work screen. build copies the scheme entries, reversed when the work is reversed, into a
 * column-by-row array. It then emits one ColorBox per cell with 0–255 channels and hands the list
 * to a BeadMesh. finish lets the activity set up its grid view.
 */
package com.meltatix.project.beadsapp.pattern;

import android.app.ProgressDialog;
import android.graphics.Color;

import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.render.BeadMesh;
import com.meltatix.project.beadsapp.work.WorkActivity;

import java.util.ArrayList;
import java.util.Collections;

public class FlippedGridTask extends PatternBuilder {
    private final WorkActivity activity;

    public FlippedGridTask(WorkActivity activity, TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataList) {
        super(template, schemeDataList);
        this.activity = activity;
    }

    @Override
    public void build(ProgressDialog dialog) {
        beads = new ArrayList<>();

        ArrayList<SchemeDataEntity> copy = new ArrayList<>(schemeData);
        // Reversing the row-major list before filling turns the grid by 180 degrees, so the last
        // entry lands at column 0, row 0.
        if (activity.getWork().isReversed())
            Collections.reverse(copy);

        SchemeDataEntity adata[][] = new SchemeDataEntity[template.getCols()][template.getRows()];

        int x = 0, y = 0;

        // Entries fill row by row, and the list must hold cols × rows of them. With 4 columns, the
        // sixth entry (index 5) lands at x 1, y 1.
        for (SchemeDataEntity entry : copy) {
            adata[x][y] = entry;
            x++;

            if (x == template.getCols()) {
                y++;
                x = 0;
            }
        }

        schemeData = null;

        int track = 0;

        // Every odd row is walked from right to left
        for (y = 0; y < template.getRows(); y++) {
            for (x = 0; x < template.getCols(); x++) {
                // On odd rows x 0 maps to the last column (column 3 of 4), so the bead list snakes
                // while each ColorBox keeps its true column.
                ColorBox entry = new ColorBox((track % 2 != 0) ? template.getCols() - x - 1 : x, y
                        , Color.red(adata[(track % 2 != 0) ? template.getCols() - x - 1 : x][y].getColor()),
                        Color.green(adata[(track % 2 != 0) ? template.getCols() - x - 1 : x][y].getColor()),
                        Color.blue(adata[(track % 2 != 0) ? template.getCols() - x - 1 : x][y].getColor())
                );
                beads.add(entry);
            }
            track += 1;
        }

        renderer = new BeadMesh(activity, beads, false, dialog);
    }

    @Override
    public void finish(ProgressDialog dialog) {
        activity.initGrid(dialog);
    }
}
