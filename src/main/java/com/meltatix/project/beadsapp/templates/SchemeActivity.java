/*
 * Shows one bead scheme, found by the intent's "key" extra, on an OpenGL surface and lets the user
 * view, recolor, copy-paste and save it. onCreate starts LoadTask on the thread pool, and loadData
 * reads the scheme, template, palette and scheme data from SQLite, then picks a toolbar from the
 * palette type and whether the scheme is in use. The onLoaded hook calls loadSchemeData, which
 * relies on those records to load colors, build the grid processor and run ProcessSchemeTask.
 * Edits push ValueHolder entries onto undoHistory; rollback pops them, and a non-empty history
 * enables save and makes back ask to save first.
 */
package com.meltatix.project.beadsapp.templates;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.pattern.InteractiveGridTask;
import com.meltatix.project.beadsapp.pattern.ManualPatternBuilder;
import com.meltatix.project.beadsapp.pattern.PlainGridTask;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.render.EditRenderer;
import com.meltatix.project.beadsapp.engine.support.GlSupportChecker;
import com.meltatix.project.beadsapp.engine.tasks.ProcessSchemeTask;
import com.meltatix.project.beadsapp.engine.view.GlSurfaceView;
import com.meltatix.project.beadsapp.color.ColorMatcher;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.color.GridSpacingDecoration;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.adapters.ColorListAdapter;
import com.meltatix.project.beadsapp.templates.dialogs.AddColorDialog;
import com.meltatix.project.beadsapp.templates.dialogs.DeleteSchemeDialog;
import com.meltatix.project.beadsapp.templates.dialogs.SchemeEditDialog;
import com.meltatix.project.beadsapp.templates.dialogs.ReplaceColorDialog;
import com.meltatix.project.beadsapp.templates.dialogs.SaveSchemeDialog;
import com.meltatix.project.beadsapp.templates.dialogs.ExitSaveDialog;
import com.meltatix.project.beadsapp.templates.dialogs.SchemeInfoDialog;
import com.meltatix.project.beadsapp.templates.dialogs.WorkCreateDialog;
import com.meltatix.project.beadsapp.templates.result.BeadHolder;
import com.meltatix.project.beadsapp.templates.result.BeadListHolder;
import com.meltatix.project.beadsapp.templates.result.BeadListRef;
import com.meltatix.project.beadsapp.templates.result.CopiedValueHolder;
import com.meltatix.project.beadsapp.templates.result.ValueHolder;
import com.meltatix.project.beadsapp.templates.tasks.PaletteLoadTask;
import com.meltatix.project.beadsapp.templates.tasks.SchemeSaveTask;

import java.util.ArrayList;

/**
 * Keeps the loaded scheme records, the shared grid processor, the renderer and the undo stack for
 * one scheme. Most toolbar buttons come in plain and Selected pairs, and the click handlers show
 * exactly one of each pair to mark the active mode.
 */
public class SchemeActivity extends BeadsActivity {

    /**
     * Reloaded from the database by refreshSchemeViews on every refresh, so it follows renames
     * made in the edit dialog.
     */
    private SchemeEntity schemeRecord;

    private TemplateEntity templateRecord;

    /**
     * Its type (original, source, draft, imported or other) chooses the toolbar layout, how
     * beadColors is loaded and what the title shows.
     */
    private Palette paletteRecord;

    /**
     * Palette colors shown in the colors card and restored by rollback; loadSchemeData does not
     * set it for the original palette type.
     */
    private ArrayList<ColorEntity> beadColors;

    private ArrayList<SchemeDataEntity> schemeData;

    /**
     * Either InteractiveGridTask or PlainGridTask, chosen by template type, and shared by the
     * renderer, the color adapter, ProcessSchemeTask and SchemeSaveTask.
     */
    private ManualPatternBuilder colorProcessor;

    private EditRenderer renderer;

    /**
     * Value of the intent's "key" extra, or "-1" when the intent has no extras; stays null until
     * loadData runs, and refresh does nothing while it is null.
     */
    private String schemeKey;

    private TextView titleTextView;

    private GlSurfaceView glSurfaceView;

    private ImageButton editSchemeNameButton;

    private ImageButton deleteSchemeButton;

    private ImageButton startSchemeButton;

    private ImageButton moveSchemeButton;

    private ImageButton moveSchemeSelectedButton;

    private ImageButton paintSchemeColorButton;

    private ImageButton paintSchemeColorSelectedButton;

    private ImageButton replaceSchemeColorButton;

    private ImageButton rollbackButton;

    private ImageButton saveSchemeButton;

