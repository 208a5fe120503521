/*
 * Builds a Robolectric runner that, for each test method, stops Robolectric from acquiring every
 * org.apache.http class found inside any android-all jar on the class path, so those classes load
 * from the ordinary class path instead. The constructor only delegates. All the work happens when
 * the runner asks for a test method's class-loader configuration.
 */
package com.ai.ipu.mobile;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the few legacy org.apache.http classes android-all carries taken from the class
 * path instead (Unirest's HTTP client, which needs members those lack).
 */
public class HttpTestRunner extends RobolectricTestRunner {
    public HttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so all its other instrumentation rules stay and
        // only exclusions are added.
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // Scans every class-path entry. An entry whose file name starts with android-all is opened
        // as a zip archive; every other entry is skipped.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (new File(entry).getName().startsWith("android-all")) {
                try (ZipFile jar = new ZipFile(entry)) {
                    for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements();) {
                        String name = e.nextElement().getName();
                        // Example: the entry org/apache/http/HttpEntity.class loses its
                        // six-character .class suffix and has its slashes turned into dots, giving
                        // the class name org.apache.http.HttpEntity.
                        if (name.startsWith("org/apache/http/") && name.endsWith(".class")) {
                            builder.doNotAcquireClass(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } catch (Exception ex) {
                    // A failure while opening or reading the jar stops test setup rather than
                    // running with a partial exclusion list.
                    throw new IllegalStateException(ex);
                }
            }
        }
        return builder.build();
    }
}
