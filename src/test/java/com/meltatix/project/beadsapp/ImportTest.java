package com.meltatix.project.beadsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.dao.PaletteColors;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.fileFormats.BeadFile;
import com.meltatix.project.beadsapp.fileFormats.CbbParser;
import com.meltatix.project.beadsapp.fileFormats.DbbParser;
import com.meltatix.project.beadsapp.fileFormats.JbbParser;
import com.meltatix.project.beadsapp.templates.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Importing .dbb/.jbb/.cbb pattern files from the Templates tab and into an open template. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // a 4-bead-wide pattern, bottom row first: three used rows, then two background rows
    private static final int[][] ROWS = {{1, 2, 3, 1}, {0, 2, 0, 3}, {0, 1, 2, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    private static final int RED = Color.rgb(200, 0, 0), GREEN = Color.rgb(0, 150, 0), BLUE = Color.rgb(0, 0, 255);

    /**
     * DB-BEAD layout: a 13-byte header, then the width as a little-endian int, so beads start at
     * offset 17. The 25000 bead bytes end at 25017, and 25000 / 4 wide gives the 6250 rows the
     * parser reports.
     */
    private static byte[] dbb(int[][] rows) {
        ByteBuffer b = ByteBuffer.allocate(25073).order(ByteOrder.LITTLE_ENDIAN);
        b.put("DB-BEAD/01:\r\n".getBytes(StandardCharsets.US_ASCII)).putInt(rows[0].length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                // Absolute puts leave the buffer position at 17, which is why the colour block
                // needs the explicit jump below.
                b.put(17 + x + rows[0].length * y, (byte) rows[y][x]);
            }
        }
        b.position(25017);
        b.put(new byte[]{0x0F, 0, 0, (byte) 0x80});
        // The parser's list reads grey 240 first, then these nine entries in order. Zero entries
        // come back as black.
        for (int c : new int[]{RED, GREEN, BLUE, 0, 0, 0, 0, 0, 0}) {
            b.put(new byte[]{(byte) Color.red(c), (byte) Color.green(c), (byte) Color.blue(c), 0});
        }
        return b.array();
    }

    private static byte[] jbb(int[][] rows) {
        // The escaped quotes, the comment holding a stray "(" and the four-value rgb are input the
        // parser has to get past. The expected colours show that the fourth value still yields
        // RED.
        StringBuilder sb = new StringBuilder("(jbb (version 1) (author \"A \\\"B\\\" C\") # comment (x\n"
                + " (colors (rgb 255 255 255) (rgb 200 0 0 255) (rgb 0 150 0) (rgb 0 0 255))\n (view (draft-visible true))\n (model");
        for (int[] row : rows) {
            sb.append(" (row");
            for (int v : row) {
                sb.append(' ').append(v);
            }
            sb.append(')');
        }
        // The two closing parens end the model list and the outer jbb form. The "(x" sits inside
        // the comment.
        return sb.append("))").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * In the parsed result, bead value 0 is white and value n is col[n-1], as
     * parsersReadEachFormat expects. rw is the row width.
     */
    private static byte[] cbb(int[][] rows) {
        StringBuilder re = new StringBuilder();
        for (int[] row : rows) {
            for (int v : row) {
                re.append(re.length() == 0 ? "" : ",").append(v);
            }
        }
        return ("{\"col\":[\"#c80000\",\"#009600\",\"#0000ff\"],\"dci\":0,\"cci\":1,\"sc\":10,\"rw\":4,\"re\":[" + re + "]}")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each file goes to the cache directory and is handed over as a file URI in the chooser's
     * result.
     */
    private static Uri writeFile(Activity activity, String name, byte[] content) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return Uri.fromFile(file);
    }

    private static byte[] flatBeads(int[][] rows) {
        byte[] beads = new byte[rows.length * rows[0].length];
        int i = 0;
        for (int[] row : rows) {
            for (int v : row) {
                beads[i++] = (byte) v;
            }
        }
        return beads;
    }

    private static int[] rgb(List<Integer> colors) {
        // Forces full alpha, so parsed colours compare equal to Color constants whatever alpha the
        // parser left.
        return colors.stream().mapToInt(c -> c | 0xff000000).toArray();
    }

    @Test
    public void parsersReadEachFormat() throws IOException {
        BeadFile dbb = new DbbParser().parse(new ByteArrayInputStream(dbb(ROWS)));
        assertEquals(4, dbb.getWidth());
        assertEquals(6250, dbb.getHeight());
        assertEquals(0, dbb.getEdgeIndex());
        assertArrayEquals(new int[]{Color.rgb(240, 240, 240), RED, GREEN, BLUE, Color.BLACK, Color.BLACK,
                Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK}, rgb(dbb.getColors()));
        // Only the first 20 bytes (5 rows of 4) carry the pattern. The rest of the fixed
        // 25000-byte grid stays 0.
        byte[] grid = new byte[25000];
        System.arraycopy(flatBeads(ROWS), 0, grid, 0, 20);
        assertArrayEquals(grid, dbb.getBeads());

        BeadFile jbb = new JbbParser().parse(new ByteArrayInputStream(jbb(ROWS)));
        BeadFile cbb = new CbbParser().parse(new ByteArrayInputStream(cbb(ROWS)));
        // Unlike DB-BEAD, these two formats report only the rows written: 5, background rows
        // included.
        for (BeadFile file : new BeadFile[]{jbb, cbb}) {
            assertEquals(4, file.getWidth());
            assertEquals(5, file.getHeight());
            assertEquals(0, file.getEdgeIndex());
            assertArrayEquals(new int[]{Color.WHITE, RED, GREEN, BLUE}, rgb(file.getColors()));
            assertArrayEquals(flatBeads(ROWS), file.getBeads());
        }
    }

    // the stored colours of a template's only scheme, top row first
    private static int[] schemeColors(SQLiteDatabase db, TemplateEntity template) {
        ArrayList<SchemeEntity> schemes = Schemes.getSchemesByTemplate(db, template.getId());
        assertEquals(1, schemes.size());
        assertNotNull(schemes.get(0).getImage());
        return SchemeDataDao.loadSchemeData(db, schemes.get(0).getId()).stream()
                .mapToInt(SchemeDataEntity::getColor).toArray();
    }

    /**
     * With alpha fixed at 0xff, signed int order is the same as ordering by red, then green, then
     * blue. Black, 0xFF000000, sorts first.
     */
    private static int[] sorted(int... colors) {
        return Arrays.stream(colors).map(c -> c | 0xff000000).sorted().toArray();
    }

    // sorted, as the DAO lists them by R, G, B
    private static int[] paletteColors(SQLiteDatabase db, TemplateEntity template) {
        String paletteId = Schemes.getSchemesByTemplate(db, template.getId()).get(0).getPaletteId();
        return PaletteColors.getPaletteColors(db, paletteId).stream()
                .mapToInt(c -> Color.rgb(c.getRed(), c.getGreen(), c.getBlue())).toArray();
    }

    // ROWS's used part as the app stores it: the top used row first
    private static int[] expectedScheme(int background) {
        // The two all-background rows are dropped, leaving 3 rows of 4, so 12 cells. y runs from 2
        // down to 0 because ROWS lists the bottom row first.
        int[] palette = {background, RED, GREEN, BLUE};
        int[] out = new int[12];
        for (int y = 2, i = 0; y >= 0; y--) {
            for (int x = 0; x < 4; x++) {
                out[i++] = palette[ROWS[y][x]];
            }
        }
        return out;
    }

    private static NavigationActivity startNavigation() {
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Clicks only reach a settled screen once the empty layout exists and the loading dialog
        // has closed.
        TestSupport.waitFor(() -> navigation.findViewById(R.id.emptyLayout) != null && !navigation.progressDialog.isShowing());
        return navigation;
    }

    // the import button (permission already granted) up to the file chooser's result
    private static void chooseFile(NavigationActivity navigation, Uri uri) {
        navigation.findViewById(R.id.import_imageButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(navigation).getNextStartedActivityForResult();
        // Request code 5 is the file chooser.
        assertEquals(5, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(navigation).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling lets the import dialog appear before callers read the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void importFromTemplatesTabCreatesTemplate() throws IOException {
        NavigationActivity navigation = startNavigation();
        Uri uri = writeFile(navigation, "rope.jbb", jbb(ROWS));

        // the permission is asked for first; its grant reaches the file chooser through the activity
        navigation.findViewById(R.id.import_imageButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(navigation).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The permission request is also recorded as a started activity. Reading it here leaves
        // the chooser as the next one.
        assertEquals(request.requestCode, shadowOf(navigation).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        navigation.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(navigation).getNextStartedActivityForResult();
        assertEquals(5, chooser.requestCode);
        shadowOf(navigation).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();

        // Spinner position 1 is stored as type "cylinder", as asserted below.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_template_type)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = navigation.findViewById(R.id.templates_recyclerView);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());

        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(navigation);
        SQLiteDatabase db = helper.getWritableDatabase();
        TemplateEntity template = TemplateDao.listTemplates(db, false, "by_title_asc").get(0);
        // The name is the file name without its extension. The height is 3 because the two
        // background rows are trimmed.
        assertEquals("rope", template.getName());
        assertEquals("cylinder", template.getType());
        assertEquals(4, template.getWidth());
        assertEquals(3, template.getHeight());
        assertNotNull(template.getPreviewImage());
        assertArrayEquals(expectedScheme(Color.WHITE), schemeColors(db, template));
        assertArrayEquals(sorted(Color.WHITE, RED, GREEN, BLUE), paletteColors(db, template));
        helper.close();
    }

    @Test
    public void topRowWithBeadsOnlyAtTheEdgeIsKept() throws IOException {
        NavigationActivity navigation = startNavigation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The third row has only one bead, at the left edge, and is still kept. Only the all-zero
        // top row is trimmed.
        int[][] rows = {{2, 1, 1, 2}, {1, 2, 2, 1}, {1, 0, 0, 0}, {0, 0, 0, 0}};
        chooseFile(navigation, writeFile(navigation, "edge.jbb", jbb(rows)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = navigation.findViewById(R.id.templates_recyclerView);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);

        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(navigation);
        SQLiteDatabase db = helper.getWritableDatabase();
        TemplateEntity template = TemplateDao.listTemplates(db, false, "by_title_asc").get(0);
        assertEquals(3, template.getHeight());
        int w = Color.WHITE;
        // Top used row first: RED and three whites, then rows 1 and 0 of rows.
        assertArrayEquals(new int[]{RED, w, w, w, RED, GREEN, GREEN, RED, GREEN, RED, RED, GREEN}, schemeColors(db, template));
        helper.close();
    }

    @Test
    public void importIntoOpenEmptyTemplate() throws IOException {
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(RuntimeEnvironment.getApplication());
        // Created at 20 by 10. The import replaces the size with the file's 3 by 4 but keeps the
        // name.
        TemplateEntity created = TemplateDao.insertTemplate(helper.getWritableDatabase(), "Mine", "flat", 20, 10);
        helper.close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Bundle extras = new Bundle();
        extras.putString("key", created.getId());
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class).putExtras(extras)).setup().get();
        TestSupport.waitFor(() -> !activity.progressDialog.isShowing());
        Uri uri = writeFile(activity, "pattern.dbb", dbb(ROWS));

        activity.findViewById(R.id.import_scheme_image_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.waitFor(() -> activity.findViewById(R.id.originalSchemeCard).getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) activity.findViewById(R.id.textview_height)).getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.textview_width)).getText().toString());

        SQLiteDatabase db = helper.getWritableDatabase();
        TemplateEntity template = TemplateDao.findTemplate(db, created.getId());
        assertEquals("Mine", template.getName());
        assertEquals(3, template.getHeight());
        assertEquals(4, template.getWidth());
        int grey = Color.rgb(240, 240, 240);
        // For DB-BEAD the background is the file's grey, not white.
        assertArrayEquals(expectedScheme(grey), schemeColors(db, template));
        // All ten file colours go into the palette, including the six black entries.
        assertArrayEquals(sorted(grey, RED, GREEN, BLUE, 0, 0, 0, 0, 0, 0), paletteColors(db, template));
        helper.close();
    }

    @Test
    public void unknownOrBrokenFileShowsErrorAndCreatesNothing() throws IOException {
        NavigationActivity navigation = startNavigation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        byte[] badMagic = dbb(ROWS);
        // Apart from its first magic byte, the content is a valid file.
        badMagic[0] = 'X';
        // "rope.txt" holds valid jbb content, so the format is chosen by extension and an unknown
        // one is refused. The others are a bad header, a cut-off model and a colour that is not
        // hex.
        byte[][] contents = {jbb(ROWS), badMagic, "(jbb (colors (rgb 1 2 3)) (model (row 0 1) (row 1".getBytes(StandardCharsets.UTF_8),
                "{\"col\":[\"red-ish\"],\"rw\":2,\"re\":[0,1]}".getBytes(StandardCharsets.UTF_8)};
        String[] names = {"rope.txt", "bad.dbb", "cut.jbb", "bad.cbb"};
        for (int i = 0; i < names.length; i++) {
            // Cleared each round, so the wait below sees this file's toast and not the previous
            // one.
            ShadowToast.reset();
            chooseFile(navigation, writeFile(navigation, names[i], contents[i]));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            // The file name is the failure message, so a failure shows which input was accepted
            // wrongly.
            assertEquals(names[i], navigation.getString(R.string.error_loading_file), ShadowToast.getTextOfLatestToast());
        }
        BeadsDatabaseHelper helper = new BeadsDatabaseHelper(navigation);
        assertTrue(TemplateDao.listTemplates(helper.getWritableDatabase(), false, "by_title_asc").isEmpty());
        helper.close();
        // Nothing was created, so the empty state stays shown.
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.emptyLayout).getVisibility());
    }
}
