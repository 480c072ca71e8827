/*
 * Shows colours as tappable swatches in a RecyclerView for picking the colour a
 * ManualPatternBuilder works with. Selection is held in each ColorEntity's selected flag. A tap
 * flags only the tapped entity, passes it to the builder, and rebinds every row so the tick image
 * follows the flags.
 */
package com.meltatix.project.beadsapp.templates.adapters;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.pattern.ManualPatternBuilder;

import java.util.ArrayList;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    private final ArrayList<ColorEntity> colors;
    private final ManualPatternBuilder builder;

    public ColorListAdapter(ArrayList<ColorEntity> colors, ManualPatternBuilder builder) {
        this.colors = colors;
        this.builder = builder;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final ImageView selectedView;

        ColorViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.colorItemCard);
            selectedView = itemView.findViewById(R.id.imageViewSelected);
        }
    }

    /**
     * Entities are compared by reference, so another entity with the same colour values stays
     * unflagged. The full rebind is needed because the previously ticked row must redraw as well
     * as the new one.
     */
    private void selectColor(ColorEntity color, View view) {
        for (ColorEntity c : colors) {
            c.setSelected(c == color);
        }
        builder.setSelectedColor(color);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_list_item, parent, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        final ColorEntity color = colors.get(position);

        // Color.rgb builds an opaque colour from the entity's three components, each expected in
        // 0–255.
        holder.cardView.setCardBackgroundColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
        holder.selectedView.setVisibility(color.isSelected() ? View.VISIBLE : View.GONE);
        // The listener captures this position's entity. A recycled holder therefore gets a new
        // listener on every bind and never acts on a stale colour.
        holder.cardView.setOnClickListener(v -> selectColor(color, v));
    }
}
