/*
 * Decides whether two files hold the same bytes by comparing MD5 digests of matching 1 MiB chunks.
 * The public entry points first require equal lengths. Files shorter than Integer.MAX_VALUE bytes
 * are then checked from the end backwards with random access, and larger ones are streamed from
 * the start. Each MessageDigest is reset by every digest() call, so each chunk pair is compared on
 * its own rather than as a running hash. I/O and algorithm errors inside the chunk walkers are
 * logged and reported as false, not rethrown.
 */
package com.ai.ipu.basic.file.compare;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCompareUtil {

    protected static final transient ILogger LOGGER = IpuLoggerFactory
            .createLogger(FileCompareUtil.class);

    private FileCompareUtil() {
    }

    /**
     *  判断两个文件是否相同
     * @param path1 文件1
     * @param path2 文件2
     * @return 比较结果
     * @see #checkFileSame(File, File)
     * @exception FileNotFoundException 文件不存在
     */
    public static boolean checkFileSame(String path1, String path2) throws NoSuchAlgorithmException, IOException {
        // Both paths are checked for existence before any length or content is read, so a missing
        // file raises FileNotFoundException instead of returning false.
        File check = new File(path1);
        File sample = new File(path2);

        if(!(check.exists() && sample.exists())){
            throw new FileNotFoundException("文件不存在！");
        }
        return checkFileSame(check, sample);
    }

    /**
     *  判断两个文件是否相同
     * @param file1 文件1
     * @param file2 文件2
     * @return 比较结果
     */
    public static boolean checkFileSame(File file1, File file2) throws NoSuchAlgorithmException, IOException {
        // Different lengths settle the answer at once without opening either file.
        if(file1.length() != file2.length()){
            return false;
        }
        // The boxed length is unboxed for the comparison, so a 1,000-byte file goes to the tail
        // walker and a file of 2^31 bytes goes to the head walker.
        return ((Long)file1.length() < Integer.MAX_VALUE) ? checkFileSameFromTail(file1, file2) : checkFileSameFromHead(file1, file2);
    }

    private static Boolean checkFileSameFromHead(File file1, File file2) throws NoSuchAlgorithmException, IOException {
        LOGGER.debug("checkFileSameFromHead begain...");
        FileInputStream fis1 = null;
        FileInputStream fis2 = null;
        BufferedInputStream bis1 = null;
        BufferedInputStream bis2 = null;
        // Stays true unless a chunk digest mismatches or an exception is caught, so running out of
        // input counts as a match.
        Boolean flag = true;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            MessageDigest rdigest= MessageDigest.getInstance("MD5");
            fis1 = new FileInputStream(file1);
            fis2 = new FileInputStream(file2);
            bis1 = new BufferedInputStream(fis1);
            bis2 = new BufferedInputStream(fis2);

            byte[] r ;
            byte[] s ;
            r = new byte[bufferSize.intValue()];
            s = new byte[bufferSize.intValue()];
            // compare chunk by chunk until either stream is exhausted
            while (true) {
                // The loop stops as soon as either stream reports end of input, before the other
                // stream is read for that round.
                int i = bis1.read(r);
                if (i == -1) {
                    break;
                }
                int j = bis2.read(s);
                if (j == -1) {
                    break;
                }
                // Only the i and j bytes actually returned by this read are hashed, so the two
                // digests cover exactly what each read produced.
                digest.update(r, 0, i);
                rdigest.update(s, 0, j);
                // digest() resets both digests here, so the next round hashes only the next chunk.
                if (!bytesToHex(digest.digest()).equals(bytesToHex(rdigest.digest()))) {
                    flag = false;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error(e.getMessage());
            flag = false;
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            flag = false;
        } finally {
            LOGGER.debug("checkFileSameFromHead end.");
            if (fis1 != null) {
                try {
                    fis1.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
            if (fis2 != null) {
                try {
                    fis2.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
            if (bis1 != null) {
                try {
                    bis1.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
            if (bis2 != null) {
                try {
                    bis2.close();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
        }
        return flag;
    }

    /**
     * Works only on the offsets implied by the first file's length, relying on the caller having
     * checked that both lengths are equal.
     */
    private static Boolean checkFileSameFromTail(File file1,File file2) throws NoSuchAlgorithmException, IOException {
        LOGGER.debug("checkFileSameFromTail begain...");
        RandomAccessFile raf1 = null;
        RandomAccessFile raf2 = null;

        try {
            raf1 = new RandomAccessFile(file1,"r");
            raf2 = new RandomAccessFile(file2,"r");
            MessageDigest digest1 = MessageDigest.getInstance("MD5");
            MessageDigest digest2 = MessageDigest.getInstance("MD5");
            long length = raf1.length();
            // For a 2,500,000-byte file, blocks is 2 and the remainder is 402,848 bytes.
            int blocks = (int) (length / bufferSize);
            // compare the incomplete last block first
            if ((int) (length % bufferSize) > 0) {
                // Continuing the example, the tail starts at offset 2 × 1,048,576 = 2,097,152, and
                // its 402,848 bytes are read next.
                long seek = blocks;

                raf1.seek(bufferSize.longValue()*seek);
                raf2.seek(bufferSize.longValue()*seek);
                byte[] buffer_tmp1 = new byte[(int) (length - bufferSize.longValue()*seek)];
                byte[] buffer_tmp2 = new byte[(int) (length - bufferSize.longValue()*seek)];
                // readFully throws EOFException if a file became shorter than the recorded length,
                // which the IOException handler turns into false.
                raf1.readFully(buffer_tmp1);
                raf2.readFully(buffer_tmp2);

                digest1.update(buffer_tmp1,0,(int) (length - bufferSize.longValue()*seek));
                digest2.update(buffer_tmp2,0,(int) (length - seek*bufferSize.longValue()));

                String raf1_digest = bytesToHex(digest1.digest());
                String raf2_digest = bytesToHex(digest2.digest());

                if (!raf1_digest.equals(raf2_digest)) {
                    return false;
                }
            }

            byte[] buffer1 = new byte[bufferSize.intValue()];
            byte[] buffer2 = new byte[bufferSize.intValue()];

            // then walk the full blocks backwards towards the start
            do {
                // Block index blocks - 1 is read, so with blocks = 2 this covers offsets 1,048,576
                // and then 0 before blocks reaches 0 and true is returned. An empty file skips the
                // tail check and returns true here at once.
                if (blocks > 0) {
                    long currentOffset = blocks - 1;
                    raf1.seek(bufferSize.longValue()*currentOffset);
                    raf2.seek(currentOffset*bufferSize.longValue());
                    raf1.readFully(buffer1);
                    raf2.readFully(buffer2);
                    digest1.update(buffer1,0,bufferSize.intValue());
                    digest2.update(buffer2,0,bufferSize.intValue());

                    String raf1_digest = bytesToHex(digest1.digest());
                    String raf2_digest = bytesToHex(digest2.digest());

                    if (!raf1_digest.equals(raf2_digest)) {
                        // Closing here is repeated by the finally block, where a second close on a
                        // RandomAccessFile has no effect.
                        raf1.close();
                        raf2.close();
                        return false;
                    }
                } else {
                    return true;
                }
                blocks--;
            } while (true);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error(e.getMessage());
            return false;
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            return false;
        } finally {
            // The finally block runs on every exit path, including the early returns inside the
            // loop, so both files are always released.
            LOGGER.debug("checkFileSameFromTail end.");
            if (raf1 != null) {
                try {
                    raf1.close();
                } catch (Exception e) {
                    LOGGER.error(e.getMessage());
                }
            }
            if (raf2 != null) {
                try {
                    raf2.close();
                } catch (Exception e) {
                    LOGGER.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. Masking before the shift
     * keeps negative bytes in range, so (byte) 0xFA gives index 15 then 10, which is "fa".
     */
    private static final String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i ++) {
            builder.append(hexchar[(bytes[i] & 0xF0) >>> 4]);
            builder.append(hexchar[(bytes[i] & 0x0F)]);
        }
        return builder.toString();
    }

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final char[] hexchar = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    /**
     * 缓冲大小
     */
    private static final Long bufferSize = 1048576L;
}
