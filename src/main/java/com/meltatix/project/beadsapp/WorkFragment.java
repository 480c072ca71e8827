/*
 * Works tab: loads all works from the database and shows them in a one-column RecyclerView, or an
 * empty-state layout when there are none. The list is rebuilt when the view is created, on resume,
 * when an adapter action is confirmed, and when NavigationActivity calls loadWorks after an
 * import.
 */
package com.meltatix.project.beadsapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;
import com.meltatix.project.beadsapp.work.adapter.WorkAdapter;

import java.util.ArrayList;

public class WorkFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    /**
     * Given to WorkAdapter; a confirmed action reloads the list, and a cancel leaves it as it is.
     */
    private final DialogCallback listener = new DialogCallback() {
        @Override
        public void onConfirm() {
            loadWorks();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Opens a helper, reads the works and closes it, then swaps visibility. A non-empty list gets
     * a fresh adapter and layout manager on each call, and the views set in onViewCreated must
     * already exist.
     */
    public void loadWorks() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(getActivity());
        ArrayList<WorkEntity> workEntities = WorkDao.listWorks(databaseHelper.getWritableDatabase());
        databaseHelper.close();

        if (workEntities.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            WorkAdapter adapter = new WorkAdapter(getActivity(), workEntities, listener);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

            recyclerView.setLayoutManager(layoutManager);
            // Clears earlier decorations so that repeated reloads do not stack spacing.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new GridSpacingDecoration(1));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first display this follows the load in onViewCreated, so the list is read twice.
        loadWorks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.work_recyclerView);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);

        loadWorks();
    }
}
