/*
 * Contract for turning objects into bytes and back, and for gzip compression of byte arrays,
 * failing with IpuBaseException.
 */
package com.ai.ipu.basic.util.serial;

import com.ai.ipu.basic.util.IpuBaseException;

/**
 * 序列化接口
 */
public interface ISerializable {

    byte[] encode(Object obj) throws IpuBaseException;

    Object decode(byte[] bytes) throws IpuBaseException;

    byte[] encodeGzip(byte[] bytes) throws IpuBaseException;

    byte[] decodeGzip(byte[] bytes) throws IpuBaseException;
}
