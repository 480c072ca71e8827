/*
 * Handles manual recolouring of an already built bead mesh for SchemeActivity. onTouch picks a
 * mode from which toolbar buttons are visible. In plain drawing mode with a colour chosen, it
 * hit-tests the touch against beads, recolours the hit bead through the renderer and records it in
 * placedBeads, which serves as an undo stack. Erase and remove find a bead's vertex offset in
 * entriesByKey by a key built from its absolute position. Placements and gradient fills are also
 * handed to the activity as pending state and committed at once.
 */
package com.meltatix.project.beadsapp.pattern;

import android.app.ProgressDialog;
import android.view.View;

import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.model.BeadPosition;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.templates.SchemeActivity;
import com.meltatix.project.beadsapp.templates.result.BeadHolder;
import com.meltatix.project.beadsapp.templates.result.BeadListRef;

import java.util.ArrayList;
import java.util.HashMap;

public class ManualPatternBuilder extends PatternBuilder {
	/**
	 * Maps keyOf strings to a bead's stored position in the vertex data; this class only reads it
	 * and exposes it through getEntriesByKey.
	 */
	final HashMap<String, BeadPosition> entriesByKey = new HashMap<String, BeadPosition>();
	/**
	 * Record of placed or filled beads; undoLast pops from the end.
	 */
	final ArrayList<ColorBox> placedBeads = new ArrayList<ColorBox>();

	final SchemeActivity activity;

	private ColorEntity selectedColor;

	ManualPatternBuilder(SchemeActivity activity, TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataEntities) {
		super(template, schemeDataEntities);
		this.activity = activity;
	}

	/**
	 * Linear hit test over beads with strict bounds, so a touch exactly on an edge hits nothing.
	 * Comparing absolute values lets a positive touch y match beads whose top and bottom are
	 * stored as negative values.
	 */
	private void placeBead(float x, float y) {
		ColorBox targetEntry = null;
		int vertexOffset = 0;

		for (ColorBox bead : beads) {
			boolean contains_x = x > bead.getLeft() && x < bead.getRight();
			boolean contains_y = Math.abs(y) > Math.abs(bead.getTop()) && Math.abs(y) < Math.abs(bead.getBottom());
			if (contains_x && contains_y) {
				// The copy flips top back to positive and scales the 0–255 colour channels to 0–1
				// floats.
				targetEntry = new ColorBox(bead.getLeft(), -bead.getTop(), selectedColor.getRed() / 255.0F, selectedColor.getGreen() / 255.0F, selectedColor.getBlue() / 255.0F);
				break;
			}
			// Each bead takes 18 floats in the vertex data
			vertexOffset += 18;
		}

		if (targetEntry != null) {
			// vertexOffset is 18 times the number of beads before the hit; on a null result
			// nothing is recorded or committed.
			final ColorBox updated = renderer.updateColorAt(targetEntry, vertexOffset);
			if (updated == null) {
				return;
			}

			placedBeads.add(targetEntry);

			final BeadHolder holder = new BeadHolder(updated);
			activity.setPendingState(holder);
			activity.commitPendingState();
		}
	}
	
	private void undoLast() {
		// Only removes the record and does not touch the mesh, so callers recolour it themselves.
		if (placedBeads.size() > 0) {
			placedBeads.remove(placedBeads.size() - 1);
		}
	}

	public void reset() { }

	public void eraseBead(ColorBox target) {
		if (target != null) {

			// The target's key must already be in entriesByKey; otherwise pos is null and the next
			// line throws.
			final String key = keyOf(target);

			final BeadPosition pos = entriesByKey.get(key);
			renderer.updateColorAt(target, pos.getVertexOffset());

			undoLast();
		}
	}

	public void setSelectedColor(ColorEntity selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void fillGradient(ColorEntity startColor, ColorEntity endColor) {
		// Does nothing unless both colours are set. The renderer returns the beads it recoloured,
		// and each is recorded with the end colour scaled to 0–1, one record per bead.
		if (startColor != null && endColor != null) {
			final ArrayList<ColorBox> same_color_beads = renderer.recolor(startColor, endColor);

			final float r = endColor.getRed() / 255.0f;
			final float g = endColor.getGreen() / 255.0f;
			final float b = endColor.getBlue() / 255.0f;

			for (final ColorBox bead : same_color_beads) {
				final ColorBox res = new ColorBox(bead.getLeft(), bead.getTop(), r, g, b);
				placedBeads.add(res);
			}

			final BeadListRef ref = new BeadListRef(same_color_beads);
			activity.setPendingState(ref);
			activity.commitPendingState();
		}
	}

	public void removeBeads(ArrayList<ColorBox> beadsForDeletion, boolean addToStack) {
		// Walks the list from the end and skips nulls. Each bead is written back at its stored
		// offset, and with addToStack one record is popped per bead. Colours are uploaded once
		// after the loop rather than per bead.
		for (int i = beadsForDeletion.size() - 1; i >= 0; --i) {
			if (beadsForDeletion.get(i) == null) {
				continue;
			}

			String key = keyOf(beadsForDeletion.get(i));

			final BeadPosition oldState = entriesByKey.get(key);
			renderer.setVertexAt(beadsForDeletion.get(i), oldState.getVertexOffset());

			if (addToStack) {
				undoLast();
			}
		}
		renderer.uploadColors();
	}

	public String keyOf(ColorBox bead) {
		// Absolute values make the key ignore sign, so left 3.0 and top -4.0 give "3.0:4.0", the
		// same key as for top 4.0.
		return Float.toString(Math.abs(bead.getLeft())) + ":" + Float.toString(Math.abs(bead.getTop()));
	}

	void selectCopyStart(float x, float y) { }

	void selectCopyEnd(float x, float y) { }

	void selectPasteTarget(float x, float y) { }

	public void onTouch(float x, float y) {
		// The mode comes from button visibility: copy mode wins over paste mode. Only when neither
		// button is visible does a touch place a bead, and then only if a colour is selected.
		final boolean copyMode = activity.copySchemeColorsSelectedButton.getVisibility() == View.VISIBLE;
		if (copyMode) {
			final boolean startSelected = activity.startColorSelectedButton.getVisibility() == View.VISIBLE;
			final boolean endSelected = activity.endColorSelectedButton.getVisibility() == View.VISIBLE;
			
    		if (startSelected) {
    			selectCopyStart(x, y);
    		} else if (endSelected) {
    			selectCopyEnd(x, y);
    		}
		} else {
			final boolean pasteMode = activity.pasteSchemeColorsSelectedButton.getVisibility() == View.VISIBLE;
			if (pasteMode) {
				final boolean startSelected = activity.startPasteColorSelectedButton.getVisibility() == View.VISIBLE;
				if (startSelected) {
	    			selectPasteTarget(x, y);
	    		}
			} else {
				if (selectedColor != null) {
					placeBead(x, y);
				}
			}
		}
	}

	@Override
	public void finish(ProgressDialog dialog) {
		activity.initRenderer();
	}

	public ArrayList<ColorBox> getPlacedBeads() {
		return placedBeads;
	}

	public HashMap<String, BeadPosition> getEntriesByKey() {
		return entriesByKey;
	}

	public void clearColor() {
		selectedColor = null;
	}
}
