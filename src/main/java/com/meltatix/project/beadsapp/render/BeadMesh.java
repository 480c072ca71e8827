/*
 * Builds a flat OpenGL ES 2 mesh from a list of beads, each drawn as a rectangle of two triangles
 * (six vertices), and keeps CPU copies of its position, texture-coordinate and color arrays.
 * uploadBuffers copies the three arrays into GL vertex buffers and keeps their ids, and draw binds
 * those buffers to shader attributes. Later edits change only the CPU color array and then
 * re-upload all of it. Most edit methods address a bead by the float offset of its first vertex,
 * bead index times 18, which is the same in the position and color arrays; shadeSelection takes
 * bead indices instead. Several edits return the affected beads' earlier colors as ColorBox lists,
 * and the constructor can build one RunCountMesh per distinct bead flag value.
 */
package com.meltatix.project.beadsapp.render;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLES20;

import com.meltatix.project.beadsapp.database.entities.ColorEntity;
import com.meltatix.project.beadsapp.model.ColorBox;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class BeadMesh {
    /**
     * This id and the tex and color ids below are GL buffer names set only by uploadBuffers; draw
     * and uploadColors bind them, so they hold 0 until that call.
     */
    private int positionVbo;
    /**
     * Six vertices per bead with three floats each, 18 floats per bead, so bead i starts at offset
     * 18 * i.
     */
    private float[] positions;
    /**
     * Six per bead, because each bead is two triangles drawn with glDrawArrays.
     */
    private int vertexCount;
    /**
     * Two floats per vertex, 12 per bead; nothing changes them after construction.
     */
    private float[] texCoords;
    private int texVbo;
    /**
     * Same layout as positions, 18 floats per bead, so an offset into one array addresses the same
     * vertex in the other; every edit method writes all six vertices of a bead.
     */
    private float[] colors;
    private int colorVbo;
    /**
     * One mesh per distinct flag value, filled only when the constructor's storeBatches is true
     * and empty otherwise.
     */
    private final ArrayList<RunCountMesh> batches = new ArrayList<>();
    /**
     * The list passed to the constructor; shadeSelection reads its colors as the base colors.
     */
    private final ArrayList<ColorBox> beads;
    /**
     * Distinct bead flag values, each mapped to itself; the lint suppression covers using a
     * HashMap with Integer keys instead of SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Integer> uniqueIds = new HashMap<>();

    /**
     * Fills the three CPU arrays in one pass over beads and then optionally builds the batch
     * meshes; pd may be null, and uploadBuffers must run before the mesh is drawn.
     */
    public BeadMesh(Context context, ArrayList<ColorBox> beads, boolean storeBatches, ProgressDialog pd) {
        this.beads = beads;
        // For n beads there are n * 6 vertices: 18 position floats, 12 uv floats and 18 color
        // floats per bead, so 10 beads give 180, 120 and 180 floats.
        float[] pos = new float[beads.size() * 3 * 2 * 3];
        float[] uv = new float[beads.size() * 3 * 2 * 2];
        float[] colors = new float[beads.size() * 3 * 2 * 3];

        // The fields take these array references now; the loop below fills the same arrays, so the
        // fields end up holding the data.
        setPositions(pos);
        setTexCoords(uv);
        setColors(colors);

        int vertexIndex = 0;
        int uvIndex = 0;
        int colorIndex = 0;
        // Progress continues from the dialog's current value and rises by one per bead; the same
        // dialog is also passed to each RunCountMesh below.
        int progressCount = pd != null ? pd.getProgress() : 0;
        for (ColorBox bead : beads) {
            // x, y, z
            float left = bead.getLeft();
            float right = bead.getRight();
            float top = bead.getTop();
            float bottom = bead.getBottom();

            // Two triangles per bead: top-left, bottom-left, top-right, then top-right,
            // bottom-left, bottom-right, all at z = 1. The texture coordinates below follow the
            // same vertex order, putting (0,0) at top-left and (1,1) at bottom-right.
            pos[vertexIndex++] = left;
            pos[vertexIndex++] = top;
            pos[vertexIndex++] = 1.0f;

            pos[vertexIndex++] = left;
            pos[vertexIndex++] = bottom;
            pos[vertexIndex++] = 1.0f;

            pos[vertexIndex++] = right;
            pos[vertexIndex++] = top;
            pos[vertexIndex++] = 1.0f;

            pos[vertexIndex++] = right;
            pos[vertexIndex++] = top;
            pos[vertexIndex++] = 1.0f;

            pos[vertexIndex++] = left;
            pos[vertexIndex++] = bottom;
            pos[vertexIndex++] = 1.0f;

            pos[vertexIndex++] = right;
            pos[vertexIndex++] = bottom;
            pos[vertexIndex++] = 1.0f;

            // u, v
            uv[uvIndex++] = 0.0f;
            uv[uvIndex++] = 0.0f;

            uv[uvIndex++] = 0.0f;
            uv[uvIndex++] = 1.0f;

            uv[uvIndex++] = 1.0f;
            uv[uvIndex++] = 0.0f;

            uv[uvIndex++] = 1.0f;
            uv[uvIndex++] = 0.0f;

            uv[uvIndex++] = 0.0f;
            uv[uvIndex++] = 1.0f;

            uv[uvIndex++] = 1.0f;
            uv[uvIndex++] = 1.0f;

            // r, g, b
            colors[colorIndex++] = bead.getRed();
            colors[colorIndex++] = bead.getGreen();
            colors[colorIndex++] = bead.getBlue();

            // The same triple is repeated for all six vertices, so a bead's first three color
            // floats describe the whole bead; the edit methods read only that first triple.
            colors[colorIndex++] = bead.getRed();
            colors[colorIndex++] = bead.getGreen();
            colors[colorIndex++] = bead.getBlue();

            colors[colorIndex++] = bead.getRed();
            colors[colorIndex++] = bead.getGreen();
            colors[colorIndex++] = bead.getBlue();

            colors[colorIndex++] = bead.getRed();
            colors[colorIndex++] = bead.getGreen();
            colors[colorIndex++] = bead.getBlue();

            colors[colorIndex++] = bead.getRed();
            colors[colorIndex++] = bead.getGreen();
            colors[colorIndex++] = bead.getBlue();

            colors[colorIndex++] = bead.getRed();
            colors[colorIndex++] = bead.getGreen();
            colors[colorIndex++] = bead.getBlue();

            // A repeated flag leaves the map unchanged, so it holds one entry per distinct flag.
            if (!uniqueIds.containsKey(bead.getFlags())) {
                uniqueIds.put(bead.getFlags(), bead.getFlags());
            }

            if (pd != null) {
                progressCount++;
                pd.setProgress(progressCount);
            }
        }

        // Three floats per vertex, so this equals beads.size() * 6.
        setVertexCount((pos.length / 3));

        // Each RunCountMesh gets the full bead list plus one flag; HashMap iteration order is
        // unspecified, so the batch order need not follow the order in which flags first appear.
        if (storeBatches) {
            for (Integer id : uniqueIds.values()) {
                RunCountMesh mesh = new RunCountMesh(context, beads, id, pd);
                batches.add(mesh);
            }
        }
    }

    private void setPositionVbo(int positionVbo) {
        this.positionVbo = positionVbo;
    }

    private void setPositions(float[] positions) {
        this.positions = positions;
    }

    private void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    private void setTexCoords(float[] texCoords) {
        this.texCoords = texCoords;
    }

    private void setTexVbo(int texVbo) {
        this.texVbo = texVbo;
    }

    private void setColors(float[] colors) {
        this.colors = colors;
    }

    private int getPositionVbo() {
        return positionVbo;
    }

    private void setColorVbo(int colorVbo) {
        this.colorVbo = colorVbo;
    }

    private int getVertexCount() {
        return vertexCount;
    }

    private int getTexVbo() {
        return texVbo;
    }

    private int getColorVbo() {
        return colorVbo;
    }

    /**
     * index is the float offset of the bead's first color, 18 * bead index, so index 36 targets
     * bead 2 and rewrites colors[36..53]. The returned box pairs newBead's left and top with the
     * color that was stored at index. When all three channels already equal newBead's, nothing is
     * written or uploaded and null is returned.
     */
    public ColorBox updateColorAt(ColorBox newBead, int index) {
        float x = newBead.getLeft(), y = newBead.getTop();
        float r = this.colors[index], g = this.colors[index + 1], b = this.colors[index + 2];
        ColorBox oldBead = new ColorBox(x, y, r, g, b);
        if (oldBead.getRed() != newBead.getRed() ||
                oldBead.getGreen() != newBead.getGreen() ||
                oldBead.getBlue() != newBead.getBlue()) {
            this.colors[index++] = newBead.getRed();
            this.colors[index++] = newBead.getGreen();
            this.colors[index++] = newBead.getBlue();

            this.colors[index++] = newBead.getRed();
            this.colors[index++] = newBead.getGreen();
            this.colors[index++] = newBead.getBlue();

            this.colors[index++] = newBead.getRed();
            this.colors[index++] = newBead.getGreen();
            this.colors[index++] = newBead.getBlue();

            this.colors[index++] = newBead.getRed();
            this.colors[index++] = newBead.getGreen();
            this.colors[index++] = newBead.getBlue();

            this.colors[index++] = newBead.getRed();
            this.colors[index++] = newBead.getGreen();
            this.colors[index++] = newBead.getBlue();

            this.colors[index++] = newBead.getRed();
            this.colors[index++] = newBead.getGreen();
            this.colors[index++] = newBead.getBlue();

            uploadColors();

            return oldBead;
        }

        return null;
    }

    /**
     * from and to are float offsets and may come in either order. Beads from the lower offset up
     * to, but not including, the bead at the higher one are returned with their current colors,
     * then painted green and uploaded. Example: from 90, to 36 gives bead indices 5 and 2, swapped
     * to 2..5, so beads 2, 3 and 4 change. Reading starts at the raw lower offset, so that offset
     * should be a multiple of 18.
     */
    public ArrayList<ColorBox> extractRange(int from, int to) {
        ArrayList<ColorBox> beadsInRange = new ArrayList<>();

        int selectionFrom = from / (3 * 2 * 3);
        int selectionTo = to / (3 * 2 * 3);

        // Only from is replaced with the lower offset, because to is not used after the divisions
        // above.
        if (from > to) {
            from = to;
            int swap = selectionTo;
            selectionTo = selectionFrom;
            selectionFrom = swap;
        }

        // x, y, z
        int index = from;
        // r, g, b
        int colorIndex = from;

        for (; selectionFrom < selectionTo; selectionFrom++) {
            // x and y come from the bead's first vertex, its left and top.
            float x = this.positions[index], y = this.positions[index + 1];

            ColorBox box = new ColorBox(
                    x,
                    y,
                    this.colors[colorIndex],
                    this.colors[colorIndex + 1],
                    this.colors[colorIndex + 2]);

            beadsInRange.add(box);

            // extracted beads are shown green
            this.colors[colorIndex++] = 0.0f;
            this.colors[colorIndex++] = 1.0f;
            this.colors[colorIndex++] = 0.0f;

            this.colors[colorIndex++] = 0.0f;
            this.colors[colorIndex++] = 1.0f;
            this.colors[colorIndex++] = 0.0f;

            this.colors[colorIndex++] = 0.0f;
            this.colors[colorIndex++] = 1.0f;
            this.colors[colorIndex++] = 0.0f;

            this.colors[colorIndex++] = 0.0f;
            this.colors[colorIndex++] = 1.0f;
            this.colors[colorIndex++] = 0.0f;

            this.colors[colorIndex++] = 0.0f;
            this.colors[colorIndex++] = 1.0f;
            this.colors[colorIndex++] = 0.0f;

            this.colors[colorIndex++] = 0.0f;
            this.colors[colorIndex++] = 1.0f;
            this.colors[colorIndex++] = 0.0f;

            // Both indices move to the next bead's first float; colorIndex has already advanced by
            // 18, and resetting it from index keeps the two equal.
            index += (3 * 2 * 3);
            colorIndex = index;
        }

        uploadColors();

        return beadsInRange;
    }

    /**
     * Writes colors from source onto a run of beads that ends at the bead holding vertexRefIndex.
     * The run has the bead distance between from and to plus one beads, with from and to in either
     * order. source.get(k) goes to the k-th bead counted from the start of the run; run positions
     * before bead 0 are skipped but still use up their source entry, so source needs at least
     * distance + 1 entries. Returns each written bead's position with its old color.
     */
    public ArrayList<ColorBox> swapColorsInRange(int from, int to, int vertexRefIndex, ArrayList<ColorBox> source) {
        int selectionFrom = from / (3 * 2 * 3);
        int selectionTo = to / (3 * 2 * 3);

        int count = selectionTo;
        int index = selectionFrom;
        if (selectionFrom > selectionTo) {
            count = selectionFrom;
            index = selectionTo;
        }

        ArrayList<ColorBox> results = new ArrayList<>();
        // Example: from 0, to 36 gives offset 2; with vertexRefIndex 90 (bead 5) the loop covers
        // beads 3, 4 and 5 from source entries 0, 1 and 2. With vertexRefIndex 18 it runs i =
        // -1..1, skips -1, and beads 0 and 1 take entries 1 and 2.
        int offset = count - index;

        int localRefIndex = vertexRefIndex / (3 * 2 * 3);

        int vertexOffsetIndex = 0;

        // This start can be negative when the run reaches before bead 0; the arrays are read only
        // once i is non-negative, and by then index has grown back to 0 or more.
        index = vertexRefIndex - (3 * 2 * 3) * offset;
        int colorIndex = index;

        for (int i = localRefIndex - offset; i <= localRefIndex; i++) {
            if (i >= 0) {
                float x = this.positions[index];
                float y = this.positions[index + 1];

                float r = source.get(vertexOffsetIndex).getRed();
                float g = source.get(vertexOffsetIndex).getGreen();
                float b = source.get(vertexOffsetIndex).getBlue();

                ColorBox box = new ColorBox(
                        x,
                        y,
                        this.colors[colorIndex],
                        this.colors[colorIndex + 1],
                        this.colors[colorIndex + 2]);
                results.add(box);

                this.colors[colorIndex++] = r;
                this.colors[colorIndex++] = g;
                this.colors[colorIndex++] = b;

                this.colors[colorIndex++] = r;
                this.colors[colorIndex++] = g;
                this.colors[colorIndex++] = b;

                this.colors[colorIndex++] = r;
                this.colors[colorIndex++] = g;
                this.colors[colorIndex++] = b;

                this.colors[colorIndex++] = r;
                this.colors[colorIndex++] = g;
                this.colors[colorIndex++] = b;

                this.colors[colorIndex++] = r;
                this.colors[colorIndex++] = g;
                this.colors[colorIndex++] = b;

                this.colors[colorIndex++] = r;
                this.colors[colorIndex++] = g;
                this.colors[colorIndex++] = b;
            }

            index += (3 * 2 * 3);
            colorIndex = index;
            vertexOffsetIndex++;
        }

        uploadColors();

        return results;
    }

    /**
     * Gives every bead whose first vertex color exactly equals previous the color updated, with
     * channels scaled from 0–255 to 0–1 by dividing by 255. Exact float equality means only colors
     * computed the same way match, so a bead tinted by shadeSelection will not. Returns the
     * changed beads' positions with the previous color, and uploads the color buffer even when
     * nothing matched.
     */
    public ArrayList<ColorBox> recolor(ColorEntity previous, ColorEntity updated) {
        ArrayList<ColorBox> previousState = new ArrayList<>();

        float r1 = previous.getRed() / 255.0f;
        float g1 = previous.getGreen() / 255.0f;
        float b1 = previous.getBlue() / 255.0f;

        float r2 = updated.getRed() / 255.0f;
        float g2 = updated.getGreen() / 255.0f;
        float b2 = updated.getBlue() / 255.0f;

        int count = colors.length / (3 * 2 * 3);
        int index = 0;
        int colorIndex = 0;
        for (int i = 0; i < count; i++) {
            if (colors[colorIndex] == r1 && colors[colorIndex + 1] == g1 && colors[colorIndex + 2] == b1) {
                float x = this.positions[index];
                float y = this.positions[index + 1];
                this.colors[colorIndex++] = r2;
                this.colors[colorIndex++] = g2;
                this.colors[colorIndex++] = b2;

                this.colors[colorIndex++] = r2;
                this.colors[colorIndex++] = g2;
                this.colors[colorIndex++] = b2;

                this.colors[colorIndex++] = r2;
                this.colors[colorIndex++] = g2;
                this.colors[colorIndex++] = b2;

                this.colors[colorIndex++] = r2;
                this.colors[colorIndex++] = g2;
                this.colors[colorIndex++] = b2;

                this.colors[colorIndex++] = r2;
                this.colors[colorIndex++] = g2;
                this.colors[colorIndex++] = b2;

                this.colors[colorIndex++] = r2;
                this.colors[colorIndex++] = g2;
                this.colors[colorIndex++] = b2;

                ColorBox box = new ColorBox(
                        x,
                        y,
                        r1,
                        g1,
                        b1);

                previousState.add(box);
            } else {
                // A non-matching bead skips its 18 floats; the matching branch advances the same
                // 18 through its writes, so colorIndex always stays equal to index.
                colorIndex += (3 * 2 * 3);
            }
            index += (3 * 2 * 3);
        }

        uploadColors();

        return previousState;
    }

    /**
     * Returns the map itself, so changes made by the caller also affect this mesh.
     */
    public HashMap<Integer, Integer> getUniqueIds() {
        return uniqueIds;
    }

    /**
     * Stores the three buffer ids and fills each buffer with its whole CPU array. It needs a
     * current GL context on the calling thread and must run before draw or uploadColors, which use
     * the stored ids. GL_DYNAMIC_DRAW fits the color buffer being re-uploaded after edits.
     */
    public void uploadBuffers(int positionVboId, int texVboId, int colorVboId) {
        setPositionVbo(positionVboId);
        setTexVbo(texVboId);
        setColorVbo(colorVboId);

        // glBufferData needs a direct buffer in native byte order; Float.SIZE / 8 is 4 bytes per
        // float, so 10 beads give 180 * 4 = 720 bytes of positions.
        ByteBuffer buff = ByteBuffer.allocateDirect(this.positions.length * (Float.SIZE / 8));
        buff.order(ByteOrder.nativeOrder());

        FloatBuffer fb = buff.asFloatBuffer();
        fb.put(this.positions);
        // put moved the position to the end; rewinding makes GL read from the first float.
        fb.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVboId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fb.capacity() * (Float.SIZE / 8), fb, GLES20.GL_DYNAMIC_DRAW);

        buff = ByteBuffer.allocateDirect(this.texCoords.length * (Float.SIZE / 8));
        buff.order(ByteOrder.nativeOrder());

        fb = buff.asFloatBuffer();
        fb.put(this.texCoords);
        fb.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texVboId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fb.capacity() * (Float.SIZE / 8), fb, GLES20.GL_DYNAMIC_DRAW);

        buff = ByteBuffer.allocateDirect(this.colors.length * (Float.SIZE / 8));
        buff.order(ByteOrder.nativeOrder());

        fb = buff.asFloatBuffer();
        fb.put(this.colors);
        fb.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorVboId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fb.capacity() * (Float.SIZE / 8), fb, GLES20.GL_DYNAMIC_DRAW);

        // Unbinding leaves no array buffer bound for later GL calls.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Returns the list itself, which stays empty unless storeBatches was true.
     */
    public ArrayList<RunCountMesh> getBatches() {
        return this.batches;
    }

    /**
     * Read-only counterpart of extractRange with the same offset handling, except that the bead at
     * the higher offset is included and no colors change. Example: from 36, to 90 returns beads 2
     * through 5, four boxes.
     */
    public ArrayList<ColorBox> getBeadsBetween(int from, int to) {
        ArrayList<ColorBox> beadsInRange = new ArrayList<>();

        int selectionFrom = from / (3 * 2 * 3);
        int selectionTo = to / (3 * 2 * 3);

        if (from > to) {
            from = to;
            int swap = selectionTo;
            selectionTo = selectionFrom;
            selectionFrom = swap;
        }

        // x, y, z
        int index = from;
        // r, g, b
        int colorIndex = from;

        for (; selectionFrom <= selectionTo; selectionFrom++) {
            float x = this.positions[index], y = this.positions[index + 1];

            ColorBox box = new ColorBox(
                    x,
                    y,
                    this.colors[colorIndex],
                    this.colors[colorIndex + 1],
                    this.colors[colorIndex + 2]);

            beadsInRange.add(box);

            index += (3 * 2 * 3);
            colorIndex += (3 * 2 * 3);
        }

        return beadsInRange;
    }

    /**
     * Each buffer is tightly packed (stride 0, offset 0): 3 floats per position, 2 per texture
     * coordinate and 3 per color. The handles must belong to the shader program in use. Draws
     * vertexCount vertices as triangles, six per bead, and leaves the color buffer bound and all
     * three attributes enabled.
     */
    public void draw(int positionHandle, int texHandle, int colorAttribute) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getPositionVbo());
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getTexVbo());
        GLES20.glEnableVertexAttribArray(texHandle);
        GLES20.glVertexAttribPointer(texHandle, 2, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getColorVbo());
        GLES20.glEnableVertexAttribArray(colorAttribute);
        GLES20.glVertexAttribPointer(colorAttribute, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, getVertexCount());
    }

    /**
     * Writes bead's color into the six vertices starting at float offset index; positions stay as
     * they are and nothing is uploaded, so uploadColors must run before the change shows.
     */
    public void setVertexAt(ColorBox bead, int index) {
        this.colors[index] = bead.getRed();
        this.colors[index + 1] = bead.getGreen();
        this.colors[index + 2] = bead.getBlue();

        this.colors[index + 3] = bead.getRed();
        this.colors[index + 4] = bead.getGreen();
        this.colors[index + 5] = bead.getBlue();

        this.colors[index + 6] = bead.getRed();
        this.colors[index + 7] = bead.getGreen();
        this.colors[index + 8] = bead.getBlue();

        this.colors[index + 9] = bead.getRed();
        this.colors[index + 10] = bead.getGreen();
        this.colors[index + 11] = bead.getBlue();

        this.colors[index + 12] = bead.getRed();
        this.colors[index + 13] = bead.getGreen();
        this.colors[index + 14] = bead.getBlue();

        this.colors[index + 15] = bead.getRed();
        this.colors[index + 16] = bead.getGreen();
        this.colors[index + 17] = bead.getBlue();
    }

    /**
     * Re-sends the whole color array, not only the changed beads: 1000 beads mean 18000 floats, or
     * 72000 bytes, per call. It writes into the colorVbo stored by uploadBuffers.
     */
    public void uploadColors() {
        ByteBuffer buff = ByteBuffer.allocateDirect(this.colors.length * (Float.SIZE / 8));
        buff.order(ByteOrder.nativeOrder());

        FloatBuffer fb = buff.asFloatBuffer();
        fb.put(this.colors);
        fb.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fb.capacity() * (Float.SIZE / 8), fb, GLES20.GL_DYNAMIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Unlike the other edit methods, fromIndex and toIndex here are bead indices. Beads before
     * fromIndex get back their ColorBox colors from the constructor's list, which replaces edits
     * made only in the color array. Beads in [fromIndex, toIndex) turn green, the rest are blended
     * 70% toward white, and then the full array is uploaded.
     */
    public void shadeSelection(int fromIndex, int toIndex) {
        int index = 0;
        int colorIndex = 0;

        for (ColorBox box : beads) {
            float r = 0;
            float g = 1.0f;
            float b = 0;

            if (index < fromIndex) {
                r = box.getRed();
                g = box.getGreen();
                b = box.getBlue();
            } else if (index < toIndex) {
                b = 0;
            } else {
                // Each channel becomes v * 0.3 + 0.7, so 0 maps to 0.7 and 0.5 to 0.85; the min
                // caps the result at 1.
                float c = 0.7f;
                r = Math.min(box.getRed() * (1.0f - c) + c, 1.0f);
                g = Math.min(box.getGreen() * (1.0f - c) + c, 1.0f);
                b = Math.min(box.getBlue() * (1.0f - c) + c, 1.0f);
            }

            colors[colorIndex++] = r;
            colors[colorIndex++] = g;
            colors[colorIndex++] = b;

            colors[colorIndex++] = r;
            colors[colorIndex++] = g;
            colors[colorIndex++] = b;

            colors[colorIndex++] = r;
            colors[colorIndex++] = g;
            colors[colorIndex++] = b;

            colors[colorIndex++] = r;
            colors[colorIndex++] = g;
            colors[colorIndex++] = b;

            colors[colorIndex++] = r;
            colors[colorIndex++] = g;
            colors[colorIndex++] = b;

            colors[colorIndex++] = r;
            colors[colorIndex++] = g;
            colors[colorIndex++] = b;

            index++;
        }

        // Same upload as uploadColors, done inline.
        ByteBuffer buff = ByteBuffer.allocateDirect(this.colors.length * (Float.SIZE / 8));
        buff.order(ByteOrder.nativeOrder());

        FloatBuffer fb = buff.asFloatBuffer();
        fb.put(this.colors);
        fb.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fb.capacity() * (Float.SIZE / 8), fb, GLES20.GL_DYNAMIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
