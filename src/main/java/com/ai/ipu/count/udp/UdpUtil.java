package com.ai.ipu.count.udp;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Description: udp 工具类 <br>
 */
public class UdpUtil {
    // ipucount 日志
    public static final String IPU_COUNT = "IpuCount";
    public static final String IPU_COUNT_OFF = "IpuCountOff";
    public static final String ON = "On";

    /**
     * 发送 udp 消息
     * @param dstip 目标ip
     * @param dstport 目标port
     * @param msg 消息内容
     * @throws IOException io异常
     */
    public static void send(String dstip, int dstport, String msg) throws IOException {
        // When the log switch is off, the message is dropped without error.
        if (!getLogStatus()) {
            return;
        }
        DatagramSocket dg = null;
        try {
            dg = new DatagramSocket();
            // A null message is sent as a zero-length datagram.
            byte[] buf = new byte[0];
            if (msg != null) {
                // Encoded with the platform default charset.
                buf = msg.getBytes();
            }
            DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(dstip), dstport);
            dg.send(dp);
        } finally {
            if (dg != null) {
                dg.close();
            }
        }
    }

    /**
     * Description: 是否开启 ipucount 日志 <br>
     * return true 开启
     */
    public static boolean getLogStatus() {
        // A missing preference counts as "On", so sending is enabled until explicitly switched
        // off.
        Object rec = SharedPrefUtil.get(IPU_COUNT, IPU_COUNT_OFF,  ON);
        return ON.equals(rec);
    }
}
