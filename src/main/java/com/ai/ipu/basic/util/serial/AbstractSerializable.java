/*
 * Provides gzip compression and decompression of byte arrays to serializer subclasses, which
 * supply the object encode and decode half of the interface. Both methods reject null or empty
 * input with an exception and work entirely in memory. Any IOException is logged and rethrown as
 * IpuBaseException. Streams are closed in finally blocks, and a failure while closing is only
 * logged.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class AbstractSerializable implements ISerializable {

    private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(AbstractSerializable.class);

    /**
     * Compresses source into a new gzip byte array. finish() must run before toByteArray() so the
     * gzip trailer is written into bos, or the returned bytes would be incomplete. The source
     * length only sets the initial capacity, and the buffer grows if the output is larger.
     */
    @Override
    public byte[] encodeGzip(byte[] source) throws IpuBaseException {
        if (source == null || source.length == 0) {
            throw new IpuBaseException("压缩数据为空");
        }
        GZIPOutputStream gos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(source.length);
            gos = new GZIPOutputStream(bos);
            gos.write(source, 0, source.length);
            gos.finish();
            return bos.toByteArray();
        } catch (IOException e) {
            LOGGER.error("数据压缩错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException e) {
                    LOGGER.error("数据压缩错误:", e);
                }
            }
        }
    }

    /**
     * Inflates gzip bytes by reading chunks into a buffer the size of the compressed input and
     * appending each chunk until read returns -1. For example, a 100-byte input that inflates to
     * 1000 bytes needs at least 10 reads. Input that is not gzip fails in the constructor or
     * during a read and surfaces as IpuBaseException.
     */
    @Override
    public byte[] decodeGzip(byte[] source) throws IpuBaseException {
        if (source == null || source.length == 0) {
            throw new IpuBaseException("解压数据为空");
        }
        GZIPInputStream zi = null;
        ByteArrayOutputStream gos = null;
        try {
            zi = new GZIPInputStream(new ByteArrayInputStream(source));
            gos = new ByteArrayOutputStream(source.length);

            byte[] buffer = new byte[source.length];
            // 数据解压缩
            while (true) {
                int offset = zi.read(buffer);
                if (offset == -1) {
                    break;
                }
                // Only the first offset bytes of buffer are valid on each pass, because a read can
                // return fewer bytes than the buffer holds.
                gos.write(buffer, 0, offset);
            }
            return gos.toByteArray();
        } catch (IOException e) {
            LOGGER.error("数据解压错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (zi != null) {
                try {
                    zi.close();
                } catch (IOException e) {
                    LOGGER.error("数据解压错误:", e);
                }
            }
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException e) {
                    LOGGER.error("数据解压错误:", e);
                }
            }
        }
    }
}
