/*
 * Shows palette colors as cards, each with the color's name, a swatch filled from its red, green
 * and blue values, and a details button. Each time a row is bound, the color's palette is loaded
 * from the database, and its scheme type decides what the card offers: a rename-only menu, or a
 * tap-to-edit card plus a full menu. Menu items go through PaletteColorMenuListener to the edit,
 * rename and delete dialogs. Those dialogs receive editCallback or deleteCallback, so the owning
 * screen can reload after a change. A null editCallback makes the list display-only.
 */
package com.meltatix.project.beadsapp.palette.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.palette.PaletteColorsActivity;
import com.meltatix.project.beadsapp.palette.dialogs.DeleteColorDialog;
import com.meltatix.project.beadsapp.palette.dialogs.EditColorDialog;
import com.meltatix.project.beadsapp.palette.dialogs.EditColorNameDialog;

import java.util.ArrayList;

public class PaletteColorsAdapter extends RecyclerView.Adapter
{
    private final PaletteColorsActivity activity;
    /**
     * Read by position. The same ColorEntity objects are handed to the dialogs, so edits made
     * there change these entries in place.
     */
    private final ArrayList<ColorEntity> colors;
    /**
     * When null, onBindViewHolder hides the details button and attaches no handlers for that row.
     */
    private final DialogCallback editCallback;
    private final DialogCallback deleteCallback;

    public PaletteColorsAdapter(PaletteColorsActivity activity, ArrayList<ColorEntity> colors, DialogCallback editCallback, DialogCallback deleteCallback)
    {
        this.activity = activity;
        this.colors = colors;

        this.editCallback = editCallback;
        this.deleteCallback = deleteCallback;
    }

    /**
     * Anchors a popup built from the rename-only menu resource at the tapped view. showColorMenu
     * differs only in the resource it inflates.
     */
    private void showNameMenu(View v, Context context, ColorEntity color)
    {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_palette_color_name, popup.getMenu());
        PaletteColorMenuListener menuListener = new PaletteColorMenuListener(context, color);
        popup.setOnMenuItemClickListener(menuListener);

        popup.show();
    }

    private void showColorMenu(View v, Context context, ColorEntity color)
    {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_palette_color, popup.getMenu());
        PaletteColorMenuListener menuListener = new PaletteColorMenuListener(context, color);
        popup.setOnMenuItemClickListener(menuListener);

        popup.show();
    }

    /**
     * Both popup menus use this listener, so item ids from either menu resource arrive here. It
     * keeps the context and color captured when the menu was opened.
     */
    class PaletteColorMenuListener implements PopupMenu.OnMenuItemClickListener
    {
        Context menuContext;
        ColorEntity menuColor;

        PaletteColorMenuListener(Context context, ColorEntity color)
        {
            this.menuContext = context;
            this.menuColor = color;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            // Returns true for a handled item so the popup treats the click as consumed; other ids
            // fall through to false. Edit and rename report through editCallback, and delete
            // reports through deleteCallback.
            switch (menuItem.getItemId())
            {
                case R.id.menu_edit:
                    EditColorDialog editColorDialog = new EditColorDialog(menuContext, menuColor, editCallback);
                    editColorDialog.show();
                    return true;
                case R.id.menu_edit_name:
                    EditColorNameDialog editColorNameDialog = new EditColorNameDialog(menuContext, menuColor, editCallback);
                    editColorNameDialog.show();
                    return true;
                case R.id.menu_delete:
                    DeleteColorDialog deleteColorDialog = new DeleteColorDialog(menuContext, menuColor, deleteCallback);
                    deleteColorDialog.show();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    private void openEditDialog(ColorEntity color, View view)
    {
        EditColorDialog editColorDialog = new EditColorDialog(activity, color, editCallback);
        editColorDialog.show();
    }

    private void onSpecialDetailsClicked(ColorEntity color, View v)
    {
        showNameMenu(v, activity, color);
    }

    private void onDetailsClicked(ColorEntity color, View v)
    {
        showColorMenu(v, activity, color);
    }

    @Override
    public int getItemCount()
    {
        return colors.size();
    }

    public class PaletteColorViewHolder extends RecyclerView.ViewHolder
    {
        final CardView cardView;
        final CardView colorCardView;
        final TextView titleView;
        final ImageButton detailsButton;

        PaletteColorViewHolder(View itemView)
        {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            colorCardView = itemView.findViewById(R.id.colorCardView);
            titleView = itemView.findViewById(R.id.textview_colorTitle);
            detailsButton = itemView.findViewById(R.id.palette_color_details_imageButton);
        }
    }

    @Override
    public PaletteColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Uses attachToRoot false because the RecyclerView attaches the row itself. The parent is
        // still passed so the card's layout params resolve against it.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_colors_card, parent, false);
        return new PaletteColorViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates PaletteColorViewHolder.
        PaletteColorViewHolder colorViewHolder = (PaletteColorViewHolder) holder;
        ColorEntity color = colors.get(position);
        colorViewHolder.titleView.setText(color.getName());
        // Builds an opaque color from 0–255 components. For example, red 255, green 128, blue 0
        // gives 0xFFFF8000.
        colorViewHolder.colorCardView.setCardBackgroundColor(android.graphics.Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
        // Display-only mode: skips the database lookup and offers no actions.
        if (editCallback == null)
        {
            colorViewHolder.detailsButton.setVisibility(View.GONE);
            return;
        }

        // Opens a database connection for every bound row to fetch the color's palette. Closing
        // the helper right after is fine, because the Palette entity is already loaded.
        BeadsDatabaseHelper dbHelper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Palette palette = Palettes.getPalette(activity, db, color.getPaletteId());
        dbHelper.close();
        // Colors of built-in palettes can only be renamed, not edited
        if (palette.getSchemeType().equals(SchemeTypes.source()) ||
                palette.getSchemeType().equals(SchemeTypes.getSeriesType()) ||
                palette.getSchemeType().equals(SchemeTypes.getPresetType()))
        {
            // Only the details button reacts here, opening the rename-only menu. No card click
            // handler is set in this branch.
            colorViewHolder.detailsButton.setVisibility(View.VISIBLE);
            colorViewHolder.detailsButton.setOnClickListener(v -> onSpecialDetailsClicked(color, v));
        }
        else
        {
            // For other palettes, tapping the card opens the color picker directly, while the
            // details button opens the full edit, rename and delete menu.
            colorViewHolder.detailsButton.setVisibility(View.VISIBLE);
            colorViewHolder.cardView.setOnClickListener(v -> openEditDialog(color, v));
            colorViewHolder.detailsButton.setOnClickListener(v -> onDetailsClicked(color, v));
        }
    }
}
