/*
 * Exercises the cipher helpers against the JDK. DES is checked on strings (including
 * repeatability), on files through a caller-initialised Cipher, and on URLs whose query values are
 * hidden. RSA keys are loaded from keytool-generated certificate and PKCS#8 encodings. MD5 is
 * checked against fixed digests of "abc" and of empty input.
 */
package com.ai.ipu.basic.cipher;

import static org.junit.Assert.*;

import com.ai.ipu.basic.util.IpuBaseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CipherTest {
    /**
     * Each test gets a fresh directory that is deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void desStringsFilesAndUrls() throws Exception {
        SecretKey key = DES.getKey("k3y-for-test");
        String secret = DES.encryptString(key, "中文测试abc_123");
        assertNotEquals("中文测试abc_123", secret);
        assertEquals("中文测试abc_123", DES.decryptString(key, secret));
        // the same key text always gives the same cipher text (stored prefs stay readable)
        assertEquals(secret, DES.encryptString(DES.getKey("k3y-for-test"), "中文测试abc_123"));

        File plain = tmp.newFile("plain.bin"), enc = tmp.newFile("enc.bin"), dec = tmp.newFile("dec.bin");
        byte[] data = new byte[3000];
        // The byte casts wrap values, so i=40 gives 280, stored as 24, and the data is not just a
        // run of zeros.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        Files.write(plain.toPath(), data);
        Cipher cp = Cipher.getInstance("DES");
        cp.init(Cipher.ENCRYPT_MODE, key);
        DES.encryptFile(cp, plain.getPath(), enc.getPath());
        assertFalse(MD5.hexDigestByFile(plain).equals(MD5.hexDigestByFile(enc)));
        // The same Cipher object is reinitialised for decryption with the same key.
        cp.init(Cipher.DECRYPT_MODE, key);
        DES.decryptFile(cp, enc.getPath(), dec.getPath());
        assertArrayEquals(data, Files.readAllBytes(dec.toPath()));

        String url = "http://127.0.0.1/p?user=张三&id=42&flag";
        String encUrl = DES.encryptUrl(url, key);
        assertTrue(encUrl.startsWith("http://127.0.0.1/p?user="));
        // Only the first parameter's name stays readable; every value and the valueless "flag"
        // parameter are hidden.
        assertFalse(encUrl.contains("张三") || encUrl.contains("42") || encUrl.contains("flag"));
        // The valueless "flag" parameter does not come back after decryption.
        assertEquals("http://127.0.0.1/p?user=张三&id=42", DES.decryptUrl(encUrl, key));
        // A URL without a query string is returned unchanged.
        assertEquals("http://127.0.0.1/p", DES.encryptUrl("http://127.0.0.1/p", key));
    }

    @Test
    public void desMainRoundTripsThroughTheLogger() {
        Logger logger = Logger.getLogger(DES.class.getName());
        List<String> lines = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) { lines.add(r.getLevel() + " " + r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(h);
        logger.setLevel(Level.ALL);
        try {
            DES.main(new String[0]);
        } finally {
            logger.removeHandler(h);
            // Setting the level to null restores inheritance from the parent logger for later
            // tests.
            logger.setLevel(null);
        }
        assertEquals(2, lines.size());
        // The second record must be at FINE and carry the decrypted round-trip text.
        assertEquals("FINE strMi : 中文测试abc_123", lines.get(1));
    }

    @Test
    public void rsaWithCertificateAndPkcs8Keys() throws Exception {
        File ks = new File(tmp.getRoot(), "ks.p12");
        // keytool creates a 1024-bit RSA key pair with a self-signed certificate in a PKCS12
        // store, so no key files are needed in the test resources.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
                "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=test", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        // Reading the merged output lets the process finish, so waitFor cannot block on a full
        // pipe.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(Files.newInputStream(ks.toPath()), "secret".toCharArray());

        // The certificate bytes are X.509, while the private key's getEncoded yields PKCS#8, which
        // tests both loaders.
        RSAPublicKey pub = RSA.loadPublicKey(new ByteArrayInputStream(store.getCertificate("t").getEncoded()));
        RSAPrivateKey pri = RSA.loadPrivateKey(new ByteArrayInputStream(store.getKey("t", "secret".toCharArray()).getEncoded()));
        String enc = RSA.encrypt(pub, "密码 pw#1");
        assertEquals("密码 pw#1", RSA.decrypt(pri, enc));
        assertNotEquals(enc, RSA.encrypt(pub, "密码 pw#1")); // PKCS#1 v1.5 padding is random

        try {
            // A null stream must fail with IpuBaseException and its fixed message rather than a
            // NullPointerException.
            RSA.loadPrivateKey((java.io.InputStream) null);
            fail();
        } catch (IpuBaseException e) {
            assertEquals("私钥输入流为空", e.getMessage());
        }
    }

    @Test
    public void md5OfBytesStringsAndFiles() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.hexDigest("abc"));
        // The String and UTF-8 byte forms must give the same digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.hexDigest("abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.hexDigest(new byte[0]));
        File f = tmp.newFile("a.txt");
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.hexDigestByFile(f));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.hexDigestByFilePath(f.getPath()));
        // An empty file must digest the same as empty input.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.hexDigestByFile(tmp.newFile("empty")));
        // A missing file yields null instead of an exception.
        assertNull(MD5.hexDigestByFilePath(new File(tmp.getRoot(), "none").getPath()));
    }
}
