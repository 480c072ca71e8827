/*
 * Parses a JBead pattern by reading the whole stream as UTF-8 text and turning it into nested
 * lists with a small recursive reader. It then picks the colors and model entries out of the root
 * list. The reader keeps the text and a cursor as instance state, so parse resets both and one
 * instance must not parse two inputs at once.
 */
package com.meltatix.project.beadsapp.fileFormats;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// JBead (.jbb): a text of nested lists (jbb (colors (rgb R G B [A])...) (model (row v...)...) ...);
// the first row is the bottom row.
public class JbbParser {
    private String text;
    private int pos;

    public JbbParser() {
    }

    public BeadFile parse(InputStream inputStream) throws IOException {
        text = readText(inputStream);
        pos = 0;
        try {
            return parseText();
        } catch (RuntimeException e) {
            throw new IOException("Malformed JBead file", e);
        }
    }

    private BeadFile parseText() throws IOException {
        Object root = readValue();
        // The root must be a list whose first element is the bare word jbb; a quoted jbb is a
        // QuotedString and does not match.
        if (!(root instanceof List) || !"jbb".equals(nameOf(root))) {
            throw new IOException("Not a JBead file");
        }
        List<?> colorsEntry = findEntry((List<?>) root, "colors");
        List<?> modelEntry = findEntry((List<?>) root, "model");

        List<Integer> colors = new ArrayList<>();
        // Element 0 of an entry is its name, so values start at index 1; each colour needs at
        // least four elements (name, R, G, B) or get(3) fails.
        for (Object item : colorsEntry.subList(1, colorsEntry.size())) {
            List<?> rgb = (List<?>) item;
            // the app keeps colours opaque: an alpha value is ignored
            colors.add(Color.rgb(toInt(rgb.get(1)), toInt(rgb.get(2)), toInt(rgb.get(3))));
        }

        List<List<?>> rows = new ArrayList<>();
        for (Object item : modelEntry.subList(1, modelEntry.size())) {
            // Entries inside model other than row are skipped.
            if ("row".equals(nameOf(item))) {
                rows.add((List<?>) item);
            }
        }
        // A first row of size 1 holds only its name and would give width 0.
        if (colors.isEmpty() || rows.isEmpty() || rows.get(0).size() < 2) {
            throw new IOException("No colors or rows");
        }
        int width = rows.get(0).size() - 1;
        int height = rows.size();
        byte[] beads = new byte[width * height];
        int i = 0;
        for (List<?> row : rows) {
            // Every row must match the first one, so beads is filled with exactly width * height
            // bytes in row order, first row first.
            if (row.size() - 1 != width) {
                throw new IOException("Rows differ in width");
            }
            for (Object value : row.subList(1, row.size())) {
                // The cast keeps the low 8 bits: 300 is stored as 44 and -1 as 0xFF.
                beads[i++] = (byte) toInt(value);
            }
        }
        return new BeadFile(colors, beads, width, height, 0);
    }

    /**
     * Reads until the end of the stream, closes it and decodes all bytes at once, so a multi-byte
     * UTF-8 character split across two 8192-byte reads is still decoded whole.
     */
    static String readText(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the first element only when it is a bare word; an empty list, or one that starts
     * with a number, a list or a QuotedString, gives null.
     */
    private static String nameOf(Object entry) {
        if (entry instanceof List && !((List<?>) entry).isEmpty()) {
            Object name = ((List<?>) entry).get(0);
            return name instanceof String ? (String) name : null;
        }
        return null;
    }

    /**
     * Returns the first matching entry, so a later entry with the same name is ignored.
     */
    private static List<?> findEntry(List<?> list, String name) throws IOException {
        for (Object item : list) {
            if (name.equals(nameOf(item))) {
                return (List<?>) item;
            }
        }
        throw new IOException("Missing entry: " + name);
    }

    private static int toInt(Object value) throws IOException {
        if (!(value instanceof Integer)) {
            throw new IOException("Not a number: " + value);
        }
        return (Integer) value;
    }

    private void skipSpaceAndComments() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // A comment runs up to the newline; the newline itself is left in place and consumed
            // as whitespace on the next pass.
            if (c == '#') {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    pos++;
                }
            } else if (Character.isWhitespace(c)) {
                pos++;
            } else {
                return;
            }
        }
    }

    // a list, a quoted string (as QuotedString), a whole number (Integer) or a bare word (String)
    private Object readValue() throws IOException {
        skipSpaceAndComments();
        if (pos >= text.length()) {
            throw new IOException("Unexpected end of file");
        }
        char c = text.charAt(pos);
        if (c == '(') {
            pos++;
            List<Object> list = new ArrayList<>();
            while (true) {
                skipSpaceAndComments();
                if (pos >= text.length()) {
                    throw new IOException("Unclosed list");
                }
                if (text.charAt(pos) == ')') {
                    pos++;
                    return list;
                }
                list.add(readValue());
            }
        }
        if (c == ')') {
            throw new IOException("Unexpected )");
        }
        if (c == '"') {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != '"') {
                // A backslash makes the next character literal, so \" adds a quote instead of
                // ending the string.
                if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
                    pos++;
                }
                sb.append(text.charAt(pos++));
            }
            if (pos >= text.length()) {
                throw new IOException("Unclosed string");
            }
            pos++;
            return new QuotedString(sb.toString());
        }
        int start = pos;
        while (pos < text.length()) {
            char d = text.charAt(pos);
            if (Character.isWhitespace(d) || d == '(' || d == ')' || d == '"') {
                break;
            }
            pos++;
        }
        String word = text.substring(start, pos);
        try {
            // Integer.valueOf accepts an optional sign, so -3 becomes an Integer, while 12a or a
            // value outside the int range stays a String word.
            return Integer.valueOf(word);
        } catch (NumberFormatException e) {
            return word;
        }
    }

    // a string value, kept apart from entry names
    private static final class QuotedString {
        final String value;

        QuotedString(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
