/*
 * Main screen with two tabs, templates and works, each a fragment placed into the same container.
 * onCreate checks for a first run on a separate thread, then runs the inherited LoadTask, whose
 * loadData posts initViews to the UI thread. initViews creates both fragments and opens the works
 * tab if the database holds any work, else the templates tab. Imports start from
 * TemplatesFragment's import button, go through openFileChooser and onActivityResult to a
 * template-type dialog, and end in importFile, whose callback reloads whichever tab
 * currentFragment names.
 */
package com.meltatix.project.beadsapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;
import com.meltatix.project.beadsapp.templates.dialogs.SelectTemplateTypeDialog;
import com.meltatix.project.beadsapp.templates.tasks.NavigationImportTask;

import java.util.ArrayList;

public class NavigationActivity extends BeadsActivity {
    private TemplatesFragment templatesFragment;
    private WorkFragment workFragment;
    /**
     * Name of the tab last shown. It is empty until initViews runs, and fragmentListener reloads
     * nothing while it is empty.
     */
    private String currentFragment = "";
    /**
     * Set by the first back press and cleared 2 seconds later; a second press while it is set
     * closes the screen.
     */
    private boolean exitPending = false;

    private ImageButton
            templatesTab,
            templatesSelectedTab,
            workTab,
            workSelectedTab;

    private void launchIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Reads the "firstStart" flag, which defaults to true when never written. This runs on a
     * background thread from onCreate, so on a first run the intro launch is posted to the UI
     * thread. It then stores false so later starts skip the intro.
     */
    private void showIntroIfFirstRun() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean firstStart = preferences.getBoolean("firstStart", true);
        if (firstStart) {
            Intent intent = new Intent(this, IntroActivity.class);
            runOnUiThread(() -> launchIntent(intent));

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstStart", false);
            editor.apply();
        }
    }

    /**
     * Replaces the container with the named fragment and swaps each tab between its plain and
     * selected button, so one button of each pair is visible. An unknown name still becomes
     * currentFragment and commits an empty transaction.
     */
    private void showFragment(String fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentFragment = fragment;
        switch (fragment) {
            case "TemplateFragment":
                fragmentTransaction.replace(R.id.fragment_layout, templatesFragment);

                templatesTab.setVisibility(View.GONE);
                templatesSelectedTab.setVisibility(View.VISIBLE);
                workTab.setVisibility(View.VISIBLE);
                workSelectedTab.setVisibility(View.GONE);

                break;
            case "WorkFragment":
                fragmentTransaction.replace(R.id.fragment_layout, workFragment);

                templatesTab.setVisibility(View.VISIBLE);
                templatesSelectedTab.setVisibility(View.GONE);
                workTab.setVisibility(View.GONE);
                workSelectedTab.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }

        fragmentTransaction.commit();
    }

    /**
     * Passed to NavigationImportTask; on success the visible tab reloads from the database so the
     * imported item appears.
     */
    private final DialogCallback fragmentListener = new DialogCallback() {
        @Override
        public void onSuccess() {
            if (!currentFragment.equals("")) {
                switch (currentFragment) {
                    case "TemplateFragment":
                        templatesFragment.loadTemplates();

                        break;
                    case "WorkFragment":
                        workFragment.loadWorks();

                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onFailure() {
            Toast.makeText(NavigationActivity.this, getText(R.string.error_loading_file), Toast.LENGTH_LONG).show();
        }
    };

    private void clearExitPending() {
        exitPending = false;
    }

    private void initViews() {
        templatesTab = (ImageButton) findViewById(R.id.navTemplatesBtn);
        templatesSelectedTab = (ImageButton) findViewById(R.id.navTemplatesSelectedBtn);
        workTab = (ImageButton) findViewById(R.id.navWorkBtn);
        workSelectedTab = (ImageButton) findViewById(R.id.navWorkSelectedBtn);

        templatesFragment = new TemplatesFragment();
        workFragment = new WorkFragment();

        // Runs on the UI thread because initViews is posted there; the helper is closed once the
        // list has been read.
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(this);
        ArrayList<WorkEntity> workEntities = WorkDao.listWorks(databaseHelper.getWritableDatabase());

        // Example: with three stored works the screen opens on the works tab; with none it opens
        // on templates.
        if (workEntities.size() > 0) {
            showFragment("WorkFragment");
        } else {
            showFragment("TemplateFragment");
        }

        databaseHelper.close();
    }

    @Override
    protected void loadData() {
        // Views and fragments must be built on the UI thread, so the background step only posts
        // initViews and returns; onLoaded then dismisses the dialog.
        runOnUiThread(() -> initViews());
    }

    public void importFile(Intent intent, String templateType) {
        try {
            new NavigationImportTask(this, templateType, intent.getData(), fragmentListener).execute();
        } catch (Exception e) {
            Toast.makeText(this, getText(R.string.error_loading_file), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onLoaded() {
        // progressDialog was created in LoadTask.onPreExecute, which runs before this callback.
        progressDialog.dismiss();
    }

    public void openFileChooser() {
        Intent intent = new Intent();
        intent.setType("application/octet-stream");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 5 is matched in onActivityResult, which hands the picked file to
        // SelectTemplateTypeDialog.
        startActivityForResult(Intent.createChooser(intent, ""), 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                // Code 0 comes from an activity started elsewhere; on success the works tab is
                // shown.
                if (requestCode == 0) {
                    showFragment("WorkFragment");
                } else if (requestCode == 5) {
                    new SelectTemplateTypeDialog(this, data).show();
                }

            } catch (Exception e) {
                // If showing the fragment or the dialog throws, the screen restarts by finishing
                // and relaunching with its own intent.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // TemplatesFragment makes its permission requests with this activity, so the results are
        // forwarded to it here.
        templatesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Replaces the inherited back handling, so no result code is set here. Two presses within 2
     * seconds are needed to exit.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            finish();
            return;
        }
        exitPending = true;
        Toast.makeText(this, getString(R.string.text_double_tap_to_exit), Toast.LENGTH_SHORT).show();
        // The Handler is created on the UI thread, so clearExitPending runs there after 2000 ms.
        new Handler().postDelayed(() -> clearExitPending(), 2000);
    }

    public void onClickTemplates(View v) {
        showFragment("TemplateFragment");
    }

    public void onClickWork(View v) {
        showFragment("WorkFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts before super.onCreate; the intro launch inside it is posted back to the UI
        // thread.
        new Thread(() -> showIntroIfFirstRun()).start();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        // Runs on the thread pool rather than AsyncTask's default serial executor, so it does not
        // wait behind other tasks.
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
