// Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which no registry here serves:
// positive-button callback of ColorPickerDialogBuilder's dialog; allColors holds just the picked colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int selectedColor, Integer[] allColors);
}
