/*
 * Turns a template's stored scheme into colour runs for a run-by-run reading view. build lays the
 * flat scheme into a columns × rows grid and walks it row by row from the last column to the
 * first. Neighbouring cells of equal RGB merge into one ColorBox whose flags hold the run length,
 * and each run gets its own row in a one-column layout. It then fills entries with cumulative bead
 * counts per run and creates the BeadMesh, and finish hands the dialog to the activity's scroll
 * setup.
 */
package com.meltatix.project.beadsapp.pattern;

import android.app.ProgressDialog;
import android.graphics.Color;

import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.model.BeadColor;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.render.BeadMesh;
import com.meltatix.project.beadsapp.work.WorkActivity;

import java.util.ArrayList;
import java.util.Collections;

public class ColorRunPatternBuilder extends PatternBuilder {
    private final WorkActivity workActivity;

    public ColorRunPatternBuilder(WorkActivity workActivity, TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataEntities) {
        super(template, schemeDataEntities);
        this.workActivity = workActivity;

        // Counts start at one column and zero rows because build adds one row per run instead of
        // using the template size.
        this.rowCount = 0;
        this.colCount = 1;
    }

    @Override
    public void finish(ProgressDialog dialog) {
        workActivity.initScroll(dialog);
    }

    /**
     * Runs are not reset at a row end: current_r/g/b and counter carry over, so a colour that ends
     * one row and starts the next extends the same run. Example with 2 columns and rows [A B], [C
     * A]: read right to left this gives B, A | A, C, so the runs are B(1), A(2), C(1) and entries
     * become 1→(1,1,B), 2→(3,2,A), 3→(4,1,C).
     */
    @Override
    public void build(ProgressDialog dialog) {
        beads = new ArrayList<ColorBox>();

        // Works on a copy, so reversing for a reversed work leaves the constructor's list in its
        // original order.
        final ArrayList<SchemeDataEntity> source = new ArrayList<SchemeDataEntity>(schemeData);
        if (workActivity.getWork().isReversed()) {
            Collections.reverse(source);
        }

        final SchemeDataEntity[][] schemeEntities = new SchemeDataEntity[template.getColumns()][template.getRows()];

        // Fills the cells of one row before moving on: x runs 0..columns-1, then wraps and y
        // advances. The list must hold exactly columns × rows cells; fewer leave null cells that
        // the loop below dereferences.
        int x = 0;
        int y = 0;
        for (SchemeDataEntity cdata : source) {
            schemeEntities[x][y] = cdata;
            x++;
            if (x == template.getColumns()) {
                x = 0;
                y++;
            }
        }

        // Releases the list once the grid holds every cell, so build runs only once per builder,
        // because the copy above needs the list.
        schemeData = null;

        int idx = 0;
        int current_r = -1;
        int current_g = -1;
        int current_b = -1;
        int counter = 1;
        ColorBox last = null;

        // Key 0 is a zero-count placeholder, so keys 1..n line up with the runs in beads.
        entries.put(0, new BeadColor(0, 0, 0.0f, 0.0f, 0.0f));

        for(int row = 0; row < template.getRows(); ++row) {
            for (int col = template.getColumns() - 1; col >= 0; --col) {
                if (current_r == Color.red(schemeEntities[col][row].getColor()) &&
                        current_g == Color.green(schemeEntities[col][row].getColor()) &&
                        current_b == Color.blue(schemeEntities[col][row].getColor())) {
                    counter++;
                } else {
                    current_r = Color.red(schemeEntities[col][row].getColor());
                    current_g = Color.green(schemeEntities[col][row].getColor());
                    current_b = Color.blue(schemeEntities[col][row].getColor());

                    if (last != null) {
                        // Closes the previous run with its final length before a new run starts.
                        last.setFlags(counter);
                    }

                    // Each run gets one box, and rowCount stacks the runs one per row.
                    last = new ColorBox(
                            0.5f,
                            rowCount,
                            current_r,
                            current_g,
                            current_b,
                            0.9f,
                            0
                    );
                    beads.add(last);

                    rowCount++;
                    counter = 1;
                }
            }

            // Stores the count so far on the open run at each row end; if the run continues into
            // the next row, the same box is updated again.
            if (last != null) {
                last.setFlags(counter);
            }
        }

        entries.put(0, new BeadColor(0, 0, 0.0f, 0.0f, 0.0f));

        int index = 1;
        for (ColorBox bead : beads) {
            // idx is the running total of beads up to and including this run.
            idx += bead.getFlags();
            entries.put(index, new BeadColor(idx, bead.getFlags(), bead.getRed(), bead.getGreen(), bead.getBlue()));
            index++;
        }

        renderer = new BeadMesh(workActivity, beads, true, dialog);
    }
}
