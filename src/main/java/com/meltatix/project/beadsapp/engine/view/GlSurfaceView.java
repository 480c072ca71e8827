/*
 * GLSurfaceView that redraws only on request and passes touch events to its renderer when that is
 * an EditRenderer or a ScrollRenderer, handing over the view as well; other renderers get the
 * default touch handling.
 */
package com.meltatix.project.beadsapp.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.meltatix.project.beadsapp.render.EditRenderer;
import com.meltatix.project.beadsapp.render.ScrollRenderer;

public class GlSurfaceView extends GLSurfaceView {
    private Renderer renderer;

    public GlSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Kept so onTouchEvent can check the renderer's type.
        this.renderer = renderer;
        // The mode is set after super.setRenderer, because GLSurfaceView needs its renderer set
        // before the render mode can be changed.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer instanceof EditRenderer) {
            return ((EditRenderer) renderer).onTouchEvent(event, this);
        }
        if (renderer instanceof ScrollRenderer) {
            return ((ScrollRenderer) renderer).onTouchEvent(event, this);
        }
        return super.onTouchEvent(event);
    }
}
