/*
 * Computes MD5 digests and renders them as lowercase hexadecimal, from byte arrays, strings, open
 * file streams or file paths. Each entry point gets a fresh MessageDigest from getDigest and
 * formats the 16-byte result through bytesToHex into a 32-character string. The path and File
 * variants open the file and hand it to the stream variant.
 */
package com.ai.ipu.basic.cipher;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5类，利用java.security.MessageDigest的md5算法
 *
 */
public class MD5 {
    /**
     * 1 << 20 = 1,048,576 bytes per read when the file is not memory-mapped.
     */
    private final static int bufferSize = 1 << 20;  //缓冲区大小，1M
    private final static transient ILogger LOGGER = IpuLoggerFactory.createLogger(MD5.class);

    private MD5() {

    }

    /**
     * NoSuchAlgorithmException is rewrapped as the unchecked IpuBaseException, so callers need not
     * declare it.
     */
    private static MessageDigest getDigest(String algo) {
        try {
            return MessageDigest.getInstance(algo);
        } catch (NoSuchAlgorithmException e) {
            throw new IpuBaseException(MD5.class.getName(), e);
        }
    }


    /**
     * hexDigest:消息摘要
     *
     * @param ibuf
     * @return
     */
    public static final String hexDigest(byte ibuf[]) {
        return bytesToHex(getDigest("MD5").digest(ibuf));
    }

    /**
     * hexDigest:消息摘要
     *
     * @param s
     * @return
     */
    public static final String hexDigest(String s) {
        // String.getBytes uses the platform default charset, so the same text can hash differently
        // on different platforms.
        return bytesToHex(getDigest("MD5").digest(s.getBytes()));
    }

    /**
     * 重复3次消息摘要
     *
     * @param s
     * @return
     */
    public static final String hexdigest3(String s) {
        MessageDigest d = getDigest("MD5");
        // digest() resets the MessageDigest, so each round hashes the previous 16-byte result:
        // MD5(MD5(MD5(bytes))).
        return bytesToHex(d.digest(d.digest(d.digest(s.getBytes()))));
    }

    public static String hexDigest(FileInputStream fis) throws IOException {
        byte[] digestByte = null;
        BufferedInputStream bfis = null;
        try {
            MessageDigest d = getDigest("MD5");
            // When available() is below Integer.MAX_VALUE, the whole file is memory-mapped
            // read-only from position 0 and fed to the digest at once; otherwise it is read in
            // bufferSize chunks. An IOException is logged and yields "" rather than propagating.
            if (fis.available() < Integer.MAX_VALUE) {
                FileChannel ch = fis.getChannel();
                ByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
                d.update(byteBuffer);
            } else {
                bfis = new BufferedInputStream(fis);
                byte[] buffer = new byte[bufferSize];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    d.update(buffer, 0, len);
                }
            }
            digestByte = d.digest();
        } catch (IOException e) {
            LOGGER.error("IOException", e);
        } finally {
            // Closing the BufferedInputStream also closes the fis it wraps.
            if (bfis != null) {
                try {
                    bfis.close();
                } catch (IOException e) {
                    LOGGER.error("Exception:", e);
                }
            }
        }
        if (digestByte != null) {
            return bytesToHex(digestByte);
        } else {
            return "";
        }
    }

    public static final String hexDigestByFilePath(String filename) throws Exception {
        File file = new File(filename);
        if (!file.exists()) {
            // A missing file yields null, whereas a read failure inside hexDigest yields "".
            return null;
        }
        return hexDigestByFile(file);
   }

    /**
     * 根据文件生成相应的MD5值
     *
     * @param f
     * @return
     */
    public static String hexDigestByFile(File f) throws Exception {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            return hexDigest(fis);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOGGER.error("", e);
                }
            }
        }
    }

    /**
     * 16进制字符数组
     */
    private static final char hexchar[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * bytesToHex:字符串转换
     *
     * @param digestByte
     * @return
     */
    private static final String bytesToHex(byte digestByte[]) {
        StringBuilder digestBuf = new StringBuilder(2 * digestByte.length);
        for (int i = 0; i < digestByte.length; i++) {
            // Each byte becomes two hex digits, high nibble first. Example: for byte 0xA3 (-93),
            // -93 & 0xf0 = 0xA0, and >>> 4 gives 10, which is 'a'; -93 & 0x0f = 3, which is '3',
            // giving "a3". The masks also drop the sign bits added when the byte widens to int.
            digestBuf.append(hexchar[(digestByte[i] & 0xf0) >>> 4]);  //位与运算, 十六进制，&0xf0为11110000的8bit掩码
            digestBuf.append(hexchar[digestByte[i] & 0x0f]);  //位与运算, &0x0f为00001111的8bit掩码
        }
        return digestBuf.toString();
    }
}
