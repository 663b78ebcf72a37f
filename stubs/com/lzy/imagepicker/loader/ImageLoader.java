// Stand-in for the image picker library's image loading hook (com.lzy.imagepicker.loader.ImageLoader):
// the app supplies an implementation (its GlideImageLoader) that shows a picked image.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
