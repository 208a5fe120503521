/*
 * Checks FileUniqueUtil's MD5 hex digest for a File, a path and an open stream against the known
 * digest of "abc", and that a path with no file yields null.
 */
package com.ai.ipu.common.file;

import static org.junit.Assert.*;

import com.ai.ipu.basic.cipher.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUniqueUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfFilesPathsAndStreams() throws Exception {
        File f = tmp.newFile("f");
        Files.write(f.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUniqueUtil.md5HexDigest(f));
        assertEquals(MD5.hexDigestByFile(f), FileUniqueUtil.md5HexDigest(f.getPath()));
        try (FileInputStream in = new FileInputStream(f)) {
            assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUniqueUtil.md5HexDigest(in));
            assertEquals(-1, in.read()); // read to the end, left open
        }
        // A path to a file never created gives null rather than throwing.
        assertNull(FileUniqueUtil.md5HexDigest(new File(tmp.getRoot(), "none").getPath()));
    }
}
