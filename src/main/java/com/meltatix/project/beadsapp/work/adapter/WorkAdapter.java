/*
 * Lists works as cards showing an image, the template and scheme names and a progress number. Each
 * bind reads the work's scheme and that scheme's template from the database. Tapping a card opens
 * WorkActivity for the work, and the details button opens a popup menu whose delete item shows a
 * DeleteWorkDialog. The DialogCallback given to the constructor is handed to that dialog, so the
 * owner hears about a confirmed delete.
 */
package com.meltatix.project.beadsapp.work.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;
import com.meltatix.project.beadsapp.work.WorkActivity;
import com.meltatix.project.beadsapp.work.dialog.DeleteWorkDialog;

import java.util.ArrayList;

public class WorkAdapter extends RecyclerView.Adapter{

    /**
     * Handles the popup's items for one work; only menu_delete is acted on, and returning false
     * for any other id leaves the click unconsumed.
     */
    class WorkMenuListener implements PopupMenu.OnMenuItemClickListener {

        final Context context;
        final WorkEntity work;

        WorkMenuListener(Context context, WorkEntity work) {
            this.context = context;
            this.work = work;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    new DeleteWorkDialog(context, work, listener).show();
                    return true;
            }
            return false;
        }
    }

    public class WorkViewHolder extends RecyclerView.ViewHolder {

        final CardView cardView;
        final TextView titleView;
        final TextView subtitleView;
        final TextView percentView;
        final ImageButton detailsButton;
        final ImageView imageView;

        WorkViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.workCard);
            imageView = (ImageView) itemView.findViewById(R.id.imageview_icon);
            titleView = (TextView) itemView.findViewById(R.id.textview_title);
            subtitleView = (TextView) itemView.findViewById(R.id.textview_subtitle);
            detailsButton = (ImageButton) itemView.findViewById(R.id.work_details_imageButton);
            percentView = (TextView) itemView.findViewById(R.id.percentTextView);
        }
    }

    /**
     * Held by reference; getItemCount and bindHolder read it directly, so the caller's later
     * changes show only after the adapter is notified.
     */
    private final ArrayList<WorkEntity> works;
    private final Context context;
    private final DialogCallback listener;

    public WorkAdapter(Context context, ArrayList<WorkEntity> works, DialogCallback listener) {
        this.context = context;
        this.works = works;
        this.listener = listener;
    }

    /**
     * A new popup and listener are made per click, each bound to the work of the tapped card.
     */
    private void showPopupMenu(View view, Context context, WorkEntity work) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_work, popup.getMenu());
        popup.setOnMenuItemClickListener(new WorkMenuListener(context, work));
        popup.show();
    }

    private void onMenuClicked(WorkEntity work, View v) {
        showPopupMenu(v, context, work);
    }

    /**
     * The work id goes under "key", the same extra name WorkSettingsActivity reads its id from.
     */
    private void openDetails(WorkEntity work, View v) {
        Intent myIntent = new Intent(context, WorkActivity.class);
        Bundle data = new Bundle();
        data.putString("key", work.getId());
        myIntent.putExtras(data);
        context.startActivity(myIntent);
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WorkViewHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(WorkViewHolder holder, int position) {
        final WorkEntity work = works.get(position);

        // This runs on every bind, so each card shown opens the database again. The scheme is
        // needed first because the template is found through its template id.
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        SchemeEntity scheme = Schemes.getScheme(db, work.getSchemeId());
        TemplateEntity template = TemplateDao.findTemplate(db, scheme.getTemplateId());
        helper.close();

        // Decodes the whole stored byte array, from offset 0 through its length, into a new bitmap
        // on each bind.
        Bitmap bmp = BitmapFactory.decodeByteArray(work.getImage(), 0, work.getImage().length);
        holder.imageView.setImageBitmap(bmp);
        holder.titleView.setText(template.getName());
        holder.subtitleView.setText(scheme.getName());
        // Progress is shown as a bare integer, for example 42 becomes "42"; toString avoids the
        // setText overload that takes an int as a resource id.
        holder.percentView.setText(Integer.toString(work.getProgress()));

        // setup listeners
        holder.cardView.setOnClickListener(v -> openDetails(work, v));
        holder.detailsButton.setOnClickListener(v -> onMenuClicked(work, v));
    }

    public WorkViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the card itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_card, parent, false);
        return new WorkViewHolder(itemView);
    }

}