    public ImageButton copySchemeColorsSelectedButton;

    public ImageButton pasteSchemeColorsSelectedButton;

    private ImageButton copySchemeColorsButton;

    private ImageButton pasteSchemeColorsButton;

    public ImageButton startColorSelectedButton;

    public ImageButton endColorSelectedButton;

    private ImageButton startColorButton;

    private ImageButton endColorButton;

    public ImageButton startPasteColorSelectedButton;

    private ImageButton startPasteColorButton;

    private ImageButton confirmCopyColorsButton;

    private ImageButton confirmPasteColorsButton;

    private CardView colorsCard;

    private CardView copyColorsCard;

    private CardView pasteColorsCard;

    private LinearLayout surfaceLayout;

    private RecyclerView colorsRecyclerView;

    /**
     * Undo entry staged before a change; it joins undoHistory only when commitPendingState or
     * addColorListener records it.
     */
    private ValueHolder pendingState;

    /**
     * Undo stack with the newest entry last; while it has entries, rollback and save are enabled
     * and back opens the exit-save dialog. A successful save replaces it with an empty list.
     */
    private ArrayList<ValueHolder> undoHistory = new ArrayList<>();

    /**
     * Looks up every view the handlers use; loadData posts it to the main thread ahead of
     * updateButtonVisibility so the fields are set before that method touches them.
     */
    private void bindViews(){
        titleTextView = findViewById(R.id.textview_title);
        editSchemeNameButton = findViewById(R.id.edit_scheme_name_imageButton);
        deleteSchemeButton = findViewById(R.id.delete_scheme_imageButton);
        surfaceLayout = findViewById(R.id.surfaceLayout);
        startSchemeButton = findViewById(R.id.start_scheme);
        moveSchemeButton = findViewById(R.id.moveSchemeBtn);
        moveSchemeSelectedButton = findViewById(R.id.moveSchemeSelectedBtn);
        paintSchemeColorButton = findViewById(R.id.paintSchemeColorBtn);
        paintSchemeColorSelectedButton = findViewById(R.id.paintSchemeColorSelectedBtn);
        replaceSchemeColorButton = findViewById(R.id.replaceSchemeColorBtn);
        rollbackButton = findViewById(R.id.rollbackBtn);
        saveSchemeButton = findViewById(R.id.saveSchemeBtn);
        copySchemeColorsButton = findViewById(R.id.copySchemeColorsBtn);
        copySchemeColorsSelectedButton = findViewById(R.id.copySchemeColorsSelectedBtn);
        pasteSchemeColorsButton = findViewById(R.id.pasteSchemeColorsBtn);
        pasteSchemeColorsSelectedButton = findViewById(R.id.pasteSchemeColorsSelectedBtn);
        startColorButton = findViewById(R.id.startColorBtn);
        startColorSelectedButton = findViewById(R.id.startColorSelectedBtn);
        endColorButton = findViewById(R.id.endColorBtn);
        endColorSelectedButton = findViewById(R.id.endColorSelectedBtn);
        startPasteColorButton = findViewById(R.id.startPasteColorBtn);
        startPasteColorSelectedButton = findViewById(R.id.startPasteColorSelectedBtn);
        confirmCopyColorsButton = findViewById(R.id.confirmCopyColorsBtn);
        confirmPasteColorsButton = findViewById(R.id.confirmPasteColorsBtn);
        colorsCard = findViewById(R.id.colorsCard);
        copyColorsCard = findViewById(R.id.copyColorsCard);
        pasteColorsCard = findViewById(R.id.pasteColorsCard);
        colorsRecyclerView = findViewById(R.id.colorsRecycleView);
    }

    @Override
    protected void loadData() {

        // Posts run in order on the main thread, so bindViews finishes before the
        // updateButtonVisibility post at the end of this method.
        runOnUiThread(this::bindViews);

        Bundle bundle = getIntent().getExtras();
        schemeKey = bundle != null? bundle.getString("key"):"-1";

        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(this);
        // The database reads below run on the calling thread; only view work is posted with
        // runOnUiThread.
        SQLiteDatabase db = helper.getWritableDatabase();

        schemeRecord = Schemes.getScheme(db, schemeKey);

        templateRecord = TemplateDao.findTemplate(db, schemeRecord.getTemplateId());

        paletteRecord = Palettes.getPalette(this, db, schemeRecord.getPaletteId());

        schemeData = SchemeDataDao.loadSchemeData(db, schemeRecord.getId());

        // The scheme counts as in use when work exists for it, which later hides every editing
        // button.
        boolean inUse = WorkDao.hasWorkForScheme(db, schemeRecord.getId());

        // A source scheme is also locked when its template has other schemes; for example two
        // schemes on one template make readOnly true even with no work.
        if(paletteRecord.getType().equals(SchemeTypes.source())){
            inUse =  Schemes.getSchemesByTemplate(db, templateRecord.getId()).size() > 1 || inUse;
        }

        helper.close();

        // Copied into a final local so the lambda below can capture it.
        final boolean readOnly = inUse;

        runOnUiThread(()->updateButtonVisibility(readOnly));

    }

