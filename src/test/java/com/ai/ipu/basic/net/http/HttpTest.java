/*
 * Runs HttpTool and HttpConnBuilder against an in-process JDK HttpServer, bound once per class to
 * a free loopback port. /echo reflects the request and sets a cookie, /gz returns a gzip body,
 * /file returns a fixed 20000-byte pattern, and /missing answers 404 with no body. The tests cover
 * query building, headers and cookies, gzip decoding, downloads with progress callbacks, and how
 * HTTP errors are reported.
 */
package com.ai.ipu.basic.net.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static HttpServer server;
    private static String base;
    /**
     * Shared by the /file handler and the download assertions; it is filled once in start().
     */
    private static final byte[] FILE = new byte[20000];

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        // In HttpServer a length of -1 means no body, while 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        // Closing the body stream completes the exchange.
        out.close();
    }

    @BeforeClass
    public static void start() throws Exception {
        // A varying pattern such as i=9 giving (byte) 279 = 23 makes shifted or dropped chunks
        // show up as mismatches.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) (i * 31);
        // Port 0 takes any free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // echoes method, query, body, the X-T and Cookie headers; sets a session cookie
        server.createContext("/echo", ex -> {
            // Fields are joined by "|". An absent header concatenates as "null" and an empty body
            // as "", giving for example "GET|a=1&b=2||null|null".
            String text = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "|"
                    + ex.getRequestHeaders().getFirst("X-T") + "|" + ex.getRequestHeaders().getFirst("Cookie");
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/; HttpOnly");
            reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/gz", ex -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                // The Accept-Encoding header is echoed so the result shows what encoding the
                // client asked for.
                gz.write(("gzip:" + ex.getRequestHeaders().getFirst("Accept-Encoding") + " 中文").getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            reply(ex, 200, bos.toByteArray());
        });
        server.createContext("/file", ex -> reply(ex, 200, FILE));
        server.createContext("/missing", ex -> reply(ex, 404, new byte[0]));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void httpToolRequests() throws Exception {
        // For GET, the parameters are expected to go into the query string, leaving the body
        // empty.
        assertEquals("GET|a=1&b=2||null|null", HttpTool.httpRequest(base + "/echo", "a=1&b=2", "GET"));
        // Lower-case "get" is accepted, and the parameters are joined to the existing query with
        // "&".
        assertEquals("GET|x=0&a=1||null|null", HttpTool.httpRequest(base + "/echo?x=0", "a=1", "get", "UTF-8"));
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "张 三");
        params.put("n", 1);
        String body = HttpTool.toQueryStringWithEncode(params);
        // UTF-8 form encoding: the two characters become their three-byte %XX groups, and the
        // space becomes "+".
        assertEquals("name=%E5%BC%A0+%E4%B8%89&n=1", body);
        // For POST the same string travels as the body, so the query is null, and the X-T header
        // reaches the server.
        assertEquals("POST|null|" + body + "|v1|null",
                HttpTool.httpRequest(base + "/echo", body, "POST", Collections.singletonMap("X-T", "v1")));
        // The body is expected to be un-gzipped and decoded as UTF-8, and "gzip:gzip" shows that
        // gzip was requested.
        assertEquals("gzip:gzip 中文", HttpTool.httpRequest(base + "/gz", null, "GET"));
    }

    @Test
    public void connBuilderCarriesCookies() throws Exception {
        HttpURLConnection first = new HttpConnBuilder(new URL(base + "/echo")).setMethod("GET").build();
        assertEquals(200, first.getResponseCode());
        // A builder made from a finished connection is expected to take over the response's
        // cookies and the request method.
        HttpConnBuilder next = new HttpConnBuilder(first);
        assertEquals("abc123", next.cookie("sid"));
        assertEquals(HttpConnBuilder.Method.GET, next.method());
        next.setCookie("lang", "zh");
        next.setHeader("x-t", "v2");
        // Cookies are sent joined by "; " in the order they were set. The lower-case "x-t" still
        // arrives as X-T because HttpServer header lookup ignores case.
        HttpURLConnection second = next.setUrl(new URL(base + "/echo?q")).build();
        assertEquals("GET|q||v2|sid=abc123; lang=zh", new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void httpToolDownloads() throws Exception {
        File target = new File(tmp.getRoot(), "dir/sub/f.bin");
        // The slots hold, in order, the size announced at start, the last file size seen while
        // downloading, and the sum of the chunk lengths.
        int[] seen = new int[3];
        StringBuilder end = new StringBuilder();
        HttpTool.DownloadOper oper = new HttpTool.DownloadOper() {
            public void startDownload(int size) { seen[0] = size; }
            public void downloading(int fileSize, int len) { seen[1] = fileSize; seen[2] += len; }
            public void endDownload(boolean ok, String message) { end.append(ok).append(' ').append(message); }
        };
        // "dir/sub" does not exist yet and is expected to be created.
        HttpTool.httpDownload(base + "/file", target.getPath(), 5000, oper);
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
        assertArrayEquals(new int[] {20000, 20000, 20000}, seen);
        assertEquals("true " + target.getPath(), end.toString());

        File plain = new File(tmp.getRoot(), "g.bin");
        HttpTool.httpDownload(base + "/file", plain.getPath());
        assertArrayEquals(FILE, Files.readAllBytes(plain.toPath()));
        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        // This overload hands the response stream to the consumer instead of writing a file.
        HttpTool.httpDownload(base + "/file", in -> in.transferTo(streamed));
        assertArrayEquals(FILE, streamed.toByteArray());

        // Clears the record so the failure message can be checked on its own.
        end.setLength(0);
        try {
            HttpTool.httpDownload(base + "/missing", new File(tmp.getRoot(), "m.bin").getPath(), 5000, oper);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("HTTP 404"));
        }
        assertTrue(end.toString().startsWith("false HTTP 404"));
        // A failed download is expected to leave no partial file behind.
        assertFalse(new File(tmp.getRoot(), "m.bin").exists());
        try {
            HttpTool.httpRequest(base + "/missing", null, "POST");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("HTTP 404"));
        }
    }
}
