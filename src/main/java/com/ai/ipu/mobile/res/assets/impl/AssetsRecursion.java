/*
 * Walks an Android assets directory tree depth first and gives each leaf file that passes the
 * operation's filter to that operation as an open stream, together with its path relative to the
 * starting directory. recursion stores the base directory before descending so that relative paths
 * can be cut from it, and each stream is closed after fileDo returns or throws.
 */
package com.ai.ipu.mobile.res.assets.impl;

import android.content.Context;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.res.assets.IAssetsFileOperation;

import java.io.File;
import java.io.InputStream;

public class AssetsRecursion {
    private Context context = ApplicationManager.getContext();
    private IAssetsFileOperation fileOper;
    private String baseDir;
    private String separator;

    public AssetsRecursion(IAssetsFileOperation fileOper) {
        super();
        this.fileOper = fileOper;
        this.separator = File.separator;
    }

    /**
     * 递归 assets 目录
     *
     * @param baseDir
     * @throws Exception
     */
    public void recursion(String baseDir) throws Exception {
        this.baseDir = baseDir;
        _recursion(baseDir);
    }

    private void _recursion(String dirPath) throws Exception {
        String[] fileList = this.context.getAssets().list(dirPath);
        for (String fileName : fileList) {
            String _path = dirPath + this.separator + fileName;
            // An entry counts as a directory only when listing it returns entries, so anything
            // with an empty listing goes to the filter as a file.
            if (this.context.getAssets().list(_path).length != 0) {
                _recursion(_path);
            } else {
                if (this.fileOper.fileFliter(fileName)) {

                    InputStream input = this.context.getAssets().open(_path);
                    try {
                        // Strips the base directory and one separator, e.g. baseDir "www" and
                        // _path "www/js/a.js" give "js/a.js".
                        String relativePath = _path.substring((this.baseDir + this.separator).length());
                        this.fileOper.fileDo(input, relativePath);
                    } finally {
                        if (input != null) {
                            input.close();
                        }
                    }
                }
            }
        }
    }
}
