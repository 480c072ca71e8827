/*
 * Opens SchemeActivity on schemes built straight in the database and drives its OpenGL editor
 * without a real GL thread. open() reports OpenGL ES 2 support, waits for the surface view and
 * dialogs, pulls the renderer out by reflection and calls its surface callbacks by hand, so every
 * later touch or click is followed by frame(). Bead colours are read back from the renderer's
 * float arrays and stored results from the database, through one connection kept in db. Touches
 * are given in view pixels over a view of cols·K × rows·K, so bead (c, r) has its centre at ((c +
 * ½)·K, (r + ½)·K).
 */
package com.meltatix.project.beadsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.PaletteNames;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;
import com.meltatix.project.beadsapp.database.entities.serializable.LegacyObjectInputStream;
import com.meltatix.project.beadsapp.database.entities.serializable.previousVersions.LegacyBeadColor;
import com.meltatix.project.beadsapp.engine.view.GlSurfaceView;
import com.meltatix.project.beadsapp.model.BeadPosition;
import com.meltatix.project.beadsapp.pattern.InteractiveGridTask;
import com.meltatix.project.beadsapp.pattern.ManualPatternBuilder;
import com.meltatix.project.beadsapp.pattern.PlainGridTask;
import com.meltatix.project.beadsapp.render.EditRenderer;
import com.meltatix.project.beadsapp.templates.SchemeActivity;
import com.meltatix.project.beadsapp.work.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** The scheme editor: open, paint, replace and add colours, rename/delete/work, info, copy and paste. */
@RunWith(RobolectricTestRunner.class)
public class SchemeEditorTest {
    /**
     * Three opaque colours used as the data of most schemes here; they are far enough apart that
     * each is a different palette entry.
     */
    private static final int R1 = Color.rgb(200, 0, 0);
    private static final int B1 = Color.rgb(0, 0, 200);
    private static final int W1 = Color.WHITE;
    /**
     * Pixels per bead in the view size that open() reports to the renderer; every touch coordinate
     * is a multiple of it.
     */
    private static final int K = 10;

    private SchemeActivity activity;
    private EditRenderer renderer;
    private GlSurfaceView glView;

    /**
     * Opened lazily by db() and then reused for the rest of the case instead of a new helper per
     * query.
     */
    private SQLiteDatabase db;

    private SQLiteDatabase db() {
        if (db == null) {
            db = new BeadsDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        }
        return db;
    }

    /** Stores a template, a palette of the given type with the given colours, and a scheme over the data. */
    private String makeScheme(String templateType, int cols, int rows, String paletteType, int[] data, int... colors) {
        // The template is created with rows before cols, the order insertTemplate takes, while
        // this method takes cols first.
        SQLiteDatabase db = db();
        TemplateEntity template = TemplateDao.insertTemplate(db, "T", templateType, rows, cols);
        Palette palette = Palettes.insertPalette(db, "P", paletteType, 0, 0);
        for (int c : colors) {
            PaletteColors.insertPaletteColor(RuntimeEnvironment.getApplication(), db, palette.getId(),
                    Color.red(c), Color.green(c), Color.blue(c), "");
        }
        SchemeEntity scheme = Schemes.insertScheme(db, "S", template.getId(), palette.getId(), 0, false);
        // The scheme gets a one-byte preview and is updated before its data is saved.
        scheme.setPreview(new byte[]{1});
        Schemes.updateScheme(db, scheme);
        String id = scheme.getId();
        ArrayList<SchemeDataEntity> list = new ArrayList<>();
        for (int c : data) {
            list.add(new SchemeDataEntity(c));
        }
        // data lists one colour per bead, row by row; for FLAT, index r·4 + c is bead (c, r).
        SchemeDataDao.saveSchemeData(db, id, list);
        return id;
    }

