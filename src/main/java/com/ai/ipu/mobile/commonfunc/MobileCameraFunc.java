/*
 * Plugin function that obtains a picture. getPicture starts either the camera, which writes to a
 * new timestamped .jpg in the image directory, or the gallery picker. callbackActivityResult then
 * reports the chosen file's absolute path through callback, or a message through error. The camera
 * path keeps its target in pictureFile between the two calls.
 */
package com.ai.ipu.mobile.commonfunc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.common.choosefile.FileUriUtil;
import com.ai.ipu.mobile.frame.plugin.ComFunc;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;

/**
 * 获取图片: 拍照或从相册选择,回调图片的本地路径
 */
public class MobileCameraFunc extends ComFunc {
    /** 拍照 */
    public static final int TYPE_CAMERA = 0;
    /** 相册 */
    public static final int TYPE_ALBUM = 1;

    private static final int CAMERA_REQUEST_CODE = 301;
    private static final int ALBUM_REQUEST_CODE = 302;

    /**
     * Set only on the camera path and read when that result arrives; otherwise it still holds the
     * last capture target.
     */
    private File pictureFile;

    public MobileCameraFunc(Activity context, Plugin plugin, Object rnPlugin) {
        super(context, plugin, rnPlugin);
    }

    /**
     * @param type {@link #TYPE_CAMERA}拍照,其他值从相册选择
     */
    public void getPicture(int type) {
        if (type == TYPE_CAMERA) {
            String dir = DirectionUtil.getInstance(context).getImageDirection(true);
            // The file name is the current time in milliseconds followed by .jpg.
            pictureFile = new File(FileUtil.connectFilePath(dir, System.currentTimeMillis() + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
            // a thumbnail in the intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, ALBUM_REQUEST_CODE);
        }
    }

    @Override
    public void callbackActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            // Any non-OK result, including a user cancel, reports "cancel" for either request.
            error("cancel");
            return;
        }
        if (requestCode == CAMERA_REQUEST_CODE) {
            // The existence check confirms that the camera actually wrote the target file.
            if (pictureFile != null && pictureFile.exists()) {
                callback(pictureFile.getAbsolutePath());
            } else {
                error("no picture");
            }
        } else if (requestCode == ALBUM_REQUEST_CODE) {
            // The gallery Uri is resolved through FileUriUtil, which may return the path of a
            // cached copy; a null intent or data gives "no picture".
            String path = intent == null ? null : FileUriUtil.getPath(context, intent.getData());
            if (path != null) {
                callback(path);
            } else {
                error("no picture");
            }
        }
    }
}
