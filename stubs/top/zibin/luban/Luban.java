// Stand-in for the Luban image compression library (top.zibin.luban): really compresses the
// images (BitmapFactory inSampleSize + JPEG) into a cache folder and returns the files.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    /** 压缩后最长边不超过这个像素数 */
    private static final int MAX_SIDE = 1280;

    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;

        private final List<String> paths = new ArrayList<>();

        /** 不大于这个大小 (KB) 的图片不压缩 */
        private int ignoreSize = 100;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int size) {
            ignoreSize = size;
            return this;
        }

        /**
         * 同步压缩，按 load 的顺序返回文件
         */
        public List<File> get() throws IOException {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            dir = new File(dir, "luban_disk_cache");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            List<File> results = new ArrayList<>();
            for (String path : paths) {
                results.add(compress(new File(path), dir));
            }
            return results;
        }

        private File compress(File source, File dir) throws IOException {
            if (source.length() <= ignoreSize * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // The sample size doubles until the long side is at most 1280 pixels, for example 4000
            // px needs 4 and gives 1000 px; Luban itself works out the sample size from the
            // image's proportions, so its output sizes differ.
            while (longSide / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // EXIF orientation is not applied here, unlike Luban, which turns a JPEG upright
            // before saving it, so a rotated photo keeps its stored orientation.
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            File target = File.createTempFile("luban_", ".jpg", dir);
            FileOutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }
    }
}
