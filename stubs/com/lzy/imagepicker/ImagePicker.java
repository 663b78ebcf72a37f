// Stand-in for the image picker library's settings singleton (com.lzy.imagepicker.ImagePicker,
// with the obfuscated setter names the app calls) and the result contract of ImageGridActivity.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {

    /** ImageGridActivity 返回的 ArrayList<ImageItem> */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /** ImageGridActivity 选图成功时的 resultCode */
    public static final int RESULT_CODE_ITEMS = 1004;

    private static ImagePicker instance;

    private ImageLoader imageLoader;

    private boolean multiMode = true;

    private CropImageView.Style style = CropImageView.Style.RECTANGLE;

    private int outPutX;

    private int outPutY;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * setMultiMode：false 时只返回本次选的一张图
     */
    public void a(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    /**
     * setOutPutX
     */
    public void c(int outPutX) {
        this.outPutX = outPutX;
    }

    /**
     * setOutPutY
     */
    public void b(int outPutY) {
        this.outPutY = outPutY;
    }
}
