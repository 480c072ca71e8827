/*
 * Drives the palette screens through a Robolectric activity lifecycle against the app's real
 * SQLite database, clicking buttons, popup menus and dialogs and then checking both the views and
 * the stored rows. Rows are written and read through short-lived database helpers from db(), while
 * the activities open their own connections. Popup and dialog helpers always act on the latest
 * window Robolectric recorded, so each must run right after the click that opens it.
 * Template-based cases start the palette screen for a result and keep that request in started, so
 * the last case can hand the result back to the template.
 */
package com.meltatix.project.beadsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.PaletteNames;
import com.meltatix.project.beadsapp.database.constants.SchemeTypes;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.Palettes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.database.entities.Palette;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.palette.PaletteColorsActivity;
import com.meltatix.project.beadsapp.palette.PalettesActivity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;
import com.meltatix.project.beadsapp.templates.tasks.BlankSchemeTask;
import com.meltatix.project.beadsapp.templates.tasks.ScaledSchemeTask;
import com.meltatix.project.beadsapp.templates.tasks.SchemeCreateTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.Function;

/** The palettes screen, the palette colours screen and resetting a palette, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PalettesTest {
    /**
     * Resource ids of the two recycler views that card() and count() read.
     */
    private static final int PALETTES = R.id.palettes_recyclerView;
    private static final int COLORS = R.id.palette_colors_recyclerView;

    /**
     * Set by each openFromTemplate call and read at the end of the reset case to deliver the
     * colours screen's result back to the template.
     */
    private ShadowActivity.IntentForResult started;

    /**
     * Runs every task queued on the main looper, so posted dialog shows and adapter updates take
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call opens a fresh helper and closes it in finally, even when work throws, so no
     * connection outlives one lookup or insert.
     */
    private static <T> T db(Function<SQLiteDatabase, T> work) {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(RuntimeEnvironment.getApplication());
        try {
            return work.apply(helper.getWritableDatabase());
        } finally {
            helper.close();
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Items get view holders only after the list has been measured and laid out, so this sizes it
     * to a fixed 480 × 800 first; without that, findViewHolderForAdapterPosition would return null
     * and itemView would throw.
     */
    private static View card(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts adapter items rather than laid-out children, so it needs no layout pass and includes
     * items that would be off screen.
     */
    private static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /**
     * Depth-first search that returns the first ListView met, or null when none exists; views that
     * are not ViewGroups stop the loop at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Titles of the popup menu the card's details button just opened. */
    private static ArrayList<String> menu(Activity activity) {
        // Takes the popup window most recently shown by the application, which is the one the
        // preceding details-button click opened.
        ListView list = findList(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private static void pickMenu(Activity activity, int title) {
        ListView list = findList(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        // Looks the item up by its localized title, so the title must be in the current menu; a
        // missing title gives position -1.
        int position = menu(activity).indexOf(activity.getString(title));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Idles first, because the click that creates a dialog may only post its show.
     */
    private static AlertDialog supportDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the colour picker stand-in's sliders and presses its positive button. */
    private static void pickColor(int red, int green, int blue) {
        idle();
        // The colour picker is a framework AlertDialog, not the support-library one that
        // supportDialog() returns, hence the separate cast.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        ((SeekBar) root.findViewWithTag("red")).setProgress(red);
        ((SeekBar) root.findViewWithTag("green")).setProgress(green);
        ((SeekBar) root.findViewWithTag("blue")).setProgress(blue);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ArrayList<ColorEntity> colorsOf(String paletteId) {
        return db(d -> PaletteColors.getPaletteColors(d, paletteId));
    }

    /**
     * Opens the palettes list the way a user does, from the navigation screen, rather than
     * building PalettesActivity directly.
     */
    private static PalettesActivity openPalettes() {
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The navigation screen loads in the background; clicking before the progress dialog has
        // closed would act on a screen that is not ready.
        TestSupport.waitFor(() -> navigation.findViewById(R.id.emptyLayout) != null && !navigation.progressDialog.isShowing());
        navigation.findViewById(R.id.palette_imageButton).performClick();
        Intent intent;
        // The navigation screen can start other activities first, so started intents are drained
        // until the one for PalettesActivity appears.
        do {
            intent = shadowOf(navigation).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(PalettesActivity.class.getName()));
        return Robolectric.buildActivity(PalettesActivity.class, intent).setup().get();
    }

    @Test
    public void palettesScreenAddsRenamesDeletesAndOpens() {
        PalettesActivity palettes = openPalettes();
        assertEquals(View.VISIBLE, palettes.findViewById(R.id.emptyLayout).getVisibility());
        String emptyName = palettes.getString(R.string.validation_palette_name_cannot_be_empty);

        ArrayList<View> addButtons = new ArrayList<>();
        palettes.getWindow().getDecorView().findViewsWithText(addButtons, palettes.getString(R.string.cd_add),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The add button is located by its content description, not by a resource id.
        addButtons.get(0).performClick();
        AlertDialog add = supportDialog();
        // Pressing OK with an empty name must set an error on the field and leave the dialog open
        // rather than save.
        confirm(add);
        EditText name = add.findViewById(R.id.palette_title);
        assertEquals(emptyName, name.getError().toString());
        assertTrue(add.isShowing());
        name.setText("Sea");
        confirm(add);
        assertFalse(add.isShowing());
        assertEquals(View.GONE, palettes.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("Sea", text(card(palettes, PALETTES, 0), R.id.textview_title));

        card(palettes, PALETTES, 0).findViewById(R.id.palette_details_imageButton).performClick();
        pickMenu(palettes, R.string.menu_title_edit);
        AlertDialog edit = supportDialog();
        name = edit.findViewById(R.id.palette_title);
        // A name made only of a space gets the same error as an empty one, so names are trimmed
        // before the check.
        name.setText(" ");
        confirm(edit);
        assertEquals(emptyName, name.getError().toString());
        assertTrue(edit.isShowing());
        name.setText("Ocean");
        confirm(edit);
        assertEquals("Ocean", text(card(palettes, PALETTES, 0), R.id.textview_title));

        card(palettes, PALETTES, 0).performClick();
        Intent open = shadowOf(palettes).getNextStartedActivity();
        assertEquals(PaletteColorsActivity.class.getName(), open.getComponent().getClassName());
        PaletteColorsActivity colors = Robolectric.buildActivity(PaletteColorsActivity.class, open).setup().get();
        assertEquals("Ocean", text(colors.getWindow().getDecorView(), R.id.textview_title));
        // The colours screen gets the palette id in the "key" extra, which is then used to put a
        // colour straight into the database.
        String paletteId = open.getStringExtra("key");
        db(d -> PaletteColors.insertPaletteColor(palettes, d, paletteId, 1, 2, 3, ""));

        card(palettes, PALETTES, 0).findViewById(R.id.palette_details_imageButton).performClick();
        // Deleting the palette also has to remove its colours, which the zero count from the
        // database afterwards confirms.
        pickMenu(palettes, R.string.menu_title_delete);
        confirm(supportDialog());
        assertEquals(View.VISIBLE, palettes.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(0, colorsOf(paletteId).size());
    }

    @Test
    public void paletteColorsAddEditRenameDelete() {
        PalettesActivity palettes = openPalettes();
        // The palette is inserted directly and refresh() reloads the list, so it becomes card 0
        // without going through the add dialog.
        Palette palette = db(d -> Palettes.insertPalette(d, "Sea", SchemeTypes.defaultType(), 0, 0));
        palettes.refresh();
        card(palettes, PALETTES, 0).performClick();
        PaletteColorsActivity screen = Robolectric.buildActivity(PaletteColorsActivity.class,
                shadowOf(palettes).getNextStartedActivity()).setup().get();
        // An ordinary palette offers adding colours but no reset.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_color_imageButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.reset_palette_imageButton).getVisibility());

        screen.findViewById(R.id.add_color_imageButton).performClick();
        pickColor(10, 20, 30);
        assertEquals(1, colorsOf(palette.getId()).size());
        assertEquals(1, count(screen, COLORS));
        // Adding the same RGB a second time is refused with a toast, and the stored count stays at
        // 1.
        screen.findViewById(R.id.add_color_imageButton).performClick();
        pickColor(10, 20, 30);
        assertEquals(screen.getString(R.string.test_color_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, colorsOf(palette.getId()).size());

        // Clicking a colour card reopens the picker and overwrites that colour in place; the count
        // stays 1.
        card(screen, COLORS, 0).performClick();
        pickColor(200, 100, 50);
        ColorEntity color = colorsOf(palette.getId()).get(0);
        assertEquals(Color.rgb(200, 100, 50), Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));

        card(screen, COLORS, 0).findViewById(R.id.palette_color_details_imageButton).performClick();
        // An editable colour's menu offers three actions.
        assertEquals(3, menu(screen).size());
        pickMenu(screen, R.string.menu_title_rename);
        AlertDialog rename = supportDialog();
        ((EditText) rename.findViewById(R.id.color_title)).setText("Coral");
        confirm(rename);
        assertEquals("Coral", text(card(screen, COLORS, 0), R.id.textview_colorTitle));

        card(screen, COLORS, 0).findViewById(R.id.palette_color_details_imageButton).performClick();
        pickMenu(screen, R.string.menu_title_delete);
        confirm(supportDialog());
        assertEquals(0, colorsOf(palette.getId()).size());
        assertEquals(0, count(screen, COLORS));

        // Leaving after changes reports RESULT_OK to whoever started the screen.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Inserts a grid template of the given size and opens it, waiting until its progress dialog
     * exists and has closed.
     */
    private static TemplateActivity openTemplate(int height, int width) {
        TemplateEntity template = db(d -> TemplateDao.insertTemplate(d, "Rose", TemplateTypes.getGridType(), height, width));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class).putExtra("key", template.getId());
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.progressDialog != null && !activity.progressDialog.isShowing());
        return activity;
    }

    private static TemplateEntity templateOf(TemplateActivity activity) {
        return db(d -> TemplateDao.findTemplate(d, activity.getIntent().getStringExtra("key")));
    }

    /**
     * Opening a palette from a template is a start-for-result whose request code must be 3; the
     * request is kept in started.
     */
    private PaletteColorsActivity openFromTemplate(TemplateActivity template, View paletteButton) {
        paletteButton.performClick();
        started = shadowOf(template).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        return Robolectric.buildActivity(PaletteColorsActivity.class, started.intent).setup().get();
    }

    /**
     * The template's source palette can only be renamed; once a work exists for a scheme, it opens
     * read-only.
     */
    @Test
    public void sourcePaletteOfTemplateIsRenameOnlyAndReadonlyWithWork() {
        TemplateActivity template = openTemplate(3, 4);
        // A one-element array lets the anonymous callback set the flag that waitFor polls.
        boolean[] done = {false};
        new BlankSchemeTask(template, templateOf(template), null, new DialogCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        }).execute();
        TestSupport.waitFor(() -> done[0]);
        template.refresh();

        // The originalPalette button opens the palette of the scheme that BlankSchemeTask created.
        PaletteColorsActivity screen = openFromTemplate(template, template.findViewById(R.id.originalPalette));
        assertEquals(PaletteNames.getSecondOriginalName(), text(screen.getWindow().getDecorView(), R.id.textview_title));
        assertEquals(View.GONE, screen.findViewById(R.id.reset_palette_imageButton).getVisibility());
        View card = card(screen, COLORS, 0);
        // A colour click that opens no dialog leaves the latest dialog unchanged, which is how
        // "nothing opened" is checked.
        Dialog before = ShadowDialog.getLatestDialog();
        card.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        card.findViewById(R.id.palette_color_details_imageButton).performClick();
        // The menu holds only rename, against three entries for an ordinary palette.
        assertEquals(1, menu(screen).size());
        pickMenu(screen, R.string.menu_title_rename);
        AlertDialog rename = supportDialog();
        ((EditText) rename.findViewById(R.id.color_title)).setText("Snow");
        confirm(rename);
        assertEquals("Snow", text(card(screen, COLORS, 0), R.id.textview_colorTitle));
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The template's first scheme gets a work, which must turn its palette read-only the next
        // time it opens.
        db(d -> WorkDao.insertWork(d, Schemes.getSchemesByTemplate(d, templateOf(template).getId()).get(0).getId(), null));
        template.refresh();
        PaletteColorsActivity readonly = openFromTemplate(template, template.findViewById(R.id.originalPalette));
        // The read-only state reaches the colours screen as the string "1" in the "readonly"
        // extra.
        assertEquals("1", readonly.getIntent().getStringExtra("readonly"));
        assertEquals(View.GONE, readonly.findViewById(R.id.add_color_imageButton).getVisibility());
        assertEquals(View.GONE, readonly.findViewById(R.id.reset_palette_imageButton).getVisibility());
        card = card(readonly, COLORS, 0);
        assertEquals(View.GONE, card.findViewById(R.id.palette_color_details_imageButton).getVisibility());
        before = ShadowDialog.getLatestDialog();
        card.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        readonly.onBackPressed();
        // With nothing changeable, back returns RESULT_CANCELED instead of RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(readonly).getResultCode());
    }

    /**
     * A palette mapped onto a scheme may not be deleted, and a palette of that kind offers no
     * reset.
     */
    @Test
    public void paletteUsedByASchemeIsNotDeletedAndOffersNoReset() {
        Palette berry = db(d -> Palettes.insertPalette(d, "Berry", SchemeTypes.defaultType(), 0, 0));
        db(d -> PaletteColors.insertPaletteColor(RuntimeEnvironment.getApplication(), d, berry.getId(), 150, 0, 60, ""));
        TemplateActivity template = openTemplate(3, 4);
        // Both tasks share one counting callback; waiting for 1 before starting the second keeps
        // the blank scheme first and the mapped one second.
        int[] done = {0};
        DialogCallback counted = new DialogCallback() {
            @Override
            public void onSuccess() {
                done[0]++;
            }
        };
        new BlankSchemeTask(template, templateOf(template), null, counted).execute();
        TestSupport.waitFor(() -> done[0] == 1);
        // Builds the scheme "Mapped" from the template using the Berry palette, so Berry is now in
        // use.
        new SchemeCreateTask(template, "Mapped", 0, 0, templateOf(template), berry, counted).execute();
        TestSupport.waitFor(() -> done[0] == 2);

        PalettesActivity palettes = openPalettes();
        // Card 0 is Berry, the only palette in the list, as the later count of 1 shows.
        card(palettes, PALETTES, 0).findViewById(R.id.palette_details_imageButton).performClick();
        pickMenu(palettes, R.string.menu_title_delete);
        confirm(supportDialog());
        assertEquals(palettes.getString(R.string.error_palette_in_use), ShadowToast.getTextOfLatestToast());
        // The refused delete leaves both the list item and Berry's single colour in place.
        assertEquals(1, count(palettes, PALETTES));
        assertEquals(1, colorsOf(berry.getId()).size());

        template.refresh();
        // Scheme card 0 here is the mapped one, so its palette button opens Berry.
        PaletteColorsActivity screen = openFromTemplate(template,
                card(template, R.id.template_scheme_recyclerView, 0).findViewById(R.id.scheme_palette_imageButton));
        assertEquals("Berry", text(screen.getWindow().getDecorView(), R.id.textview_title));
        assertEquals(View.GONE, screen.findViewById(R.id.reset_palette_imageButton).getVisibility());
    }

    /**
     * Keeps the first occurrence of each colour value in a list, so the result is the number of
     * different colours in the scheme's stored data.
     */
    private static int distinctColors(String schemeId) {
        ArrayList<Integer> colors = new ArrayList<>();
        for (SchemeDataEntity data : db(d -> SchemeDataDao.loadSchemeData(d, schemeId))) {
            if (!colors.contains(data.getColor())) {
                colors.add(data.getColor());
            }
        }
        return colors.size();
    }

    @Test
    public void resetPaletteRebuildsFromOriginalAndSchemesFollow() {
        TemplateActivity template = openTemplate(2, 4);
        // two reds 40 apart and two blues 40 apart: 2 colours at the photo's tolerance (105), 4 at slider 12 (25)
        int[] row = {Color.rgb(255, 0, 0), Color.rgb(215, 0, 0), Color.rgb(0, 0, 255), Color.rgb(0, 0, 215)};
        Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // Fills the 4 × 2 bitmap row by row: x runs 0–7, column x % 4 and row x / 4, so both rows
        // repeat row[].
        for (int x = 0; x < 8; x++) {
            photo.setPixel(x % 4, x / 4, row[x % 4]);
        }
        new ScaledSchemeTask(template, templateOf(template), photo).execute();
        TestSupport.waitFor(() -> ((RecyclerView) template.findViewById(R.id.template_scheme_recyclerView)).getAdapter() != null);
        // Picks the scheme whose palette is of the stitched type; the other schemes of the
        // template use palettes of other types.
        SchemeEntity generated = db(d -> {
            for (SchemeEntity scheme : Schemes.getSchemesByTemplate(d, templateOf(template).getId())) {
                if (SchemeTypes.stitched().equals(Palettes.getPalette(template, d, scheme.getPaletteId()).getType())) {
                    return scheme;
                }
            }
            return null;
        });
        assertEquals(2, distinctColors(generated.getId()));

        PaletteColorsActivity screen = openFromTemplate(template,
                card(template, R.id.template_scheme_recyclerView, 0).findViewById(R.id.scheme_palette_imageButton));
        assertEquals(2, count(screen, COLORS));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reset_palette_imageButton).getVisibility());
        // Only a palette generated from the photo shows reset, and its dialog slider starts at the
        // stored level 4.
        screen.findViewById(R.id.reset_palette_imageButton).performClick();
        AlertDialog reset = supportDialog();
        SeekBar slider = reset.findViewById(R.id.seekBar);
        // The confirm is clicked without idle, and waitFor polls the adapter until the rebuild has
        // finished in the background.
        assertEquals(4, slider.getProgress());
        slider.setProgress(12);
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> count(screen, COLORS) == 4);
        assertEquals(4, colorsOf(generated.getPaletteId()).size());
        assertEquals(12, (int) db(d -> Palettes.getPalette(template, d, generated.getPaletteId()).getToleranceLevel()));

        screen.onBackPressed();
        // Hands the colours screen's result back to the template with the saved intent, after
        // which the scheme's data is recomputed against the four new colours.
        shadowOf(template).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        TestSupport.waitFor(() -> distinctColors(generated.getId()) == 4);
    }
}
