/*
 * Draws an editable bead pattern with a movable camera and turns touch input into edits. Touch
 * runs on the UI thread: drags pan, pinches zoom and taps become builder calls. Builder calls go
 * into a queue that onDrawFrame empties on the GL thread before drawing. Both threads read and
 * write the camera fields under the renderer's lock, and the queue has its own lock.
 */
package com.meltatix.project.beadsapp.render;

import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.engine.view.GlSurfaceView;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.pattern.ManualPatternBuilder;
import com.meltatix.project.beadsapp.templates.SchemeActivity;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class EditRenderer extends BeadRenderer {
    /**
     * Zoom is a multiple of fitScale and is kept within 1..MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 50.0f;

    private final SchemeActivity activity;
    private final ManualPatternBuilder manualBuilder;

    // Builder and mesh changes touch GL buffers, so they run on the GL thread in onDrawFrame
    private final ArrayList<Runnable> pending = new ArrayList<>();

    private int width;
    private int height;
    private float fitScale;
    private float zoom = 1.0f;
    private float centerX;
    private float centerY;

    private ScaleGestureDetector scaleDetector;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;

    public EditRenderer(SchemeActivity activity, ManualPatternBuilder builder) {
        super(builder);
        this.activity = activity;
        this.manualBuilder = builder;
        // The camera starts at the pattern centre: 20 columns and 30 rows give (10, -15).
        this.centerX = builder.getColCount() / 2.0f;
        this.centerY = -builder.getRowCount() / 2.0f;
    }

    public void setRange(final ColorEntity from, final ColorEntity to) {
        post(() -> manualBuilder.fillGradient(from, to));
    }

    public void setSelectedBead(final ColorBox bead) {
        post(() -> manualBuilder.eraseBead(bead));
    }

    public void setPendingBeads(final ArrayList<ColorBox> beads) {
        post(() -> manualBuilder.removeBeads(beads, true));
    }

    public void setResetPending(boolean resetPending) {
        if (resetPending) {
            post(manualBuilder::clearColor);
        }
    }

    public void setClearPending(boolean clearPending) {
        if (clearPending) {
            post(manualBuilder::reset);
        }
    }

    private void post(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    // Screen pixels to world units: x right, y up, row r at top = -r
    private synchronized float toWorldX(float x) {
        // With width 1080, fitScale 54, zoom 1 and centerX 10, pixel 540 maps to 10 and pixel 1080
        // maps to 20.
        return centerX + (x - width / 2.0f) / (fitScale * zoom);
    }

    private synchronized float toWorldY(float y) {
        return centerY - (y - height / 2.0f) / (fitScale * zoom);
    }

    private synchronized void pan(float dx, float dy) {
        float scale = fitScale * zoom;
        // The centre is clamped to the pattern, 0..columns across and -rows..0 vertically, so part
        // of the pattern always stays under the centre of the view.
        centerX = Math.max(0, Math.min(centerX - dx / scale, builder.getColCount()));
        centerY = Math.max(-builder.getRowCount(), Math.min(centerY + dy / scale, 0));
    }

    private synchronized void scale(float factor) {
        zoom = Math.max(1.0f, Math.min(zoom * factor, MAX_ZOOM));
    }

    // A tap goes to manualBuilder.onTouch, a drag pans, a pinch zooms
    public boolean onTouchEvent(MotionEvent event, GlSurfaceView view) {
        // Before onSurfaceChanged sets the size, fitScale is still 0 and the world mapping would
        // divide by zero, so events are ignored.
        if (width == 0 || height == 0) {
            return true;
        }
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    scale(detector.getScaleFactor());
                    return true;
                }
            });
        }
        scaleDetector.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the gesture a pinch, so it can no longer end as a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Takes the coordinates of a pointer that stays down, so the next single-finger
                // move does not jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                    moved = true;
                }
                // Panning needs exactly one pointer; during a pinch only the zoom changes.
                if (moved && event.getPointerCount() == 1) {
                    pan(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only with no movement and at world y 0 or below, where the rows
                // lie. Its coordinates are taken now with the current camera and handed to the
                // builder on the GL thread.
                if (!moved && toWorldY(y) <= 0) {
                    final float worldX = toWorldX(x);
                    final float worldY = toWorldY(y);
                    post(() -> manualBuilder.onTouch(worldX, worldY));
                }
                break;
        }
        view.requestRender();
        return true;
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // A 1080 x 1920 view of 20 columns and 30 rows gives fitScale min(54, 64) = 54 pixels per
        // bead.
        this.width = width;
        this.height = height;
        // At zoom 1 the whole pattern fits the view
        fitScale = Math.min(width / (float) builder.getColCount(), height / (float) builder.getRowCount());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ArrayList<Runnable> tasks;
        synchronized (pending) {
            // The queue is copied and cleared under its lock and the tasks run afterwards, so
            // touch handling can keep posting while they run.
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }

        synchronized (this) {
            // Half the visible span in world units: 1080 pixels at scale 54 give 10, so x 0..20 is
            // visible around centre 10.
            float halfWidth = width / (fitScale * zoom) / 2;
            float halfHeight = height / (fitScale * zoom) / 2;
            project(centerX, centerY, halfWidth, halfHeight);
        }
        drawMesh();
    }
}
