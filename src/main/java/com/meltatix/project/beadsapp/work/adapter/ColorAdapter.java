/*
 * Binds each colour cell of a work to a card with two spinners: one picks a colour group, the
 * other a colour within that group. Binding builds a fresh ColorPalette, fills the group spinner
 * from the palette's group labels and fills the colour spinner from the colours that share the
 * cell's group. Choosing a group rebuilds the colour spinner's list. Choosing a colour that
 * differs from the stored one writes it to the cell and the database. The cells are the list
 * passed in, so changes land in the caller's list too.
 */
package com.meltatix.project.beadsapp.work.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.colors.ColorEntry;
import com.meltatix.project.beadsapp.colors.ColorPalette;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.WorkColorEntryDao;
import com.meltatix.project.beadsapp.database.entities.CellEntity;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        final CardView cardView;
        final Spinner groupSpinner;
        final Spinner colorSpinner;

        ColorViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.colorCardView);
            groupSpinner = (Spinner) itemView.findViewById(R.id.group_color_spinner);
            colorSpinner = (Spinner) itemView.findViewById(R.id.color_spinner);
        }

    }

    /**
     * Held by reference, not copied, so setColorName in the colour listener changes the caller's
     * objects.
     */
    private final ArrayList<CellEntity> colors;
    private final Context context;

    public ColorAdapter(Context context, ArrayList<CellEntity> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorViewHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(ColorViewHolder holder, int position) {
        final CellEntity cell = colors.get(position);
        // The card is tinted with the cell's colour value, while the spinners below work on its
        // colour name.
        holder.cardView.setCardBackgroundColor(cell.getColor());

        // set colors to spinner
        ColorPalette palette = new ColorPalette();
        // The palette entry for the stored name; its group decides which colours the second
        // spinner starts with.
        ColorEntry entry = palette.getColorsByName().get(cell.getColorName());

        // list group colors
        ArrayList<ColorEntry> groupColors = new ArrayList<>();
        // Each group label key is also looked up as a colour name, so the group spinner holds one
        // palette entry per group.
        for (String group : palette.getGroupLabelRes().keySet()) {
            ColorEntry color = palette.getColorsByName().get(group);
            color.setContext(context);
            groupColors.add(color);
        }

        // list colors in group
        final ArrayList<ColorEntry> colorsInGroup = new ArrayList<>();
        for (ColorEntry color : palette.getColorsByRgb().values())
            if (color.getGroup().equals(entry.getGroup())) {
                color.setContext(context);
                colorsInGroup.add(color);
            }

        // populate group spinner
        final ArrayAdapter<ColorEntry> groupAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_normal, groupColors);
        groupAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_normal);
        holder.groupSpinner.setAdapter(groupAdapter);
        // Preselects the entry named after the cell's group, matched the same way the group list
        // was built.
        holder.groupSpinner.setSelection(groupAdapter.getPosition(palette.getColorsByName().get(entry.getGroup())));
        holder.groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes groupColors, so the chosen entry's group selects which colours
                // fill the new list.
                ColorEntry color = groupAdapter.getItem(position);
                if (color != null) {
                    // list colors in group
                    ArrayList<ColorEntry> colorsInGroup = new ArrayList<>();
                    for (ColorEntry colorEntry : palette.getColorsByRgb().values())
                        if (colorEntry.getGroup().equals(color.getGroup())) {
                            colorEntry.setContext(context);
                            colorsInGroup.add(colorEntry);
                        }

                    ArrayAdapter<ColorEntry> colorAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_normal, colorsInGroup);
                    colorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_normal);
                    holder.colorSpinner.setAdapter(colorAdapter);
                    // the colour stored now, or the group's first one
                    holder.colorSpinner.setSelection(Math.max(0, colorAdapter.getPosition(palette.getColorsByName().get(cell.getColorName()))));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // populate color spinner
        final ArrayAdapter<ColorEntry> colorAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_normal, colorsInGroup);
        colorAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_normal);
        holder.colorSpinner.setAdapter(colorAdapter);
        holder.colorSpinner.setSelection(colorAdapter.getPosition(entry));
        holder.colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read from the spinner, not the captured colorAdapter, because the group listener
                // may have swapped in another adapter; position then indexes that newer list.
                ColorEntry color = (ColorEntry)holder.colorSpinner.getAdapter().getItem(position);
                // store the chosen color only when it differs from the current one
                if(!color.getName().equalsIgnoreCase(cell.getColorName())) {
                    // Updating the cell first means the row written and the in-memory cell carry
                    // the same name, and later comparisons here see the new one.
                    cell.setColorName(color.getName());
                    // A helper is opened and closed for each change, on the thread that delivers
                    // the selection.
                    BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    WorkColorEntryDao.updateWorkColorEntry(db, cell);
                    helper.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView can add the card itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_colors_card, parent, false);
        return new ColorViewHolder(itemView);
    }

}