    /**
     * Sets the toolbar for one of four cases: an original palette shows only the move button and
     * the palette name; an editable source scheme can paint, replace, roll back and save but not
     * rename or delete; other editable schemes can also rename and delete; read-only schemes can
     * only start and move.
     */
    private void updateButtonVisibility(boolean readOnly){


        if(paletteRecord.getType().equals(SchemeTypes.original())){

            titleTextView.setText(paletteRecord.getName());
            editSchemeNameButton.setVisibility(View.GONE);
            deleteSchemeButton.setVisibility(View.GONE);
            startSchemeButton.setVisibility(View.GONE);
            moveSchemeButton.setVisibility(View.GONE);
            moveSchemeSelectedButton.setVisibility(View.VISIBLE);
            paintSchemeColorButton.setVisibility(View.GONE);
            paintSchemeColorSelectedButton.setVisibility(View.GONE);
            replaceSchemeColorButton.setVisibility(View.GONE);
            rollbackButton.setVisibility(View.GONE);
            saveSchemeButton.setVisibility(View.GONE);
            copySchemeColorsButton.setVisibility(View.GONE);
            copySchemeColorsSelectedButton.setVisibility(View.GONE);
            pasteSchemeColorsButton.setVisibility(View.GONE);
            pasteSchemeColorsSelectedButton.setVisibility(View.GONE);

        }else {

            // readOnly is only checked here, so an original palette gets the same view-only
            // toolbar whether or not it is in use.
            if(paletteRecord.getType().equals(SchemeTypes.source()) && !readOnly){
                titleTextView.setText(schemeRecord.getName());

                editSchemeNameButton.setVisibility(View.GONE);
                deleteSchemeButton.setVisibility(View.GONE);
                startSchemeButton.setVisibility(View.VISIBLE);
                moveSchemeButton.setVisibility(View.GONE);
                moveSchemeSelectedButton.setVisibility(View.VISIBLE);
                paintSchemeColorButton.setVisibility(View.VISIBLE);
                paintSchemeColorSelectedButton.setVisibility(View.GONE);
                replaceSchemeColorButton.setVisibility(View.VISIBLE);
                rollbackButton.setVisibility(View.VISIBLE);
                saveSchemeButton.setVisibility(View.VISIBLE);
                // Copy and paste are offered only for default-type templates; paste starts
                // disabled until a copy is confirmed in onClickCopySchemeColorsConfirmed.
                if(templateRecord.getType().equals(TemplateTypes.defaultType())) {
                    copySchemeColorsButton.setVisibility(View.VISIBLE);
                    pasteSchemeColorsButton.setVisibility(View.VISIBLE);
                    pasteSchemeColorsButton.setEnabled(false);
                }
                else{
                    copySchemeColorsButton.setVisibility(View.GONE);
                    pasteSchemeColorsButton.setVisibility(View.GONE);
                }
                copySchemeColorsSelectedButton.setVisibility(View.GONE);
                pasteSchemeColorsSelectedButton.setVisibility(View.GONE);

            }
            else if(!readOnly) {
                titleTextView.setText(schemeRecord.getName());

                editSchemeNameButton.setVisibility(View.VISIBLE);
                deleteSchemeButton.setVisibility(View.VISIBLE);
                startSchemeButton.setVisibility(View.VISIBLE);
                moveSchemeButton.setVisibility(View.GONE);
                moveSchemeSelectedButton.setVisibility(View.VISIBLE);
                paintSchemeColorButton.setVisibility(View.VISIBLE);
                paintSchemeColorSelectedButton.setVisibility(View.GONE);
                replaceSchemeColorButton.setVisibility(View.VISIBLE);
                rollbackButton.setVisibility(View.VISIBLE);
                saveSchemeButton.setVisibility(View.VISIBLE);
                if(templateRecord.getType().equals(TemplateTypes.defaultType())) {
                    copySchemeColorsButton.setVisibility(View.VISIBLE);
                    pasteSchemeColorsButton.setVisibility(View.VISIBLE);
                    pasteSchemeColorsButton.setEnabled(false);
                }
                else{
                    copySchemeColorsButton.setVisibility(View.GONE);
                    pasteSchemeColorsButton.setVisibility(View.GONE);
                }
                copySchemeColorsSelectedButton.setVisibility(View.GONE);

            }
            else{
                titleTextView.setText(schemeRecord.getName());

                editSchemeNameButton.setVisibility(View.GONE);
                deleteSchemeButton.setVisibility(View.GONE);
                startSchemeButton.setVisibility(View.VISIBLE);
                moveSchemeButton.setVisibility(View.GONE);
                moveSchemeSelectedButton.setVisibility(View.VISIBLE);
                paintSchemeColorButton.setVisibility(View.GONE);
                paintSchemeColorSelectedButton.setVisibility(View.GONE);
                replaceSchemeColorButton.setVisibility(View.GONE);
                rollbackButton.setVisibility(View.GONE);
                saveSchemeButton.setVisibility(View.GONE);
                copySchemeColorsButton.setVisibility(View.GONE);
                copySchemeColorsSelectedButton.setVisibility(View.GONE);
                pasteSchemeColorsButton.setVisibility(View.GONE);
                pasteSchemeColorsSelectedButton.setVisibility(View.GONE);

            }
        }

        // Every mode starts with no color, copy or paste card open.
        colorsCard.setVisibility(View.GONE);
        copyColorsCard.setVisibility(View.GONE);
        pasteColorsCard.setVisibility(View.GONE);

        // The progress dialog counts one step per scheme data entry, so 1200 entries give a
        // maximum of 1200.
        progressDialog.setMax(schemeData.size());
        progressDialog.setProgress(0);
    }


