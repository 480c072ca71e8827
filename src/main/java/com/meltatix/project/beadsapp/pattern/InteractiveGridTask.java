/*
 * Builds an editable bead layout from a scheme and supports a copy-and-paste of a bead range on
 * it. The layout alternates rows of cols beads offset by half a bead with rows of cols + 1 beads.
 * build reads the data cells into these rows until every cell is used, then stores the beads and
 * their renderer offsets. selectCopyStart and selectCopyEnd mark a range in green,
 * selectPasteTarget marks where it goes, and reset performs the paste. clearColor undoes every
 * highlight.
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
import com.meltatix.project.beadsapp.templates.result.BeadListHolder;

import java.util.ArrayList;

public class InteractiveGridTask extends ManualPatternBuilder {
    /**
     * Renderer offsets of the highlighted start, end and paste beads, each a multiple of 18 per
     * bead.
     */
    private int startIndex;
    private int endIndex;
    private int middleIndex;

    /**
     * Cursor state for build's walk through the data: skipRows is the data row being read
     * (counting down), column the data column, finished set once every cell is placed.
     */
    private int startRow;
    private int skipRows;
    private int column;
    private boolean finished;

    /**
     * Values returned by renderer.updateColorAt when highlighting; each is written back at its
     * offset to undo the highlight.
     */
    private ColorBox startBead;
    private ColorBox endBead;
    private ColorBox middleBead;
    /**
     * Preview beads extracted for the current start-to-end range; removed before any new
     * selection.
     */
    private ArrayList<ColorBox> tempBeads;

    public InteractiveGridTask(
            SchemeActivity activity,
            TemplateEntity template,
            ArrayList<SchemeDataEntity> schemeDataList
    ) {
        super(activity, template, schemeDataList);
        rowCount = 0;
        colCount = template.getCols() + 1;
    }

    /**
     * Channels are scaled to 0–1 floats here. Index and group record the source data column and
     * row, and build later turns them into BeadPosition entries.
     */
    private void addBead(SchemeDataEntity adata[][], ArrayList<ColorBox> list, float y, float x, int dataRow, int dataCol){
        ColorBox cell = new ColorBox(x, y
                , Color.red(adata[dataCol][dataRow].getColor()) / 255.0f,
                Color.green(adata[dataCol][dataRow].getColor()) / 255.0f,
                Color.blue(adata[dataCol][dataRow].getColor()) / 255.0f
        );
        cell.setIndex(dataCol);
        cell.setGroup(dataRow);
        list.add(cell);
    }

    /**
     * Steps one data cell forward. When a data row ends it moves to the next lower data row, and
     * after row 0 it sets finished and records the display y in startRow.
     */
    private void advanceCursor(int row){
        if (column == template.getCols() - 1) {
            column = 0;
            if (skipRows == 0) {
                finished = true;
                startRow = row;
            } else {
                skipRows -= 1;
            }
        } else {
            column += 1;
        }
    }

    @Override
    public void build(ProgressDialog dialog) {
        beads = new ArrayList<>();

        ArrayList<ColorBox> originalBeads = new ArrayList<>();

        SchemeDataEntity adata[][] = new SchemeDataEntity[template.getCols()][template.getRows()];

        int x = 0, y = 0;

        for (SchemeDataEntity entry : schemeData) {
            adata[x][y] = entry;
            x++;

            if (x == template.getCols()) {
                y++;
                x = 0;
            }
        }

        schemeData = null;

        // Set flattening state variables
        finished = false;
        // Data is read from the last data row down to row 0, left to right within each row.
        skipRows = template.getRows() - 1;
        column = 0;

        int track = 0;

        // rowCount counts only display rows that received at least one bead.
        for (int row = template.getRows() - 1; row >= 0; row--) {
            if (!finished) {
                rowCount += 1;
            }

            // Odd rows hold one bead more than even rows, which are shifted by half a bead
            for (x = 0; x <= template.getCols(); x++) {
                if (!finished) {
                    if (track % 2 != 0) {
                        // With 4 columns and 3 data rows, the display rows take 4, 5 and 3 cells.
                        // The 5-bead row spills into data row 0, and the last row stops after 3
                        // beads when finished is set.
                        addBead(adata, originalBeads, -row, x, skipRows, column);
                        advanceCursor(-row);
                    } else if (x < template.getCols()) {
                        addBead(adata, originalBeads, -row, x + 0.5f, skipRows, column);
                        advanceCursor(-row);
                    }
                }
            }

            track += 1;
        }

        // Copies the beads in reverse placement order and shifts each top by startRow, the display
        // y where the data ran out.
        for (int i = originalBeads.size() - 1; i >= 0; i--) {
            ColorBox cell = new ColorBox(originalBeads.get(i).getLeft(), originalBeads.get(i).getTop() - startRow
                    , originalBeads.get(i).getRed(),
                    originalBeads.get(i).getGreen(),
                    originalBeads.get(i).getBlue()
            );
            cell.setIndex(originalBeads.get(i).getIndex());
            cell.setGroup(originalBeads.get(i).getGroup());
            beads.add(cell);
        }

        int keyIndex = 0;
        // Offsets step by 18 per bead in beads order, the same stride the selection methods count
        // when they address a bead in the renderer.
        for(ColorBox cell: beads){
            entriesByKey.put(keyOf(cell), new BeadPosition(cell.getIndex(), cell.getGroup(), keyIndex));
            keyIndex += 18;
        }

        renderer = new BeadMesh(activity, beads, false, dialog);
    }

    @Override
    public void selectCopyStart(float cursorX, float cursorY) {
        int index = 0;
        ColorBox inBead = null;

        // Nothing can be selected before build has produced beads and a renderer.
        if (beads == null || renderer == null || activity == null)
            return;

        if (tempBeads != null) {
            removeBeads(tempBeads, false);
            tempBeads = null;
        }

        // Puts back the colour under the previous start bead before a new one is chosen.
        if (startBead != null)
            renderer.updateColorAt(startBead, startIndex);

        for (ColorBox atom : beads) {
            // The first bead whose box strictly contains the cursor wins; y is compared by
            // magnitude. index ends as 18 × that bead's position in beads.
            if (atom.getLeft() < cursorX &&
                    atom.getRight() > cursorX &&
                    Math.abs(atom.getTop()) < Math.abs(cursorY) &&
                    Math.abs(atom.getBottom()) > Math.abs(cursorY)) {
                // The highlight is pure green, built with the bead's top negated.
                inBead = new ColorBox(atom.getLeft(), -atom.getTop(), 0.0f, 1.0f, 0.0f);
                break;
            }
            index += 18;
        }

        if (inBead == null) {
            activity.setConfirmCopyEnabledOnUi(false);
            return;
        }

        // The returned value is kept so that clearColor or the next selection can write it back at
        // startIndex.
        startBead = renderer.updateColorAt(inBead, index);
        startIndex = index;

        // Converts the stored 0–1 channels back to 0–255 to tint the start colour buttons.
        int colorStart = Color.rgb(
                (int) (startBead.getRed() * 255.0f),
                (int) (startBead.getGreen() * 255.0f),
                (int) (startBead.getBlue() * 255.0f)
        );

        activity.tintStartColorButtonsOnUi(colorStart);

        // With both ends chosen, the range is previewed and the copy can be confirmed; with only
        // the start set, the activity's end-colour handler is called next.
        if (startBead != null && endBead != null) {
            tempBeads = renderer.extractRange(startIndex, endIndex);
            activity.setConfirmCopyEnabledOnUi(true);
        } else if (endBead == null) {
            activity.onClickEndColor(null);
        }
    }

    /**
     * Mirrors selectCopyStart for the range end, calling the start-colour handler when no start is
     * set.
     */
    @Override
    public void selectCopyEnd(float cursorX, float cursorY) {
        int index = 0;
        ColorBox inBead = null;

        if (beads == null || renderer == null || activity == null)
            return;

        if (tempBeads != null) {
            removeBeads(tempBeads, false);
            tempBeads = null;
        }

        if (endBead != null)
            renderer.updateColorAt(endBead, endIndex);

        for (ColorBox atom : beads) {
            if (atom.getLeft() < cursorX &&
                    atom.getRight() > cursorX &&
                    Math.abs(atom.getTop()) < Math.abs(cursorY) &&
                    Math.abs(atom.getBottom()) > Math.abs(cursorY)) {
                inBead = new ColorBox(atom.getLeft(), -atom.getTop(), 0.0f, 1.0f, 0.0f);
                break;
            }
            index += 18;
        }

        if (inBead == null) {
            activity.setConfirmCopyEnabledOnUi(false);
            return;
        }

        endBead = renderer.updateColorAt(inBead, index);
        endIndex = index;

        int colorEnd = Color.rgb(
                (int) (endBead.getRed() * 255.0f),
                (int) (endBead.getGreen() * 255.0f),
                (int) (endBead.getBlue() * 255.0f)
        );

        activity.tintEndColorButtonsOnUi(colorEnd);

        if (startBead != null && endBead != null) {
            tempBeads = renderer.extractRange(startIndex, endIndex);
            activity.setConfirmCopyEnabledOnUi(true);
        } else if (startBead == null) {
            activity.onClickStartColor(null);
        }
    }

    /**
     * Marks the paste target in green and enables paste confirmation. The beads and renderer must
     * already exist, since this method does not guard against them being unset.
     */
    @Override
    public void selectPasteTarget(float cursorX, float cursorY) {
        int index = 0;
        ColorBox inBead = null;

        if (middleBead != null)
            renderer.updateColorAt(middleBead, middleIndex);

        for (ColorBox atom : beads) {
            if (atom.getLeft() < cursorX &&
                    atom.getRight() > cursorX &&
                    Math.abs(atom.getTop()) < Math.abs(cursorY) &&
                    Math.abs(atom.getBottom()) > Math.abs(cursorY)) {
                inBead = new ColorBox(atom.getLeft(), -atom.getTop(), 0.0f, 1.0f, 0.0f);
                break;
            }
            index += 18;
        }

        if (inBead == null) {
            activity.setConfirmPasteEnabledOnUi(false);
            return;
        }

        middleBead = renderer.updateColorAt(inBead, index);
        middleIndex = index;

        if (middleBead != null)
            activity.setConfirmPasteEnabledOnUi(true);
    }

    /**
     * Undoes the preview and the three highlights, restoring each saved colour at its own offset
     * before clearing the field.
     */
    @Override
    public void clearColor() {
        super.clearColor();

        if (tempBeads != null) {
            removeBeads(tempBeads, false);
            tempBeads = null;
        }

        if (startBead != null) {
            renderer.updateColorAt(startBead, startIndex);
            startBead = null;
        }

        if (endBead != null) {
            renderer.updateColorAt(endBead, endIndex);
            endBead = null;
        }

        if (middleBead != null) {
            renderer.updateColorAt(middleBead, middleIndex);
            middleBead = null;
        }
    }

    /**
     * Pastes the colours of the start-to-end range at the paste target, records each placed bead,
     * and hands the swapped beads to the activity as a pending state.
     */
    @Override
    public void reset() {
        ArrayList<ColorBox> originalBeads = renderer.getBeadsBetween(startIndex, endIndex);
        ArrayList<ColorBox> pasteAtoms = renderer.swapColorsInRange(startIndex, endIndex, middleIndex, originalBeads);

        // When the range has more beads than were pasted, the surplus leading ones are skipped.
        // With 5 originals and 3 pasted, skipCount starts at -2, the first two originals are
        // skipped, and the other three pair with pasted beads 0–2.
        int skipCount = pasteAtoms.size() - originalBeads.size(), pasteIndex = 0;

        for (ColorBox atom : originalBeads) {
            if (skipCount < 0) {
                skipCount += 1;
                continue;
            }

            ColorBox cell = new ColorBox(pasteAtoms.get(pasteIndex).getLeft()
                    , pasteAtoms.get(pasteIndex).getTop()
                    , atom.getRed()
                    , atom.getGreen()
                    , atom.getBlue()
            );

            placedBeads.add(cell);
            pasteIndex += 1;
        }

        // The pending state is set first, then committed.
        BeadListHolder beadListHolder = new BeadListHolder(pasteAtoms);
        activity.setPendingState(beadListHolder);
        activity.commitPendingState();
    }
}
