/*
 * Lists all palettes in a single-column list, or shows an empty-state layout when there are none.
 * Each refresh reads the palettes from the database and builds a fresh adapter. The add dialog and
 * the adapter's actions report through one callback, which refreshes again.
 */
package com.meltatix.project.beadsapp.palette;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.palette.adapters.PalettesAdapter;
import com.meltatix.project.beadsapp.palette.dialogs.AddPaletteDialog;

import java.util.ArrayList;

public class PalettesActivity extends BeadsActivity {

    private RecyclerView palettesRecyclerView;
    private LinearLayout emptyView;

    /**
     * This callback fills both of the adapter's callback slots and is also given to the add
     * dialog, so any change reloads the whole list.
     */
    private final DialogCallback changeCallback = new DialogCallback() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palettes);

        palettesRecyclerView = findViewById(R.id.palettes_recyclerView);
        emptyView = findViewById(R.id.emptyLayout);

        // the list is loaded by refresh() in onResume
        loaded = true;
    }

    @Override
    public void refresh() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(this);
        ArrayList<Palette> palettes = Palettes.getPalettes(this, databaseHelper.getWritableDatabase(), false, false, false);
        databaseHelper.close();

        // With no palettes the list is hidden and its adapter is dropped, so no stale rows remain
        // behind the empty view.
        if (palettes.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            palettesRecyclerView.setVisibility(View.GONE);
            palettesRecyclerView.setAdapter(null);
        } else {
            emptyView.setVisibility(View.GONE);
            palettesRecyclerView.setVisibility(View.VISIBLE);

            // A new adapter is built on every refresh instead of updating the old one in place.
            PalettesAdapter adapter = new PalettesAdapter(this, palettes, changeCallback, changeCallback);
            palettesRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
            // Removing old decorations first keeps repeated refreshes from adding spacing twice.
            while (palettesRecyclerView.getItemDecorationCount() > 0) {
                palettesRecyclerView.removeItemDecorationAt(0);
            }
            palettesRecyclerView.addItemDecoration(new GridSpacingDecoration(1));
            palettesRecyclerView.setItemAnimator(new DefaultItemAnimator());
            palettesRecyclerView.setAdapter(adapter);
        }
    }

    public void onClickAddPalette(View view) {
        new AddPaletteDialog(this, changeCallback).show();
    }
}
