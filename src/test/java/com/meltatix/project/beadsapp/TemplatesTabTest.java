/*
 * Robolectric tests that drive the templates tab of NavigationActivity through its real views,
 * then check both the screen and the rows read back with TemplateDao. Each test first decides
 * whether the intro should appear (noIntro). It then starts the activity with startNavigation,
 * which polls the main looper until the background load has finished and the list fragment has a
 * view. Templates are seeded straight into the database with fixed timestamps so sort orders are
 * predictable. cardTitles forces a layout so the RecyclerView has bound cards to read, and
 * dialogs, popups and started intents are read back through Robolectric's shadows.
 */
package com.meltatix.project.beadsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.templates.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Templates tab: create, list, sort and open templates; intro; tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTabTest {

    /**
     * The application context shared by all helpers. Each helper opens its own BeadsDatabaseHelper
     * on it and closes it again, so the activity under test and the assertions read the same
     * database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Marks the intro as already seen. commit() writes synchronously, so the flag is in place
     * before startNavigation builds the activity; introOpensOnFirstStartOnlyAndFromHelp is the one
     * test that skips this call and so gets IntroActivity started.
     */
    private static void noIntro() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("firstStart", false).commit();
    }

    /**
     * setup() runs create, start and resume, but the data loads in the background. The wait
     * therefore also requires the progress dialog to be hidden and the fragment in fragment_layout
     * to have a view; only then can tests reach the list's views through activity.findViewById.
     */
    private static ActivityController<NavigationActivity> startNavigation() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        TestSupport.waitFor(() -> activity.loaded && !activity.progressDialog.isShowing()
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getView() != null);
        return controller;
    }

    /**
     * After a tab switch or an activity result, this is the fragment the container currently
     * shows; the tab test expects it to be the only one.
     */
    private static Fragment shownFragment(NavigationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * Creates a 30 × 12 template through the DAO, then overwrites both timestamps on the row with
     * that guidId. With Beta 1000/3000, Gamma 2000/1000 and Alpha 3000/2000, created-ascending is
     * Beta, Gamma, Alpha and modified-ascending is Gamma, Alpha, Beta.
     */
    private TemplateEntity insertTemplate(String title, String type, long created, long modified) {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        TemplateEntity template = TemplateDao.insertTemplate(db, title, type, 30, 12);
        ContentValues cv = new ContentValues();
        cv.put("dateTimeCreated", created);
        cv.put("dateTimeModified", modified);
        db.update("template", cv, "guidId = ?", new String[]{template.getId()});
        helper.close();
        return template;
    }

    /**
     * A small valid PNG whose pixels do not matter, only that it decodes: a card with it gets a
     * BitmapDrawable, and a work can be inserted with an image.
     */
    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * RecyclerView only creates child views during layout, so the list is measured unconstrained
     * and laid out 4000 px tall, enough for every card these tests insert. Titles come back in
     * adapter order, top to bottom, and the result is empty when nothing is bound.
     */
    private List<String> cardTitles(NavigationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.templates_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The click only posts the dialog, so the main looper is idled before ShadowDialog hands back
     * the newest dialog; the cast expects an AlertDialog.
     */
    private static AlertDialog openCreateDialog(NavigationActivity activity) {
        activity.findViewById(R.id.add_template_imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets any reload the positive button posts run before the test checks
     * the list or the database.
     */
    private static void clickAdd(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addButtonCreatesTemplateAndListRefreshes() {
        noIntro();
        NavigationActivity activity = startNavigation().get();
        // The empty layout shows while no template is stored.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());

        AlertDialog dialog = openCreateDialog(activity);
        ((EditText) dialog.findViewById(R.id.template_title)).setText("Rope");
        ((EditText) dialog.findViewById(R.id.edt_template_height)).setText("40");
        ((EditText) dialog.findViewById(R.id.edt_template_width)).setText("8");
        ((Spinner) dialog.findViewById(R.id.spinner_template_type)).setSelection(1);
        clickAdd(dialog);

        assertFalse(dialog.isShowing());
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        List<TemplateEntity> stored = TemplateDao.listTemplates(helper.getWritableDatabase(), false, "by_title_asc");
        helper.close();
        assertEquals(1, stored.size());
        assertEquals("Rope", stored.get(0).getName());
        // Spinner position 1, picked above, is stored as "cylinder"; height and width reach the
        // entity unchanged.
        assertEquals("cylinder", stored.get(0).getType());
        assertEquals(40, stored.get(0).getHeight());
        assertEquals(8, stored.get(0).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyLayout).getVisibility());
        // The list refreshes in place: without restarting the activity, the empty layout is gone
        // and exactly one card shows.
        assertEquals(List.of("Rope"), cardTitles(activity));
    }

    @Test
    public void createDialogRefusesInvalidFieldsAndStaysOpen() {
        noIntro();
        NavigationActivity activity = startNavigation().get();
        AlertDialog dialog = openCreateDialog(activity);
        EditText title = dialog.findViewById(R.id.template_title);
        EditText height = dialog.findViewById(R.id.edt_template_height);
        EditText width = dialog.findViewById(R.id.edt_template_width);

        // All fields are empty here, but only the title's error is asserted.
        clickAdd(dialog);
        assertEquals("Template name cannot be empty", String.valueOf(title.getError()));

        title.setText("T");
        // Each row holds height text, width text, the field expected to carry the error ("h" or
        // "w") and the message. The last row passes both range checks, but 1000 × 101 = 101000
        // beads is over the limit, and that error lands on the width field.
        String[][] cases = {
                {"2", "10", "h", "Height must be between 3 and 2000"},
                {"2001", "10", "h", "Height must be between 3 and 2000"},
                {"", "10", "h", "Height must be between 3 and 2000"},
                {"10", "2", "w", "Width must be between 3 and 2000"},
                {"10", "2001", "w", "Width must be between 3 and 2000"},
                {"1000", "101", "w", "Total bead count cannot exceed 100000"},
        };
        for (String[] c : cases) {
            // Errors are cleared first so a message left on a field by the previous row cannot
            // satisfy this row's assertion.
            height.setError(null);
            width.setError(null);
            height.setText(c[0]);
            width.setText(c[1]);
            clickAdd(dialog);
            assertEquals(c[3], String.valueOf((c[2].equals("h") ? height : width).getError()));
            // An invalid click never closes the dialog, so the same dialog and fields serve every
            // row.
            assertTrue(dialog.isShowing());
        }

        // 1000 × 100 = 100000 is accepted, so the bead limit is inclusive.
        height.setText("1000");
        width.setText("100");
        clickAdd(dialog);
        assertFalse(dialog.isShowing());
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        List<TemplateEntity> stored = TemplateDao.listTemplates(helper.getWritableDatabase(), false, "by_title_asc");
        helper.close();
        assertEquals(1, stored.size());
        // The type spinner was never touched in this test, so its default selection is stored as
        // "flat".
        assertEquals("flat", stored.get(0).getType());
    }

    @Test
    public void listShowsCardsAndSortMenuAppliesAndRemembersOrder() throws Exception {
        noIntro();
        TemplateEntity beta = insertTemplate("Beta", "cylinder", 1000, 3000);
        insertTemplate("Gamma", "flat", 2000, 1000);
        insertTemplate("Alpha", "flat", 3000, 2000);
        // Only Beta gets a preview image, so it is the one card expected to show a bitmap.
        beta.setPreviewImage(png());
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        TemplateDao.updateTemplate(helper.getWritableDatabase(), beta);
        helper.close();

        NavigationActivity activity = startNavigation().get();
        // default order: last modified first (Beta was just updated)
        assertEquals(List.of("Beta", "Alpha", "Gamma"), cardTitles(activity));
        View card = ((RecyclerView) activity.findViewById(R.id.templates_recyclerView)).getChildAt(0);
        // "30 x 12" comes from the fixed height and width that insertTemplate passes to the DAO.
        assertEquals("30 x 12", ((TextView) card.findViewById(R.id.textview_subtitle)).getText().toString());
        assertEquals("Cylinder", ((TextView) card.findViewById(R.id.textview_type)).getText().toString());
        // Beta's icon holds a BitmapDrawable; Gamma, without a preview, has no drawable, and its
        // type label reads "Flat".
        assertTrue(((ImageView) card.findViewById(R.id.imageview_icon)).getDrawable() instanceof BitmapDrawable);
        View gammaCard = ((RecyclerView) activity.findViewById(R.id.templates_recyclerView)).getChildAt(2);
        assertEquals("Flat", ((TextView) gammaCard.findViewById(R.id.textview_type)).getText().toString());
        assertNull(((ImageView) gammaCard.findViewById(R.id.imageview_icon)).getDrawable());

        // sorts[i] is the preference value expected after clicking menu item i, and orders[i] is
        // the card order it must produce; both follow from the fixed timestamps set in
        // insertTemplate.
        String[] sorts = {"by_date_created_asc", "by_date_created_desc", "by_date_modified_asc",
                "by_date_modified_desc", "by_title_asc", "by_title_desc"};
        String[][] orders = {{"Beta", "Gamma", "Alpha"}, {"Alpha", "Gamma", "Beta"}, {"Gamma", "Alpha", "Beta"},
                {"Beta", "Alpha", "Gamma"}, {"Alpha", "Beta", "Gamma"}, {"Gamma", "Beta", "Alpha"}};
        // Index 3, by_date_modified_desc, is checked before any choice, matching the default order
        // asserted above; after each click this tracks the last item chosen.
        int checked = 3;
        for (int i = 0; i < sorts.length; i++) {
            ListView menu = openSortMenu(activity);
            assertEquals(6, menu.getAdapter().getCount());
            // Exactly one of the six items is checked: the previous choice.
            for (int j = 0; j < 6; j++) {
                assertEquals(j == checked, ((MenuItem) menu.getAdapter().getItem(j)).isChecked());
            }
            // Clicking position i fires the popup list's item listener. After idling, the choice
            // is stored under "templatesSort" and the cards are re-sorted.
            menu.performItemClick(null, i, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(sorts[i], PreferenceManager.getDefaultSharedPreferences(context).getString("templatesSort", null));
            assertEquals(List.of(orders[i]), cardTitles(activity));
            checked = i;
        }
        // Reopening the menu after the loop shows by_title_desc, the last choice, still checked.
        assertTrue(((MenuItem) openSortMenu(activity).getAdapter().getItem(5)).isChecked());
    }

    /**
     * The popup is only reachable through the shadow application's latest popup window. Its
     * content view wraps the ListView of menu items, which findList digs out.
     */
    private ListView openSortMenu(NavigationActivity activity) {
        activity.findViewById(R.id.sort_imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return findList(popup.getContentView());
    }

    /**
     * Depth-first search that returns the first ListView found, counting the view itself, or null
     * when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cardOpensTemplateActivityWithItsDetails() {
        noIntro();
        TemplateEntity template = insertTemplate("Bracelet", "flat", 1, 1);
        ActivityController<NavigationActivity> controller = startNavigation();
        NavigationActivity activity = controller.get();
        // Called only to force layout, so child 0 exists to be clicked.
        cardTitles(activity);
        ((RecyclerView) activity.findViewById(R.id.templates_recyclerView)).getChildAt(0).performClick();

        // The card starts TemplateActivity for a result with request code 0, passing the
        // template's id under "key".
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TemplateActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(template.getId(), started.intent.getStringExtra("key"));
        assertEquals(0, started.requestCode);

        // A cancelled result leaves the templates tab in place.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shownFragment(activity) instanceof TemplatesFragment);
        // Building TemplateActivity from the captured intent shows that it loads by that id. The
        // details arrive asynchronously, so the title is polled for.
        TemplateActivity screen = Robolectric.buildActivity(TemplateActivity.class, started.intent).setup().get();
        TestSupport.waitFor(() -> "Bracelet".equals(((TextView) screen.findViewById(R.id.textview_title)).getText().toString()));
        assertEquals(context.getString(R.string.template_type_flat_description),
                ((TextView) screen.findViewById(R.id.textview_description)).getText().toString());
        assertEquals("30", ((TextView) screen.findViewById(R.id.textview_height)).getText().toString());
        assertEquals("12", ((TextView) screen.findViewById(R.id.textview_width)).getText().toString());

        // back on the list it reloads (here: the template was deleted meanwhile)
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        TemplateDao.deleteTemplate(context, helper.getWritableDatabase(), template);
        helper.close();
        // Pausing and resuming makes the list reload from the database, so the deleted template is
        // gone and the empty layout returns.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());
        // a work was started from the template screen (RESULT_OK on request 0): the Work tab shows
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_OK on request 0 switches the container to WorkFragment once the looper idles.
        assertTrue(shownFragment(activity) instanceof WorkFragment);
    }

    @Test
    public void introOpensOnFirstStartOnlyAndFromHelp() {
        // No noIntro call here. On a fresh start the activity launches IntroActivity after
        // loading, so the test polls until an intent is queued.
        NavigationActivity first = startNavigation().get();
        TestSupport.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        // The first start has written firstStart as false, so the second activity starts no intro
        // on its own. Only the help button queues one, and the null check after it proves nothing
        // else was queued.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firstStart", true));
        NavigationActivity second = startNavigation().get();
        second.findViewById(R.id.help_imageButton).performClick();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(second).getNextStartedActivity());

        // The captured intro intent is reused. With 7 slides, six next clicks reach index 6, the
        // last one, where done finishes the activity.
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        assertEquals(7, introActivity.getPager().getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            introActivity.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, introActivity.getPager().getCurrentItem());
        assertFalse(introActivity.isFinishing());
        introActivity.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(introActivity.isFinishing());
    }

    @Test
    public void tabsSwitchByReplaceAndStartOnWorkWhenWorksExist() {
        noIntro();
        NavigationActivity activity = startNavigation().get();
        assertTrue(shownFragment(activity) instanceof TemplatesFragment);

        // Switching tabs replaces the fragment rather than adding one, so the manager holds
        // exactly one. The tapped tab's selected button shows and its plain button hides.
        activity.findViewById(R.id.navWorkBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof WorkFragment);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navWorkSelectedBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navWorkBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navTemplatesBtn).getVisibility());

        activity.findViewById(R.id.navTemplatesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof TemplatesFragment);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navTemplatesSelectedBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_imageButton).getVisibility());

        // With a work stored, a newly started activity opens on the Work tab instead of Templates.
        // The work needs a template and a scheme behind it.
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        TemplateEntity template = TemplateDao.insertTemplate(db, "Rope", "cylinder", 30, 12);
        WorkDao.insertWork(db, Schemes.insertScheme(db, "Scheme", template.getId(), "p", 1, true).getId(), png());
        helper.close();
        NavigationActivity withWork = startNavigation().get();
        assertTrue(shownFragment(withWork) instanceof WorkFragment);
        assertEquals(View.VISIBLE, withWork.findViewById(R.id.navWorkSelectedBtn).getVisibility());
    }

    /**
     * Both halves of a key press are dispatched, as a real back tap would deliver them.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnceWarnsBackTwiceExits() {
        noIntro();
        NavigationActivity activity = startNavigation().get();
        // The first back press only shows the double-tap toast.
        pressBack(activity);
        assertEquals(context.getString(R.string.text_double_tap_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Advancing the main looper clock by 2.1 s lets the exit window lapse. The next press then
        // counts as a first press again, and the one right after it, inside the window, finishes
        // the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack(activity);
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
