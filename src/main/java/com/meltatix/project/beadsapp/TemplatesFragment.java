/*
 * Templates tab: lists stored templates in a one-column RecyclerView, or an empty-state layout
 * when there are none, ordered by a sort key kept in default SharedPreferences under
 * "templatesSort". loadTemplates rebuilds the list. It is called when the view is created, on
 * resume, after the create dialog or an adapter callback succeeds, after a sort change, and by
 * NavigationActivity after an import. The toolbar buttons live in the activity's layout and are
 * wired here to open palettes, create a template, show the intro, pick the sort order, or import a
 * file after a storage permission check.
 */
package com.meltatix.project.beadsapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.color.PermissionCallback;
import com.meltatix.project.beadsapp.color.PermissionRequester;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.palette.PalettesActivity;
import com.meltatix.project.beadsapp.templates.adapter.TemplateAdapter;
import com.meltatix.project.beadsapp.templates.dialogs.TemplateCreateDialog;

import java.util.ArrayList;
import java.util.Objects;

public class TemplatesFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageButton importButton;
    /**
     * Kept so results forwarded from NavigationActivity reach the request in progress; it is null
     * until the first import click.
     */
    private PermissionRequester permissionRequester;

    /**
     * Shared with TemplateCreateDialog and passed twice to TemplateAdapter. Any success reloads
     * the list, and a cancel does nothing.
     */
    private final DialogCallback listener = new DialogCallback() {
        @Override
        public void onSuccess() {
            loadTemplates();
        }

        @Override
        public void onCancel() {
        }
    };

    private void onSortClick(View v) {
        showSortMenu(v, getContext());
    }

    /**
     * Builds the sort popup, marks the entry matching the stored key and shows it; the choice made
     * goes to SortMenuListener.
     */
    private void showSortMenu(View v, Context context) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.menu_sort_templates, popup.getMenu());
        popup.setOnMenuItemClickListener(new SortMenuListener());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getActivity()).getBaseContext());
        // The default matches loadTemplates, so with no stored key the by-date-modified-descending
        // item at index 3 is checked.
        String sort = preferences.getString("templatesSort", "by_date_modified_desc");
        // Items are checked by position, so the i-th key in this chain must be the i-th entry of
        // menu_sort_templates. An unknown key leaves no item checked.
        if (sort.startsWith("by_date_created_asc")) {
            popup.getMenu().getItem(0).setChecked(true);
        } else if (sort.startsWith("by_date_created_desc")) {
            popup.getMenu().getItem(1).setChecked(true);
        } else if (sort.startsWith("by_date_modified_asc")) {
            popup.getMenu().getItem(2).setChecked(true);
        } else if (sort.startsWith("by_date_modified_desc")) {
            popup.getMenu().getItem(3).setChecked(true);
        } else if (sort.startsWith("by_title_asc")) {
            popup.getMenu().getItem(4).setChecked(true);
        } else if (sort.startsWith("by_title_desc")) {
            popup.getMenu().getItem(5).setChecked(true);
        }

        popup.show();
    }

    private void requestStoragePermission(String[] storagePermissions, ImageButton button) {
        // Request code 100; the results come back through onRequestPermissionsResult below.
        permissionRequester = new PermissionRequester(getActivity(), storagePermissions, 100);
        permissionRequester.request(new PermissionCallback() {

            @Override
            public void onGranted() {
                // Only the import button triggers an action on grant; any other button passed in
                // does nothing.
                if (button == importButton) {
                    try {
                        // The cast ties this fragment to NavigationActivity. A failure in the cast
                        // or in opening the chooser shows an error toast.
                        NavigationActivity activity = (NavigationActivity) getActivity();
                        if (activity != null) {
                            activity.openFileChooser();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getText(R.string.error_loading_file_browser), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onDenied() {
                // Denial, permanent denial and error all show the same message and open nothing.
                Toast.makeText(Objects.requireNonNull(getContext()).getApplicationContext(), getString(R.string.text_all_permissions_required), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermanentlyDenied() {
                Toast.makeText(Objects.requireNonNull(getContext()).getApplicationContext(), getString(R.string.text_all_permissions_required), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Toast.makeText(Objects.requireNonNull(getContext()).getApplicationContext(), getString(R.string.text_all_permissions_required), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null before the first import request, so results that arrive earlier are ignored.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onImportClick(View v) {
        // Only write access is requested; the import flow continues from onGranted.
        String[] storagePermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestStoragePermission(storagePermissions, importButton);
    }

    private void onHelpClick(View v) {
        Intent intent = new Intent(getActivity(), IntroActivity.class);
        startActivity(intent);
    }

    private void onAddClick(View view) {
        new TemplateCreateDialog(getActivity(), listener).show();
    }

    private void onPaletteClick(View view) {
        Intent intent = new Intent(getActivity(), PalettesActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Reads the current sort key and loads templates with it, then either shows the empty layout
     * or builds a new adapter and layout manager. It relies on onViewCreated having set
     * recyclerView and emptyLayout.
     */
    public void loadTemplates() {
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(getActivity());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getActivity()).getBaseContext());
        String sort = preferences.getString("templatesSort", "by_date_modified_desc");

        // The false flag and the sort key are passed straight to TemplateDao; the helper is closed
        // once the list is in memory.
        ArrayList<TemplateEntity> templateEntities = TemplateDao.listTemplates(databaseHelper.getWritableDatabase(), false, sort);
        databaseHelper.close();

        if (templateEntities.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            TemplateAdapter adapter = new TemplateAdapter(getActivity(), templateEntities, listener, listener);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

            recyclerView.setLayoutManager(layoutManager);
            // Old decorations are removed first because this runs many times. Without this, each
            // reload would add one more spacing decoration and the gaps would grow.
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
        return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads so that edits made in other screens show when the user returns.
        loadTemplates();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.templates_recyclerView);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);

        // The buttons are looked up in the activity rather than in this fragment's view, so a
        // detached fragment cannot wire them and fails at once.
        Activity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException("activity");
        }

        ((ImageButton) activity.findViewById(R.id.palette_imageButton)).setOnClickListener(v -> onPaletteClick(v));
        ((ImageButton) activity.findViewById(R.id.add_template_imageButton)).setOnClickListener(v -> onAddClick(v));
        ((ImageButton) activity.findViewById(R.id.help_imageButton)).setOnClickListener(v -> onHelpClick(v));
        importButton = (ImageButton) activity.findViewById(R.id.import_imageButton);
        importButton.setOnClickListener(v -> onImportClick(v));
        ((ImageButton) activity.findViewById(R.id.sort_imageButton)).setOnClickListener(v -> onSortClick(v));

        loadTemplates();
    }

    /**
     * Maps a chosen menu item to its sort key, saves the key and reloads the list.
     */
    class SortMenuListener implements PopupMenu.OnMenuItemClickListener {
        private void saveSortPreference(String sort) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getActivity()).getBaseContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("templatesSort", sort);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the loadTemplates call that follows reads the new key.
            editor.apply();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            String sort;
            switch (item.getItemId()) {
                case R.id.menu_by_date_created_asc:
                    sort = "by_date_created_asc";

                    break;
                case R.id.menu_by_date_created_desc:
                    sort = "by_date_created_desc";

                    break;
                case R.id.menu_by_date_modified_asc:
                    sort = "by_date_modified_asc";

                    break;
                case R.id.menu_by_date_modified_desc:
                    sort = "by_date_modified_desc";

                    break;
                case R.id.menu_by_title_asc:
                    sort = "by_title_asc";

                    break;
                case R.id.menu_by_title_desc:
                    sort = "by_title_desc";

                    break;
                default:
                    // Unknown items return false, so the click is reported as unhandled and
                    // nothing is saved.
                    return false;
            }

            saveSortPreference(sort);
            loadTemplates();

            return true;
        }
    }
}
