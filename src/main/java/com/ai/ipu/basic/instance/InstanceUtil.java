/*
 * Uses Java serialization in memory. deepClone writes an object to a byte array and reads a new
 * copy back, and calculateClassInstance reports how many bytes that serialized form takes.
 */
package com.ai.ipu.basic.instance;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * 实例管理辅助类
 * 
 */
public class InstanceUtil {

	/**
	 * 深克隆类
	 * @param obj 具体对象
	 * @return 被克隆对象
	 */
	public static Object deepClone(Object obj) {
		Object newObj = null;
		try {
			// 将对象写到流里
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			// obj and everything it references must be Serializable; otherwise the exception goes
			// to IpuUtility.error, and if that call returns, null is returned.
			oo.writeObject(obj);
			oo.close();
			// 从流里读出来
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			newObj = oi.readObject();
			oi.close();
		} catch (Exception e) {
			IpuUtility.error("clone failed", e);
		}
		return newObj;
	}
	
	/**
	 * 计算类实例大小
	 * @param classIns 类实例
	 * @return 大小
	 * @throws IOException 异常处理
	 */
	public static int calculateClassInstance(Object classIns) throws IOException {
        ObjectOutputStream objOut = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            objOut = new ObjectOutputStream(byteOut);

            objOut.writeObject(classIns);
            // Flushing is needed before the size is read because the object stream buffers its
            // output; the count also includes the stream header, not just the object.
            objOut.flush();
            return byteOut.size();
        } finally {
            if (null != objOut) {
                objOut.close();
            }
        }
    }
}