    /**
     * Runs on the main thread from refresh and reloads the records so the title reflects saved
     * renames; palette-based types show the palette name, others the scheme name.
     */
    private void refreshSchemeViews(){

        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();

        schemeRecord = Schemes.getScheme(db, schemeKey);

        templateRecord = TemplateDao.findTemplate(db, schemeRecord.getTemplateId());

        paletteRecord = Palettes.getPalette(this, db, schemeRecord.getPaletteId());

        schemeData = SchemeDataDao.loadSchemeData(db, schemeRecord.getId());

        helper.close();

        // Views can still be null when refresh runs before bindViews has been posted and run.
        if(titleTextView!=null) {

            if (paletteRecord.getType().equals(SchemeTypes.original()) || paletteRecord.getType().equals(SchemeTypes.source())) {
                titleTextView.setText(paletteRecord.getName());
            } else {
                titleTextView.setText(schemeRecord.getName());
            }

        }

        if(rollbackButton == null || saveSchemeButton == null){
            return;
        }

        // Toggles rollback and save to match the undo stack, so after resetListener clears it both
        // become disabled.
        if(undoHistory.size() > 0){

            rollbackButton.setEnabled(true);
            saveSchemeButton.setEnabled(true);

        }else{

            rollbackButton.setEnabled(false);
            saveSchemeButton.setEnabled(false);

        }

    }

    @Override
    public void refresh(){

        // Skips refreshes that arrive before loadData has read the intent.
        if(schemeKey == null) return;

        runOnUiThread(this::refreshSchemeViews);

        // Called on the caller's thread, unlike refreshSchemeViews, which is posted.
        populateColorsList();

    }

