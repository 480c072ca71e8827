// Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which no registry here serves:
// only the WHEEL_TYPE enum the callers pass to ColorPickerDialogBuilder.wheelType (the stand-in dialog has no wheel).
package com.flask.colorpicker;

public final class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private ColorPickerView() {
    }
}
