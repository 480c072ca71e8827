/*
 * Displays a list of bead colours for a scheme, each row a coloured swatch beside that colour's
 * count. Rows have no click handling. The adapter keeps a reference to the list passed in, so
 * later changes to it show only after the owner notifies the adapter.
 */
package com.meltatix.project.beadsapp.templates.adapters;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;

import java.util.ArrayList;

public class SchemeBeadAdapter extends RecyclerView.Adapter<SchemeBeadAdapter.BeadViewHolder> {

    private final ArrayList<ColorEntity> colors;

    public SchemeBeadAdapter(ArrayList<ColorEntity> colors) {
        this.colors = colors;
    }

    public class BeadViewHolder extends RecyclerView.ViewHolder {
        final CardView colorCardView;
        final TextView countView;

        BeadViewHolder(View itemView) {
            super(itemView);
            colorCardView = itemView.findViewById(R.id.colorCardView);
            countView = itemView.findViewById(R.id.textview_count);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public BeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheme_bead_item, parent, false);
        return new BeadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BeadViewHolder holder, int position) {
        final ColorEntity color = colors.get(position);

        // Color.rgb packs the three components into an opaque colour, each expected in 0–255.
        holder.colorCardView.setCardBackgroundColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
        // The count is converted to text because an int passed straight to setText would be taken
        // as a string resource id.
        holder.countView.setText(String.valueOf(color.getCount()));
    }
}
