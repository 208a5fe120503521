/*
 * Encodes bitmaps as Base64 PNG text.
 */
package com.ai.ipu.mobile.ui.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图形工具
 */
public class MobileGraphics {

    /**
     * 位图转 Base64 字符串（PNG 编码，无换行），供页面以 data:image/png;base64, 显示
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored; the whole image is buffered in
        // memory before encoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
