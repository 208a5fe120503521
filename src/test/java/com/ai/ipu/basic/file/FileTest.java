/*
 * Exercises the file helpers on scratch files in a JUnit TemporaryFolder: directory walking with
 * filters and callbacks, block-wise file comparison, walking jar entries, locating the jar a class
 * came from, and filling static fields from a resource bundle. Each test builds its own inputs, so
 * the tests share no state except the static fields that the bundle test fills. The expected
 * orders and values in the assertions pin down each helper's contract.
 */
package com.ai.ipu.basic.file;

import static org.junit.Assert.*;

import com.ai.ipu.basic.file.compare.FileCompareUtil;
import com.ai.ipu.basic.file.jar.IJarOperation;
import com.ai.ipu.basic.file.jar.JarRecursion;
import com.ai.ipu.basic.file.jar.JarUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTest {
    /**
     * A fresh scratch directory is created for each test and deleted afterwards, so file names can
     * repeat across tests without clashing.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Filled by ResourceBundleUtil */
    static String userName, max_size, TITLE, other = "kept";

    @Test
    public void fileRecursionDepthAndBreadthFirst() throws Exception {
        File root = tmp.newFolder("root");
        // The file filter rejects "b.log" and the directory filter rejects "skip", so "e.txt"
        // should never be reached.
        for (String p : new String[] {"a.txt", "b.log", "sub/c.txt", "sub/deep/d.txt", "skip/e.txt"}) {
            FileUtil.writeFile(p, new File(root, p).getPath());
        }
        final List<String> seen = new ArrayList<>();
        // Each callback records a marker: "<name" when a directory is entered, "name>" when it is
        // finished, and the bare name for each accepted file.
        FileRecursion walk = new FileRecursion(new IFileOperation() {
            public boolean fileFliter(File dir, String name) { return name.endsWith(".txt"); }
            public boolean dirFliter(File dir, String name) { return !name.equals("skip"); }
            public void beforeDirDo(File dir) { seen.add("<" + dir.getName()); }
            public void dirDo(File dir) { seen.add(dir.getName() + ">"); }
            public void fileDo(File file) { seen.add(file.getName()); }
        });
        // Sorting siblings by name makes the visiting order deterministic; without it the file
        // system's listing order would decide, and the exact lists below could fail.
        walk.setFileComparator(Comparator.comparing(File::getName));
        walk.recursion(root.getPath());
        // Depth-first walk with the name order a.txt, b.log, skip, sub: "skip" yields no markers
        // at all, so a rejected directory is never announced to beforeDirDo either.
        assertEquals(Arrays.asList("<root", "a.txt", "<sub", "c.txt", "<deep", "d.txt", "deep>", "sub>", "root>"), seen);
        seen.clear();
        // Breadth-first is expected to emit no "<" markers and no closing marker for the root, and
        // to report each subdirectory through dirDo just before its own files, one level at a
        // time.
        walk.breadthFirstTraversal(root);
        assertEquals(Arrays.asList("a.txt", "sub>", "c.txt", "deep>", "d.txt"), seen);
    }

    @Test
    public void fileCompare() throws Exception {
        // 1 << 20 is 1048576, so the array is 2 × 1048576 + 10 = 2097162 bytes.
        byte[] big = new byte[(1 << 20) * 2 + 10]; // two full blocks and a tail
        Arrays.fill(big, (byte) 3);
        File a = write("a", big), b = write("b", big);
        assertTrue(FileCompareUtil.checkFileSame(a.getPath(), b.getPath()));
        // Index 5 falls in the first 1048576 bytes.
        big[5] = 4; // differs in the first full block only
        assertFalse(FileCompareUtil.checkFileSame(a, write("c", big)));
        big[5] = 3;
        // Index 2097161 falls in the last 10 bytes, after both full blocks.
        big[big.length - 1] = 9; // differs in the tail
        assertFalse(FileCompareUtil.checkFileSame(a, write("d", big)));
        // A 3-byte file against a 2097162-byte one must compare as different.
        assertFalse(FileCompareUtil.checkFileSame(a, write("e", new byte[3])));
        // Two empty files are expected to count as the same.
        assertTrue(FileCompareUtil.checkFileSame(write("f", new byte[0]), write("g", new byte[0])));
        // A missing file must raise FileNotFoundException rather than return false.
        try {
            FileCompareUtil.checkFileSame(a.getPath(), new File(tmp.getRoot(), "none").getPath());
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void jarRecursionAndJarUtil() throws Exception {
        File jar = tmp.newFile("t.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The entries include explicit directory entries ("com/", "com/x/") and carry no
            // content.
            for (String n : new String[] {"com/", "com/x/", "com/x/A.class", "com/x/b.txt", "org/C.class", "LICENSE"}) {
                out.putNextEntry(new JarEntry(n));
                out.closeEntry();
            }
        }
        final List<String> seen = new ArrayList<>();
        // Only "com/x/A.class" passes both filters: "org/C.class" is outside "com/", and
        // "com/x/b.txt" and "LICENSE" fail the ".class" test.
        IJarOperation oper = new IJarOperation() {
            public boolean dirFliter(String name) { return name.startsWith("com/"); }
            public boolean fileFliter(String name) { return name.endsWith(".class"); }
            public void fileDo(String name) { seen.add(name); }
        };
        new JarRecursion(oper).recursion(jar.getPath());
        new JarRecursion(oper).recursion(new JarFile(jar));
        // The path overload and the JarFile overload each add the one match, so it appears twice.
        assertEquals(Arrays.asList("com/x/A.class", "com/x/A.class"), seen);

        // Test here is JUnit's annotation type, which is loaded from the JUnit jar on the test
        // class path.
        assertTrue(JarUtil.getJarPath(Test.class).endsWith(".jar"));
        // a plain jar path has no "file:" prefix and is returned whole
        assertEquals(new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                JarUtil.getAbsolutePath(Test.class));
        // a class served from a jar inside a war
        byte[] bytes = Files.readAllBytes(new File(FileTest.class.getResource("FileTest$Bean.class").toURI()).toPath());
        // A jar nested in a war, in the "jar:file:...!/" form; no such file has to exist.
        URL loc = new URL("jar:file:/srv/app.war!/WEB-INF/lib/demo.jar!/");
        // A loader with no parent defines Bean again from its class-file bytes, under a
        // ProtectionDomain whose CodeSource carries that URL, so JarUtil sees the fabricated
        // location.
        Class<?> c = new ClassLoader(null) {
            Class<?> load() {
                return defineClass(Bean.class.getName(), bytes, 0, bytes.length,
                        new ProtectionDomain(new CodeSource(loc, (Certificate[]) null), null));
            }
        }.load();
        // The expected jar name drops ".jar", the URI form stops at the directory holding the war,
        // and the plain path also drops "file:".
        assertEquals("demo", JarUtil.getJarName(c));
        assertEquals("file:/srv", JarUtil.getAbsolutePathUri(c));
        assertEquals("/srv", JarUtil.getAbsolutePath(c));
    }

    /**
     * Kept empty, because only its class-file bytes are reused for the redefined class.
     */
    public static class Bean {
    }

    @Test
    public void resourceBundleFillsStaticFields() throws Exception {
        // The bundle is looked up by base name, and FileTest.class names the class whose static
        // fields are set from it.
        ResourceBundleUtil.initialize("com.ai.ipu.basic.file.rb_test", FileTest.class);
        assertEquals("Tom", userName); // camel case as dotted key
        assertEquals("10", max_size); // "_" as ".", trimmed
        assertEquals("你好", TITLE); // lower-cased key, UTF-8 text read as Android reads bundles
        assertEquals("kept", other);
        assertEquals("user_name", ResourceBundleUtil.camelToChar("userName", '_'));
        assertEquals("userName", ResourceBundleUtil.charToCamel("user_name", '_'));
        try {
            // An unknown base name is expected to raise MissingResourceException.
            ResourceBundleUtil.initialize("com.ai.ipu.basic.file.none", FileTest.class);
            fail();
        } catch (java.util.MissingResourceException expected) {
        }
    }

    /**
     * Writes the bytes to a file of that name in the scratch root, replacing any earlier file with
     * the same name.
     */
    private File write(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }
}
