/*
 * Lets the user pick a color to replace and a color to replace it with, then asks SchemeActivity
 * to swap them. The constructor keeps its own list, which feeds a ReplaceColorAdapter in the
 * from-colors grid. The adapter is also given this dialog and the to-colors grid, and the dialog
 * exposes setFromColor and setToColor to record the pair. Pressing Replace calls replaceBeadColor
 * only when both colors have been set.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.templates.SchemeActivity;
import com.meltatix.project.beadsapp.templates.adapters.ReplaceColorAdapter;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;

import java.util.ArrayList;

public class ReplaceColorDialog {
    private final SchemeActivity activity;
    private final ArrayList<ColorEntity> colorList;
    /**
     * Both stay null until their setter is called, and the Replace handler checks them, so a
     * half-made choice does nothing.
     */
    private ColorEntity fromColor;
    private ColorEntity toColor;

    /**
     * Fills a new list from each entry's copy() result, so later additions or removals on the
     * caller's list do not reach this one.
     */
    public ReplaceColorDialog(SchemeActivity activity, ArrayList<ColorEntity> colorList) {
        this.activity = activity;
        this.colorList = new ArrayList<>();
        for(ColorEntity color: colorList) {
            this.colorList.add(color.copy());
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            View layout = inflater.inflate(R.layout.replace_color_dialog, null);
            builder.setView(layout);

            // Mapping controls
            RecyclerView fromColorsRecyclerView = layout.findViewById(R.id.fromColorsRecyclerView);
            RecyclerView toColorsRecyclerView = layout.findViewById(R.id.toColorsRecyclerView);

            // Recycler View Data
            if(this.colorList.size() > 0) {
                // connecting Adapter
                ReplaceColorAdapter adapter = new ReplaceColorAdapter(this.activity, this.colorList, this, toColorsRecyclerView);
                // setting Layout Manager for Recycler View
                fromColorsRecyclerView.setLayoutManager(new GridLayoutManager(this.activity, 2));
                // removing all decorations
                while (fromColorsRecyclerView.getItemDecorationCount() > 0)
                    fromColorsRecyclerView.removeItemDecorationAt(0);
                // setting decoration (spaces between elements in grid)
                GridSpacingDecoration decoration = new GridSpacingDecoration(2);
                decoration.setVerticalSpacing(0);
                decoration.setHorizontalSpacing(0);
                fromColorsRecyclerView.addItemDecoration(decoration);
                // setting animation (if something was deleted or added)
                fromColorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // connecting data with Recycler View
                fromColorsRecyclerView.setAdapter(adapter);
            }

            // If either color is missing, Replace only closes the window, since a builder-wired
            // button dismisses the dialog anyway.
            builder.setPositiveButton(this.activity.getString(R.string.title_replace), (dialog, which) -> {
                if(fromColor != null && toColor != null) {
                    activity.replaceBeadColor(fromColor, toColor);
                }
            });
            builder.setNegativeButton(this.activity.getString(R.string.title_cancel), (dialog, which) -> cancelDialog(dialog, which));

            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        } else {
            // Without an inflater no window appears at all, only this toast.
            Toast.makeText(this.activity, "Inflater is null", Toast.LENGTH_LONG).show();
        }
    }

    public void setFromColor(ColorEntity fromColor) {
        this.fromColor = fromColor;
    }

    public void setToColor(ColorEntity toColor) {
        this.toColor = toColor;
    }
}
