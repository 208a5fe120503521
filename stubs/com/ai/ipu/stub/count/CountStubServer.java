// Stand-in for the count service (HTTP, hands out the collector list) and the UDP collector of com.ai.ipu.count.
package com.ai.ipu.stub.count;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Count service stand-in, on loopback only. Settings (a properties file):
 * <ul>
 * <li>http_port: the count service; any path answers
 * {X_RESULTCODE:"0",strategy,count_servers:{servers:[{ip,port,weight}]}} (0 = a free port)</li>
 * <li>udp_port: the collector, which keeps every datagram it receives (0 = a free port)</li>
 * <li>strategy: 1 polling, 2 random, 3 hashcode (default 1)</li>
 * <li>servers: "ip:port:weight,..." handed out; default: this collector, weight 1</li>
 * <li>store: a file each received report is appended to, one a line (optional)</li>
 * </ul>
 * Start: java -cp target/classes com.ai.ipu.stub.count.CountStubServer stubs/count-stub.properties
 */
public class CountStubServer {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final Properties settings;
    private final HttpServer http;
    private final DatagramSocket udp;
    private final List<String> reports = new ArrayList<String>();

    public CountStubServer(Properties settings) throws IOException {
        this.settings = settings;
        udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, intSetting("udp_port", 0)));
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, intSetting("http_port", 0)), 0);
        http.createContext("/", exchange -> {
            byte[] body = serverList().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        Thread receiver = new Thread(this::receive, "count-stub-udp");
        receiver.setDaemon(true);
        receiver.start();
    }

    private int intSetting(String key, int def) {
        return Integer.parseInt(settings.getProperty(key, String.valueOf(def)).trim());
    }

    /** The reply of the count service, built from the settings. */
    String serverList() {
        String servers = settings.getProperty("servers", LOOPBACK.getHostAddress() + ":" + getUdpPort() + ":1");
        StringBuilder json = new StringBuilder("{\"X_RESULTCODE\":\"0\",\"strategy\":")
                .append(intSetting("strategy", 1)).append(",\"count_servers\":{\"servers\":[");
        String sep = "";
        for (String server : servers.split(",")) {
            String[] p = server.trim().split(":");
            json.append(sep).append("{\"ip\":\"").append(p[0]).append("\",\"port\":").append(Integer.parseInt(p[1]))
                    .append(",\"weight\":").append(p.length > 2 ? Integer.parseInt(p[2]) : 1).append('}');
            sep = ",";
        }
        return json.append("]}}").toString();
    }

    private void receive() {
        byte[] buf = new byte[64 * 1024];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String report = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            synchronized (reports) {
                reports.add(report);
                reports.notifyAll();
            }
            String store = settings.getProperty("store");
            if (store != null) {
                try (Writer w = new FileWriter(store, StandardCharsets.UTF_8, true)) {
                    w.write(report.replace('\n', ' ') + "\n");
                } catch (IOException e) {
                    System.err.println("count stub: " + e);
                }
            }
        }
    }

    /** Reports received so far, oldest first. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    /** Waits up to timeoutMs for a report containing text; returns it, or null. */
    public String awaitReport(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (true) {
                for (String r : reports) {
                    if (r.contains(text)) {
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                reports.wait(left);
            }
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public void close() {
        http.stop(0);
        udp.close();
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        if (args.length > 0) {
            try (InputStream in = new FileInputStream(args[0])) {
                settings.load(in);
            }
        }
        CountStubServer server = new CountStubServer(settings);
        System.out.println("count service http://" + LOOPBACK.getHostAddress() + ":" + server.getHttpPort()
                + "/ , UDP collector " + LOOPBACK.getHostAddress() + ":" + server.getUdpPort());
    }
}
