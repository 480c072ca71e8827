/*
 * Builds and draws a GL mesh of count labels for the runs of one length. The constructor keeps
 * only beads whose flags equal runLength and writes one textured quad per such bead into float
 * arrays of positions, texture coordinates and a fixed grey colour. upload copies those arrays
 * into the GL buffers the caller supplies and loads the texture for that length. draw then binds
 * the buffers and texture and draws the triangles, so upload must come first, and both need a
 * current GL context on the calling thread.
 */
package com.meltatix.project.beadsapp.render;

import android.content.Context;
import android.app.ProgressDialog;
import android.opengl.GLES20;

import com.meltatix.project.beadsapp.model.ColorBox;
import com.meltatix.project.beadsapp.engine.support.GlSupportChecker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class RunCountMesh {
	private final Context context;
	/**
	 * The run length whose beads get a label; it also names the texture loaded in upload.
	 */
	private final int runLength;

	public RunCountMesh(Context context, ArrayList<ColorBox> beads, int runLength, ProgressDialog dialog) {
		this.context = context;
		this.runLength = runLength;

		int current_position = 0;
		int current_tex_position = 0;
		int current_color_position = 0;

		// Progress continues from the dialog's current value rather than from zero.
		int progressCount = 0;
		if (dialog != null) {
			progressCount = dialog.getProgress();
		}

		// Count the runs of this length
		int runCount = 0;
		for (ColorBox bead : beads) {
			if (bead.getFlags() == runLength) {
				runCount++;
			}
		}

		// Six vertices per quad (two triangles), three floats each; texture coordinates need two
		// floats per vertex. Example: 3 matching beads give 54 vertex floats, 36 texture floats,
		// 54 colour floats and a vertex count of 18.
		int floatCount = runCount * 6 * 3;
		setVertices(new float[floatCount]);
		setTexCoords(new float[runCount * 6 * 2]);
		setColors(new float[floatCount]);

		for (final ColorBox bead : beads) {
			if (bead.getFlags() == runLength) {
				// Vertices
				vertices[current_position++] = bead.getLeft() - 2.5f; // x
				vertices[current_position++] = bead.getTop();
				vertices[current_position++] = 1.0f; // z

				// Quad corners run from left - 2.5 to right - 1.0 in x and from top to bottom in
				// y, at z 1. The six vertices form the triangles top-left, bottom-left, top-right
				// and top-right, bottom-left, bottom-right.
				vertices[current_position++] = bead.getLeft() - 2.5f;
				vertices[current_position++] = bead.getBottom();
				vertices[current_position++] = 1.0f;

				vertices[current_position++] = bead.getRight() - 1.0f;
				vertices[current_position++] = bead.getTop();
				vertices[current_position++] = 1.0f;

				vertices[current_position++] = bead.getRight() - 1.0f;
				vertices[current_position++] = bead.getTop();
				vertices[current_position++] = 1.0f;

				vertices[current_position++] = bead.getLeft() - 2.5f;
				vertices[current_position++] = bead.getBottom();
				vertices[current_position++] = 1.0f;

				vertices[current_position++] = bead.getRight() - 1.0f;
				vertices[current_position++] = bead.getBottom();
				vertices[current_position++] = 1.0f;

				// Textures
				texCoords[current_tex_position++] = 0.0f;
				texCoords[current_tex_position++] = 0.0f;

				// Each vertex takes the texture corner that matches its quad corner, (0,0) at
				// top-left and (1,1) at bottom-right, so the whole image fills the quad.
				texCoords[current_tex_position++] = 0.0f;
				texCoords[current_tex_position++] = 1.0f;

				texCoords[current_tex_position++] = 1.0f;
				texCoords[current_tex_position++] = 0.0f;

				texCoords[current_tex_position++] = 1.0f;
				texCoords[current_tex_position++] = 0.0f;

				texCoords[current_tex_position++] = 0.0f;
				texCoords[current_tex_position++] = 1.0f;

				texCoords[current_tex_position++] = 1.0f;
				texCoords[current_tex_position++] = 1.0f;

				// Colors
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;

				// All six vertices get the same 0.2 grey, whatever the bead's own colour.
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;

				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;

				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;

				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;

				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;
				colors[current_color_position++] = 0.2f;
			}

			// Progress steps once per input bead, matching or not, so the bar advances by
			// beads.size().
			if (dialog != null) {
				progressCount = progressCount + 1;
				dialog.setProgress(progressCount);
			}
		}

		// vertexCount is what draw passes to glDrawArrays.
		setVertexCount(runCount * 6);
	}

	private int vertexBuffer;
	private float[] vertices;
	private int vertexCount;

	private int texCoordBuffer;
	private float texCoords[];

	private int colorBuffer;
	private float[] colors;

	private int getVertexBuffer() {
		return vertexBuffer;
	}

	private void setVertexBuffer(int vertexBuffer) {
		this.vertexBuffer = vertexBuffer;
	}

	private void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	private int getVertexCount() {
		return vertexCount;
	}

	private void setVertexCount(int vertexCount) {
		this.vertexCount = vertexCount;
	}

	private void setTexCoords(float[] texCoords) {
		this.texCoords = texCoords;
	}

	private int getTexCoordBuffer() {
		return texCoordBuffer;
	}

	private void setTexCoordBuffer(int texCoordBuffer) {
		this.texCoordBuffer = texCoordBuffer;
	}

	private void setColors(float[] colors) {
		this.colors = colors;
	}

	private int getColorBuffer() {
		return colorBuffer;
	}

	private void setColorBuffer(int colorBuffer) {
		this.colorBuffer = colorBuffer;
	}

	/**
	 * Records the buffer names for draw, then fills each buffer. glBufferData takes a size in
	 * bytes, hence capacity × 4 for floats.
	 */
	public void upload(int vertexBuffer, int texCoordBuffer, int colorBuffer) {
		setVertexBuffer(vertexBuffer);
		setTexCoordBuffer(texCoordBuffer);
		setColorBuffer(colorBuffer);

		// GL reads client data through a direct buffer in native byte order, and position 0
		// rewinds it after put so the upload starts at the first float.
		final FloatBuffer vertexArray = ByteBuffer
				.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		vertexArray.put(vertices);
		vertexArray.position(0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexArray.capacity() * 4, vertexArray, GLES20.GL_DYNAMIC_DRAW);

		final FloatBuffer textureArray = ByteBuffer
				.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		textureArray.put(texCoords);
		textureArray.position(0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, textureArray.capacity() * 4, textureArray, GLES20.GL_DYNAMIC_DRAW);

		final FloatBuffer colorArray = ByteBuffer
				.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		colorArray.put(colors);
		colorArray.position(0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, colorArray.capacity() * 4, colorArray, GLES20.GL_DYNAMIC_DRAW);

		// Leaves no array buffer bound, so later attribute pointers set up elsewhere are not read
		// as offsets into these buffers.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		// The texture is chosen by the decimal text of runLength, for example "4" for runs of four
		// beads.
		textureHandle = GlSupportChecker.loadTexture(context, Integer.toString(runLength));
	}

	/**
	 * Renders the beads.
	 * 
	 * @param positionHandle
	 *            Position attribute handle.
	 * @param textureCoordinateHandle
	 *            Texture coordinate attribute handle.
	 * @param colorHandle
	 *            Color attribute handle.
	 */
	public void draw(int positionHandle, int textureCoordinateHandle, int colorHandle) {
		// Bind the texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);

		// Pass in the position information
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getVertexBuffer());
		// Each attribute reads its own tightly packed buffer with stride 0 and offset 0 in the
		// buffer bound just before; positions take 3 components.
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
				0, 0);

		// Pass in the texture coordinate information
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getTexCoordBuffer());
		GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
		GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
				0, 0);

		// Colours are three floats per vertex, matching the constructor's layout. Before upload
		// these buffer names and textureHandle are still 0.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getColorBuffer());
		GLES20.glEnableVertexAttribArray(colorHandle);
		GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false,
				0, 0);

		// Draws vertexCount vertices as separate triangles, two per labelled bead; with no
		// matching beads the count is 0 and nothing is drawn.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, getVertexCount());
	}

	/** This is a handle to our texture data. */
	private int textureHandle;
}
