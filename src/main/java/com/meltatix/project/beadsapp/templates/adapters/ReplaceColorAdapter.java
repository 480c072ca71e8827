/*
 * Drives a two-step colour replacement for a ReplaceColorDialog across two RecyclerViews. The
 * source instance holds every colour. A tap there records it as the colour to replace. It then
 * fills the target view with a new instance of this adapter, built over copies of the remaining
 * colours and given no target. That nested instance takes the null-target branch, so its taps only
 * record the replacement colour. Each list keeps single selection through the entities' selected
 * flag.
 */
package com.meltatix.project.beadsapp.templates.adapters;

import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.templates.SchemeActivity;
import com.meltatix.project.beadsapp.templates.dialogs.ReplaceColorDialog;

import java.util.ArrayList;

// With a target RecyclerView this is the "from" list; picking a colour fills the target with the other colours.
public class ReplaceColorAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    private final SchemeActivity activity;
    private final ArrayList<ColorEntity> colors;
    private final ReplaceColorDialog dialog;
    private final RecyclerView toColorsRecyclerView;

    public ReplaceColorAdapter(SchemeActivity activity, ArrayList<ColorEntity> colors, ReplaceColorDialog dialog,
                               RecyclerView toColorsRecyclerView) {
        this.activity = activity;
        this.colors = colors;
        this.dialog = dialog;
        this.toColorsRecyclerView = toColorsRecyclerView;

        // Clears any selection left on the entities so each list opens with no tick. For the
        // nested target list this runs on the copied entities.
        for (ColorEntity c : colors) {
            c.setSelected(false);
        }
    }

    private void selectColor(ColorEntity color, View view) {
        for (ColorEntity c : colors) {
            c.setSelected(c == color);
        }
        notifyDataSetChanged();

        // Only the nested adapter is built with a null view, so this branch records the
        // replacement colour and stops there.
        if (toColorsRecyclerView == null) {
            dialog.setToColor(color);
            return;
        }

        dialog.setFromColor(color);
        // Resets any earlier replacement pick, since the target list is about to be rebuilt with
        // no tick shown.
        dialog.setToColor(null);

        // For colours A, B and C, picking B gives a target list of copies of A and C. The
        // reference check leaves out only the tapped entity.
        ArrayList<ColorEntity> toColors = new ArrayList<>();
        for (ColorEntity c : colors) {
            if (c != color) {
                toColors.add(c.copy());
            }
        }

        toColorsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        // Every pick reconfigures the same target view, so old decorations are removed first.
        // Without this, each pick would stack another spacing decoration.
        while (toColorsRecyclerView.getItemDecorationCount() > 0) {
            toColorsRecyclerView.removeItemDecorationAt(0);
        }
        // Two columns, matching the GridLayoutManager span, with spacing set to zero in both
        // directions.
        GridSpacingDecoration decoration = new GridSpacingDecoration(2);
        decoration.setVerticalSpacing(0);
        decoration.setHorizontalSpacing(0);
        toColorsRecyclerView.addItemDecoration(decoration);
        toColorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        toColorsRecyclerView.setAdapter(new ReplaceColorAdapter(activity, toColors, dialog, null));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorListAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_list_item, parent, false);
        return new ColorListAdapter.ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ColorListAdapter.ColorViewHolder holder, int position) {
        final ColorEntity color = colors.get(position);

        holder.cardView.setCardBackgroundColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
        holder.selectedView.setVisibility(color.isSelected() ? View.VISIBLE : View.GONE);
        holder.cardView.setOnClickListener(v -> selectColor(color, v));
    }
}
