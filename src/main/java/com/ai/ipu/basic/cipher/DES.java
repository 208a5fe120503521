/*
 * Applies DES to strings, files and URL query values. Strings are encoded as UTF-8, encrypted
 * through BasicCipher with the plain "DES" transformation, and carried as Base64 text; decryption
 * reverses each step in the opposite order. getKey turns a text secret into the SecretKey that the
 * string and URL methods take. The file methods instead take a Cipher that the caller has already
 * initialized for the wanted direction.
 */
package com.ai.ipu.basic.cipher;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.Base64;
import com.ai.ipu.basic.util.IpuUtility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * <p>
 * Title：IPU
 * </p>
 * <p>
 * Description： DES对称加解密算法
 * </p>
 */
public class DES extends BasicCipher {

    private final static String AND = "&";
    /**
     * Serves both as the key algorithm name and as the cipher transformation, so the provider's
     * default mode and padding apply.
     */
    private final static String DES = "DES";
    private final static String EQUAL_TO = "=";
    private final static String QUESTION_MARK = "?";

    private final static transient ILogger LOGGER = IpuLoggerFactory.createLogger(DES.class);

    /**
     * 构造函数
     *
     */
    private DES() {

    }

    // 加密、解密String ，返回String字符串

    public static String encryptString(Key key, String str) throws Exception {
        // The ciphertext is returned as Base64 so it can travel as text, and decryptString expects
        // exactly this form.
        return Base64.encode(doFinalEncrypt(key, str.getBytes(encode), DES));
    }

    public static String decryptString(Key key, String str) throws Exception {
        return new String(doFinalDecrypt(key, Base64.decodeByte(str), DES), encode);
    }

    /**
     * 获取秘密对称密钥的源代码
     *
     * @param key
     * @return
     * @throws Exception
     */
    public static SecretKey getKey(String key) throws Exception {
        // DESKeySpec uses the first 8 bytes of the secret and rejects shorter input. getBytes here
        // uses the platform default charset, not the UTF-8 used for the data.
        DESKeySpec desKey = new DESKeySpec(key.getBytes());
        SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey sk = sKeyFactory.generateSecret(desKey);
        return sk;
    }

