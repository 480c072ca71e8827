package com.meltatix.project.beadsapp.fileFormats;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// .cbb read as a CrochetBeadPaint pattern (an inference: no public layout exists): a JSON object
// with col (colours 1..n as "#rrggbb", colour 0 is white), dci (default colour index),
// re (colour index per bead from the bottom left, row by row) and rw (width).
public class CbbParser {

    public CbbParser() {
    }

    public BeadFile parse(InputStream inputStream) throws IOException {
        String text = JbbParser.readText(inputStream);
        try {
            JSONObject pattern = new JSONObject(text);
            JSONArray col = pattern.getJSONArray("col");
            JSONArray re = pattern.getJSONArray("re");
            int width = pattern.getInt("rw");
            if (width <= 0) {
                throw new IOException("Bad width: " + width);
            }
            List<Integer> colors = new ArrayList<>();
            colors.add(Color.WHITE);
            for (int i = 0; i < col.length(); i++) {
                colors.add(Color.parseColor(col.getString(i)));
            }
            int height = re.length() / width;
            byte[] beads = new byte[width * height];
            for (int i = 0; i < beads.length; i++) {
                beads[i] = (byte) re.getInt(i);
            }
            return new BeadFile(colors, beads, width, height, pattern.optInt("dci", 0));
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Malformed CrochetBeadPaint file", e);
        }
    }
}
