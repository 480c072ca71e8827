/*
 * Robolectric tests for works: the list in NavigationActivity, manual stepping in WorkActivity,
 * auto mode that plays colour names and run lengths, and the colour settings screen. createWork
 * seeds template, palette, scheme data, thumbnail and work through the DAOs, and openWork waits
 * for the background load. Rendering is checked without a GL context by calling the renderers'
 * callbacks directly and reading their mesh colours via reflection. Sound is checked through
 * ShadowMediaPlayer, whose info provider records every data source in played. Timing rests on the
 * main looper's virtual clock, advanced with idle; playback has its own thread, so sound checks
 * poll with awaitSound.
 */
package com.meltatix.project.beadsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltatix.project.beadsapp.colors.ColorEntry;
import com.meltatix.project.beadsapp.colors.ColorPalette;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkColorEntryDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;
import com.meltatix.project.beadsapp.pattern.PatternBuilder;
import com.meltatix.project.beadsapp.work.WorkActivity;
import com.meltatix.project.beadsapp.work.WorkSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Works: the work list, the work screen, auto mode with spoken runs, and the work's colour settings. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    /**
     * Opaque red, blue and white. They are the three palette colours createWork stores and the
     * only values used in scheme data.
     */
    static final int R_ = Color.rgb(255, 0, 0), B_ = Color.rgb(0, 0, 255), W_ = Color.WHITE;
    // 3 rows of 4, walked as a serpentine: runs red 2, blue 2, red 1, blue 3, white 4
    static final int[] FLAT = {R_, R_, B_, B_, B_, B_, B_, R_, W_, W_, W_, W_};
    /**
     * The mesh colour asserted for every bead of the current run. After two forward presses, bead
     * 4 (the single red) is drawn in it.
     */
    static final float[] GREEN = {0, 1, 0};

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh list per test instance, so each test starts with no recorded sounds; entries appear
     * in the order data sources were set.
     */
    final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        ConfigurationInfo ci = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so this value reports
        // OpenGL ES 2.0 support in the device configuration.
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        // Every data source gets a 50 ms duration with no preparation delay. That is where the 50
        // ms per spoken word in the timing arithmetic comes from.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(50, 0);
        });
    }

    /** Template, scheme (data, palette, preview) as the scheme tasks store them, and a work as WorkCreateDialog makes it. */
    WorkEntity createWork(String type, int rows, int cols, int[] data) {
        // data is row-major with one colour per bead and should hold rows × cols entries; the
        // thumbnail bitmap is cols wide and rows high. The palette gets R_, B_ and W_ with empty
        // names, and the work is inserted after updateScheme has saved the thumbnail.
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        String templateId = TemplateDao.insertTemplate(db, "Rope", type, rows, cols).getId();
        Palette palette = Palettes.insertPalette(db, "Rope", SchemeTypes.blank(), 0, 0);
        for (int c : new int[]{R_, B_, W_}) {
            PaletteColors.insertPaletteColor(context, db, palette.getId(), Color.red(c), Color.green(c), Color.blue(c), "");
        }
        ArrayList<SchemeDataEntity> schemeData = new ArrayList<>();
        for (int c : data) {
            schemeData.add(new SchemeDataEntity(c));
        }
        SchemeEntity scheme = Schemes.insertScheme(db, "Scheme A", templateId, palette.getId(), 0, false);
        SchemeDataDao.saveSchemeData(db, scheme.getId(), schemeData);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        scheme.setThumbnail(png.toByteArray());
        Schemes.updateScheme(db, scheme);
        WorkEntity work = WorkDao.insertWork(db, scheme.getId(), scheme.getImage());
        helper.close();
        return work;
    }

    WorkEntity flatWork() {
        // A 3 × 4 grid filled with FLAT.
        return createWork(TemplateTypes.getGridType(), 3, 4, FLAT);
    }

    WorkActivity openWork(WorkEntity work) {
        // The activity reads the work id from "key". Loading finishes off the main thread, hence
        // the poll.
        Intent intent = new Intent(context, WorkActivity.class).putExtra("key", work.getId());
        WorkActivity activity = Robolectric.buildActivity(WorkActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.loaded && !activity.progressDialog.isShowing());
        return activity;
    }

    WorkEntity stored(WorkEntity work) {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        // Reads the work afresh so the test sees what the activity persisted; the result is null
        // once the work has been deleted.
        WorkEntity found = WorkDao.findWork(helper.getWritableDatabase(), work.getId());
        helper.close();
        return found;
    }

    static Object field(Object o, String name) {
        // Reflection into private fields such as mediaPlayer, playbackThread, the renderers and
        // their builders.
        return ReflectionHelpers.getField(o, name);
    }

    /** Clicks the visible button with this content description. */
    static void click(Activity activity, int contentDescription) {
        ArrayList<View> found = new ArrayList<>();
        String text = activity.getString(contentDescription);
        // findViewsWithText matches content descriptions case-insensitively by substring, and view
        // groups pass over children that aren't VISIBLE. The loop then keeps only an exact match,
        // and reaching the end without one fails the test.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (text.contentEquals(view.getContentDescription())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no visible " + text);
    }

    static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Object parent, int id) {
        // Accepts an activity or a view as the root of the lookup; the found view must be a
        // TextView.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that comes due; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static void layout(Activity activity) {
        // An exact 480 × 800 measure and layout of the whole window makes RecyclerViews bind their
        // rows and Spinners report new selections; the idle then runs anything posted meanwhile.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle(0);
    }

    /** Waits until the playback has started the n-th sound. */
    void awaitSound(WorkActivity activity, int n) {
        TestSupport.waitFor(() -> {
            // isPlaying can throw IllegalStateException while the player is in a state that
            // forbids the call; that is treated as not playing yet.
            try {
                MediaPlayer player = (MediaPlayer) field(activity, "mediaPlayer");
                return played.size() == n && player != null && player.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        });
    }

    /** Pauses and lets the playback thread end before any new start. */
    static void pause(WorkActivity activity) throws Exception {
        // The thread is read before the click because pausing can clear the field. Joining for up
        // to 5 s waits for it to exit, and the 100 ms idle then runs what it posted to the main
        // thread.
        Thread playback = (Thread) field(activity, "playbackThread");
        click(activity, R.string.cd_pause);
        playback.join(5000);
        idle(100);
    }

    DataSource raw(int res) {
        // The android.resource URI of a raw resource, the form compared against the recorded data
        // sources.
        return DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + res);
    }

    /** Runs a renderer's surface callbacks and one frame, as the GL thread would. */
    static GLSurfaceView.Renderer frame(WorkActivity activity, String renderer) {
        GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) field(activity, renderer);
        r.onSurfaceCreated(null, null);
        // A 360 × 300 viewport; the GL arguments are null because these callbacks run without a GL
        // context.
        r.onSurfaceChanged(null, 360, 300);
        r.onDrawFrame(null);
        return r;
    }

    /** The colour a renderer's mesh gives bead i. */
    static float[] shade(Object renderer, int i) {
        // The builder's renderer holds one flat colours array. Bead i's block starts at i × 18 and
        // its first three values are compared; for example, bead 4 reads indices 72 to 74.
        float[] colors = (float[]) field(((PatternBuilder) field(renderer, "builder")).getRenderer(), "colors");
        return Arrays.copyOfRange(colors, i * 18, i * 18 + 3);
    }

    static void drag(View surface, float up) {
        // A press at (100, 250) moved up by `up` px and released. Positive values drag upward,
        // which moves forward at 100 px a run in the flat test, and negative values drag down.
        surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 250, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 250 - up, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 250 - up, 0));
    }

    @Test
    public void workListShowsOpensAndDeletesWorks() {
        WorkEntity work = flatWork();
        // Position and progress are set directly so the card's percentage is known; progress 33
        // shows as "33".
        work.setPosition(2);
        work.setProgress(33);
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        WorkDao.updateWork(helper.getWritableDatabase(), work);
        helper.close();
        // Skips the intro. With a work stored, NavigationActivity opens on the Work tab, whose
        // list is polled until it has an adapter.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstStart", false).commit();

        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView list = navigation.findViewById(R.id.work_recyclerView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        layout(navigation);
        View card = list.getChildAt(0);
        assertEquals("Rope", text(card, R.id.textview_title));
        assertEquals("Scheme A", text(card, R.id.textview_subtitle));
        assertEquals("33", text(card, R.id.percentTextView));
        assertTrue(((ImageView) card.findViewById(R.id.imageview_icon)).getDrawable() != null);

        card.performClick();
        Intent open = shadowOf(navigation).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(work.getId(), open.getStringExtra("key"));

        // The card's details button opens a popup. The loop walks first children down to its
        // ListView, whose item 0 deletes the work once the dialog is confirmed.
        card.findViewById(R.id.work_details_imageButton).performClick();
        View menu = shadowOf(navigation.getApplication()).getLatestPopupWindow().getContentView();
        while (!(menu instanceof ListView)) {
            menu = ((ViewGroup) menu).getChildAt(0);
        }
        ((ListView) menu).performItemClick(null, 0, 0);
        confirm();
        assertNull(stored(work));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void flatWorkStepsRunByRunAndDragsOnlyWhenUnlocked() {
        WorkEntity work = flatWork();
        WorkActivity activity = openWork(work);
        // The full time below works out as 5 × 2.5 + 12 × 1 = 24.5 s, shown as 0:00:25.
        assertEquals("Rope", text(activity, R.id.textview_title));
        assertEquals("Scheme A", text(activity, R.id.textview_subtitle));
        // 5 runs and 12 beads at speed 1: 2.5 s a run + 1 s a bead
        assertEquals("0:00:25", text(activity, R.id.workFullTime));
        // the scroll labels: one batch per run length (2, 1, 3, 4)
        assertEquals(4, ((PatternBuilder) field(frame(activity, "scrollRenderer"), "builder")).getRenderer().getBatches().size());

        // Each forward press completes one run. After two, 4 of 12 beads are done, giving 33.33
        // percent, and what is left is 3 runs and 8 beads: 7.5 + 8 = 15.5 s, shown as 0:00:16. The
        // stored position counts runs, and progress is the whole percent.
        press(activity, R.id.forward_image_button);
        press(activity, R.id.forward_image_button);
        // two runs (4 beads) done; the next run, red 1, is bead 4 of the serpentine
        assertEquals("33.33", text(activity, R.id.percentTextView));
        assertEquals("0:00:16", text(activity, R.id.workLeftTime));
        assertEquals(2, stored(work).getPosition());
        assertEquals(33, stored(work).getProgress());
        // frame rebuilds the grid mesh for the current position. Bead 3, finished, keeps its blue
        // and bead 4 is green. Bead 5, not reached yet, is blue in the data but has a red
        // component above 0.6.
        Object grid = frame(activity, "gridRenderer");
        assertArrayEquals(new float[]{0, 0, 1}, shade(grid, 3), 0);
        assertArrayEquals(GREEN, shade(grid, 4), 0);
        assertTrue(shade(grid, 5)[0] > 0.6f);
        // Back undoes one run.
        press(activity, R.id.back_image_button);
        assertEquals(1, stored(work).getPosition());

        // The touch surface is the first child of the progress layout; while locked, a drag
        // changes nothing.
        View surface = ((ViewGroup) activity.findViewById(R.id.work_progress_layout)).getChildAt(0);
        drag(surface, 200);
        assertEquals(1, stored(work).getPosition());
        click(activity, R.string.cd_unlock);
        // 100 px a run
        drag(surface, 200);
        // Two runs forward from position 1 reach 3. Red 2, blue 2 and red 1 make 5 finished beads,
        // 5 / 12 = 41.67 percent, and bead 5 now belongs to the current blue run.
        assertEquals(3, stored(work).getPosition());
        assertEquals("41.67", text(activity, R.id.percentTextView));
        // The same renderer object is redrawn, so grid still refers to it.
        frame(activity, "gridRenderer");
        assertArrayEquals(GREEN, shade(grid, 5), 0);
        click(activity, R.string.cd_lock);
        // Locked again, a downward drag does not move back; reopening shows the position was
        // stored.
        drag(surface, -200);
        assertEquals(3, stored(work).getPosition());
        activity.finish();
        assertEquals("41.67", text(openWork(work), R.id.percentTextView));
    }

    @Test
    public void cylinderWorkBuildsScrollGridAndSpiral() {
        // rows walked right to left: blue 1, red 2, blue 3, red 1, white 2
        WorkActivity activity = openWork(createWork(TemplateTypes.getSpiralType(), 3, 3,
                new int[]{R_, R_, B_, B_, B_, B_, W_, W_, R_}));
        // The spiral type adds exactly one view to the spiral layout and one to the full layout.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.work_progress_spiral_layout)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.work_progress_full_layout)).getChildCount());

        // One run of 9 beads done: 1 / 9 = 11.11. Both renderers follow the same order: bead 0
        // (blue 1) keeps blue, beads 1 and 2 (red 2) are green, and bead 3, blue but not reached,
        // has red above 0.6.
        press(activity, R.id.forward_image_button);
        assertEquals("11.11", text(activity, R.id.percentTextView));
        for (String name : new String[]{"gridRenderer", "spiralRenderer"}) {
            Object renderer = frame(activity, name);
            assertArrayEquals(name, new float[]{0, 0, 1}, shade(renderer, 0), 0);
            assertArrayEquals(name, GREEN, shade(renderer, 1), 0);
            assertArrayEquals(name, GREEN, shade(renderer, 2), 0);
            assertTrue(name, shade(renderer, 3)[0] > 0.6f);
        }
    }

    @Test
    public void autoModeSpeaksRunWaitsByCountAndSpeedAndPauses() {
        WorkEntity work = flatWork();
        WorkActivity activity = openWork(work);
        click(activity, R.string.cd_auto_controls);
        // From speed 1, four slower presses reach 0.25 and one faster press gives 0.5. Each run
        // counts 2.5 s and each bead the speed in seconds: 12.5 + 12 × 0.25 = 15.5 (0:00:16) and
        // 12.5 + 12 × 0.5 = 18.5 (0:00:19).
        for (int i = 0; i < 4; i++) {
            click(activity, R.string.cd_slower);
        }
        assertEquals("0.25", text(activity, R.id.autoControlsSpeedTextView));
        assertEquals("0:00:16", text(activity, R.id.workFullTime));
        click(activity, R.string.cd_faster);
        assertEquals("0.5", text(activity, R.id.autoControlsSpeedTextView));
        assertEquals("0:00:19", text(activity, R.id.workFullTime));

        // Start plays the colour name, then the run length, each 50 ms long from setUp's provider;
        // the 60 ms idle lets both end.
        press(activity, R.id.start_image_button);
        awaitSound(activity, 1);
        idle(60);
        assertEquals(Arrays.asList(raw(R.raw.red_en), raw(R.raw.two_en)), played);
        // after the count (at 100 ms), 2 beads at speed 0.5 = 1 s
        idle(900);
        // 960 ms after the first sound, the first run is not done. After 140 ms more, past the 1.1
        // s mark, the position becomes 1, and the next run's colour, blue, is the third sound.
        assertEquals(0, stored(work).getPosition());
        idle(140);
        assertEquals(1, stored(work).getPosition());
        awaitSound(activity, 3);
        assertEquals(raw(R.raw.blue_en), played.get(2));

        // Pausing stops both stepping and sound: 5 s later nothing has moved, no further sound was
        // set and start is visible again.
        click(activity, R.string.cd_pause);
        idle(5000);
        assertEquals(1, stored(work).getPosition());
        assertEquals(3, played.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_image_button).getVisibility());
        activity.finish();

        WorkActivity again = openWork(work);
        // Auto mode and speed 0.5 are restored when the work is opened again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.cardViewAutoControl).getVisibility());
        assertEquals("0.5", text(again, R.id.autoControlsSpeedTextView));
    }

    @Test
    public void autoModeStopsOnceWhenARunsColourHasNoName() throws Exception {
        WorkEntity work = flatWork();
        // the work's colour names know blue and white only: the first run, red, has none
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        WorkColorEntryDao.insertWorkColorEntry(db, work.getId(), B_, "BLUE");
        WorkColorEntryDao.insertWorkColorEntry(db, work.getId(), W_, "WHITE");
        helper.close();
        WorkActivity activity = openWork(work);
        click(activity, R.string.cd_auto_controls);
        press(activity, R.id.start_image_button);
        // Playback ends by itself: the thread field becomes null, exactly one toast is shown, no
        // sound plays and start is visible again.
        TestSupport.waitFor(() -> field(activity, "playbackThread") == null);
        idle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_image_button).getVisibility());
        assertTrue(played.isEmpty());
    }

    @Test
    @Config(qualifiers = "ru")
    public void autoModeSpeaksRussianNumbers() throws Exception {
        // One row of 1134 beads: 13 red, 21 blue and 1100 white, so the counts need multi-word
        // numbers. The "ru" qualifier selects the _ru sound resources.
        int[] data = new int[13 + 21 + 1100];
        Arrays.fill(data, 0, 13, R_);
        Arrays.fill(data, 13, 34, B_);
        Arrays.fill(data, 34, data.length, W_);
        WorkActivity activity = openWork(createWork(TemplateTypes.getGridType(), 1, data.length, data));
        click(activity, R.string.cd_auto_controls);
        // Three slower presses give the 0.25 speed used in the timing comment: 13 × 0.25 s = 3.25
        // s.
        for (int i = 0; i < 3; i++) {
            click(activity, R.string.cd_slower);
        }
        press(activity, R.id.start_image_button);
        awaitSound(activity, 1);
        // name and count (50 ms each), then 13 beads at speed 0.25; no idling past the step, the next run is
        // spoken from the playback thread
        idle(100 + 3250);
        awaitSound(activity, 3);
        idle(120);
        // After the blue run's three sounds (name, twenty, one), the test pauses, steps manually
        // to the white run and restarts, so the second start begins at the 1100 run.
        pause(activity);
        click(activity, R.string.cd_manual_controls);
        press(activity, R.id.forward_image_button);
        click(activity, R.string.cd_auto_controls);
        press(activity, R.id.start_image_button);
        // The sixth sound is white; 180 ms more covers the three 50 ms words of 1100.
        awaitSound(activity, 6);
        idle(180);
        click(activity, R.string.cd_pause);
        // The expected list: 13 as one word, 21 as twenty and one, and 1100 as one, thousand, one
        // hundred.
        assertEquals(Arrays.asList(raw(R.raw.red_ru), raw(R.raw.thirteen_ru),
                raw(R.raw.blue_ru), raw(R.raw.twenty_ru), raw(R.raw.one_ru),
                raw(R.raw.white_ru), raw(R.raw.one_ru), raw(R.raw.thousand_ru), raw(R.raw.one_hundred_ru)), played);
    }

    @Test
    public void resetInfoSwapAndDeleteWork() {
        WorkEntity work = flatWork();
        WorkActivity activity = openWork(work);
        press(activity, R.id.forward_image_button);
        press(activity, R.id.forward_image_button);
        // A reset after two runs, once confirmed, stores position and progress as 0 and shows
        // 0.00.
        click(activity, R.string.cd_reset_progress);
        confirm();
        assertEquals(0, stored(work).getPosition());
        assertEquals(0, stored(work).getProgress());
        assertEquals("0.00", text(activity, R.id.percentTextView));

        click(activity, R.string.cd_info);
        // The info dialog fills in after a poll, showing 12 beads and 3 distinct colours for FLAT.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewTotalBeads) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("12", text(info.getWindow().getDecorView(), R.id.textViewTotalBeads));
        assertEquals("3", text(info.getWindow().getDecorView(), R.id.textViewTotalColors));
        info.dismiss();

        // Swapping, once confirmed, finishes the activity and starts it again with the same key.
        // The stored work is marked reversed and its position reset to 0, though one run had been
        // done.
        press(activity, R.id.forward_image_button);
        click(activity, R.string.cd_swap_direction);
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(work.getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
        assertTrue(stored(work).isReversed());
        assertEquals(0, stored(work).getPosition());
        WorkActivity reversed = openWork(work);
        // reversed, the first run is the white row of 4
        press(reversed, R.id.forward_image_button);
        // The white run is 4 beads: 4 / 12 = 33.33 percent.
        assertEquals("33.33", text(reversed, R.id.percentTextView));

        // Delete, once confirmed, removes the row and finishes the screen.
        click(reversed, R.string.cd_delete);
        confirm();
        assertNull(stored(work));
        assertTrue(reversed.isFinishing());
    }

    @Test
    public void settingsChangeTheSpokenColourName() {
        WorkEntity work = flatWork();
        WorkActivity activity = openWork(work);
        click(activity, R.string.cd_auto_controls);
        // The settings screen is started for a result, from the auto controls.
        click(activity, R.string.cd_settings);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WorkSettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        WorkSettingsActivity settings = Robolectric.buildActivity(WorkSettingsActivity.class, next.intent).setup().get();
        // Settings loads in the background like the other screens; layout then binds its three
        // colour rows.
        TestSupport.waitFor(() -> settings.loaded && !settings.progressDialog.isShowing());
        layout(settings);
        RecyclerView list = settings.findViewById(R.id.work_colors_recyclerView);
        assertEquals(3, list.getChildCount());
        // listed white, red, blue
        View red = list.getChildAt(1);
        // Row 1 is red. Its group spinner starts on RED, and picking FIREBRICK in the colour
        // spinner changes the name red is spoken with.
        assertEquals(R_, ((CardView) red.findViewById(R.id.colorCardView)).getCardBackgroundColor().getDefaultColor());
        Spinner groups = red.findViewById(R.id.group_color_spinner);
        assertEquals("RED", ((ColorEntry) groups.getSelectedItem()).getName());
        Spinner colors = red.findViewById(R.id.color_spinner);
        for (int i = 0; i < colors.getCount(); i++) {
            if (((ColorEntry) colors.getItemAtPosition(i)).getName().equals("FIREBRICK")) {
                colors.setSelection(i);
            }
        }
        layout(settings);
        // blue taken to another group: its colours are listed and the first one is stored
        View blue = list.getChildAt(2);
        Spinner blueGroups = blue.findViewById(R.id.group_color_spinner);
        for (int i = 0; i < blueGroups.getCount(); i++) {
            if (((ColorEntry) blueGroups.getItemAtPosition(i)).getName().equals("GREEN")) {
                blueGroups.setSelection(i);
            }
        }
        layout(settings);
        // After blue's group becomes GREEN, its colour spinner lists that group. The selected
        // entry matches the name stored for the third work colour entry, in the list's order.
        ColorEntry green = (ColorEntry) ((Spinner) blue.findViewById(R.id.color_spinner)).getSelectedItem();
        assertEquals("GREEN", green.getGroup());
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        assertEquals(green.getName(), WorkColorEntryDao.listWorkColorEntries(helper.getWritableDatabase(), work.getId()).get(2).getColorName());
        helper.close();
        // Going back reports RESULT_OK. Handing that result to the work screen makes the first
        // spoken sound, for the red run, FIREBRICK's English recording.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        press(activity, R.id.start_image_button);
        awaitSound(activity, 1);
        click(activity, R.string.cd_pause);
        assertEquals(raw(new ColorPalette().getColorsByName().get("FIREBRICK").getEnRawRes()), played.get(0));
    }
}
