/*
 * Lists pattern schemes as cards in a TemplateActivity. Each card shows a thumbnail, a name, an
 * edited badge and a badge for whether a work already exists for the scheme. Binding a card
 * queries the database for that work. The answer both drives the badge and decides whether the
 * palette screen opens read-only. Tapping the card opens SchemeActivity, and the palette button
 * opens PaletteColorsActivity. Both are started for result with the request codes given to the
 * constructor. The start button opens a WorkCreateDialog that reports back through workCallback.
 */
package com.meltatix.project.beadsapp.templates.adapters;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.palette.PaletteColorsActivity;
import com.meltatix.project.beadsapp.templates.SchemeActivity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.templates.dialogs.WorkCreateDialog;

import java.util.ArrayList;

public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.SchemeViewHolder> {

    private final TemplateActivity activity;
    private final ArrayList<SchemeEntity> schemes;
    /**
     * These codes are only handed to startActivityForResult, where they identify which screen is
     * returning when results reach the activity.
     */
    private final int paletteRequestCode;
    private final int schemeRequestCode;
    private final DialogCallback refreshCallback;
    private final DialogCallback workCallback;

    public SchemeAdapter(TemplateActivity activity, ArrayList<SchemeEntity> schemes, int paletteRequestCode,
                         int schemeRequestCode, DialogCallback refreshCallback, DialogCallback workCallback) {
        this.activity = activity;
        this.schemes = schemes;
        this.paletteRequestCode = paletteRequestCode;
        this.schemeRequestCode = schemeRequestCode;
        this.refreshCallback = refreshCallback;
        this.workCallback = workCallback;
    }

    public class SchemeViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final ImageView imageView;
        final TextView titleView;
        final ImageView editedImageView;
        final ImageView workCreatedImageView;
        final ImageButton startButton;
        final ImageButton paletteButton;

        SchemeViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.schemeCard);
            imageView = itemView.findViewById(R.id.imageview_icon);
            titleView = itemView.findViewById(R.id.textview_title);
            editedImageView = itemView.findViewById(R.id.imageViewEdited);
            workCreatedImageView = itemView.findViewById(R.id.imageViewWorkCreated);
            startButton = itemView.findViewById(R.id.scheme_start_imageButton);
            paletteButton = itemView.findViewById(R.id.scheme_palette_imageButton);
        }
    }

    private void openScheme(SchemeEntity scheme, View view) {
        Intent myIntent = new Intent(activity, SchemeActivity.class);
        Bundle b = new Bundle();
        // The scheme id is the only extra, sent under the "key" name.
        b.putString("key", scheme.getId());
        myIntent.putExtras(b);
        activity.startActivityForResult(myIntent, schemeRequestCode);
    }

    private void openPalette(SchemeEntity scheme, boolean hasWork, View view) {
        Intent myIntent = new Intent(activity, PaletteColorsActivity.class);
        Bundle b = new Bundle();
        // Here "key" carries the palette id rather than the scheme id, and the template id goes
        // alongside it.
        b.putString("key", scheme.getPaletteId());
        b.putString("templateId", scheme.getTemplateId());
        // The flag is passed as the string "1" or "0" rather than a boolean extra. It is "1" when
        // the scheme already has a work.
        b.putString("readonly", hasWork ? "1" : "0");
        myIntent.putExtras(b);
        activity.startActivityForResult(myIntent, paletteRequestCode);
    }

    private void createWork(SchemeEntity scheme, View view) {
        new WorkCreateDialog(activity, scheme, workCallback).show();
    }

    @Override
    public int getItemCount() {
        return schemes.size();
    }

    @Override
    public SchemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheme_card, parent, false);
        return new SchemeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SchemeViewHolder holder, int position) {
        final SchemeEntity scheme = schemes.get(position);

        // A helper is opened and closed on every bind, so each card that comes into view costs one
        // database query. hasWork is read once here and captured by the palette listener, so it
        // reflects the state at the last bind.
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(activity);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final boolean hasWork = WorkDao.hasWorkForScheme(db, scheme.getId());
        databaseHelper.close();

        holder.titleView.setText(scheme.getName());
        holder.editedImageView.setVisibility(scheme.isEdited() ? View.VISIBLE : View.GONE);
        holder.workCreatedImageView.setVisibility(hasWork ? View.VISIBLE : View.GONE);

        // The else branch clears the drawable so a recycled holder does not keep the previous
        // scheme's thumbnail.
        if (scheme.getImage() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(scheme.getImage(), 0, scheme.getImage().length);
            holder.imageView.setImageBitmap(bitmap);
        } else {
            holder.imageView.setImageDrawable(null);
        }

        holder.cardView.setOnClickListener(v -> openScheme(scheme, v));
        holder.startButton.setOnClickListener(v -> createWork(scheme, v));
        holder.paletteButton.setOnClickListener(v -> openPalette(scheme, hasWork, v));
    }
}
