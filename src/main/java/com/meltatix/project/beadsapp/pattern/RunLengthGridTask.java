/*
 * Compresses a scheme into runs of equal colour along a snaking path for the scrolling work view.
 * build fills a grid from the entries, reversed when the work is reversed, and walks it with odd
 * rows taken right to left. Each change of colour opens a new ColorBox whose flags hold the run
 * length. entries then maps each run number to its cumulative end offset, length and colour. The
 * boxes go to a BeadMesh, and finish asks the activity to set up scrolling.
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

public class RunLengthGridTask extends PatternBuilder {
    private final WorkActivity activity;

    public RunLengthGridTask(WorkActivity activity, TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataList) {
        super(template, schemeDataList);
        this.activity = activity;
        rowCount = 0;
        // Runs are stacked one per display row in a single column, so rowCount ends as the number
        // of runs.
        colCount = 1;
    }

    @Override
    public void build(ProgressDialog dialog) {
        beads = new ArrayList<>();

        ArrayList<SchemeDataEntity> copy = new ArrayList<>(schemeData);
        if (activity.getWork().isReversed())
            Collections.reverse(copy);

        SchemeDataEntity adata[][] = new SchemeDataEntity[template.getCols()][template.getRows()];

        int y = 0, x = 0, track = 0, offset = 0;

        for (SchemeDataEntity entry : copy) {
            adata[x][y] = entry;
            x++;

            if (x == template.getCols()) {
                y++;
                x = 0;
            }
        }

        schemeData = null;

        entries.put(0, new BeadColor(0, 0, 0.0f, 0.0f, 0.0f));

        ColorBox run = null;
        // The prev channels start at -1, which no 0–255 channel can match, so the first bead
        // always opens a run.
        int prevRed = -1, prevGreen = -1, prevBlue = -1, rowLen = 1;

        // Consecutive beads of the same color along the serpentine path form one run
        for (y = 0; y < template.getRows(); y++) {
            for (x = 0; x < template.getCols(); x++) {
                int col = (track % 2 != 0) ? template.getCols() - x - 1 : x;

                // Runs carry on across row ends because the prev colours persist, so a run may
                // span several grid rows.
                if (prevRed == Color.red(adata[col][y].getColor()) &&
                        prevGreen == Color.green(adata[col][y].getColor()) &&
                        prevBlue == Color.blue(adata[col][y].getColor())) {
                    rowLen++;
                } else {
                    prevRed = Color.red(adata[col][y].getColor());
                    prevGreen = Color.green(adata[col][y].getColor());
                    prevBlue = Color.blue(adata[col][y].getColor());
                    // Stores the finished length in the previous run before a new one starts.
                    if (run != null) {
                        run.setFlags(rowLen);
                    }
                    run = new ColorBox(0.5f, rowCount, prevRed, prevGreen, prevBlue, 0.9f, 0);
                    beads.add(run);
                    rowCount++;
                    rowLen = 1;
                }
            }
            // Writes the current run's length so far at each row end; if the run continues, the
            // next write replaces it.
            if (run != null) {
                run.setFlags(rowLen);
            }
            track += 1;
        }

        // Key 0 is a zero-length black entry, so run keys start at 1.
        entries.put(0, new BeadColor(0, 0, 0.0f, 0.0f, 0.0f));
        int keyIndex = 1;

        // Offsets are running totals that include the run itself. Runs of lengths 3, 2 and 4 get
        // offsets 3, 5 and 9 under keys 1, 2 and 3.
        for (ColorBox atom : beads) {
            offset += atom.getFlags();
            entries.put(keyIndex, new BeadColor(
                    offset,
                    atom.getFlags(),
                    atom.getRed(),
                    atom.getGreen(),
                    atom.getBlue()
            ));
            keyIndex += 1;
        }

        renderer = new BeadMesh(activity, beads, true, dialog);
    }

    @Override
    public void finish(ProgressDialog dialog) {
        activity.initScroll(dialog);
    }
}
