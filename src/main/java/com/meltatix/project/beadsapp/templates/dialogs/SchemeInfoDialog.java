/*
 * Shows a summary of a scheme: the bead count, the number of colors, and a two-column grid of
 * those colors. The constructor keeps the scheme data and starts a ColorCountTask at once, passing
 * it the activity, this dialog, the data and a progress dialog. showColorSummary is the public
 * entry that takes a color list and builds the window. The bead total comes from the data held
 * here, and the color total comes from the list passed in.
 */
package com.meltatix.project.beadsapp.templates.dialogs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.templates.adapters.SchemeBeadAdapter;
import com.meltatix.project.beadsapp.templates.tasks.ColorCountTask;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;

import java.util.ArrayList;

public class SchemeInfoDialog {
    private final BeadsActivity activity;
    private final ArrayList<SchemeDataEntity> schemeData;

    /**
     * Because the task starts in the constructor, creating the object is enough to begin the work,
     * and the progress dialog goes straight to the task without being stored here.
     */
    public SchemeInfoDialog(BeadsActivity activity, ArrayList<SchemeDataEntity> schemeData, ProgressDialog progressDialog) {
        this.activity = activity;
        this.schemeData = schemeData;
        new ColorCountTask(this.activity, this, this.schemeData, progressDialog).execute();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    public void showColorSummary(ArrayList<ColorEntity> colors) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            View layout = inflater.inflate(R.layout.scheme_info_dialog, null);
            builder.setView(layout);

            // Mapping controls
            TextView totalBeads = layout.findViewById(R.id.textViewTotalBeads);
            TextView totalColors = layout.findViewById(R.id.textViewTotalColors);
            RecyclerView beadsRecyclerView = layout.findViewById(R.id.beadsRecyclerView);

            // set Text Views
            totalBeads.setText(Integer.toString(this.schemeData.size()));
            totalColors.setText(Integer.toString(colors.size()));

            // Recycler View Data
            if(colors.size() > 0) {
                // connecting Adapter
                SchemeBeadAdapter adapter = new SchemeBeadAdapter(colors);
                // setting Layout Manager for Recycler View
                beadsRecyclerView.setLayoutManager(new GridLayoutManager(this.activity, 2));
                // removing all decorations
                while (beadsRecyclerView.getItemDecorationCount() > 0)
                    beadsRecyclerView.removeItemDecorationAt(0);
                // setting decoration (spaces between elements in grid)
                GridSpacingDecoration decoration = new GridSpacingDecoration(2);
                // Zero spacing on both axes makes the cells of the two-column grid touch.
                decoration.setVerticalSpacing(0);
                decoration.setHorizontalSpacing(0);
                beadsRecyclerView.addItemDecoration(decoration);
                // setting animation (if something was deleted or added)
                beadsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // connecting data with Recycler View
                beadsRecyclerView.setAdapter(adapter);
            }

            // Close only dismisses the window, because the summary carries no result back.
            builder.setPositiveButton(this.activity.getString(R.string.title_close), (dialog, which) -> dismissDialog(dialog, which));

            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        } else {
            // Without an inflater no summary window appears, only this toast.
            Toast.makeText(this.activity, "Inflater is null", Toast.LENGTH_LONG).show();
        }
    }
}
