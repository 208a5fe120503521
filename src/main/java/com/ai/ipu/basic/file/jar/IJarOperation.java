/*
 * Callbacks for walking jar entries by name: filters for directories and files, then an action for
 * each accepted file.
 */
package com.ai.ipu.basic.file.jar;

/**
 * Jar包遍历时的操作
 */
public interface IJarOperation {

    boolean dirFliter(String name) throws Exception;

    boolean fileFliter(String name) throws Exception;

    void fileDo(String name) throws Exception;
}
