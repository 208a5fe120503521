/*
 * Converts objects to bytes and back with standard Java serialization, and inherits the gzip
 * helpers from its parent. Null objects, null or empty arrays, and strings that StringUtil.isEmpty
 * reports as empty map to null instead of raising an error. Stream failures, and on decode a class
 * that cannot be loaded, are logged and rethrown as IpuBaseException.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuBaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DefaultSerializable extends AbstractSerializable {

    private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(DefaultSerializable.class);

    /**
     * A string reported as empty yields null rather than serialized bytes, so decoding the result
     * gives null and not the original string. Any other object is written with writeObject, so its
     * class must be serializable or writeObject throws an IOException.
     */
    @Override
    public byte[] encode(Object obj) throws IpuBaseException {
        byte[] result = null;
        if (obj == null) {
            return result;
        } else if (obj instanceof String) {
            if (StringUtil.isEmpty((String) obj)) {
                return null;
            }
        }

        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            result = baos.toByteArray();
        } catch (IOException e) {
            LOGGER.error("序列化错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    LOGGER.error("序列化错误:", e);
                }
            }
        }
        return result;
    }

    /**
     * Reads a single object from the start of bytes, and any bytes after it are ignored. Its class
     * must be loadable here, otherwise the ClassNotFoundException is wrapped just like stream
     * errors.
     */
    @Override
    public Object decode(byte[] bytes) throws IpuBaseException {
        Object obj = null;
        if (bytes == null || bytes.length <= 0) {
            return obj;
        }
        ObjectInputStream ois = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        } catch (IOException e) {
            LOGGER.error("反序列化错误:", e);
            throw new IpuBaseException(e);
        } catch (ClassNotFoundException e) {
            LOGGER.error("反序列化错误:", e);
            throw new IpuBaseException(e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    LOGGER.error("反序列化错误:", e);
                }
            }
        }
        return obj;
    }
}
