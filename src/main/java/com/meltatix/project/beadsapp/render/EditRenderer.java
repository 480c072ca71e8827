package com.meltatix.project.beadsapp.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.engine.support.GlSupportChecker;
import com.meltatix.project.beadsapp.engine.view.GlSurfaceView;
import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.pattern.ManualPatternBuilder;
import com.meltatix.project.beadsapp.templates.SchemeActivity;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EditRenderer implements GLSurfaceView.Renderer {
    private static final float MAX_ZOOM = 50.0f;

    private final SchemeActivity activity;
    private final ManualPatternBuilder builder;
    private final float[] mvpMatrix = new float[16];

    // Builder and mesh changes touch GL buffers, so they run on the GL thread in onDrawFrame
    private final ArrayList<Runnable> pending = new ArrayList<>();

    private int program;
    private int mvpHandle;
    private int textureHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int colorHandle;
    private int beadTexture;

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
        this.activity = activity;
        this.builder = builder;
        this.centerX = builder.getColCount() / 2.0f;
        this.centerY = -builder.getRowCount() / 2.0f;
    }

    public void setRange(final ColorEntity from, final ColorEntity to) {
        post(() -> builder.fillGradient(from, to));
    }

    public void setSelectedBead(final ColorBox bead) {
        post(() -> builder.eraseBead(bead));
    }

    public void setPendingBeads(final ArrayList<ColorBox> beads) {
        post(() -> builder.removeBeads(beads, true));
    }

    public void setResetPending(boolean resetPending) {
        if (resetPending) {
            post(builder::clearColor);
        }
    }

    public void setClearPending(boolean clearPending) {
        if (clearPending) {
            post(builder::reset);
        }
    }

    private void post(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    // Screen pixels to world units: x right, y up, row r at top = -r
    private synchronized float toWorldX(float x) {
        return centerX + (x - width / 2.0f) / (fitScale * zoom);
    }

    private synchronized float toWorldY(float y) {
        return centerY - (y - height / 2.0f) / (fitScale * zoom);
    }

    private synchronized void pan(float dx, float dy) {
        float scale = fitScale * zoom;
        centerX = Math.max(0, Math.min(centerX - dx / scale, builder.getColCount()));
        centerY = Math.max(-builder.getRowCount(), Math.min(centerY + dy / scale, 0));
    }

    private synchronized void scale(float factor) {
        zoom = Math.max(1.0f, Math.min(zoom * factor, MAX_ZOOM));
    }

    // A tap goes to builder.onTouch, a drag pans, a pinch zooms
    public boolean onTouchEvent(MotionEvent event, GlSurfaceView view) {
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
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved && event.getPointerCount() == 1) {
                    pan(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    final float worldX = toWorldX(x);
                    final float worldY = toWorldY(y);
                    post(() -> builder.onTouch(worldX, worldY));
                }
                break;
        }
        view.requestRender();
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        program = GlSupportChecker.loadProgram();
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "u_Texture");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
        colorHandle = GLES20.glGetAttribLocation(program, "a_Color");
        beadTexture = GlSupportChecker.loadBeadTexture();

        int[] buffers = new int[3];
        GLES20.glGenBuffers(3, buffers, 0);
        builder.getRenderer().uploadBuffers(buffers[0], buffers[1], buffers[2]);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        // At zoom 1 the whole pattern fits the view
        fitScale = Math.min(width / (float) builder.getColCount(), height / (float) builder.getRowCount());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ArrayList<Runnable> tasks;
        synchronized (pending) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }

        synchronized (this) {
            float halfWidth = width / (fitScale * zoom) / 2;
            float halfHeight = height / (fitScale * zoom) / 2;
            Matrix.orthoM(mvpMatrix, 0,
                    centerX - halfWidth, centerX + halfWidth,
                    centerY - halfHeight, centerY + halfHeight,
                    -10.0f, 10.0f);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, beadTexture);
        builder.getRenderer().draw(positionHandle, texCoordHandle, colorHandle);
    }
}
