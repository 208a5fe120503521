/*
 * Starts the push server on a fixed loopback port, runs TestClient.main with stdout captured and
 * checks that the output contains the server's reply and the elapsed-time line.
 */
import static org.junit.Assert.assertTrue;

import com.ai.mobile.im.server.PushServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * TestClient.main against the push server stand-in on its fixed loopback port.
 */
public class TestClientTest {

    @Test
    public void mainPrintsTheServersReply() throws Exception {
        PushServer server = new PushServer();
        // The port is fixed because main takes no arguments and must reach the server at the
        // address it uses itself.
        server.start(23456);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output is captured as UTF-8 so the Chinese text in the printed lines decodes correctly.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            TestClient.main(new String[0]);
        } finally {
            System.setOut(out);
            server.stop();
        }
        String printed = buffer.toString("UTF-8");
        // The reply text follows ReplyMessage.toString, with key String and code 200.
        assertTrue(printed, printed.contains("回传结果:(34)ReplyMessage[key=String, code=200]"));
        assertTrue(printed, printed.contains("程序运行时间(毫秒)"));
    }
}
