/*
 * Shows the colours used by one work as a single-column list that can be edited. onCreate reads
 * the work id from the launching intent's extras and starts the parent's LoadTask on the
 * thread-pool executor. loadData reads the work's colour cells from the database into the colors
 * list and posts bindViews to the UI thread, which finds the RecyclerView and attaches a
 * ColorAdapter over that list. Both back paths report RESULT_OK.
 */
package com.meltatix.project.beadsapp.work;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.WorkColorEntryDao;
import com.meltatix.project.beadsapp.database.entities.CellEntity;
import com.meltatix.project.beadsapp.work.adapter.ColorAdapter;

import java.util.ArrayList;

public class WorkSettingsActivity extends BeadsActivity {

    private String workId;
    private RecyclerView colorsRecyclerView;
    private ArrayList<CellEntity> colors;

    private void setupRecyclerView() {
        ColorAdapter adapter = new ColorAdapter(this, colors);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        colorsRecyclerView.setLayoutManager(layoutManager);

        // remove decorations
        while (colorsRecyclerView.getItemDecorationCount() > 0) {
            colorsRecyclerView.removeItemDecorationAt(0);
        }

        colorsRecyclerView.addItemDecoration(new GridSpacingDecoration(1));
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        colorsRecyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        colorsRecyclerView = (RecyclerView) findViewById(R.id.work_colors_recyclerView);
        setupRecyclerView();
    }

    @Override
    protected void loadData() {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(this);
        // colors must be set before bindViews runs, because the adapter is built over this list.
        colors = WorkColorEntryDao.listWorkColorEntries(helper.getWritableDatabase(), workId);
        helper.close();

        // Views may only be touched on the UI thread, so binding is posted there rather than done
        // inline.
        runOnUiThread(this::bindViews);
    }

    @Override
    protected void onLoaded() {
        progressDialog.dismiss();
    }

    @Override
    public void refresh() {
        super.refresh();
        setupRecyclerView();
    }

    @Override
    public void onBackPressed() {
        resultCode = RESULT_OK;
        super.onBackPressed();
    }

    @Override
    public void onClickGoBack(View v) {
        resultCode = RESULT_OK;
        super.onClickGoBack(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_settings);

        // get intent data
        Bundle extras = getIntent().getExtras();

        // Stays -1 when the intent carries no extras; with extras but no key entry, getString
        // gives null.
        workId = "-1";
        if (extras != null) {
            workId = extras.getString("key");
        }

        new BeadsActivity.LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
