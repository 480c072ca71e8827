/*
 * Drives a cold start under Robolectric with native graphics. The splash activity is set up, the
 * main looper is advanced past its delay, and the activity it launched is built from the recorded
 * intent. The test then waits for the navigation screen to finish loading with no templates and
 * checks that it launches the intro screen. Finally it prints the screen's visible text and
 * renders the decor view to a PNG file.
 */
package com.meltatix.project.beadsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as a launcher does: splash, then the Navigation screen (also the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void logoLeadsToNavigationWithIntroAndEmptyTemplates() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        // Building from the captured intent hands the navigation screen whatever extras the splash
        // put on it.
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        // Loading finishes asynchronously, so the check repeats until the empty layout is visible
        // and the progress dialog has closed.
        TestSupport.waitFor(() -> navigation.findViewById(R.id.emptyLayout) != null
                && navigation.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE
                && !navigation.progressDialog.isShowing());
        // peek leaves the intent queued, so the get on the next line can still read it.
        TestSupport.waitFor(() -> shadowOf(navigation).peekNextStartedActivity() != null);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());

        View screen = navigation.getWindow().getDecorView();
        System.out.println("Navigation screen shows:\n" + TestSupport.visibleText(screen));
        // No real window lays out the decor view, so it is measured and laid out at exactly
        // 480x800, the bitmap's size, before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. The target directory must
        // already exist or the stream constructor throws.
        File png = new File("target/navigation-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
