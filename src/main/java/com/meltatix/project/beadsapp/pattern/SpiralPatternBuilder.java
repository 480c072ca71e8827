/*
 * Lays a scheme out as staggered rows for a spiral view. build reads template cells from the last
 * stored row upward, each row left to right. It deals them into display rows that alternate
 * between columns beads at half-step positions and columns + 1 beads at whole positions. advance
 * moves the read cursor and, when the last cell is used, sets finished and offset. The beads are
 * then reversed and shifted so the row where reading ended lands at y 0, and finish calls the
 * activity's spiral setup.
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

public class SpiralPatternBuilder extends PatternBuilder {
    private final WorkActivity workActivity;
    /**
     * Read cursor into the grid: colIndex is the column and rowsLeft the row, while offset keeps
     * the y where the cells ran out.
     */
    private int colIndex;
    private int offset;
    private boolean finished;
    private int rowsLeft;

    public SpiralPatternBuilder(WorkActivity workActivity, TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataEntities) {
        super(template, schemeDataEntities);
        this.workActivity = workActivity;

        this.rowCount = 0;
        // Even display rows hold one more bead than the template has columns, so the widest row is
        // columns + 1.
        this.colCount = template.getColumns() + 1;
    }

    @Override
    public void finish(ProgressDialog dialog) {
        workActivity.initSpiral();
    }

    private void addBead(SchemeDataEntity[][] schemeEntities, ArrayList<ColorBox> temp, float row, float col, int color_row, int color_col) {
        temp.add(new ColorBox(
                col,
                row,
                Color.red(schemeEntities[color_col][color_row].getColor()) / 255.0f,
                Color.green(schemeEntities[color_col][color_row].getColor()) / 255.0f,
                Color.blue(schemeEntities[color_col][color_row].getColor()) / 255.0f
        ));
    }

    // Moves to the next source cell; once the source runs out, remembers the row it ended on.
    private void advance(int row) {
        // Example with 3 columns: colIndex goes 0, 1, 2, then wraps to 0 and rowsLeft drops by
        // one; at colIndex 2 with rowsLeft 0 the last cell has just been read.
        if (colIndex == template.getColumns() - 1) {
            colIndex = 0;
            if (rowsLeft == 0) {
                finished = true;
                offset = row;
            } else {
                rowsLeft--;
            }
        } else {
            colIndex++;
        }
    }

    @Override
    public void build(ProgressDialog dialog) {
        beads = new ArrayList<ColorBox>();
        final ArrayList<ColorBox> temp = new ArrayList<ColorBox>();

        final ArrayList<SchemeDataEntity> source = new ArrayList<SchemeDataEntity>(schemeData);
        if (workActivity.getWork().isReversed()) {
            Collections.reverse(source);
        }

        final SchemeDataEntity[][] schemeEntities = new SchemeDataEntity[template.getColumns()][template.getRows()];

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

        schemeData = null;

        finished = false;
        // Reading starts at the highest stored row, so cells are consumed from the end of the grid
        // toward its start.
        rowsLeft = template.getRows() - 1;
        colIndex = 0;

        boolean even = false;
        // Each display row takes at least columns cells, so the columns × rows cells run out by
        // the last display row and offset is set before it is used. rowCount counts only the rows
        // that start before that point.
        for (int row = template.getRows() - 1; row >= 0; --row) {
            if (!finished) {
                rowCount++;
            }

            for (int col = 0; col <= template.getColumns(); col++) {
                if (!finished) {
                    if (even) {
                        // y is -row, so display rows grow downward; advance gets the same y to
                        // remember where reading stopped.
                        addBead(schemeEntities, temp, -row, col, rowsLeft, colIndex);
                        advance(-row);
                    } else if (col < template.getColumns()) {
                        addBead(schemeEntities, temp, -row, col + 0.5f, rowsLeft, colIndex);
                        advance(-row);
                    }
                }
            }

            even = !even;
        }

        // Reversed so bead order runs from the last cell read back to the first. Subtracting the
        // negative offset raises every row: offset -2 moves y -2 to 0 and y -5 to -3.
        for (int i = temp.size() - 1; i >= 0; --i) {
            final ColorBox bead = new ColorBox(temp.get(i).getLeft(), temp.get(i).getTop() - offset, temp.get(i).getRed(), temp.get(i).getGreen(), temp.get(i).getBlue());
            beads.add(bead);
        }

        renderer = new BeadMesh(workActivity, beads, false, dialog);
    }
}
