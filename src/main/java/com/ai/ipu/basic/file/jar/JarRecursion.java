/*
 * Scans every entry of a jar file and hands selected entry names to the IJarOperation strategy
 * given to the constructor. Both recursion overloads walk the entries in one flat pass. An entry
 * whose name has no dot is taken as a folder and skipped, and any other name must pass dirFliter
 * and then fileFliter before fileDo receives it. The jar is closed in a finally block once the
 * scan ends or a callback throws.
 */
package com.ai.ipu.basic.file.jar;

import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 
 * 递归遍历Jar包文件
 * 
 */
public class JarRecursion {

    private IJarOperation jarOper;
    
    /**
     * 构造方法
     * @param jarOper 执行策略
     */
    public JarRecursion(IJarOperation jarOper) {
        this.jarOper = jarOper;
    }

    /**
     * 递归方法
     * @param fileName Jar路径.
     * @throws Exception 异常处理
     */
    public void recursion(String fileName) throws Exception {
        JarFile file = null;
        try {
            file = new JarFile(fileName);
            for (Enumeration<JarEntry> enumeration = file.entries(); enumeration.hasMoreElements();) {
                JarEntry jarEntry = enumeration.nextElement();
                String name = jarEntry.getName();
                // A dot alone decides folder versus file here, so a file without an extension,
                // such as "META-INF/LICENSE", is skipped as well.
                if (!name.contains(".")) {
                    // 文件夹
                } else if (jarOper.dirFliter(name)) {
                    // 文件
                    if (jarOper.fileFliter(name)) {
                        // 符合策略,对文件进行操作
                        jarOper.fileDo(name);
                    }
                }
            }
        }
        finally {
            if(file != null) {
                file.close();
            }
        }
    }

    /**
     * 递归方法
     * @param file 解析Jar的工具
     * @throws Exception 异常处理
     */
    public void recursion(JarFile file) throws Exception {
        // The caller's JarFile is closed on return, so it cannot be scanned again afterwards.
        try {
            for (Enumeration<JarEntry> enumeration = file.entries(); enumeration.hasMoreElements();) {
                JarEntry jarEntry = enumeration.nextElement();
                String name = jarEntry.getName();
                if (!name.contains(".")) {
                    // 文件夹
                } else if (jarOper.dirFliter(name)) {
                    // 文件
                    if (jarOper.fileFliter(name)) {
                        // 符合策略,对文件进行操作
                        jarOper.fileDo(name);
                    }
                }
            }
        }
        finally {
            if(file != null) {
                file.close();
            }
        }
    }
    
}
