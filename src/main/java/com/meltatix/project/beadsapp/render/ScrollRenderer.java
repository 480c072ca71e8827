/*
 * Draws a pattern as a vertical strip of runs with the camera fixed on one run position. The
 * position moves through the scroll buttons, scrollTo or dragging. position, size and scale are
 * volatile because touch and scroll calls write them on the UI thread while the GL thread reads
 * them. Run-count label batches get GL buffers when the surface is created and are drawn after the
 * mesh in each frame.
 */
package com.meltatix.project.beadsapp.render;

import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.View;

import com.meltatix.project.beadsapp.engine.view.GlSurfaceView;
import com.meltatix.project.beadsapp.pattern.PatternBuilder;
import com.meltatix.project.beadsapp.work.WorkActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ScrollRenderer extends BeadRenderer {
    // Runs are drawn at x 0.5..1.4 with their count labels at x -2.0..0.4
    private static final float LEFT = -2.1f;
    private static final float RIGHT = 1.5f;
    private static final float RUN_SIZE = 0.9f;

    private final WorkActivity activity;

    private volatile int position;
    private volatile int width;
    private volatile int height;
    private volatile float scale;

    private boolean dragging;
    private float downY;
    private int downPosition;

    public ScrollRenderer(WorkActivity activity, PatternBuilder builder) {
        super(builder);
        this.activity = activity;
    }

    public void scrollTo(int position, GlSurfaceView view) {
        this.position = position;
        view.requestRender();
    }

    public int scrollUp(GlSurfaceView view) {
        // The position stays in 0..entryCount - 1, and the new value is returned to the caller.
        position = Math.min(position + 1, getMaxPosition());
        view.requestRender();
        return position;
    }

    public int scrollDown(GlSurfaceView view) {
        position = Math.max(position - 1, 0);
        view.requestRender();
        return position;
    }

    private int getMaxPosition() {
        return builder.getEntryCount() - 1;
    }

    // Dragging moves one run per run height; only while the lock is open
    public boolean onTouchEvent(MotionEvent event, GlSurfaceView view) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging starts only after onSurfaceChanged has set a scale and only while the
                // lock-open button is shown.
                dragging = scale > 0 && activity.lockOpenButton.getVisibility() == View.VISIBLE;
                downY = event.getY();
                downPosition = position;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moving the finger up increases the position by one run per scale pixels:
                    // with scale 300, moving 650 pixels up gives round(2.17) = 2 runs.
                    int next = downPosition + Math.round((downY - event.getY()) / scale);
                    next = Math.max(0, Math.min(next, getMaxPosition()));
                    if (next != position) {
                        position = next;
                        view.requestRender();
                        // The activity is told only when the position actually changes.
                        activity.onPositionChanged(next);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        int[] buffers = new int[3];

        for (RunCountMesh batch : builder.getRenderer().getBatches()) {
            // Three buffer names are generated per batch after the base setup; the array is reused
            // because upload receives the names as ints.
            GLES20.glGenBuffers(3, buffers, 0);
            batch.upload(buffers[0], buffers[1], buffers[2]);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        // A 1080 x 1920 view gives min(1080 / 3.6, 1920 / 3) = 300 pixels per unit, so its height
        // covers 6.4 units.
        this.height = height;
        // At least three runs are visible
        scale = Math.min(width / (RIGHT - LEFT), height / 3.0f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The camera follows the current run, drawn at y = -position
        float centerX = (LEFT + RIGHT) / 2;
        // Subtracting half a run height centres the view on the run: position 4 gives centerY
        // -4.45.
        float centerY = -position - RUN_SIZE / 2;
        float halfWidth = width / scale / 2;
        float halfHeight = height / scale / 2;
        project(centerX, centerY, halfWidth, halfHeight);
        drawMesh();

        for (RunCountMesh batch : builder.getRenderer().getBatches()) {
            // Labels are drawn after the mesh, using the shader handles set up by the base class.
            batch.draw(positionHandle, texCoordHandle, colorHandle);
        }
    }
}
