/*
 * Base for the builders that turn a template's scheme data into beads and a BeadMesh. Subclasses
 * fill beads, entries and renderer in build, reset rowCount and colCount when their layout differs
 * from the template, and do activity setup in finish; the base versions of both do nothing.
 */
package com.meltatix.project.beadsapp.pattern;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;

import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.model.BeadColor;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.render.BeadMesh;

import java.util.ArrayList;
import java.util.HashMap;

public class PatternBuilder {
	final TemplateEntity template;
	ArrayList<SchemeDataEntity> schemeData;

	int rowCount;
	int colCount;

	/**
	 * Run entries keyed by position, read through getEntry and counted by getEntryCount.
	 */
	@SuppressLint("UseSparseArrays")
	final HashMap<Integer, BeadColor> entries = new HashMap<Integer, BeadColor>();

	ArrayList<ColorBox> beads;

	BeadMesh renderer;

	PatternBuilder(TemplateEntity template, ArrayList<SchemeDataEntity> schemeDataEntities) {
		this.schemeData = schemeDataEntities;
		this.template = template;

		this.rowCount = template.getRows();
		this.colCount = template.getColumns();
	}

	public BeadMesh getRenderer() {
		return renderer;
	}

	/**
	 * Falls back to the previous key when the exact one is missing: with keys 0–2, index 3 returns
	 * entry 2 but index 5 returns null.
	 */
	public  BeadColor getEntry(int index) {
		if (entries.containsKey(index)) {
			return entries.get(index);
		} else if (entries.containsKey(index - 1)) {
			return entries.get(index - 1);
		} else {
			return null;
		}
	}

	public void finish(ProgressDialog dialog) { }

	public void build(ProgressDialog dialog) { }

	public int getEntryCount() {
		return entries.size();
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColCount() {
		return colCount;
	}
}
