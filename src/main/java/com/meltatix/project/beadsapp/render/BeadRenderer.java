package com.meltatix.project.beadsapp.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.meltatix.project.beadsapp.engine.support.GlSupportChecker;
import com.meltatix.project.beadsapp.pattern.PatternBuilder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// GLES2 set-up and drawing of a builder's bead mesh, shared by the edit, grid and scroll renderers.
abstract class BeadRenderer implements GLSurfaceView.Renderer {
    protected final PatternBuilder builder;
    private final float[] mvpMatrix = new float[16];

    private int program;
    private int mvpHandle;
    private int textureHandle;
    private int beadTexture;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int colorHandle;

    BeadRenderer(PatternBuilder builder) {
        this.builder = builder;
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

    // The view shows the world rectangle centred on (centerX, centerY); 1 bead = 1 unit
    protected void project(float centerX, float centerY, float halfWidth, float halfHeight) {
        Matrix.orthoM(mvpMatrix, 0,
                centerX - halfWidth, centerX + halfWidth,
                centerY - halfHeight, centerY + halfHeight,
                -10.0f, 10.0f);
    }

    protected void drawMesh() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, beadTexture);
        builder.getRenderer().draw(positionHandle, texCoordHandle, colorHandle);
    }
}
