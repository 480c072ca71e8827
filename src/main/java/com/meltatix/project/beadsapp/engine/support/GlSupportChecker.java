/*
 * OpenGL ES 2.0 helpers: a device check, the shader program for tinted textured quads, and texture
 * builders that draw on a bitmap and upload it. loadProgram and the texture loaders issue GLES20
 * calls, so they must run on a thread with a current GL context, such as a GLSurfaceView render
 * thread. Both texture loaders go through upload, which sets linear filtering and edge clamping,
 * uploads the bitmap and recycles it.
 */
package com.meltatix.project.beadsapp.engine.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class GlSupportChecker {
    /**
     * Transforms each position by u_MVPMatrix and passes the texture coordinate and per-vertex
     * colour on to the fragment stage.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TexCoordinate;\n" +
            "attribute vec3 a_Color;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "varying vec3 v_Color;\n" +
            "void main() {\n" +
            "    v_TexCoordinate = a_TexCoordinate;\n" +
            "    v_Color = a_Color;\n" +
            "    gl_Position = u_MVPMatrix * a_Position;\n" +
            "}\n";

    /**
     * The vertex colour with alpha 1 is multiplied by the texture sample, so white texels take the
     * vertex colour and transparent texels stay transparent.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "varying vec3 v_Color;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(v_Color, 1.0) * texture2D(u_Texture, v_TexCoordinate);\n" +
            "}\n";

    public static boolean isUnsupported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and any
        // lower value counts as unsupported.
        return info.reqGlEsVersion < 0x20000;
    }

    // Renders the text right-aligned in white on a transparent bitmap; the mesh colour tints it.
    public static int loadTexture(Context context, String text) {
        Bitmap bitmap = Bitmap.createBitmap(256, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(72);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Centres the text vertically: ascent is negative, so with an ascent of -66 and descent of
        // 17 the baseline is (96 + 66 - 17) / 2 = 72.5.
        float baseline = (bitmap.getHeight() - paint.ascent() - paint.descent()) / 2;
        // Right-aligned at x = 240, leaving a 16 px margin; text too wide for the bitmap is cut
        // off at the left edge.
        canvas.drawText(text, bitmap.getWidth() - 16, baseline, paint);
        return upload(bitmap);
    }

    public static int loadBeadTexture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // A white rounded square inset 3 px with radius 16; the corners outside it stay
        // transparent, and the vertex colour tints the rest.
        canvas.drawRoundRect(new RectF(3, 3, 61, 61), 16, 16, paint);
        return upload(bitmap);
    }

    /**
     * Shaders are compiled by loadShader and attached before linking; the returned handle is used
     * as-is.
     */
    public static int loadProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int upload(Bitmap bitmap) {
        int[] ids = new int[1];
        // glGenTextures fills an array, so one slot is allocated for the single handle.
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Only level 0 is uploaded, with no mipmaps, so the minifying filter has to be a
        // non-mipmap one like GL_LINEAR for the texture to be complete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping stops the texture's edges from sampling the opposite side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 in the bitmap's own format, taken from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels are in the GL texture by now, so the bitmap's memory is released here.
        bitmap.recycle();
        return ids[0];
    }
}