    private int[] storedData(String schemeId) {
        ArrayList<SchemeDataEntity> list = SchemeDataDao.loadSchemeData(db(), schemeId);
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).getColor();
        }
        return out;
    }

    /** Opens the scheme as TemplateActivity does and runs the GL surface callbacks for a view of cols·K × rows·K. */
    private void open(String schemeId) {
        // reqGlEsVersion 0x20000 is how Android encodes OpenGL ES 2.0, which SchemeActivity needs
        // before it adds its surface.
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(ci);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchemeActivity.class).putExtra("key", schemeId);
        activity = Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
        ViewGroup surface = activity.findViewById(R.id.surfaceLayout);
        // The surface view is added asynchronously, and a loading dialog may still be up; both
        // must settle before the renderer is taken.
        TestSupport.waitFor(() -> surface.getChildCount() > 0 && noDialogShowing());
        glView = (GlSurfaceView) surface.getChildAt(0);
        // The renderer is private to the view, so reflection takes it out and its callbacks are
        // called on the test thread instead of a GL thread.
        renderer = ReflectionHelpers.getField(glView, "renderer");
        renderer.onSurfaceCreated(null, null);
        // A 4 × 3 scheme gets a 40 × 30 view, which is what makes the K-based touch coordinates
        // land on beads.
        renderer.onSurfaceChanged(null, builder().getColCount() * K, builder().getRowCount() * K);
        frame();
    }

    private static boolean noDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The activity's pattern builder, whose class depends on the template type: PlainGridTask for
     * grid and InteractiveGridTask for spiral, as the cases assert.
     */
    private ManualPatternBuilder builder() {
        return ReflectionHelpers.getField(activity, "colorProcessor");
    }

    /** What the GL thread does after requestRender. */
    private void frame() {
        // Draws the frame directly, since the GL thread that would answer requestRender does not
        // run here.
        renderer.onDrawFrame(null);
        TestSupport.waitFor(() -> true);
    }

    private void click(int id) {
        // performClick returns true only when the view has a click listener, so the assertion also
        // proves that the button is wired.
        assertTrue(activity.findViewById(id).performClick());
        frame();
    }

    /** A tap at view pixels: with a cols·K × rows·K view, bead (c, r) lies at ((c + ½)·K, (r + ½)·K). */
    private void touch(float px, float py) {
        // A down and an up at one point with the same timestamp make a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px, py, 0));
        frame();
    }

    /** Touches the middle of the i-th bead of the mesh. */
    private void touchBead(int i) {
        // Reads each bead's mesh position from the renderer, 18 floats per bead, and turns its x
        // and y back into view pixels: x + ½ and ½ − y, both scaled by K.
        float[] pos = ReflectionHelpers.getField(builder().getRenderer(), "positions");
        touch((pos[i * 18] + 0.5f) * K, -(pos[i * 18 + 1] - 0.5f) * K);
    }

    private int beadColor(int i) {
        // Reads the first three floats of a bead's 18 as red, green and blue in 0–1 and rounds
        // them back to 0–255.
        float[] c = ReflectionHelpers.getField(builder().getRenderer(), "colors");
        return Color.rgb(Math.round(c[i * 18] * 255), Math.round(c[i * 18 + 1] * 255), Math.round(c[i * 18 + 2] * 255));
    }

    private void pickStripColor(int position) {
        RecyclerView strip = activity.findViewById(R.id.colorsRecycleView);
        // The strip fills asynchronously, so the case waits until the item exists before clicking
        // it.
        TestSupport.waitFor(() -> strip.findViewHolderForAdapterPosition(position) != null);
        assertTrue(strip.findViewHolderForAdapterPosition(position).itemView.performClick());
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button of the latest support AlertDialog, which has to be the dialog the preceding
     * action opened.
     */
    private void press(int which) {
        assertTrue(alert().getButton(which).performClick());
        TestSupport.waitFor(() -> true);
    }

    /**
     * Returns the first view whose content description matches the string, for buttons that have
     * no id.
     */
    private View byDescription(int stringId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private SchemeEntity stored(String schemeId) {
        return Schemes.getScheme(db(), schemeId);
    }

    // 4 × 3, row by row: red 5, blue 3, white 4
    private static final int[] FLAT = {R1, R1, B1, B1, R1, B1, R1, R1, W1, W1, W1, W1};

    /**
     * A 4 × 3 grid with a stitched palette of exactly the three colours in FLAT, in the order red,
     * blue, white.
     */
    private String flatScheme() {
        return makeScheme(TemplateTypes.getGridType(), 4, 3, SchemeTypes.stitched(), FLAT, R1, B1, W1);
    }

    @Test
    public void paintRollbackAndSave() {
        // A stitched scheme on a grid opens with PlainGridTask and no copy button.
        String id = flatScheme();
        open(id);
        assertTrue(builder() instanceof PlainGridTask);
        assertEquals(View.GONE, activity.findViewById(R.id.copySchemeColorsBtn).getVisibility());
        click(R.id.paintSchemeColorBtn);
        pickStripColor(1);
        // The first tap paints bead (1, 2), index 2·4 + 1 = 9, and the second paints bead 0; both
        // turn blue.
        touch(1.5f * K, 2.5f * K);
        touch(0.5f * K, 0.5f * K);
        assertEquals(B1, beadColor(9));
        assertEquals(B1, beadColor(0));
        // Rollback undoes only the last paint, so bead 0 returns to red and bead 9 stays blue.
        click(R.id.rollbackBtn);
        assertEquals(R1, beadColor(0));
        assertEquals(B1, beadColor(9));

        click(R.id.saveSchemeBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(SchemeEditorTest::noDialogShowing);
        // The saved data is FLAT with only index 9 changed, and saving moves the scheme onto a
        // palette of the custom type holding its colours.
        int[] expected = FLAT.clone();
        expected[9] = B1;
        assertArrayEquals(expected, storedData(id));
        SchemeEntity scheme = stored(id);
        assertTrue(scheme.isEdited());
        assertNotNull(scheme.getPreviewImage());
        assertEquals(SchemeTypes.customType(), Palettes.getPalette(activity, db(), scheme.getPaletteId()).getType());
        ArrayList<Integer> colors = new ArrayList<>();
        for (ColorEntity c : PaletteColors.getPaletteColors(db(), scheme.getPaletteId())) {
            colors.add(Color.rgb(c.getRed(), c.getGreen(), c.getBlue()));
        }
        assertEquals(Arrays.asList(B1, R1, W1), colors);
        assertFalse(activity.findViewById(R.id.rollbackBtn).isEnabled());
    }

    @Test
    public void tapAboveThePatternPaintsNothing() {
        open(flatScheme());
        click(R.id.paintSchemeColorBtn);
        pickStripColor(1);
        // world (0.5, +1.5): above the top row, the mirror of bead 4
        touch(0.5f * K, -1.5f * K);
        assertEquals(R1, beadColor(4));
        touch(0.5f * K, 1.5f * K);
        assertEquals(B1, beadColor(4));
    }

    @Test
    public void backWithUnsavedChangesAsks() {
        // A blank-type palette marks the template's own source scheme, which is saved in place
        // rather than moved to a new palette.
        String id = makeScheme(TemplateTypes.getGridType(), 4, 3, SchemeTypes.blank(), FLAT, R1, B1, W1);
        String palette = stored(id).getPaletteId();
        open(id);
        click(R.id.paintSchemeColorBtn);
        pickStripColor(2);
        touch(0.5f * K, 0.5f * K);
        activity.onBackPressed();
        // The neutral button keeps the editor open, the negative one closes it and throws the
        // change away, so the data is still FLAT.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertArrayEquals(FLAT, storedData(id));

        open(id);
        click(R.id.paintSchemeColorBtn);
        pickStripColor(2);
        touch(0.5f * K, 0.5f * K);
        activity.onBackPressed();
        // The positive button saves first and closes only afterwards, so waitFor polls
        // isFinishing.
        press(DialogInterface.BUTTON_POSITIVE);
        // the screen closes once the scheme is saved
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(W1, storedData(id)[0]);
        // a template's own source scheme keeps its palette and gives the template its preview
        assertEquals(palette, stored(id).getPaletteId());
        assertEquals(3, PaletteColors.getPaletteColors(db(), palette).size());
        assertNotNull(TemplateDao.findTemplate(db(), stored(id).getTemplateId()).getPreviewImage());
    }

    @Test
    public void replaceColorTurnsEveryBeadOfTheFirstIntoTheSecond() {
        open(flatScheme());
        click(R.id.replaceSchemeColorBtn);
        // Both lists live in the replace dialog; the target list is filled only after a source
        // colour is chosen.
        RecyclerView from = alert().findViewById(R.id.fromColorsRecyclerView);
        RecyclerView to = alert().findViewById(R.id.toColorsRecyclerView);
        TestSupport.waitFor(() -> from.findViewHolderForAdapterPosition(0) != null);
        from.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitFor(() -> to.findViewHolderForAdapterPosition(1) != null);
        // The target list offers the two colours other than the chosen red, and position 1 is
        // white, as the loop below checks.
        assertEquals(2, to.getAdapter().getItemCount());
        to.findViewHolderForAdapterPosition(1).itemView.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        frame();
        for (int i = 0; i < FLAT.length; i++) {
            // Every red bead turns white while blue and white stay, and one rollback reverts the
            // whole replace.
            assertEquals(FLAT[i] == R1 ? W1 : FLAT[i], beadColor(i));
        }
        click(R.id.rollbackBtn);
        for (int i = 0; i < FLAT.length; i++) {
            assertEquals(FLAT[i], beadColor(i));
        }
    }

    private void addColor(int color) {
        byDescription(R.string.cd_add).performClick();
        // The add button opens the framework picker dialog, whose RGB sliders are found by tag and
        // set from the colour's components.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View decor = picker.getWindow().getDecorView();
        ((SeekBar) decor.findViewWithTag("red")).setProgress(Color.red(color));
        ((SeekBar) decor.findViewWithTag("green")).setProgress(Color.green(color));
        ((SeekBar) decor.findViewWithTag("blue")).setProgress(Color.blue(color));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void addColorToTheStripRefusesAColorAlreadyThere() {
        String id = flatScheme();
        open(id);
        click(R.id.paintSchemeColorBtn);
        RecyclerView strip = activity.findViewById(R.id.colorsRecycleView);
        // Adding a new green grows the strip from 3 to 4; adding blue, already present, is refused
        // and leaves it at 4.
        addColor(Color.rgb(0, 150, 0));
        assertEquals(4, strip.getAdapter().getItemCount());
        addColor(B1);
        assertEquals(activity.getString(R.string.test_color_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(4, strip.getAdapter().getItemCount());
        // The new green is at position 3, the end of the strip, and painting bead 0 with it shows
        // it is usable at once.
        pickStripColor(3);
        touch(0.5f * K, 0.5f * K);
        assertEquals(Color.rgb(0, 150, 0), beadColor(0));
        // The first rollback undoes the paint and the second the added colour, which takes the
        // strip back to 3.
        click(R.id.rollbackBtn);
        click(R.id.rollbackBtn);
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    @Test
    public void renameCreateWorkAndDelete() {
        String id = flatScheme();
        open(id);
        click(R.id.edit_scheme_name_imageButton);
        EditText title = alert().findViewById(R.id.scheme_title);
        // A space-only name is refused with an error and leaves the dialog open, the same as an
        // empty one.
        title.setText(" ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.validation_scheme_name_cannot_be_empty), title.getError().toString());
        assertTrue(alert().isShowing());
        title.setText("Renamed");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert().isShowing());
        assertEquals("Renamed", stored(id).getTitle());
        TestSupport.waitFor(() -> "Renamed".contentEquals(((TextView) activity.findViewById(R.id.textview_title)).getText()));

        // Starting the scheme stores a work with an image, opens WorkActivity with the work id in
        // "key" and finishes this screen.
        click(R.id.start_scheme);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent work = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        WorkEntity entity = WorkDao.findWork(db(), work.getStringExtra("key"));
        assertEquals(id, entity.getSchemeId());
        assertNotNull(entity.getImage());

        // The same activity object still answers clicks, and with a work present, delete shows a
        // warning and keeps the scheme.
        click(R.id.delete_scheme_imageButton);
        assertEquals(activity.getString(R.string.warning_cannot_delete_scheme_while_work_exist), ShadowToast.getTextOfLatestToast());
        assertNotNull(stored(id));

        // A second scheme without work is deleted after the confirm, and the screen finishes with
        // RESULT_OK.
        String other = flatScheme();
        open(other);
        click(R.id.delete_scheme_imageButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored(other));
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void schemeInfoCountsBeadsPerColor() {
        open(flatScheme());
        byDescription(R.string.cd_info).performClick();
        // the counting task shows the dialog when it is done
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // FLAT has 12 beads in 3 colours.
        assertEquals("12", ((TextView) alert().findViewById(R.id.textViewTotalBeads)).getText().toString());
        assertEquals("3", ((TextView) alert().findViewById(R.id.textViewTotalColors)).getText().toString());
        RecyclerView beads = alert().findViewById(R.id.beadsRecyclerView);
        TestSupport.waitFor(() -> beads.findViewHolderForAdapterPosition(2) != null);
        // The per-colour counts follow the palette order red, blue, white, which gives 5, 3 and 4
        // for FLAT.
        String[] counts = {"5", "3", "4"};
        for (int i = 0; i < 3; i++) {
            View item = beads.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(counts[i], ((TextView) item.findViewById(R.id.textview_count)).getText().toString());
        }
    }

    @Test
    public void openLocksOriginalsAndWorkedSchemesAndNeedsGles2() {
        // Built without open(), so no GLES 2 configuration was reported and the screen shows the
        // not-supported toast.
        activity = Robolectric.buildActivity(SchemeActivity.class,
                new Intent().putExtra("key", flatScheme())).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_opengl_is_not_supported), ShadowToast.getTextOfLatestToast());
        // with no surface the editing buttons still switch modes
        assertTrue(activity.findViewById(R.id.paintSchemeColorBtn).performClick());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paintSchemeColorSelectedBtn).getVisibility());
        assertTrue(activity.findViewById(R.id.moveSchemeBtn).performClick());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moveSchemeSelectedBtn).getVisibility());

        // A scheme with a work keeps only the start button and hides painting, saving and
        // deleting.
        String worked = flatScheme();
        WorkDao.insertWork(db(), worked, new byte[]{1});
        open(worked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_scheme).getVisibility());
        for (int button : new int[]{R.id.paintSchemeColorBtn, R.id.saveSchemeBtn, R.id.delete_scheme_imageButton}) {
            assertEquals(View.GONE, activity.findViewById(button).getVisibility());
        }

        // A scheme whose palette has the original type and no colours is read-only: it shows the
        // first original name and hides every edit button.
        open(makeScheme(TemplateTypes.getGridType(), 4, 3, SchemeTypes.original(), FLAT));
        assertEquals(PaletteNames.getFirstOriginalName(), ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        for (int button : new int[]{R.id.paintSchemeColorBtn, R.id.replaceSchemeColorBtn, R.id.saveSchemeBtn,
                R.id.edit_scheme_name_imageButton, R.id.delete_scheme_imageButton, R.id.start_scheme}) {
            assertEquals(View.GONE, activity.findViewById(button).getVisibility());
        }
    }

    /** A bead colour as an older version stored it; its class is gone from the app. */
    static class OldBead implements Serializable {
        /**
         * Stores the three components as separate fields, in the shape of the old bead class that
         * LegacyObjectInputStream has to read.
         */
        final int red, green, blue;

        OldBead(int c) {
            red = Color.red(c);
            green = Color.green(c);
            blue = Color.blue(c);
        }
    }

    /** Serialized as by an older version, whose bead class no longer exists. */
    private static byte[] oldBytes(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        // ISO-8859-1 maps each byte to one char and back, so only the class name changes;
        // "$OldBead" and "$GoneOne" are both 8 characters, which keeps the name's length prefix in
        // the stream correct.
        return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1)
                .replace("$OldBead", "$GoneOne").getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads through LegacyObjectInputStream, which has to resolve the renamed class that plain
     * Java deserialization could not find.
     */
    private static Object readOld(byte[] bytes) throws Exception {
        return new LegacyObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    @Test
    public void olderSchemeDataOpensAsBeadColours() throws Exception {
        // The scheme is saved with no beads, so the bead data comes only from the row inserted by
        // hand below.
        String id = makeScheme(TemplateTypes.getGridType(), 4, 3, SchemeTypes.stitched(), new int[0], R1, B1, W1);
        ArrayList<OldBead> old = new ArrayList<>();
        for (int c : FLAT) {
            old.add(new OldBead(c));
        }
        // Writes a raw row in the older format: a serialized list of old beads under the scheme's
        // id.
        ContentValues cv = new ContentValues();
        cv.put("schemeGuidId", id);
        cv.put("schemeData", oldBytes(old));
        db().insert("schemeData", null, cv);
        open(id);
        for (int i = 0; i < FLAT.length; i++) {
            assertEquals(FLAT[i], beadColor(i));
        }
        // arrays keep their kind: primitives as they are, old bead colours as bead colours
        assertArrayEquals(new int[]{1, 2}, (int[]) readOld(oldBytes(new int[]{1, 2})));
        // An array of the old bead class comes back as LegacyBeadColor[], and its blue 200 shows
        // that the components survive.
        LegacyBeadColor[] beads = (LegacyBeadColor[]) readOld(oldBytes(new OldBead[]{new OldBead(B1)}));
        assertEquals(200, beads[0].getBlue());
    }

    @Test
    public void copyAndPasteARangeOnCylinder() {
        // Sixteen colours that differ only in red (0, 10, … 150), so every bead is distinct and
        // any moved range can be traced.
        int[] data = new int[16];
        for (int i = 0; i < 16; i++) {
            data[i] = Color.rgb(10 * i, 0, 100);
        }
        // A spiral template opens with InteractiveGridTask, whose mesh can hold a different number
        // of beads than the 16 cells, so n is taken from the colour array.
        String id = makeScheme(TemplateTypes.getSpiralType(), 4, 4, SchemeTypes.draft(), data, data);
        open(id);
        assertTrue(builder() instanceof InteractiveGridTask);
        // Each bead takes 18 floats, so dividing the array length gives the bead count.
        int n = ((float[]) ReflectionHelpers.getField(builder().getRenderer(), "colors")).length / 18;
        int[] before = new int[n];
        for (int i = 0; i < n; i++) {
            before[i] = beadColor(i);
        }
        assertFalse(activity.findViewById(R.id.pasteSchemeColorsBtn).isEnabled());
        click(R.id.copySchemeColorsBtn);
        // Tapping beads 1 and 3 selects 1 through 3, shown in green until the copy is confirmed.
        touchBead(1);
        touchBead(3);
        assertTrue(activity.findViewById(R.id.confirmCopyColorsBtn).isEnabled());
        for (int i = 1; i <= 3; i++) {
            assertEquals(Color.GREEN, beadColor(i));
        }
        // Confirming the copy restores the real colours and enables paste.
        click(R.id.confirmCopyColorsBtn);
        assertTrue(activity.findViewById(R.id.pasteSchemeColorsBtn).isEnabled());
        assertEquals(before[2], beadColor(2));
        // The paste ends at the tapped bead: tapping 9 writes the three copied colours into 7, 8
        // and 9, so bead i gets before[i − 6].
        touchBead(9);
        assertTrue(activity.findViewById(R.id.confirmPasteColorsBtn).isEnabled());
        click(R.id.confirmPasteColorsBtn);
        for (int i = 0; i < n; i++) {
            // Beads outside 7–9 keep their colours, and one rollback restores all of them.
            assertEquals(i >= 7 && i <= 9 ? before[i - 6] : before[i], beadColor(i));
        }
        click(R.id.rollbackBtn);
        for (int i = 0; i < n; i++) {
            assertEquals(before[i], beadColor(i));
        }

        // Tapping 12 pastes into 10–12 (bead i gets before[i − 9]), and this result is saved.
        touchBead(12);
        click(R.id.confirmPasteColorsBtn);
        click(R.id.saveSchemeBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(SchemeEditorTest::noDialogShowing);
        int[] saved = storedData(id);
        float[] pos = ReflectionHelpers.getField(builder().getRenderer(), "positions");
        for (int i = 0; i < n; i++) {
            // the saved cell of each bead shows what the mesh shows
            BeadPosition cell = builder().getEntriesByKey().get(Math.abs(pos[i * 18]) + ":" + Math.abs(pos[i * 18 + 1]));
            // The cell from getEntriesByKey gives the row-major index y·4 + x in the saved data of
            // the 4 × 4 template.
            assertEquals(i >= 10 && i <= 12 ? before[i - 9] : before[i], saved[cell.getY() * 4 + cell.getX()]);
        }
    }
}
