/*
 * Reads a DB-BEAD bead pattern from a binary stream into a BeadFile. It checks the header, then
 * reads the width, the fixed-size grid and the ten colour entries in that order, and trims the
 * grid to full rows. The stream is closed whether parsing succeeds or fails, and a short read
 * surfaces as an IOException.
 */
package com.meltatix.project.beadsapp.fileFormats;

import android.graphics.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// DB-BEAD (.dbb): magic, width, a 25000 byte grid (row 0 = bottom row) and 10 colours.
public class DbbParser {
    private static final byte[] MAGIC = "DB-BEAD/01:\r\n".getBytes(StandardCharsets.US_ASCII);
    private static final int GRID_SIZE = 25000;
    private static final int COLOR_COUNT = 10;

    public DbbParser() {
    }

    public BeadFile parse(InputStream inputStream) throws IOException {
        try (DataInputStream in = new DataInputStream(inputStream)) {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, MAGIC)) {
                throw new IOException("Not a DB-BEAD file");
            }
            // DataInputStream reads big-endian, so reversing the bytes gives the file's
            // little-endian value: bytes 0F 00 00 00 read as 0x0F000000 and become 15.
            int width = Integer.reverseBytes(in.readInt());
            // Keeping width in 1..GRID_SIZE makes the height below at least 1 and rules out a
            // division by zero.
            if (width <= 0 || width > GRID_SIZE) {
                throw new IOException("Bad width: " + width);
            }
            byte[] grid = new byte[GRID_SIZE];
            in.readFully(grid);
            List<Integer> colors = new ArrayList<>();
            byte[] rgbf = new byte[4];
            for (int i = 0; i < COLOR_COUNT; i++) {
                in.readFully(rgbf);
                if ((rgbf[3] & 0xff) == 0x80) {
                    // a Windows system colour (DB-BEAD's default button face)
                    colors.add(Color.rgb(240, 240, 240));
                } else {
                    colors.add(Color.rgb(rgbf[0] & 0xff, rgbf[1] & 0xff, rgbf[2] & 0xff));
                }
            }
            // Integer division drops a partial last row: width 15 gives height 1666, so 24990 of
            // the 25000 grid bytes are kept.
            int height = GRID_SIZE / width;
            return new BeadFile(colors, Arrays.copyOf(grid, width * height), width, height, 0);
        }
    }
}