    /**
     * Rebuilds the color strip as one row: span count equals the color count and the width is 41
     * dp per color, so 5 colors give ColorMatcher.toPx(205). With null or empty colors, or before
     * views are bound, the previous adapter stays.
     */
    private void populateColorsList(){

        if(beadColors!=null && colorsRecyclerView!=null) {

            if (beadColors.size() > 0){

                int colorsCount = beadColors.size();

                ColorListAdapter colorListAdapter = new ColorListAdapter(beadColors, colorProcessor);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, colorsCount);
                colorsRecyclerView.setLayoutManager(gridLayoutManager);

                final ViewGroup.LayoutParams layoutParams = colorsRecyclerView.getLayoutParams();
                layoutParams.width = ColorMatcher.toPx(colorsCount*41);
                colorsRecyclerView.setLayoutParams(layoutParams);

                // Old decorations are removed first; otherwise each rebuild would add another set
                // of offsets.
                while (colorsRecyclerView.getItemDecorationCount() > 0) {
                    colorsRecyclerView.removeItemDecorationAt(0);
                }

                GridSpacingDecoration itemDecoration = new GridSpacingDecoration(colorsCount);
                itemDecoration.setTopOffset(0);
                itemDecoration.setLeftOffset(0);

                colorsRecyclerView.addItemDecoration(itemDecoration);
                colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                colorsRecyclerView.setAdapter(colorListAdapter);

            }

        }

    }

    /**
     * Loads the palette colors, refreshes the views, picks the grid processor for the template
     * type and starts ProcessSchemeTask with the progress dialog. It needs paletteRecord,
     * templateRecord and schemeData from loadData.
     */
    private void loadSchemeData() {

        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Stored palette types read their colors straight from the database.
        if(paletteRecord.getType().equals(SchemeTypes.draft()) || paletteRecord.getType().equals(SchemeTypes.imported()) || paletteRecord.getType().equals(SchemeTypes.source())){
            beadColors = PaletteColors.getPaletteColors(db, paletteRecord.getId());
        }else{
            // Types other than original get their colors from PaletteLoadTask, built from the
            // scheme data; original palettes load no color list here.
            if(!paletteRecord.getType().equals(SchemeTypes.original())) {
                new PaletteLoadTask(this, schemeData).execute();
            }
        }

        helper.close();

        refresh();

        // Default-type templates get the interactive processor; any other template type gets the
        // plain one.
        colorProcessor = templateRecord.getType().equals(TemplateTypes.defaultType())?
                new InteractiveGridTask(this, templateRecord, schemeData):
                new PlainGridTask(this, templateRecord, schemeData);

        new ProcessSchemeTask(this, colorProcessor, schemeData, progressDialog, true).execute();
    }

    /**
     * Needs colorProcessor set, since the renderer is built around it. The renderer exists even
     * without OpenGL ES 2 support, so renderer calls in the handlers still work; only the surface
     * is left out.
     */
    public void initRenderer(){

        renderer = new EditRenderer(this, colorProcessor);

        if(GlSupportChecker.isUnsupported(this)){

            Toast.makeText(this, getText(R.string.error_opengl_is_not_supported), Toast.LENGTH_LONG).show();

        }else {

            glSurfaceView = new GlSurfaceView(this);
            // Requests an OpenGL ES 2 context for the surface before the renderer is attached.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(renderer);
            surfaceLayout.addView(glSurfaceView);

        }
    }

    /**
     * Hands the color pair to the renderer and asks for a redraw; without a surface only the
     * renderer state changes.
     */
    public void replaceBeadColor(ColorEntity original, ColorEntity replacement){

        renderer.setRange(original, replacement);

        requestRender();

    }

    /**
     * Saves the current in-memory state of every record, color list and processor in one task and
     * reports the result to callback, resetListener or exitListener.
     */
    private void saveScheme(DialogCallback callback){

        new SchemeSaveTask(this, templateRecord, paletteRecord, beadColors, schemeRecord, schemeData, colorProcessor, callback).execute();

    }

    // no surface where OpenGL ES 2 is missing
    private void requestRender(){
        if(glSurfaceView!=null) {
            glSurfaceView.requestRender();
        }
    }


    public void setPendingState(ValueHolder pendingState) {
        this.pendingState = pendingState;
    }

    public void setBeadColors(ArrayList<ColorEntity> beadColors) {
        this.beadColors = beadColors;
    }

    /**
     * Pushes the staged state and enables rollback and save on the main thread, so it may be
     * called from a worker thread.
     */
    public void commitPendingState(){

        undoHistory.add(pendingState);

        runOnUiThread(this::enableRollbackButtons);

    }

    /**
     * These OnUi wrappers post the matching view update to the main thread for callers that may
     * run off it.
     */
    public void tintStartColorButtonsOnUi(final int color){
        runOnUiThread(()->tintStartColorButtons(color));
    }
    public void tintEndColorButtonsOnUi(final int color){
        runOnUiThread(()->tintEndColorButtons(color));
    }

    public void setConfirmPasteEnabledOnUi(final boolean value){
        runOnUiThread(()->setConfirmPasteEnabled(value));
    }

    private void tintPasteButtonsOnUi(final int color){
        runOnUiThread(()->tintPasteButtons(color));
    }

    public void setConfirmCopyEnabledOnUi(final boolean value){
        runOnUiThread(()->setConfirmCopyEnabled(value));
    }

    private void showPasteColorSelection(){
        startPasteColorButton.setVisibility(View.GONE);
        startPasteColorSelectedButton.setVisibility(View.VISIBLE);
    }

    private void setConfirmPasteEnabled(boolean value){
        confirmPasteColorsButton.setEnabled(value);
    }

    /**
     * MULTIPLY scales each channel of the icon by the color, so Color.WHITE leaves the icon
     * unchanged and serves as the neutral tint.
     */
    private void tintPasteButtons(final int color){

        startPasteColorButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        startPasteColorSelectedButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }

    private void setConfirmCopyEnabled(boolean value){
        confirmCopyColorsButton.setEnabled(value);
    }

    private void tintStartColorButtons(final int color){

        startColorButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        startColorSelectedButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void tintEndColorButtons(final int color){

        endColorButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        endColorSelectedButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Marks the start color as the one being picked and shows the end button as unselected.
     */
    private void showStartColorMode(){
        startColorButton.setVisibility(View.GONE);
        startColorSelectedButton.setVisibility(View.VISIBLE);
        endColorButton.setVisibility(View.VISIBLE);
        endColorSelectedButton.setVisibility(View.GONE);
    }

    /**
     * The mirror of showStartColorMode: the end color is being picked.
     */
    private void showEndColorMode(){
        startColorButton.setVisibility(View.VISIBLE);
        startColorSelectedButton.setVisibility(View.GONE);
        endColorButton.setVisibility(View.GONE);
        endColorSelectedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread after commitPendingState; a newly recorded change makes both
     * rollback and save available.
     */
    private void enableRollbackButtons(){
        rollbackButton.setEnabled(true);
        saveSchemeButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scheme);

        // Loading starts on the shared thread pool rather than AsyncTask's default serial
        // executor.
        new LoadTask(SchemeActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * After a rename or edit, marks the result as changed and reloads the title.
     */
    private final DialogCallback editListener = new DialogCallback() {
        @Override
        public void onSuccess() {
            resultCode  = RESULT_OK;
            refresh();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * After deletion, sets the changed result and leaves through onBackPressed, which still shows
     * the exit-save dialog if undoHistory has entries.
     */
    private final DialogCallback deleteListener =  new DialogCallback() {
        @Override
        public void onSuccess() {
            resultCode  = RESULT_OK;
            onBackPressed();
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * After a work is created, leaves with the base class's unsetResultCode instead of RESULT_OK.
     */
    private final DialogCallback backListener =  new DialogCallback() {
        @Override
        public void onSuccess() {
            resultCode  = unsetResultCode;
            onBackPressed();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Records the colors staged in onClickAddColor as an undo entry only when the dialog reports a
     * change, then refreshes the strip and buttons.
     */
    private final DialogCallback addColorListener =  new DialogCallback() {
        @Override
        public void onDataChanged() {
            undoHistory.add(pendingState);
            refresh();
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Saves after the user confirms, and resetListener clears the undo stack when the save
     * completes.
     */
    private final DialogCallback saveListener =  new DialogCallback() {
        @Override
        public void onPositive() {
            saveScheme(resetListener);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * The exit-save dialog's callback: positive saves and then, via onComplete, finishes with
     * RESULT_OK; negative finishes without saving, returning whatever resultCode the earlier
     * dialogs set.
     */
    private final DialogCallback exitListener = new DialogCallback(){
        @Override
        public void onPositive() {
            // leave once the scheme is saved
            saveScheme(this);
        }

        @Override
        public void onComplete() {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onNegative() {
            setResult(resultCode);
            finish();
        }
    };

    /**
     * Runs when a save completes: a fresh empty stack disables rollback and save on refresh, and
     * the result is marked changed.
     */
    private final DialogCallback resetListener = new DialogCallback(){

        @Override
        public void onComplete() {

            undoHistory = new ArrayList<>();

            refresh();

            resultCode = RESULT_OK;
        }

        @Override
        public void onCancel() {

        }
    };

    public void onClickEditScheme(View view) {
        new SchemeEditDialog(this, schemeRecord, editListener).show();
    }

    public void onClickDeleteScheme(View view) {
        new DeleteSchemeDialog(this, schemeRecord, deleteListener).show();
    }

    public void onClickCreateWork(View view) {
        new WorkCreateDialog(this, schemeRecord, backListener).show();
    }

    public void onClickSchemeInfo(View view) {
        new SchemeInfoDialog(this, schemeData, null);
    }

    /**
     * Undoes the newest entry and restores what its holder type stores. Rollback is only enabled
     * with a non-empty stack, which this call needs. Example: with [BeadHolder,
     * CopiedValueHolder], the first tap restores the colors and refresh re-enables the buttons
     * with one entry left; the second restores the bead and returns with the buttons disabled.
     */
    public void onClickRollBack(View view) {

        // Both buttons are disabled first and re-enabled only if entries remain after the pop.
        rollbackButton.setEnabled(false);
        saveSchemeButton.setEnabled(false);

        ValueHolder lastState = undoHistory.get(undoHistory.size() - 1);

        // A color-list snapshot replaces beadColors; refresh rebuilds the strip and sets the
        // buttons from the remaining stack size.
        if (lastState instanceof CopiedValueHolder) {

            beadColors = (ArrayList<ColorEntity>) lastState.getValue();
            undoHistory.remove(undoHistory.size() - 1);
            refresh();

        } else if (lastState instanceof BeadHolder) {

            // A single bead's earlier state goes back to the renderer, which applies it on the
            // next draw.
            ColorBox colorBox = (ColorBox) lastState.getValue();

            renderer.setSelectedBead(colorBox);
            requestRender();

            undoHistory.remove(undoHistory.size() - 1);

            if (undoHistory.size() <= 0) return;

            rollbackButton.setEnabled(true);
            saveSchemeButton.setEnabled(true);

        } else if (lastState instanceof BeadListRef || lastState instanceof BeadListHolder) {

            // Both list holder types carry ColorBox lists that the renderer applies as pending
            // beads.
            ArrayList<ColorBox> colorBoxes = (ArrayList<ColorBox>) lastState.getValue();

            renderer.setPendingBeads(colorBoxes);
            requestRender();

            undoHistory.remove(undoHistory.size() - 1);

            if (undoHistory.size() <= 0) return;

            rollbackButton.setEnabled(true);
            saveSchemeButton.setEnabled(true);

        }
    }

    public void onClickReplaceColor(View view) {
        new ReplaceColorDialog(this, beadColors).show();
    }

    /**
     * Switches to move mode: the renderer drops any pending interaction, copy and paste show only
     * for default templates, and every card closes.
     */
    public void onClickMoveScheme(View view) {

        renderer.setResetPending(true);
        requestRender();

        moveSchemeButton.setVisibility(View.GONE);
        moveSchemeSelectedButton.setVisibility(View.VISIBLE);
        paintSchemeColorButton.setVisibility(View.VISIBLE);
        paintSchemeColorSelectedButton.setVisibility(View.GONE);

        if(templateRecord.getType().equals(TemplateTypes.defaultType())) {
            copySchemeColorsButton.setVisibility(View.VISIBLE);
            pasteSchemeColorsButton.setVisibility(View.VISIBLE);
        }
        else{
            copySchemeColorsButton.setVisibility(View.GONE);
            pasteSchemeColorsButton.setVisibility(View.GONE);
        }

        copySchemeColorsSelectedButton.setVisibility(View.GONE);
        pasteSchemeColorsSelectedButton.setVisibility(View.GONE);
        colorsCard.setVisibility(View.GONE);
        copyColorsCard.setVisibility(View.GONE);
        pasteColorsCard.setVisibility(View.GONE);

    }

    /**
     * Switches to paint mode and opens the colors card.
     */
    public void onClickPaintScheme(View view) {

        renderer.setResetPending(true);
        requestRender();

        moveSchemeButton.setVisibility(View.VISIBLE);
        moveSchemeSelectedButton.setVisibility(View.GONE);
        paintSchemeColorButton.setVisibility(View.GONE);
        paintSchemeColorSelectedButton.setVisibility(View.VISIBLE);

        if(templateRecord.getType().equals(TemplateTypes.defaultType())) {
            copySchemeColorsButton.setVisibility(View.VISIBLE);
            pasteSchemeColorsButton.setVisibility(View.VISIBLE);
        }
        else{
            copySchemeColorsButton.setVisibility(View.GONE);
            pasteSchemeColorsButton.setVisibility(View.GONE);
        }

        copySchemeColorsSelectedButton.setVisibility(View.GONE);
        pasteSchemeColorsSelectedButton.setVisibility(View.GONE);
        colorsCard.setVisibility(View.VISIBLE);
        copyColorsCard.setVisibility(View.GONE);
        pasteColorsCard.setVisibility(View.GONE);

        // Clears every color's selection before rebuilding the list, so paint mode starts with no
        // color chosen.
        for(ColorEntity color:beadColors){
            color.setSelected(false);
        }
        populateColorsList();
    }

    public void onClickSave(View view) {
        new SaveSchemeDialog(this, saveListener).show();
    }

    /**
     * Stages the current color list before the dialog opens; addColorListener commits it only if
     * colors actually change.
     */
    public void onClickAddColor(View view) {

        setPendingState(new CopiedValueHolder(beadColors));

        new AddColorDialog(this, beadColors, addColorListener).show();
    }

    /**
     * Click handlers already run on the main thread, so runOnUiThread runs these updates at once.
     */
    public void onClickStartColor(View view) {
        runOnUiThread(this::showStartColorMode);
    }

    public void onClickEndColor(View view) {
        runOnUiThread(this::showEndColorMode);
    }

    public void onClickStartPasteColor(View view) {
        runOnUiThread(this::showPasteColorSelection);
    }

    /**
     * Enters copy mode: resets the renderer, sets both color tints to the neutral white, opens the
     * copy card with confirm disabled and starts with the start-color pick.
     * setConfirmCopyEnabledOnUi enables confirm later.
     */
    public void onClickCopySchemeColors(View view) {

        renderer.setResetPending(true);
        requestRender();

        tintStartColorButtonsOnUi(Color.WHITE);
        tintEndColorButtonsOnUi(Color.WHITE);

        moveSchemeButton.setVisibility(View.VISIBLE);
        moveSchemeSelectedButton.setVisibility(View.GONE);
        paintSchemeColorButton.setVisibility(View.VISIBLE);
        paintSchemeColorSelectedButton.setVisibility(View.GONE);
        copySchemeColorsButton.setVisibility(View.GONE);
        copySchemeColorsSelectedButton.setVisibility(View.VISIBLE);
        pasteSchemeColorsButton.setVisibility(View.VISIBLE);
        pasteSchemeColorsSelectedButton.setVisibility(View.GONE);
        startColorButton.setVisibility(View.VISIBLE);
        startColorSelectedButton.setVisibility(View.GONE);
        endColorButton.setVisibility(View.VISIBLE);
        endColorSelectedButton.setVisibility(View.GONE);
        confirmCopyColorsButton.setEnabled(false);
        colorsCard.setVisibility(View.GONE);
        copyColorsCard.setVisibility(View.VISIBLE);
        pasteColorsCard.setVisibility(View.GONE);

        onClickStartColor(view);

    }

    /**
     * Closes the copy card, enables the paste button for the rest of the session and moves
     * straight into paste mode.
     */
    public void onClickCopySchemeColorsConfirmed(View view) {

        copyColorsCard.setVisibility(View.GONE);

        pasteSchemeColorsButton.setEnabled(true);

        renderer.setResetPending(true);
        requestRender();

        onClickPasteSchemeColors(view);

    }

    /**
     * Enters paste mode with a neutral tint and confirm disabled, then selects the paste start
     * point; setConfirmPasteEnabledOnUi enables confirm later.
     */
    public void onClickPasteSchemeColors(View view) {

        renderer.setResetPending(true);
        requestRender();

        tintPasteButtonsOnUi(Color.WHITE);

        moveSchemeButton.setVisibility(View.VISIBLE);
        moveSchemeSelectedButton.setVisibility(View.GONE);
        paintSchemeColorButton.setVisibility(View.VISIBLE);
        paintSchemeColorSelectedButton.setVisibility(View.GONE);
        copySchemeColorsButton.setVisibility(View.VISIBLE);
        copySchemeColorsSelectedButton.setVisibility(View.GONE);
        pasteSchemeColorsButton.setVisibility(View.GONE);
        pasteSchemeColorsSelectedButton.setVisibility(View.VISIBLE);
        startPasteColorButton.setVisibility(View.VISIBLE);
        startPasteColorSelectedButton.setVisibility(View.GONE);
        confirmPasteColorsButton.setEnabled(false);
        colorsCard.setVisibility(View.GONE);
        copyColorsCard.setVisibility(View.GONE);
        pasteColorsCard.setVisibility(View.VISIBLE);

        onClickStartPasteColor(view);

    }

    /**
     * Asks the renderer to reset and clear its pending paste, then reopens paste mode so the same
     * copy can be placed again.
     */
    public void onClickPasteSchemeColorsConfirmed(View view) {

        pasteColorsCard.setVisibility(View.GONE);

        renderer.setResetPending(true);
        renderer.setClearPending(true);
        requestRender();

        onClickPasteSchemeColors(view);

    }

    /**
     * The surface follows the activity's resume; it is null before initRenderer or without OpenGL
     * ES 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(glSurfaceView!=null) {
            glSurfaceView.onResume();
        }
    }

    /**
     * Unsaved changes, meaning a non-empty undo stack, route back through the exit-save dialog
     * instead of closing.
     */
    @Override
    public void onBackPressed() {

        if(undoHistory.size()>0){

            new ExitSaveDialog(SchemeActivity.this, exitListener).show();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Base class hook; loadSchemeData depends on the records loadData stored.
     */
    @Override
    protected void onLoaded() {
        loadSchemeData();
    }

    /**
     * Pauses the surface with the activity so it does not keep rendering while hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(glSurfaceView!=null) {
            glSurfaceView.onPause();
        }
    }
}
