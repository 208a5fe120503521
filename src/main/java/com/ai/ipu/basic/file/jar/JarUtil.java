/*
 * Derives jar locations from the code-source URL path of a class. getJarName and
 * getAbsolutePathUri cut that path at marker strings, and getAbsolutePath then strips the "file:"
 * prefix from the getAbsolutePathUri result.
 */
package com.ai.ipu.basic.file.jar;

/**
 * 
 * Jar包处理工具
 * 
 */
public class JarUtil {

	
	/**
	 * 获取指定类所在的jar包路径.
	 * @param clazz 类
	 * @return 所在的jar包路径
	 */
	public static String getJarPath(Class<?> clazz) {
		return clazz.getProtectionDomain().getCodeSource().getLocation().getPath();
	}
	
	/**
	 * 获取指定类所在jar包名称.
	 * @param clazz 类
	 * @return Jar包名称
	 */
	public static String getJarName(Class<?> clazz) {
        String path = getJarPath(clazz);
        // For example, "file:/opt/lib/foo.jar!/com/x" is cut to "file:/opt/lib/foo" and "foo" is
        // returned, without the ".jar" suffix; a path lacking ".jar!" gives null.
        if (path.lastIndexOf(".jar!") > 0) {
            path = path.substring(0, path.lastIndexOf(".jar!"));
            if (path.lastIndexOf("/") < 0) {
                return null;
            }
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return null;
    }
	
	/**
	 * 获取指定类的jar所在绝对路径组成的URI地址.
	 * @param clazz 类
	 * @return URI地址.
	 */
	public static String getAbsolutePathUri(Class<?> clazz) {
        String path = getJarPath(clazz);
        if (path.indexOf("!/WEB-INF") > -1) {
            path = path.substring(0, path.indexOf("!/WEB-INF"));
            // For example, "file:/srv/app.war!/WEB-INF/lib" is first cut to "file:/srv/app.war"
            // and then to "file:/srv".
            path = path.substring(0, path.lastIndexOf("/"));
        }
        return path;
    }
    
	/**
	 * 获取指定类的jar所在绝对路径.
	 * @param clazz 类
	 * @return jar所在绝对路径.
	 */
    public static String getAbsolutePath(Class<?> clazz) {
        String path = getAbsolutePathUri(clazz);
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("windows")
                && (path.indexOf("file:/") > -1 || path.indexOf("file:\\") > -1)) {
            // Six characters cover "file:/", so "file:/C:/app" becomes "C:/app"; on other systems
            // only "file:" is removed, which keeps the leading slash of "file:/srv".
            path = path.substring(6);
        } else if (path.startsWith("file:")) {
            path = path.substring(5);
        }
        return path;
    }

}
