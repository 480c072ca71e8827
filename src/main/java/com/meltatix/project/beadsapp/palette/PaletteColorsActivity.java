/*
 * Shows the colours of one palette in a single-column list and lets the user add colours or reset
 * a generated palette through dialogs. The palette id, an optional template id and a read-only
 * flag come from the launching intent. refresh reloads the palette and its colours from the
 * database and rebuilds the list. Every change reported by a dialog or the list marks the result
 * as OK and refreshes.
 */
package com.meltatix.project.beadsapp.palette;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.palette.adapters.PaletteColorsAdapter;
import com.meltatix.project.beadsapp.palette.dialogs.AddColorDialog;
import com.meltatix.project.beadsapp.palette.dialogs.ResetPaletteDialog;

import java.util.ArrayList;

public class PaletteColorsActivity extends BeadsActivity {

    private TextView titleView;
    private RecyclerView colorsRecyclerView;

    private String paletteId;
    private String templateId;
    private boolean readonly;
    private Palette palette;

    /**
     * Both events are handled the same way, so it does not matter which one a dialog or the
     * adapter reports.
     */
    private final DialogCallback changeCallback = new DialogCallback() {
        @Override
        public void onChanged() {
            onPaletteChanged();
        }

        @Override
        public void onComplete() {
            onPaletteChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palette_colors);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paletteId = extras.getString("key");
            templateId = extras.getString("templateId");
            // Only the exact string "1" makes the screen read-only; a missing extra leaves it
            // editable.
            readonly = "1".equals(extras.getString("readonly"));
        }

        titleView = findViewById(R.id.textview_title);
        colorsRecyclerView = findViewById(R.id.palette_colors_recyclerView);
        ImageButton addColorButton = findViewById(R.id.add_color_imageButton);
        ImageButton resetPaletteButton = findViewById(R.id.reset_palette_imageButton);

        addColorButton.setVisibility(readonly ? View.GONE : View.VISIBLE);

        // refresh must run before the next statement, which reads palette.getType() from the
        // palette that refresh loads.
        refresh();
        // The reset button needs a template to reset from, an editable screen and a palette of the
        // generated type.
        resetPaletteButton.setVisibility(templateId != null && !readonly
                && SchemeTypes.getGeneratedType().equals(palette.getType()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The database is opened and closed on every refresh, and both the palette and its colours
        // are read before it is closed.
        palette = Palettes.getPalette(this, db, paletteId);
        ArrayList<ColorEntity> colors = PaletteColors.getPaletteColors(db, paletteId);
        databaseHelper.close();

        titleView.setText(palette.getName());

        // a read-only palette gets no edit callbacks
        PaletteColorsAdapter adapter = readonly
                ? new PaletteColorsAdapter(this, colors, null, null)
                : new PaletteColorsAdapter(this, colors, changeCallback, changeCallback);
        colorsRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Old decorations are removed first so that repeated refreshes do not stack spacing.
        while (colorsRecyclerView.getItemDecorationCount() > 0) {
            colorsRecyclerView.removeItemDecorationAt(0);
        }
        colorsRecyclerView.addItemDecoration(new GridSpacingDecoration(1));
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        colorsRecyclerView.setAdapter(adapter);
    }

    private void onPaletteChanged() {
        // The field and setResult both carry RESULT_OK, so the launching screen learns that the
        // palette changed.
        resultCode = RESULT_OK;
        setResult(RESULT_OK);
        refresh();
    }

    public void onClickAddColor(View view) {
        new AddColorDialog(this, palette, changeCallback).show();
    }

    public void onClickResetPalette(View view) {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(this);
        // The template is loaded by the id from the intent so the dialog can reset the palette
        // from it.
        TemplateEntity template = TemplateDao.findTemplate(databaseHelper.getWritableDatabase(), templateId);
        databaseHelper.close();

        new ResetPaletteDialog(this, template, palette, changeCallback).showResetDialog();
    }
}
