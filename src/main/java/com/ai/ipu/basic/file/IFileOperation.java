/*
 * Callbacks for walking a file tree: two filters choose which files and directories to visit, and
 * three hooks act on them.
 */
package com.ai.ipu.basic.file;

import java.io.File;

/**
 * 文件遍历时的操作
 */
public interface IFileOperation {

    boolean fileFliter(File dir, String name);

    boolean dirFliter(File dir, String name);

    void beforeDirDo(File dir) throws Exception;

    void dirDo(File dir) throws Exception;

    void fileDo(File file) throws Exception;
}
