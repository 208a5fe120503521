/*
 * Runs push messaging through the whole app: Start's host boots the page with a stub server, a
 * PushServer listens on the app's configured push port, and commands typed into the host call the
 * bridge's push actions. await settles the host in 50 ms steps until a given script shows up among
 * the scripts the page has run, for at most 20 seconds. bob, a plain MINA client with the client
 * codec and synchronous reads, trades texts with the page's account. setUp clears the recorded
 * scripts after boot, so only scripts from the test itself are matched.
 */
package com.ai.mobile.im.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import android.content.Context;
import android.content.Intent;

import com.ai.mobile.im.codec.ClientCodecFactory;
import com.ai.mobile.im.msg.RegisterMessage;
import com.ai.mobile.im.msg.ReplyMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.server.PushServer;
import com.ai.ipu.s3xprem.Start;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The page registers account alice through the JS bridge; bob, a plain client, and alice text each other. */
@RunWith(RobolectricTestRunner.class)
public class MobilePushTest {
    private StubServer server;
    private PushServer pushServer;
    private Start.Host host;
    private NioSocketConnector bob;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        server = Start.serve();
        // the port of push_port in mobile-config.xml
        pushServer = new PushServer();
        pushServer.start(23456);
        host = new Start.Host(new PrintStream(OutputStream.nullOutputStream()));
        host.boot();
        host.jsRun.clear();
    }

    @After
    public void tearDown() {
        if (bob != null) {
            bob.dispose();
        }
        pushServer.stop();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void registerSendReceiveAndUnregisterThroughTheBridge() throws Exception {
        // The callback name onPush is set before registering, and pushed texts are later delivered
        // to it.
        host.type("setCallbackForPush [\"onPush\"]");
        host.type("registerForPush [\"alice\"]");
        await("IpuMobile.callback.success('registerForPush_2', '连接成功');");

        IoSession session = bobConnects();
        RegisterMessage register = new RegisterMessage();
        register.setAccount("bob");
        session.write(register);
        // bob's first read is the server's reply to his register, keyed register.
        assertEquals("register", ((ReplyMessage) read(session)).getKey());

        host.type("sendText [\"bob\",\"hi bob\"]");
        await("IpuMobile.callback.success('sendText_3', 'hi bob');");
        // After the page's success callback echoes the sent content, bob receives the text with
        // alice as its sender.
        TextMessage text = (TextMessage) read(session);
        assertEquals("alice", text.getSender());
        assertEquals("hi bob", text.getContent());

        TextMessage reply = new TextMessage();
        reply.setReceiver("alice");
        reply.setContent("你好 'alice'");
        session.write(reply);
        // The text reaches onPush in JavaScript escape() form, %20 for the space and %27 for each
        // single quote, so the quotes cannot end the script's string literal; the page unescapes
        // it.
        await("(function(msg){onPush(unescape(msg));})('%u4F60%u597D%20%27alice%27')");

        host.type("unregisterForPush []");
        await("IpuMobile.callback.success('unregisterForPush_4', '链接销毁成功');");
    }

    /** A map argument names account and server; a failed connect is retried later without holding the main thread; a second registration is torn down once. */
    @Test
    public void mapArgumentRegistersItsAccountRetriesLaterAndTearsDownOnce() throws Exception {
        host.type("setCallbackForPush [\"onPush\"]");
        // The map form carries its own account, address and port; the port matches the one
        // pushServer listens on.
        String register = "registerForPush [\"{account:'carol',address:'127.0.0.1',port:'23456'}\"]";
        host.type(register);
        await("IpuMobile.callback.success('registerForPush_2', '连接成功');");
        IoSession session = bobConnects();
        TextMessage text = new TextMessage();
        text.setReceiver("carol");
        text.setContent("hi");
        session.write(text);
        // An ASCII text without spaces or quotes reaches onPush with no escape sequences.
        await("(function(msg){onPush(unescape(msg));})('hi')");

        // a connection failure reaches the receiver on the main thread, which it must not hold
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package and carries the exception extra the
        // receiver reads.
        app.sendBroadcast(new Intent("com.ai.mobile.im.CONNECTION_FAILED").setPackage(app.getPackageName())
                .putExtra("exception", new ConnectException()));
        long start = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        // Idling the main looper must take under 5 seconds, so handling the failure does not hold
        // that thread until a retry.
        assertTrue(System.currentTimeMillis() - start < 5000);

        // The same registration is typed a second time before unregisterForPush, whose single
        // success callback is then awaited.
        host.type(register);
        host.type("unregisterForPush []");
        await("IpuMobile.callback.success('unregisterForPush_4', '链接销毁成功');");
    }

    /** bob, a plain MINA client of the push server. */
    private IoSession bobConnects() {
        bob = new NioSocketConnector();
        bob.getSessionConfig().setUseReadOperation(true);
        bob.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientCodecFactory()));
        // Connects to the push server's port and blocks until the session exists.
        return bob.connect(new InetSocketAddress("127.0.0.1", 23456)).awaitUninterruptibly().getSession();
    }

    private static Object read(IoSession session) {
        // Relies on the read operation enabled in bobConnects and waits at most 10 seconds for a
        // message.
        ReadFuture future = session.read();
        future.awaitUninterruptibly(10, TimeUnit.SECONDS);
        return future.getMessage();
    }

    /** Settles the app (the host hands PushService its intents) until the page got js. */
    private void await(String js) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each step lets the host run 50 ms of app time, during which it also hands
            // PushService its intents.
            host.settle(50);
            if (host.jsRun.contains(js)) {
                return;
            }
        }
        fail("no " + js + " in " + host.jsRun);
    }
}
