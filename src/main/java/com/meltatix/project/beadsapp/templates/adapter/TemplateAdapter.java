/*
 * Binds a list of templates to cards that show the name, size, type and an optional preview
 * picture, and opens a template screen when a card is tapped. The list is held by reference, so
 * the caller must notify the adapter after changing it.
 */
package com.meltatix.project.beadsapp.templates.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    private final FragmentActivity activity;
    private final ArrayList<TemplateEntity> templates;
    private final DialogCallback editCallback;
    private final DialogCallback deleteCallback;

    public TemplateAdapter(FragmentActivity activity, ArrayList<TemplateEntity> templates,
                           DialogCallback editCallback, DialogCallback deleteCallback) {
        this.activity = activity;
        this.templates = templates;
        this.editCallback = editCallback;
        this.deleteCallback = deleteCallback;
    }

    /**
     * Caches the card's child views so that binding needs no view lookups.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final ImageView imageView;
        final TextView titleView;
        final TextView subtitleView;
        final TextView typeView;

        TemplateViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.templateCard);
            imageView = itemView.findViewById(R.id.imageview_icon);
            titleView = itemView.findViewById(R.id.textview_title);
            subtitleView = itemView.findViewById(R.id.textview_subtitle);
            typeView = itemView.findViewById(R.id.textview_type);
        }
    }

    private void openTemplate(TemplateEntity template, View view) {
        Intent intent = new Intent(activity, TemplateActivity.class);
        Bundle b = new Bundle();
        // The template id travels under the key extra. The hosting activity starts the screen, so
        // the result comes back to it with request code 0.
        b.putString("key", template.getId());
        intent.putExtras(b);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_card, parent, false);
        return new TemplateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        final TemplateEntity template = templates.get(position);

        holder.titleView.setText(template.getName());
        // Height comes first: a template 20 wide and 30 high shows 30 x 20.
        holder.subtitleView.setText(template.getHeight() + " x " + template.getWidth());
        // The type is mapped to a string resource id, which is then resolved through the activity.
        holder.typeView.setText(activity.getString(TemplateTypes.getTitleRes(template.getType())));

        byte[] image = template.getPreviewImage();
        if (image != null) {
            // The preview is decoded on every bind, on the calling thread; bytes that cannot be
            // decoded give a null bitmap and an empty image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // Clearing the image matters because a recycled card may still show the previous
            // template's preview.
            holder.imageView.setImageDrawable(null);
        }

        // The listener is replaced on each bind and captures the template at this position.
        holder.cardView.setOnClickListener(v -> openTemplate(template, v));
    }
}
