// Stand-in for Luban under its obfuscated name top.zibin.luban.d (builder d.a_2 with the
// obfuscated member names the app calls); the work is done by Luban.Builder.
package top.zibin.luban;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class d {

    /**
     * with(context)
     */
    public static a_2 c(Context context) {
        return new a_2(context);
    }

    public static class a_2 extends Luban.Builder {

        public a_2(Context context) {
            super(context);
        }

        /**
         * load
         */
        public a_2 a(List<String> list) {
            load(list);
            return this;
        }

        /**
         * get()：压缩失败时抛出 RuntimeException
         */
        public List<File> a() {
            try {
                return get();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
