/*
 * Opens the system content picker for a script caller and sends the chosen file path or paths back
 * through the plugin callback. The public chooseFile reads a MIME type and a multi-select flag and
 * passes them to the private overload, which starts an ACTION_GET_CONTENT intent under
 * FILE_REQUEST_CODE. onActivityResult accepts only that code with RESULT_OK. It returns either one
 * path string or a JSON array string of paths, which FileUriUtil resolves from content URIs.
 */
package com.ai.ipu.mobile.common.choosefile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class MobileChooseFile extends Plugin {

    /**
     * onActivityResult uses this code to pick out its own result, so results started under any
     * other code are ignored here.
     */
    private final int FILE_REQUEST_CODE = 200;

    public MobileChooseFile(IIpuMobile ipu) {
        super(ipu);
    }

    /**
     * 选择文件
     * @param params
     * @throws Exception
     */
    public void chooseFile(JSONArray params) throws Exception {
        String fileType = params.optString(0, "*/*");
        boolean multiple = params.optBoolean(1, false);
        chooseFile(fileType, multiple);
    }

    /**
     * 呼起系统文件选择
     * @param fileType 文件格式 例如"image/*" "audio/*"
     * @param allowMultiple 是否支持多文件
     */
    private void chooseFile(String fileType, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(TextUtils.isEmpty(fileType) ? "*/*" : fileType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, FILE_REQUEST_CODE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed pick ends here without any callback, so the caller gets no reply
        // at all.
        if (requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //file协议的Uri，直接使用getData()获取路径
            if (intent.getData() != null && "file".equalsIgnoreCase(intent.getData().getScheme())) {
                // A file-scheme path is returned raw without FileUriUtil, and because this branch
                // is checked first it wins even when ClipData is also present.
                callback(intent.getData().getPath());
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
                //多选模式，从ClipData中逐个获取路径
                int count = intent.getClipData().getItemCount();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < count; i++) {
                    Uri uri = intent.getClipData().getItemAt(i).getUri();
                    jsonArray.put(FileUriUtil.getPath(context, uri));
                }
                // Multi-select always replies with a JSON array string, so two picked files arrive
                // as a two-element array, even when only one of them resolves.
                callback(jsonArray.toString());
            } else if(intent.getData() != null){
                //单选模式，使用getData()获取路径
                callback(FileUriUtil.getPath(context, intent.getData()));
            }
        }
    }
}
