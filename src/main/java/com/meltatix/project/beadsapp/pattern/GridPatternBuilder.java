/*
 * Builds the full grid view of a scheme. The flat scheme list is laid into a columns × rows array,
 * one ColorBox is made per cell at its column and row with 0–255 RGB values, and the boxes go into
 * a BeadMesh. finish passes the dialog to the activity's grid setup, and rowCount and colCount
 * keep the template size set by the base constructor.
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

public class GridPatternBuilder extends PatternBuilder {
	private final WorkActivity workActivity;

	public GridPatternBuilder(WorkActivity activity, TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataEntities) {
		super(template, schemeDataEntities);
    	this.workActivity = activity;
	}

	@Override
	public void build(ProgressDialog dialog) {
		beads = new ArrayList<ColorBox>();

		// Copies before reversing so the constructor's list keeps its order; the fill below
		// assumes exactly columns × rows cells.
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

		// Released once copied into the grid, so build runs only once per builder.
		schemeData = null;

		for(int row = 0; row < template.getRows(); ++row) {
			// Cells go into beads right to left within each row, and the mesh receives them in
			// that order.
			for (int col = template.getColumns() - 1; col >= 0; --col) {
				final ColorBox bead = new ColorBox(
						col,
						row,
						Color.red(schemeEntities[col][row].getColor()),
						Color.green(schemeEntities[col][row].getColor()),
						Color.blue(schemeEntities[col][row].getColor())
				);
				beads.add(bead);
			}
		}

		renderer = new BeadMesh(workActivity, beads, false, dialog);
	}

	@Override
	public void finish(ProgressDialog dialog) {
		workActivity.initGrid(dialog);
	}
}
