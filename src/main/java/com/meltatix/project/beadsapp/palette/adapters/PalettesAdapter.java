/*
 * Binds a list of Palette entities to cards that show the palette name. Tapping a card starts
 * PaletteColorsActivity with the palette id in its extras. The details button opens a popup menu
 * whose edit and delete items open EditPaletteDialog or DeletePaletteDialog. Those dialogs report
 * back through editCallback or deleteCallback, so the activity that built the adapter decides how
 * the list is refreshed. Unlike the color adapter, binding does no database access.
 */
package com.meltatix.project.beadsapp.palette.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.palette.PaletteColorsActivity;
import com.meltatix.project.beadsapp.palette.PalettesActivity;
import com.meltatix.project.beadsapp.palette.dialogs.DeletePaletteDialog;
import com.meltatix.project.beadsapp.palette.dialogs.EditPaletteDialog;

import java.util.ArrayList;

public class PalettesAdapter extends RecyclerView.Adapter
{
    private final PalettesActivity activity;
    /**
     * The caller's list, held rather than copied and read by position. Changes to it appear only
     * after the adapter is notified.
     */
    private final ArrayList<Palette> palettes;
    private final DialogCallback editCallback;
    private final DialogCallback deleteCallback;

    public PalettesAdapter(PalettesActivity activity, ArrayList<Palette> palettes, DialogCallback editCallback, DialogCallback deleteCallback)
    {
        this.activity = activity;
        this.palettes = palettes;

        this.editCallback = editCallback;
        this.deleteCallback = deleteCallback;
    }

    /**
     * The listener captures the palette when the menu opens, so menu actions act on that entity
     * even if the row is rebound later.
     */
    private void showPopupMenu(View view, Context context, Palette palette)
    {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_palette, popup.getMenu());
        PaletteMenuListener menuListener = new PaletteMenuListener(context, palette);
        popup.setOnMenuItemClickListener(menuListener);
        popup.show();
    }

    class PaletteMenuListener implements PopupMenu.OnMenuItemClickListener
    {
        Context menuContext;
        Palette menuPalette;

        PaletteMenuListener(Context context, Palette palette)
        {
            this.menuContext = context;
            this.menuPalette = palette;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            // Returning true marks the click as consumed. Ids not listed fall through to false and
            // are left to the popup's default handling.
            switch (menuItem.getItemId())
            {
                case R.id.menu_edit:
                    EditPaletteDialog editPaletteDialog = new EditPaletteDialog(menuContext, menuPalette, editCallback);
                    editPaletteDialog.show();
                    return true;
                case R.id.menu_delete:
                    DeletePaletteDialog deletePaletteDialog = new DeletePaletteDialog(menuContext, menuPalette, deleteCallback);
                    deletePaletteDialog.show();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    private void onDetailsClicked(Palette palette, View view)
    {
        showPopupMenu(view, activity, palette);
    }

    private void openPalette(Palette palette, View view)
    {
        // Passes the palette id as a string extra named "key". PaletteColorsActivity must read it
        // under the same name.
        Intent intent = new Intent(activity, PaletteColorsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", palette.getId());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount()
    {
        return palettes.size();
    }

    public class PaletteViewHolder extends RecyclerView.ViewHolder
    {
        final CardView cardView;
        final TextView titleView;
        final ImageButton detailsButton;

        PaletteViewHolder(View itemView)
        {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.palette_card);
            titleView = (TextView) itemView.findViewById(R.id.textview_title);
            detailsButton = (ImageButton) itemView.findViewById(R.id.palette_details_imageButton);
        }
    }

    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Uses attachToRoot false because the RecyclerView attaches the row itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_card, parent, false);
        return new PaletteViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates PaletteViewHolder.
        PaletteViewHolder paletteViewHolder = (PaletteViewHolder) holder;
        Palette palette = palettes.get(position);
        paletteViewHolder.titleView.setText(palette.getName());
        // Both handlers are set on every bind, replacing those a recycled holder kept from its
        // earlier palette.
        paletteViewHolder.cardView.setOnClickListener(v -> openPalette(palette, v));
        paletteViewHolder.detailsButton.setOnClickListener(v -> onDetailsClicked(palette, v));
    }
}
