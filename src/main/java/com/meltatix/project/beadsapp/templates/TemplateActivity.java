/*
 * Shows one bead template (name, type description, height, width) and its schemes, and offers ways
 * to add schemes: from a camera photo, a gallery image, an imported file, or manual creation.
 * onCreate starts LoadTask, which leads to loadData binding the views on the UI thread and then to
 * refresh, which reloads everything from SQLite for the id passed in the intent extra "key". For
 * the photo paths, pickImage asks for permissions and launches an app. onActivityResult copies the
 * picked image into one shared temporary file and crops it with UCrop to the template's aspect
 * ratio. The crop result is then handed to a stitched or scaled scheme task, depending on the
 * template type. The template, currentScheme and cameraUri fields are shared by these steps, and
 * most dialogs and child screens lead back to refresh.
 */
package com.meltatix.project.beadsapp.templates;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.ColorMatcher;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.color.PermissionCallback;
import com.meltatix.project.beadsapp.color.PermissionRequester;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.palette.PaletteColorsActivity;
import com.meltatix.project.beadsapp.templates.adapters.SchemeAdapter;
import com.meltatix.project.beadsapp.templates.dialogs.AddSchemeDialog;
import com.meltatix.project.beadsapp.templates.dialogs.ChangeHeightDialog;
import com.meltatix.project.beadsapp.templates.dialogs.ChangeWidthDialog;
import com.meltatix.project.beadsapp.templates.dialogs.DeleteAllSchemesDialog;
import com.meltatix.project.beadsapp.templates.dialogs.DeleteTemplateDialog;
import com.meltatix.project.beadsapp.templates.dialogs.SchemeCreateDialog;
import com.meltatix.project.beadsapp.templates.dialogs.TemplateEditDialog;
import com.meltatix.project.beadsapp.templates.dialogs.WorkCreateDialog;
import com.meltatix.project.beadsapp.templates.tasks.ScaledSchemeTask;
import com.meltatix.project.beadsapp.templates.tasks.StitchedSchemeTask;
import com.meltatix.project.beadsapp.templates.tasks.TemplateImportTask;
import com.meltatix.project.beadsapp.templates.tasks.TemplateRecolorTask;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class TemplateActivity extends BeadsActivity {

    private TextView titleView;
    private TextView descriptionView;
    private TextView heightView;
    private TextView widthView;
    private ImageButton createManualButton;
    private ImageButton importButton;
    private ImageButton galleryButton;
    private ImageButton cameraButton;
    private ImageButton addSchemeButton;
    private ImageButton deleteSchemeButton;

    private TextView originalSchemeView;
    private CardView originalSchemeCard;
    private ImageView originalImageView;
    private ImageView editedImageView;
    private ImageView workCreatedImageView;
    private ImageButton startSchemeButton;
    private ImageButton paletteButton;

    private RecyclerView schemeRecyclerView;
    private PermissionRequester permissionRequester;
    /**
     * File URI of the shared temporary image: the camera writes into it, a gallery pick is copied
     * into it, and UCrop both reads from it and writes back to it.
     */
    private Uri cameraUri;
    private LinearLayout emptyView;

    /**
     * Reloaded on each refresh; the dialogs, tasks and crop sizing all read the template from
     * here.
     */
    private TemplateEntity template;
    /**
     * The scheme shown in the top card; openScheme reads it, so it only holds a value once refresh
     * has found an original or edited scheme.
     */
    private SchemeEntity currentScheme;

    /**
     * Shared by the dialogs and the recolor task: success redraws the screen from the database,
     * and failure leaves it as it is.
     */
    private final DialogCallback dialogCallback = new DialogCallback() {

        @Override
        public void onSuccess() {
            refresh();
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Used after the template is deleted: success leaves the screen through the superclass back
     * handling.
     */
    private final DialogCallback backCallback = new DialogCallback() {

        @Override
        public void onSuccess() {
            TemplateActivity.super.onBackPressed();
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Stores RESULT_OK in the inherited resultCode field before closing, so the screen ends with
     * an OK result.
     */
    private final DialogCallback workCallback = new DialogCallback() {

        @Override
        public void onSuccess() {
            resultCode = RESULT_OK;
            TemplateActivity.super.onBackPressed();
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Unlike the other callbacks, a failed import is reported to the user with a toast.
     */
    private final DialogCallback importCallback = new DialogCallback() {
        @Override
        public void onSuccess() {
            refresh();
        }

        @Override
        public void onFailure() {
            Toast.makeText(TemplateActivity.this, TemplateActivity.this.getText(R.string.error_loading_file), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks, instead of
        // queuing behind them on the default serial executor.
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void loadData() {
        // bindViews and the refresh it calls touch views, so they are posted to the UI thread
        // whatever thread calls loadData.
        runOnUiThread(this::bindViews);
    }

    @Override
    protected void onLoaded() {
        // progressDialog is inherited and is assumed to have been shown by the load sequence.
        progressDialog.dismiss();
    }

    @Override
    public void refresh() {
        // The id comes from extra "key". With no extras at all it stays "-1"; with extras but no
        // "key", getString gives null.
        Bundle extras = getIntent().getExtras();

        String templateId = "-1";
        if (extras != null) {
            templateId = extras.getString("key");
        }

        // A new helper is opened on every refresh and closed at the end of the method.
        BeadsDatabaseHelper databaseHelper = new BeadsDatabaseHelper(this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        template = TemplateDao.findTemplate(db, templateId);
        titleView.setText(template.getName());
        descriptionView.setText(this.getString(TemplateTypes.getDescription(template.getType())));
        heightView.setText(String.valueOf(template.getHeight()));
        widthView.setText(String.valueOf(template.getWidth()));

        boolean hasSchemes = Schemes.hasSchemesForTemplate(db, template.getId());

        // All toggled views are first reset to the "no schemes" state, so each branch below only
        // has to switch on what differs.
        createManualButton.setVisibility(View.VISIBLE);
        importButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);

        addSchemeButton.setVisibility(View.GONE);
        deleteSchemeButton.setVisibility(View.GONE);

        originalSchemeCard.setVisibility(View.GONE);
        // The old list is dropped first, so if no non-original schemes remain, stale rows are not
        // left on screen.
        schemeRecyclerView.setAdapter(null);

        if (hasSchemes) {
            ArrayList<SchemeEntity> schemes = Schemes.getSchemesByTemplate(db, template.getId());

            createManualButton.setVisibility(View.GONE);
            importButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);

            addSchemeButton.setVisibility(View.VISIBLE);
            deleteSchemeButton.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.GONE);
            schemeRecyclerView.setVisibility(View.VISIBLE);
            ArrayList<SchemeEntity> otherSchemes = new ArrayList<>();

            // Each scheme whose palette is of the original or edited type goes to the top card. If
            // several match, later ones overwrite the card text and currentScheme. All other
            // schemes go to the list.
            for (SchemeEntity scheme : schemes) {

                Palette palette = Palettes.getPalette(this, db, scheme.getPaletteId());

                if (palette.getType().equals(
                        SchemeTypes.getOriginalType())
                        || palette.getType().equals(
                        SchemeTypes.getEditedType())) {

                    currentScheme = scheme;

                    originalSchemeView.setText(palette.getName());
                    originalSchemeCard.setVisibility(View.VISIBLE);

                    // These views are hidden again for every matching scheme, so an original
                    // scheme never keeps badges or buttons set by an earlier edited one.
                    editedImageView.setVisibility(View.GONE);
                    workCreatedImageView.setVisibility(View.GONE);

                    startSchemeButton.setVisibility(View.GONE);
                    paletteButton.setVisibility(View.GONE);

                    if (palette.getType().equals(SchemeTypes.getEditedType())) {
                        editedImageView.setVisibility(View.VISIBLE);
                        startSchemeButton.setVisibility(View.VISIBLE);
                        paletteButton.setVisibility(View.VISIBLE);

                        // Read once into a final local so the lambda below can capture it. It
                        // decides whether the palette screen opens read-only.
                        final boolean hasWork = WorkDao.hasWorkForScheme(db, scheme.getId());
                        paletteButton.setOnClickListener(v -> openPalette(palette, scheme, hasWork, v));
                        startSchemeButton.setOnClickListener(v -> onClickCreateWork(scheme, v));

                        if (WorkDao.hasWorkForScheme(db, scheme.getId())) {
                            workCreatedImageView.setVisibility(View.VISIBLE);
                        }
                    }

                    // With no stored image, the ImageView keeps whatever bitmap it already had.
                    if (scheme.getImage() != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(scheme.getImage(), 0, scheme.getImage().length);
                        originalImageView.setImageBitmap(bitmap);
                        originalImageView.setScaleX(1.0F);
                        originalImageView.setScaleY(1.0F);
                    }

                } else {
                    otherSchemes.add(scheme);
                    // The stored palette version is updated before the recolor starts. The
                    // recolor's callback calls refresh, which then finds matching versions and
                    // does not launch the task again. Edited schemes are never recolored here.
                    if (!scheme.isEdited() && scheme.getPaletteVersion() != palette.getVersion()) {
                        scheme.setPaletteVersion(palette.getVersion());
                        Schemes.updateScheme(db, scheme);
                        new TemplateRecolorTask(this, template, scheme, dialogCallback).execute();
                    }
                }
            }

            if (otherSchemes.size() > 0) {
                SchemeAdapter adapter = new SchemeAdapter(this, otherSchemes, 3, 4, dialogCallback, workCallback);

                final int spanCount = 1;
                GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
                schemeRecyclerView.setLayoutManager(layoutManager);

                // refresh can run many times. Without clearing old decorations first, each run
                // would add another spacing decoration and the gaps would grow.
                while (schemeRecyclerView.getItemDecorationCount() > 0) {
                    schemeRecyclerView.removeItemDecorationAt(0);
                }

                int spacing = 1;
                schemeRecyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
                schemeRecyclerView.setItemAnimator(new DefaultItemAnimator());

                schemeRecyclerView.setAdapter(adapter);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            schemeRecyclerView.setVisibility(View.GONE);
        }
        // Not reached if anything above throws.
        databaseHelper.close();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the shared temporary image when the screen closes. It is the same path every
        // time, so nothing from an earlier session is kept.
        File file = getCameraImageFile();
        file.delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the requester created by the most recent pickImage call.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        // The cropped image was written back into the temporary file, because startCrop uses
        // cameraUri as both input and output.
        Bitmap bitmap = ColorMatcher.loadBitmap(getContentResolver(), resultUri);
        // Stitched templates go to StitchedSchemeTask; every other type goes to ScaledSchemeTask.
        // No callback is passed, so this screen does not refresh itself when the task ends.
        if (template.getType().equals(TemplateTypes.getStitchedType())) {
            new StitchedSchemeTask(this, template, bitmap).execute();
        } else {
            new ScaledSchemeTask(this, template, bitmap).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The outer switch is on the result code. A result code not listed here, such as a cancel
        // (unless it equals unsetResultCode), is ignored.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == UCrop.REQUEST_CROP) {
                    handleCropResult(intent);
                    break;
                } else {
                    Uri selectedImageUri;
                    switch (requestCode) {
                        // Request codes are the ones set in this class: 0 camera, 1 gallery, 3
                        // palette screen, 4 scheme screen, 5 file import.
                        case 0:
                            // returned back from camera
                            selectedImageUri = cameraUri;
                            break;
                        case 1:
                            // returned back from gallery
                            selectedImageUri = intent.getData();
                            // The gallery path in pickImage never sets cameraUri, so the temporary
                            // file is chosen here as the destination for the copy.
                            cameraUri = Uri.fromFile(getCameraImageFile());
                            break;
                        case 3:
                        case 4:
                            refresh();
                            return;
                        case 5:
                            importScheme(intent);
                            return;
                        default:
                            return;
                    }

                    // For a camera photo, source and destination are the same URI. For a gallery
                    // pick, the chosen image is copied into the temporary file so UCrop can work
                    // on it in place.
                    if (ColorMatcher.copyImage(this, selectedImageUri, cameraUri)) {
                        startCrop();
                    } else {
                        Toast.makeText(this, getText(R.string.error_loading_file), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(intent);
                // requireNonNull throws if UCrop returns no error object for this result.
                Toast.makeText(this, Objects.requireNonNull(cropError).getMessage(), Toast.LENGTH_LONG).show();
                break;
            case unsetResultCode:
                // custom result code: close this screen as well
                this.resultCode = RESULT_OK;
                super.onBackPressed();
                break;
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.textview_title);
        descriptionView = findViewById(R.id.textview_description);
        heightView = findViewById(R.id.textview_height);
        widthView = findViewById(R.id.textview_width);
        createManualButton = findViewById(R.id.create_scheme_manual_image_button);
        importButton = findViewById(R.id.import_scheme_image_button);
        galleryButton = findViewById(R.id.create_scheme_gallery_imageButton);
        cameraButton = findViewById(R.id.create_scheme_camera_imageButton);
        addSchemeButton = findViewById(R.id.add_scheme_imageButton);
        deleteSchemeButton = findViewById(R.id.delete_scheme_imageButton);

        originalSchemeView = findViewById(R.id.original_scheme_textView);
        originalSchemeCard = findViewById(R.id.originalSchemeCard);
        originalImageView = findViewById(R.id.original_imageview_icon);
        editedImageView = findViewById(R.id.imageViewEdited);
        workCreatedImageView = findViewById(R.id.imageViewWorkCreated);
        startSchemeButton = findViewById(R.id.original_start_scheme);
        paletteButton = findViewById(R.id.originalPalette);

        schemeRecyclerView = findViewById(R.id.template_scheme_recyclerView);
        emptyView = findViewById(R.id.emptyLayout);

        // Only these four buttons get listeners in code. The remaining public onClick… handlers
        // take a View but are not attached anywhere in this class.
        cameraButton.setOnClickListener(this::onClickCamera);
        galleryButton.setOnClickListener(this::onClickGallery);
        importButton.setOnClickListener(this::onClickImport);
        originalSchemeCard.setOnClickListener(this::openScheme);

        // The inherited flag is cleared before the first refresh.
        refreshOnResume = false;

        refresh();
    }

    public void onClickCreateSchemeManually(View v) {
        new SchemeCreateDialog(this, template, dialogCallback).show();
    }

    public void onClickEditTemplate(View v) {
        new TemplateEditDialog(this, template, dialogCallback).show();
    }

    public void onClickDeleteTemplate(View v) {
        new DeleteTemplateDialog(this, template, backCallback).show();
    }

    public void onClickAddScheme(View v) {
        new AddSchemeDialog(this, template, dialogCallback).show();
    }

    public void onClickDeleteAllSchemes(View v) {
        new DeleteAllSchemesDialog(this, template, dialogCallback).show();
    }

    public void onClickChangeWidth(View v) {
        new ChangeWidthDialog(this, template, dialogCallback).show();
    }

    public void onClickChangeHeight(View v) {
        new ChangeHeightDialog(this, template, dialogCallback).show();
    }

    private void openScheme(View view) {
        Intent myIntent = new Intent(this, SchemeActivity.class);
        Bundle b = new Bundle();
        // currentScheme is set by refresh. The card that triggers this is only visible once such a
        // scheme was found.
        b.putString("key", currentScheme.getId());
        myIntent.putExtras(b);
        // Request code 4: onActivityResult refreshes this screen when SchemeActivity returns OK.
        startActivityForResult(myIntent, 4);
    }

    private void openPalette(Palette palette, SchemeEntity scheme, boolean hasWork, View view) {
        Intent myIntent = new Intent(this, PaletteColorsActivity.class);
        Bundle b = new Bundle();
        b.putString("key", palette.getId());
        b.putString("templateId", scheme.getTemplateId());
        // Passed as the string "1" or "0", not as a boolean. Palettes of schemes that already have
        // a work open read-only.
        b.putString("readonly", hasWork ? "1" : "0");
        myIntent.putExtras(b);
        // Request code 3 also leads to a refresh on an OK result.
        startActivityForResult(myIntent, 3);
    }

    private void onClickCreateWork(SchemeEntity scheme, View view) {
        new WorkCreateDialog(this, scheme, workCallback).show();
    }

    private void pickImage(String[] permissions, ImageButton button) {
        // A new requester is made on every tap and kept in the field, so permission results reach
        // the one that asked. 100 is its request code.
        permissionRequester = new PermissionRequester(this, permissions, 100);
        permissionRequester.request(new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent;
                // Stays 0 for the camera. onActivityResult relies on this to treat the result as a
                // photo already written to cameraUri.
                int requestCode = 0;
                if (button == cameraButton) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraUri = Uri.fromFile(getCameraImageFile());
                    // The camera app writes the full-size photo straight into the temporary file
                    // instead of returning a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                } else if (button == galleryButton) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    requestCode = 1;
                } else if (button == importButton) {
                    Intent fileIntent = new Intent();
                    try {
                        fileIntent.setType("application/octet-stream");
                        fileIntent.setAction(Intent.ACTION_GET_CONTENT);
                        // The import opens its own chooser with request code 5 and returns early,
                        // skipping the shared startActivityForResult below.
                        startActivityForResult(Intent.createChooser(fileIntent, ""), 5);
                    } catch (Exception e) {
                        Toast.makeText(TemplateActivity.this, TemplateActivity.this.getText(R.string.error_loading_file_browser), Toast.LENGTH_LONG).show();
                    }
                    return;
                } else {
                    // A button that matches none of the three starts nothing.
                    return;
                }
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onDenied() {
                Context context = getApplicationContext();
                String error = getString(R.string.text_all_permissions_required);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermanentlyDenied() {
                Context context = getApplicationContext();
                String error = getString(R.string.text_all_permissions_required);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Context context = getApplicationContext();
                String error = getString(R.string.text_all_permissions_required);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void importScheme(Intent intent) {
        try {
            // The task gets the chosen file's URI. importCallback refreshes the screen or shows an
            // error toast when it finishes.
            new TemplateImportTask(this, template, intent.getData(), importCallback).execute();
        } catch (Exception e) {
            Toast.makeText(TemplateActivity.this, TemplateActivity.this.getText(R.string.error_loading_file), Toast.LENGTH_LONG).show();
        }
    }

    private void onClickImport(View v) {
        // Import and gallery ask only for external storage write access. The camera also needs the
        // camera permission.
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        pickImage(permissions, importButton);
    }

    private void onClickGallery(View v) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        pickImage(permissions, galleryButton);
    }

    private File getCameraImageFile() {
        // A fixed name in the public Pictures directory. Every call returns the same path, which
        // is why camera, gallery copy, crop and finish all meet on one file.
        File imagesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(imagesFolder, "beads_temp_image.jpg");
    }

    private void onClickCamera(View v) {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        pickImage(permissions, cameraButton);
    }

    private void startCrop() {
        final UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(Color.rgb(46, 125, 50));
        options.setStatusBarColor(Color.rgb(29, 91, 31));
        // The input and output are the same URI, so the crop overwrites the temporary file. The
        // aspect ratio is width:height, and the result is at most width by height pixels. For
        // example, a 30 wide by 20 high template gives a 3:2 crop no larger than 30×20.
        UCrop.of(cameraUri, cameraUri)
                .withAspectRatio(template.getWidth(), template.getHeight())
                .withMaxResultSize(template.getWidth(), template.getHeight())
                .withOptions(options)
                .start(this);
    }
}
