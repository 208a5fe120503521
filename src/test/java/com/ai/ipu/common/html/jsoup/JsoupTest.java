/*
 * Runs JsoupUtil and RemoteHtml against a loopback JDK HttpServer started once for the class.
 * /form serves a form and echoes method, raw query, body and Cookie header as
 * "method|query|body|cookie" in #echo, so each assertion shows what a visit sent. /login sets a
 * session cookie, /moved redirects to /form, and /accepted answers 202.
 */
package com.ai.ipu.common.html.jsoup;

import static org.junit.Assert.*;

import com.ai.ipu.basic.util.IpuBaseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JsoupTest {
    private static HttpServer server;
    private static String base;

    /**
     * Wraps the body in html tags with a UTF-8 content type; sendResponseHeaders is given the byte
     * length, which differs from the character count for non-ASCII text.
     */
    private static void page(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the bound port once the
        // server is started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // a form and an echo of the request: method, query, body and cookies
        server.createContext("/form", ex -> page(ex, 200, "<form id=f><input id=a name=x value=1><input name=b value=2>"
                + "<input value=lost><select name=s><option value=1>a<option value=3 selected>b</select></form><p id=echo>" + ex.getRequestMethod() + "|"
                + ex.getRequestURI().getRawQuery() + "|" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + "|" + ex.getRequestHeaders().getFirst("Cookie") + "</p>"));
        server.createContext("/login", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "_gitlab_session=s1; path=/");
            page(ex, 200, "<p id=echo>" + ex.getRequestURI().getRawQuery() + "</p>");
        });
        server.createContext("/moved", ex -> {
            // base is read when a request arrives, by which time start has set it.
            ex.getResponseHeaders().add("Location", base + "/form?from=moved");
            page(ex, 302, "");
        });
        server.createContext("/accepted", ex -> page(ex, 202, "later"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void formValuesAndVisits() throws Exception {
        Document doc = JsoupUtil.visit(base + "/form", 5000, Collections.singletonMap("q", "1"),
                Collections.singletonMap("c", "v"), null);
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "2");
        expected.put("s", "3");
        // Keys come from the id when present (a, not x) and otherwise the name; the input with
        // neither is left out, and the select gives its selected option's value, 3.
        assertEquals(expected, JsoupUtil.getDatas(doc.getElementById("f")));
        // For GET the params go into the query and the cookies into the Cookie header; the empty
        // body field shows nothing was posted.
        assertEquals("GET|q=1||c=v", doc.getElementById("echo").text());
        // With POST the same params move into the body; a timeout of 0 is what jsoup treats as no
        // timeout.
        doc = JsoupUtil.visit(base + "/form", 0, Collections.singletonMap("q", "2"), null, Connection.Method.POST);
        assertEquals("POST|null|q=2|null", doc.getElementById("echo").text());
        // The 302 is followed, so the echo comes from /form with the redirect's query.
        assertEquals("GET|from=moved||null", JsoupUtil.visit(base + "/moved", 5000, null, null, Connection.Method.GET)
                .getElementById("echo").text());

        // conn only prepares the request with the given method; execute sends it, carrying the
        // cookie and an empty body.
        Connection conn = JsoupUtil.conn(base + "/form", 5000, null, Collections.singletonMap("c", "w"), Connection.Method.POST);
        assertEquals(Connection.Method.POST, conn.request().method());
        assertEquals("POST|null||c=w", conn.execute().parse().getElementById("echo").text());
    }

    @Test
    public void remoteHtmlKeepsTheLoginSession() throws Exception {
        RemoteHtml html = new RemoteHtml();
        // login sends the params as a query, then keeps the cookie from Set-Cookie under
        // SESSION_KEY.
        Document doc = html.login(base + "/login", Collections.singletonMap("user", "u1"));
        assertEquals("user=u1", doc.getElementById("echo").text());
        assertEquals(Collections.singletonMap(RemoteHtml.SESSION_KEY, "s1"), html.getCookies());
        // Later visits send the kept session cookie, with GET by default and POST when asked.
        assertEquals("GET|null||_gitlab_session=s1", html.visit(base + "/form").getElementById("echo").text());
        assertEquals("POST|null|k=v|_gitlab_session=s1", html.visit(base + "/form", Collections.singletonMap("k", "v"),
                Connection.Method.POST).getElementById("echo").text());
        try {
            // A 202 answer to login raises IpuBaseException with the status at the start of its
            // message, and the session kept from the first login stays as it was.
            html.login(base + "/accepted", Collections.singletonMap("user", "u2"));
            fail();
        } catch (IpuBaseException e) {
            assertTrue(e.getMessage().startsWith("Status Code：202"));
        }
        assertEquals("s1", html.getCookies().get(RemoteHtml.SESSION_KEY));
    }
}