    /**
     * 加密、解密
     *
     * @param cp
     * @param sourcePath
     * @param targetPath
     * @throws Exception
     */
    public static void encryptFile(Cipher cp, String sourcePath, String targetPath) throws Exception {
        // Pulls the source through a CipherInputStream in 1 KB reads. Whichever mode cp was
        // initialized for, encrypt or decrypt, decides the result, so cp must be initialized
        // before the call.
        InputStream is = null;
        OutputStream os = null;
        CipherInputStream cis = null;
        try {
            is = new FileInputStream(sourcePath);
            os = new FileOutputStream(targetPath);
            cis = new CipherInputStream(is, cp);
            byte[] buffer = new byte[1024];
            int r;
            while ((r = cis.read(buffer)) > 0) {
                os.write(buffer, 0, r);
            }
        } finally {
            // Each stream is closed in its own try, so a failed close is logged through
            // IpuUtility.error and the remaining streams are still closed.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    IpuUtility.error(e);
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    IpuUtility.error(e);
                }
            if (cis != null)
                try {
                    cis.close();
                } catch (IOException e) {
                    IpuUtility.error(e);
                }
        }
    }

    /**
     * 解密
     *
     * @param cp
     * @param sourcePath
     * @param targetPath
     * @throws Exception
     */
    public static void decryptFile(Cipher cp, String sourcePath, String targetPath) throws Exception {
        // Mirror of encryptFile: this method pushes the source through a CipherOutputStream.
        // Again, the way cp was initialized decides whether the data is encrypted or decrypted.
        InputStream is = null;
        OutputStream out = null;
        CipherOutputStream cos = null;
        try {
            is = new FileInputStream(sourcePath);
            out = new FileOutputStream(targetPath);
            cos = new CipherOutputStream(out, cp);
            byte[] buffer = new byte[1024];
            int r;
            while ((r = is.read(buffer)) >= 0) {
                cos.write(buffer, 0, r);
            }
        } finally {
            // cos is closed before out because closing it runs the cipher's final step and writes
            // the last padded block into out.
            if (cos != null)
                try {
                    cos.close();
                } catch (IOException e) {
                    IpuUtility.error(e);
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    IpuUtility.error(e);
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    IpuUtility.error(e);
                }
        }
    }

    /**
     * 对url中的参数进行加密
     *
     * @param oldUrl
     * @param skey
     * @return
     * @throws Exception
     */
    public static String encryptUrl(String oldUrl, SecretKey skey) throws Exception {
        // A URL without "?" has no query, so it is returned unchanged.
        if (oldUrl.indexOf(QUESTION_MARK) < 0)
            return oldUrl;

        String oldUrlParam = oldUrl.substring(oldUrl.indexOf(QUESTION_MARK) + 1);
        String oldUrlHead = oldUrl.substring(0, oldUrl.indexOf(QUESTION_MARK));
        StringBuffer newUrl = new StringBuffer();
        newUrl.append(oldUrlHead).append(QUESTION_MARK);
        // Parameters are split on "&" and then on "=". Only pieces that split into exactly two
        // parts are kept, so "b", "a=" and "c=x=y" are all dropped.
        String eachOldUrlParam[] = oldUrlParam.split(AND);
        for (String param : eachOldUrlParam) {
            String paramAndValue[] = param.split(EQUAL_TO);
            if (paramAndValue.length == 2) {
                // Each value is DES-encrypted and Base64-encoded, then URL-encoded because Base64
                // can contain '+', '/' and '='. Example: "p?a=1&b" becomes "p?a=" followed by the
                // encoded ciphertext.
                newUrl.append(paramAndValue[0]).append(EQUAL_TO).append(URLEncoder.encode(encryptString(skey, paramAndValue[1]))).append(AND);
            }
        }
        // Removes the trailing "&". If no pair was kept, this removes the "?" instead, so "p?b"
        // returns "p".
        newUrl.setLength(newUrl.length() - 1);
        return newUrl.toString();
    }

    /**
     * 对url中的参数进行解密
     *
     * @param oldUrl
     * @param skey
     * @return
     * @throws Exception
     */
    public static String decryptUrl(String oldUrl, SecretKey skey) throws Exception {
        if (oldUrl.indexOf(QUESTION_MARK) < 0)
            return oldUrl;

        String oldUrlParam = oldUrl.substring(oldUrl.indexOf(QUESTION_MARK) + 1);
        String oldUrlHead = oldUrl.substring(0, oldUrl.indexOf(QUESTION_MARK));
        StringBuffer newUrl = new StringBuffer();
        newUrl.append(oldUrlHead).append(QUESTION_MARK);
        String eachOldUrlParam[] = oldUrlParam.split(AND);
        for (String param : eachOldUrlParam) {
            String paramAndValue[] = param.split(EQUAL_TO);
            if (paramAndValue.length == 2) {
                // Reverses encryptUrl: each value is URL-decoded, then Base64-decoded and
                // decrypted. The same two-part filter and last-character trim apply.
                newUrl.append(paramAndValue[0]).append(EQUAL_TO).append(decryptString(skey, URLDecoder.decode(paramAndValue[1]))).append(AND);
            }
        }
        newUrl.setLength(newUrl.length() - 1);
        return newUrl.toString();
    }

    @NonJavaDoc
    public static void main(String[] args) {
        // Round-trips a mixed Chinese and ASCII string, using two keys built from the same secret
        // text, and logs both the ciphertext and the recovered text.
        try {
            String strMi = encryptString(getKey("YOUR_DES_KEY"), "中文测试abc_123");
            LOGGER.debug("strMi : " + strMi);
            LOGGER.debug("strMi : " + decryptString(getKey("YOUR_DES_KEY"), strMi));
        } catch (Exception e) {
            LOGGER.error("Exception:", e);
        }

    }

}
