// Stand-in for the image picker library's picked-image bean (com.lzy.imagepicker.bean.ImageItem):
// the picked file's path, passed back in the picker's result intent.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** 图片的绝对路径 */
    public String path;
}
