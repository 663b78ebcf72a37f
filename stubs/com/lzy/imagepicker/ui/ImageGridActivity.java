// Stand-in for the image picker library's picking screen (com.lzy.imagepicker.ui.ImageGridActivity):
// returns one image without showing a grid: the path in the EXTRA_IMAGE_PATH extra if given, else
// the newest image file in the app's pictures folder. The result is an ArrayList<ImageItem> under
// ImagePicker.EXTRA_RESULT_ITEMS with resultCode ImagePicker.RESULT_CODE_ITEMS; with nothing to
// return the result is RESULT_CANCELED.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    /** 指定要返回的图片路径 */
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";

    /** 调用方传入的已选图片 (ArrayList<ImageItem>)，多选模式下保留 */
    private static final String EXTRA_IMAGES = "IMAGES";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        File file = path != null ? new File(path) : newestImage(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        if (file == null || !file.isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ArrayList<ImageItem> items = new ArrayList<>();
        ArrayList<ImageItem> selected = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (ImagePicker.getInstance().isMultiMode() && selected != null) {
            items.addAll(selected);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        items.add(item);

        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    private static File newestImage(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        File newest = null;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            if (file.isFile() && image && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }
}
