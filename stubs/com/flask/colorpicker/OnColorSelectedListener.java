// Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which no registry here serves:
// called by ColorPickerDialogBuilder's dialog whenever the picked colour changes.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
