// Stand-in for the image picker library's crop view (com.lzy.imagepicker.view.CropImageView): only
// the crop-frame Style the app passes to ImagePicker.setStyle.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
