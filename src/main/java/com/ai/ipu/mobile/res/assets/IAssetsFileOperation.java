package com.ai.ipu.mobile.res.assets;

import java.io.InputStream;

/**
 * assets文件遍历时对每个文件的操作
 */
public interface IAssetsFileOperation {

    /**
     * @param stream 文件内容
     * @param path   相对遍历根目录的路径
     */
    void fileDo(InputStream stream, String path) throws Exception;

    /**
     * @param fileName 文件名
     * @return 是否处理该文件
     */
    boolean fileFliter(String fileName) throws Exception;
}
