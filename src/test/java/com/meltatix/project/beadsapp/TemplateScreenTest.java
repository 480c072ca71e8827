/*
 * Exercises the template screen end to end under Robolectric. Each test stores templates, palettes
 * and schemes directly through the DAOs and opens TemplateActivity with the template id in the
 * "key" extra. It then drives the screen's buttons and dialogs through small helpers and reads the
 * database back to check what the screen wrote. The dialog helpers always act on ShadowDialog's
 * latest dialog, so open clears recorded dialogs once loading ends. press idles the main looper
 * around each click so that posted work runs. Stored colours are compared as opaque ARGB ints, so
 * they match Color constants directly.
 */
package com.meltatix.project.beadsapp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.graphics.Color.BLACK;
import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static com.meltatix.project.beadsapp.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.dao.*;
import com.meltatix.project.beadsapp.database.entities.*;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Issue 5: the template screen's jobs, driven through TemplateActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateScreenTest {
    private static final String FLAT = "flat";
    private static final String CYLINDER = "cylinder";
    /**
     * JUnit makes a new instance per test, so each test opens its own helper and writable
     * database, and close() releases them afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BeadsDatabaseHelper helper = new BeadsDatabaseHelper(app);
    private final SQLiteDatabase db = helper.getWritableDatabase();

    @After
    public void close() {
        helper.close();
    }

    /**
     * Every template is titled "T"; the DAO takes height before width.
     */
    private TemplateEntity template(String type, int height, int width) {
        return TemplateDao.insertTemplate(db, "T", type, height, width);
    }

    private TemplateEntity stored(TemplateEntity template) {
        return TemplateDao.findTemplate(db, template.getId());
    }

    /**
     * Waits for the activity's loaded flag, then resets ShadowDialog so dialog() only returns
     * dialogs the test opens itself.
     */
    private static TemplateActivity open(Intent intent) {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        waitFor(() -> activity.loaded);
        ShadowDialog.reset();
        return activity;
    }

    private TemplateActivity open(TemplateEntity template) {
        return open(new Intent(app, TemplateActivity.class).putExtra("key", template.getId()));
    }

    /**
     * The cast assumes the latest dialog is an AlertDialog; it is null if none was shown since the
     * last reset.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling before the click lets pending main-thread work, such as showing the dialog, finish.
     * Idling after it runs whatever the click posted.
     */
    private static void press(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * toggle flips a switch or radio button, so calling it twice on the same control restores its
     * state.
     */
    private static void check(int id) {
        ((CompoundButton) dialog().findViewById(id)).toggle();
    }

    /**
     * Returns the field's error as text, or the string "null" when no error was set. Tests compare
     * this with the expected validation message.
     */
    private static String save(int field, String text) {
        EditText edit = dialog().findViewById(field);
        edit.setText(text);
        press(BUTTON_POSITIVE);
        return String.valueOf(edit.getError());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Matches views by content description and clicks the first; with no match, get(0) throws.
     */
    private static void clickDescribed(Activity activity, int description) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
    }

    /**
     * allMatch is true only when every id is visible; with no ids it is true.
     */
    private static boolean shown(Activity activity, int... ids) {
        return Arrays.stream(ids).allMatch(id -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Measuring and laying out at 480x800 makes the RecyclerView bind holders for visible rows.
     * Positions that are not bound yield null, which the waits poll on.
     */
    private static RecyclerView.ViewHolder card(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view.findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView.ViewHolder listed(TemplateActivity activity, int position) {
        return card(activity, R.id.template_scheme_recyclerView, position);
    }

    private ArrayList<SchemeEntity> schemes(TemplateEntity template) {
        return Schemes.getSchemesByTemplate(db, template.getId());
    }

    private String type(SchemeEntity scheme) {
        return Palettes.getPalette(app, db, scheme.getPaletteId()).getType();
    }

    /**
     * OR-ing in full alpha lets stored RGB compare with Color constants, e.g. 0x00FF0000 becomes
     * 0xFFFF0000, equal to RED.
     */
    private List<Integer> data(SchemeEntity scheme) {
        return SchemeDataDao.loadSchemeData(db, scheme.getId()).stream().map(d -> d.getColor() | 0xFF000000).collect(Collectors.toList());
    }

    /**
     * Rebuilds opaque colours from each stored channel triple, in the order the DAO returns them.
     */
    private List<Integer> paletteColors(String paletteId) {
        return PaletteColors.getPaletteColors(db, paletteId).stream().map(c -> Color.rgb(c.getRed(), c.getGreen(), c.getBlue())).collect(Collectors.toList());
    }

    /**
     * Colours are inserted in argument order, each split into red, green and blue channels.
     */
    private Palette palette(String type, int... colors) {
        Palette palette = Palettes.insertPalette(db, "P", type, 0, 0);
        for (int c : colors) {
            PaletteColors.insertPaletteColor(app, db, palette.getId(), Color.red(c), Color.green(c), Color.blue(c), "");
        }
        return palette;
    }

    /** A drawn (edited) source scheme, stored as the app stores it; the colours repeat in data order. */
    private SchemeEntity sourceScheme(TemplateEntity template, int... colors) {
        // The scheme, titled "S", gets a fresh edited-type palette with no colours of its own.
        SchemeEntity scheme = Schemes.insertScheme(db, "S", template.getId(), palette(SchemeTypes.getEditedType()).getId(), 0, false);
        ArrayList<SchemeDataEntity> data = new ArrayList<>();
        // With width 4, height 3 and colours R,G,B,K, indices 0..11 cycle R,G,B,K, so every row
        // reads R,G,B,K. The resize tests rely on this layout.
        for (int i = 0; i < template.getWidth() * template.getHeight(); i++) {
            data.add(new SchemeDataEntity(colors[i % colors.length]));
        }
        SchemeDataDao.saveSchemeData(db, scheme.getId(), data);
        // A non-null preview is set before the update writes the scheme back.
        scheme.setPreview(new byte[]{7, 7});
        Schemes.updateScheme(db, scheme);
        return scheme;
    }

    @Test
    public void schemeByHandWithNewPaletteOrCopyOfChosenOne() {
        // Confirming the dialog unchanged must create a 4x5 scheme of 20 white beads, a palette
        // holding only white, and a template preview.
        TemplateEntity template = template(FLAT, 4, 5);
        TemplateActivity activity = open(template);
        click(activity, R.id.create_scheme_manual_image_button);
        press(BUTTON_POSITIVE);
        waitFor(() -> shown(activity, R.id.originalSchemeCard));
        assertTrue(shown(activity, R.id.imageViewEdited, R.id.original_start_scheme, R.id.originalPalette, R.id.add_scheme_imageButton));
        SchemeEntity scheme = schemes(template).get(0);
        assertEquals(20, data(scheme).stream().filter(c -> c == WHITE).count());
        assertEquals(asList(WHITE), paletteColors(scheme.getPaletteId()));
        assertNotNull(stored(template).getPreviewImage());

        // a copy of a chosen library palette, plus white
        palette(SchemeTypes.defaultType(), RED, BLACK);
        TemplateEntity second = template(FLAT, 3, 3);
        TemplateActivity other = open(second);
        click(other, R.id.create_scheme_manual_image_button);
        check(R.id.createNewPaletteSwitch);
        press(BUTTON_POSITIVE);
        waitFor(() -> shown(other, R.id.originalSchemeCard));
        assertEquals(asList(BLACK, RED, WHITE), paletteColors(schemes(second).get(0).getPaletteId()));
    }

    /**
     * Writes a 6x4 PNG split in two colours. leftRight puts first in columns 0-2 and second in
     * 3-5; otherwise first fills rows 0-1 and second rows 2-3. Parent directories are created
     * first.
     */
    private static Uri png(File file, int first, int second, boolean leftRight) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 6; x++) {
                bitmap.setPixel(x, y, (leftRight ? x < 3 : y < 2) ? first : second);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the uCrop stand-in with the intent the template screen started and hands its result back. */
    private static void crop(TemplateActivity activity) {
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // A crop activity that already finished during setup, as with an unreadable image, is not
        // clicked; its result is forwarded as it stands.
        if (!ucrop.isFinishing()) {
            click(ucrop, android.R.id.button1);
        }
        shadowOf(activity).receiveResult(cropIntent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
    }

    /** The photo's original scheme on the card, its simplified scheme in the list; returns the original's colours. */
    private List<Integer> photoSchemes(TemplateActivity activity, TemplateEntity template, int first, int second) {
        waitFor(() -> shown(activity, R.id.originalSchemeCard));
        // A photo scheme shows the original card without the edited image view, and its derived
        // scheme appears in the list.
        assertTrue(!shown(activity, R.id.imageViewEdited) && listed(activity, 0) != null);
        ArrayList<SchemeEntity> schemes = schemes(template);
        // The first stored scheme is the original and the second the generated one. Both hold the
        // same beads, and the generated palette lists the second colour before the first.
        assertEquals(asList(SchemeTypes.getOriginalType(), SchemeTypes.getGeneratedType()), asList(type(schemes.get(0)), type(schemes.get(1))));
        assertEquals(data(schemes.get(0)), data(schemes.get(1)));
        assertEquals(asList(second, first), paletteColors(schemes.get(1).getPaletteId()));
        assertTrue(schemes.get(0).getImage() != null && schemes.get(1).getImage() != null && stored(template).getPreviewImage() != null);
        return data(schemes.get(0));
    }

    @Test
    public void schemesFromGalleryAndCameraPhotosAndCropError() throws Exception {
        // A 4x6 template matches the 6x4 test image's proportions.
        TemplateEntity template = template(FLAT, 4, 6);
        TemplateActivity activity = open(template);
        click(activity, R.id.create_scheme_gallery_imageButton);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Clears intents the click started, so the null check after the denial sees only what the
        // denied result starts.
        shadowOf(activity).clearNextStartedActivities();
        // Request code 100 with result -1 (denied) must toast the permission message and start
        // nothing; after granting, result 0 must start a pick intent.
        activity.onRequestPermissionsResult(100, asked, new int[]{-1});
        assertEquals(activity.getString(R.string.text_all_permissions_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(100, asked, new int[]{0});
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = png(new File(activity.getCacheDir(), "photo.png"), RED, BLUE, true);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        crop(activity);
        // Beads 18..23 form row 3 of the 6-wide scheme; the left and right halves of the image
        // stay red and blue.
        assertEquals(asList(RED, RED, RED, BLUE, BLUE, BLUE), photoSchemes(activity, template, RED, BLUE).subList(18, 24));

        // a cylinder template from the camera
        template = template(CYLINDER, 4, 6);
        activity = open(template);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // Robolectric has no MediaStore provider to turn the camera's file Uri into a content Uri (done below API 30)
        app.getApplicationInfo().targetSdkVersion = 30;
        click(activity, R.id.create_scheme_camera_imageButton);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The photo is written to the file path the capture intent asked for: green on top, blue
        // below. The result intent is null because the image is already at that path.
        png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), GREEN, BLUE, false);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop(activity);
        // the spiral's rows alternate between width and width + 1 beads: one blue bead moves up into row 1
        List<Integer> original = photoSchemes(activity, template, GREEN, BLUE);
        assertEquals(asList(GREEN, BLUE, GREEN), original.subList(5, 8));
        // With 24 beads and green covering half the photo, only 11 beads end up green, not 12.
        assertEquals(11, original.stream().filter(c -> c == GREEN).count());

        // an empty image replaces the previous temp image; the crop cannot read it: UCrop.RESULT_ERROR's message shows
        TemplateEntity other = template(FLAT, 4, 6);
        TemplateActivity second = open(other);
        click(second, R.id.create_scheme_gallery_imageButton);
        // createTempFile leaves a zero-length file, which the crop cannot decode.
        File empty = File.createTempFile("empty", ".png");
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        crop(second);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot decode image"));
        // A failed crop must store no scheme at all.
        assertTrue(schemes(other).isEmpty());
    }

    @Test
    public void derivedSchemesListedOpenedAndRecoloured() {
        TemplateEntity template = template(FLAT, 3, 4);
        // The second colour sits close to pure red; blue and green are far from it.
        sourceScheme(template, RED, Color.rgb(250, 10, 10), BLUE, GREEN);
        int darkRed = Color.rgb(200, 0, 0);
        palette(SchemeTypes.defaultType(), BLACK, WHITE, darkRed);
        TemplateActivity activity = open(template);

        // reduce the colours: near colours merge (an empty name is refused first)
        click(activity, R.id.add_scheme_imageButton);
        // An empty title keeps the dialog open with this error; the next save fills in the title
        // and succeeds.
        assertEquals(activity.getString(R.string.validation_scheme_name_cannot_be_empty), save(R.id.scheme_title, ""));
        save(R.id.scheme_title, "Reduced");
        waitFor(() -> listed(activity, 0) != null);
        // Index 1 because the source scheme stored earlier is index 0.
        SchemeEntity reduced = schemes(template).get(1);
        // The near-red bead merges into red, leaving a three-colour palette.
        assertEquals(asList(RED, RED, BLUE, GREEN), data(reduced).subList(0, 4));
        assertEquals(asList(BLUE, GREEN, RED), paletteColors(reduced.getPaletteId()));

        // map onto a chosen palette
        click(activity, R.id.add_scheme_imageButton);
        // With useOriginalColorsSwitch toggled, beads map onto the library palette: both reds
        // become darkRed, and blue and green become black.
        check(R.id.useOriginalColorsSwitch);
        save(R.id.scheme_title, "Mapped");
        waitFor(() -> listed(activity, 1) != null);
        assertEquals(asList(darkRed, darkRed, BLACK, BLACK), data(schemes(template).get(2)).subList(0, 4));

        // open the scheme (request 4) and its palette (request 3); a colour changed there recolours the scheme on return
        listed(activity, 0).itemView.performClick();
        // List position 0 holds the reduced scheme; its id travels in "key".
        assertEquals(reduced.getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
        listed(activity, 0).itemView.findViewById(R.id.scheme_palette_imageButton).performClick();
        Intent colors = shadowOf(activity).getNextStartedActivity();
        // The palette screen opens editable: "readonly" is "0".
        assertEquals(asList(reduced.getPaletteId(), "0"), asList(colors.getStringExtra("key"), colors.getStringExtra("readonly")));
        // Index 2 is red in the reduced palette's order checked above. Setting green to 255 turns
        // it into yellow, (255,255,0).
        ColorEntity red = PaletteColors.getPaletteColors(db, reduced.getPaletteId()).get(2);
        red.setGreen(255);
        PaletteColors.updatePaletteColor(app, db, red);
        shadowOf(activity).receiveResult(colors, Activity.RESULT_OK, null);
        // Recolouring after the result runs asynchronously, so the test polls the stored beads.
        waitFor(() -> data(reduced).get(0) == Color.YELLOW);
        assertEquals(asList(Color.YELLOW, Color.YELLOW, BLUE, GREEN), data(reduced).subList(0, 4));
    }

    @Test
    public void editTemplateValidatesAndKeepsSizeOnceSchemesExist() {
        TemplateEntity template = template(FLAT, 10, 10);
        TemplateActivity activity = open(template);
        clickDescribed(activity, R.string.cd_edit);
        // A title of one space is refused as empty.
        assertEquals("Template name cannot be empty", save(R.id.template_title, " "));
        ((EditText) dialog().findViewById(R.id.template_title)).setText("New");
        // Height is accepted only from 3 to 2000.
        assertEquals("Height must be between 3 and 2000", save(R.id.edt_template_height, "2001"));
        ((EditText) dialog().findViewById(R.id.edt_template_height)).setText("400");
        // A non-number width fails the range check.
        assertEquals("Width must be between 3 and 2000", save(R.id.edt_template_width, "x"));
        // 400 x 251 = 100400 beads exceeds the limit; 250 gives exactly 100000 and is accepted.
        assertEquals("Total bead count cannot exceed 100000", save(R.id.edt_template_width, "251"));
        ((Spinner) dialog().findViewById(R.id.spinner_template_type)).setSelection(1);
        save(R.id.edt_template_width, "250");
        TemplateEntity stored = stored(template);
        assertEquals(asList("New", 400, 250, CYLINDER), asList(stored.getTitle(), stored.getHeight(), stored.getWidth(), stored.getType()));
        assertEquals("250", text(activity.findViewById(R.id.textview_width)));

        // once a scheme exists only the title changes
        sourceScheme(stored, RED);
        clickDescribed(activity, R.string.cd_edit);
        // Once a scheme exists, the size fields are hidden and only the title can change.
        assertEquals(View.GONE, dialog().findViewById(R.id.layout_height).getVisibility());
        save(R.id.template_title, "Newer");
        assertEquals("Newer", text(activity.findViewById(R.id.textview_title)));
    }

    @Test
    public void deleteTemplateAndAllSchemesRefusedWhileWorkExists() {
        TemplateEntity template = template(FLAT, 3, 3);
        SchemeEntity scheme = sourceScheme(template, RED);
        // A work that references the scheme must block deleting both the scheme and the template.
        WorkEntity work = WorkDao.insertWork(db, scheme.getId(), null);
        TemplateActivity activity = open(template);
        click(activity, R.id.delete_scheme_imageButton);
        assertEquals(activity.getString(R.string.warning_cannot_delete_scheme_while_work_exist), ShadowToast.getTextOfLatestToast());
        clickDescribed(activity, R.string.cd_delete);
        assertEquals(activity.getString(R.string.warning_cannot_delete_template_while_work_exist), ShadowToast.getTextOfLatestToast());
        // A blocked delete only toasts; no confirmation dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        WorkDao.deleteWork(db, work);

        click(activity, R.id.delete_scheme_imageButton);
        press(BUTTON_POSITIVE);
        assertTrue(schemes(template).isEmpty());
        // Deleting the scheme also removes its palette and shows the empty state again.
        assertNull(Palettes.getPalette(app, db, scheme.getPaletteId()));
        assertTrue(shown(activity, R.id.emptyLayout, R.id.create_scheme_manual_image_button));

        sourceScheme(template, BLUE);
        clickDescribed(activity, R.string.cd_delete);
        // Cancelling keeps the template; confirming removes it with its schemes and finishes the
        // screen.
        press(BUTTON_NEGATIVE);
        assertNotNull(stored(template));
        clickDescribed(activity, R.string.cd_delete);
        press(BUTTON_POSITIVE);
        assertTrue(stored(template) == null && schemes(template).isEmpty() && activity.isFinishing());
    }

    /** Opens the width or height dialog, picks a side and a count, confirms if asked and waits for the new size. */
    private static void resize(TemplateActivity activity, int field, int option, String count, String expected) {
        // The dialog field decides which size label opens the dialog and is then polled.
        int sizeView = field == R.id.edt_cols_count ? R.id.textview_width : R.id.textview_height;
        click(activity, sizeView);
        check(option);
        save(field, count);
        // If a confirmation follows the save, its message must be the harness warning, and it is
        // accepted before waiting.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            assertEquals(activity.getString(R.string.warning_change_width_on_harness_confirmation), text(dialog().findViewById(android.R.id.message)));
            press(BUTTON_POSITIVE);
        }
        // The size changes asynchronously, so the label is polled until it shows the expected
        // count.
        waitFor(() -> text(activity.findViewById(sizeView)).equals(expected));
    }

    @Test
    public void changeWidthShiftsColumns() {
        TemplateEntity template = template(FLAT, 3, 4);
        SchemeEntity scheme = sourceScheme(template, RED, GREEN, BLUE, BLACK);
        TemplateActivity activity = open(template);
        click(activity, R.id.textview_width);
        // At width 4 and a 2000 maximum, up to 1996 columns can be added.
        assertEquals("Columns count must be between 0 and 1996", save(R.id.edt_cols_count, "1997"));
        check(R.id.rbRemoveStart);
        // Removing from the start allows at most 1 column, since 4 - 1 keeps the minimum width of
        // 3.
        assertEquals("Columns count must be between 0 and 1", save(R.id.edt_cols_count, "2"));
        dialog().dismiss();

        // Adding 2 columns at the start makes width 6; row 2 (indices 12..17) becomes W,W,R,G,B,K.
        resize(activity, R.id.edt_cols_count, R.id.rbAddStart, "2", "6");
        assertEquals(asList(WHITE, WHITE, RED, GREEN, BLUE, BLACK), data(scheme).subList(12, 18));
        // Removing 1 at the end leaves width 5; row 1 (indices 5..9) is W,W,R,G,B.
        resize(activity, R.id.edt_cols_count, R.id.rbRemoveEnd, "1", "5");
        assertEquals(asList(WHITE, WHITE, RED, GREEN, BLUE), data(scheme).subList(5, 10));
        resize(activity, R.id.edt_cols_count, R.id.rbRemoveStart, "2", "3");
        // Removing 2 at the start leaves R,G,B, and adding 1 at the end gives R,G,B,W, so row 2
        // occupies indices 8..11.
        resize(activity, R.id.edt_cols_count, R.id.rbAddEnd, "1", "4");
        assertEquals(asList(RED, GREEN, BLUE, WHITE), data(scheme).subList(8, 12));

        // a cylinder asks first (cancel changes nothing); a work blocks the change
        TemplateEntity rope = template(CYLINDER, 3, 4);
        SchemeEntity ropeScheme = sourceScheme(rope, RED, GREEN, BLUE, BLACK);
        TemplateActivity other = open(rope);
        click(other, R.id.textview_width);
        save(R.id.edt_cols_count, "1");
        // The cylinder's confirmation is cancelled, so the stored width must stay 4.
        press(BUTTON_NEGATIVE);
        assertEquals(4, stored(rope).getWidth());
        resize(other, R.id.edt_cols_count, R.id.rbRemoveEnd, "1", "3");
        assertEquals(asList(RED, GREEN, BLUE), data(ropeScheme).subList(0, 3));
        WorkDao.insertWork(db, ropeScheme.getId(), null);
        // Clears recorded dialogs, so the null check below sees only what the blocked click opens.
        ShadowDialog.reset();
        click(other, R.id.textview_width);
        assertEquals(other.getString(R.string.warning_cannot_edit_width_while_work_exist), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void changeHeightShiftsRows() {
        // A cylinder one bead wide, so the bead list reads top to bottom as a single column.
        TemplateEntity template = template(CYLINDER, 3, 1);
        SchemeEntity scheme = sourceScheme(template, RED, GREEN, BLUE);
        TemplateActivity activity = open(template);
        // on a cylinder, rows at the top need no confirmation; at the bottom they do (resize checks the question)
        resize(activity, R.id.edt_rows_count, R.id.rbAddTop, "1", "4");
        // One row at the top: W,R,G,B. Removing the bottom row gives W,R,G; adding two at the
        // bottom gives W,R,G,W,W; removing two at the top leaves G,W,W.
        assertEquals(asList(WHITE, RED, GREEN, BLUE), data(scheme));
        resize(activity, R.id.edt_rows_count, R.id.rbRemoveBottom, "1", "3");
        assertEquals(asList(WHITE, RED, GREEN), data(scheme));
        resize(activity, R.id.edt_rows_count, R.id.rbAddBottom, "2", "5");
        assertEquals(asList(WHITE, RED, GREEN, WHITE, WHITE), data(scheme));
        resize(activity, R.id.edt_rows_count, R.id.rbRemoveTop, "2", "3");
        assertEquals(asList(GREEN, WHITE, WHITE), data(scheme));

        WorkDao.insertWork(db, scheme.getId(), null);
        click(activity, R.id.textview_height);
        assertEquals(activity.getString(R.string.warning_cannot_edit_height_while_work_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWorkFromSchemeLeavesForWorkTab() {
        SchemeEntity scheme = sourceScheme(template(FLAT, 3, 3), RED);
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Waits until the navigation screen has loaded and bound the template card.
        waitFor(() -> navigation.loaded && card(navigation, R.id.templates_recyclerView, 0) != null);
        // Drops intents started during startup, so the next one read is the template screen's.
        shadowOf(navigation).clearNextStartedActivities();
        card(navigation, R.id.templates_recyclerView, 0).itemView.performClick();
        Intent opened = shadowOf(navigation).getNextStartedActivity();
        TemplateActivity activity = open(opened);

        click(activity, R.id.original_start_scheme);
        // Starting work from the original card creates exactly one work for the scheme, carrying
        // its image. The screen passes that work's id in "key" and finishes.
        press(BUTTON_POSITIVE);
        ArrayList<WorkEntity> works = WorkDao.listWorks(db);
        assertEquals(1, works.size());
        assertEquals(scheme.getId(), works.get(0).getSchemeId());
        assertArrayEquals(scheme.getImage(), works.get(0).getImage());
        assertEquals(works.get(0).getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
        assertTrue(activity.isFinishing());

        // Handing the template screen's result code back to the navigation screen must switch it
        // to the work tab, listing the new work.
        shadowOf(navigation).receiveResult(opened, shadowOf(activity).getResultCode(), null);
        waitFor(() -> navigation.findViewById(R.id.work_recyclerView) != null
                && card(navigation, R.id.work_recyclerView, 0) != null);
        assertTrue(shown(navigation, R.id.navWorkSelectedBtn));
    }
}
