/*
 * Runs the push client end to end against a PushServer on a free local port. PushManager calls
 * become started-service intents, pump hands them to the one PushService made in setUp, and the
 * listeners registered with PushReceiverManager turn each broadcast into a short string in events.
 * await repeats pump until an expected string appears or 20 seconds pass, so each test reads as
 * calls followed by awaited events. A second account, bob, is a plain MINA client with the client
 * codec and synchronous reads; tearDown destroys the client, waits for the destroy event,
 * unregisters the listeners and stops the server.
 */
package com.ai.mobile.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ai.mobile.im.codec.ClientCodecFactory;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.RegisterMessage;
import com.ai.mobile.im.msg.ReplyMessage;
import com.ai.mobile.im.msg.TextMessage;
import com.ai.mobile.im.receiver.PushReceiverManager;
import com.ai.mobile.im.receiver.impl.ConnectListenerReceiver;
import com.ai.mobile.im.receiver.impl.MessageListenerReceiver;
import com.ai.mobile.im.receiver.impl.StatusListenerReceiver;
import com.ai.mobile.im.server.PushServer;
import com.ai.mobile.im.util.MobileUtil;
import com.ai.mobile.im.util.ProcesserManager;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * PushManager → PushService → ConnectorManager → push server stand-in, and the broadcasts back to the listeners that
 * PushReceiverManager registers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    /**
     * Filled by broadcast receivers and read by await; entries look like "sent:text:null",
     * "reply:register:200" or "failed:ConnectException".
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private PushServer server;
    private int port;
    private Activity activity;
    /**
     * Only created here; pump feeds it each intent that PushManager starts, through withIntent and
     * startCommand.
     */
    private ServiceController<PushService> service;
    private NioSocketConnector bobConnector;
    private IoSession bobSession;

    @Before
    public void setUp() throws Exception {
        port = freePort();
        server = new PushServer();
        // The server is started before anything connects, on a port freePort found for this test.
        server.start(port);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = Robolectric.buildService(PushService.class).create();
        PushReceiverManager.registerMessageListener(activity, new ConnectListenerReceiver() {
            public void onConnectionSucceed() { events.add("success"); }
            // Records only the exception's simple class name, so a refused connect shows up as
            // failed:ConnectException.
            public void onConnectionFailed(Exception e) { events.add("failed:" + e.getClass().getSimpleName()); }
            public void onConnectionClosed() { events.add("closed"); }
            public void onConnectionDestroy() { events.add("destroy"); }
        });
        PushReceiverManager.registerMessageListener(activity, new MessageListenerReceiver() {
            // A plain text without a handle key records sent:text:null, and the unregister sent
            // while destroying records sent:register:client_unregister.
            public void onSentSucceed(AbstractMessage m) { events.add("sent:" + m.getType() + ":" + m.getHandleKey()); }
            public void onSentFailed(Exception e, AbstractMessage m) {
                events.add("sentFailed:" + e.getClass().getSimpleName() + ":" + m.getType());
            }
            public void onMessageReceived(AbstractMessage m) { events.add("received:" + ((TextMessage) m).getContent()); }
            public void onReplyReceived(ReplyMessage m) { events.add("reply:" + m.getKey() + ":" + m.getCode()); }
        });
        PushReceiverManager.registerMessageListener(activity, new StatusListenerReceiver() {
            public void onConnectionStatus(boolean connected) { events.add("status:" + connected); }
        });
    }

    @After
    public void tearDown() {
        PushManager.destory(activity);
        // Waiting for destroy before unregistering keeps the listeners registered long enough to
        // record that broadcast.
        await("destroy");
        PushReceiverManager.unregisterMessageListener(activity);
        if (bobConnector != null) {
            bobConnector.dispose();
        }
        server.stop();
    }

    @Test
    public void registerSendReceiveAndStatus() throws Exception {
        connectAndRegister("alice");
        // bob registers on his own connection, and the server's reply to him carries the key
        // register.
        assertEquals("register", bob("bob"));
        PushManager.sendMessage(activity, "bob", "你好 bob");
        // Alice's send yields both a local sent event and a server reply with code 200 for the
        // text, after which bob reads the text with alice as sender.
        await("sent:text:null");
        await("reply:text:200");
        TextMessage text = (TextMessage) read();
        assertEquals("你好 bob", text.getContent());
        assertEquals("alice", text.getSender());

        bobSendsToAlice("hi alice");
        await("received:hi alice");
    }

    @Test
    public void disconnectStopsSendingAndDestroyUnregisters() throws Exception {
        connectAndRegister("alice");
        PushManager.disconnect(activity);
        await("closed");
        PushManager.sendMessage(activity, "bob", "lost");
        // With the session closed, the send is reported through onSentFailed with
        // SessionDisableException.
        await("sentFailed:SessionDisableException:text");

        // Cleared so the success awaited next can only come from this new connection and not from
        // the first one.
        events.clear();
        PushManager.connect(activity, "127.0.0.1", port);
        await("success");
        PushManager.destory(activity);
        // Destroying sends an unregister, seen as a sent register message with key
        // client_unregister, before the destroy event is awaited.
        await("sent:register:client_unregister");
        await("destroy");
    }

    @Test
    public void reconnectsAndReRegistersAfterServerClosesSession() throws Exception {
        // The account is given as JSON with account and name; after the reconnect it is registered
        // again without another register call.
        connectAndRegister("{\"account\":\"alice\",\"name\":\"A\"}");
        // Replacing the server on the same port closes alice's session from the server side.
        server.stop();
        server = new PushServer();
        server.start(port);
        await("closed");
        events.clear();
        // ConnectProcesser waits 5 s before its first attempt
        await("reply:register:200");
        // bob connects to the new server; his text reaching alice proves that the re-registration
        // took effect.
        bob("bob");
        bobSendsToAlice("after reconnect");
        await("received:after reconnect");
    }

    @Test
    public void connectFailureIsBroadcast() throws Exception {
        // freePort returns a port whose socket is already closed, so nothing listens there and the
        // connect is refused.
        PushManager.connect(activity, "127.0.0.1", freePort());
        await("failed:ConnectException");

        // the processer's proxy throws the processer's own exception, not a wrapper of it
        NioSocketConnector connector = new NioSocketConnector();
        connector.setHandler(new org.apache.mina.core.service.IoHandlerAdapter());
        try {
            ProcesserManager.getInstance().getConnectProcesser(activity).connect(connector, "127.0.0.1", freePort());
            fail();
        } catch (org.apache.mina.core.RuntimeIoException e) {
            assertEquals(java.net.ConnectException.class, e.getCause().getClass());
        } finally {
            connector.dispose();
        }
    }

    @Test
    public void reRegisterWithoutStoredAccountSendsNothing() {
        PushManager.reRegister(activity);
        pump();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void checkNetWorkIsFalseWhenNoNetworkIsConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network info set, the check reports that no network is connected.
        assertFalse(MobileUtil.checkNetWork(activity));
    }

    /**
     * Connects and registers, waiting first for the connection success and then for the server's
     * 200 reply to the register.
     */
    private void connectAndRegister(String account) {
        PushManager.connect(activity, "127.0.0.1", port);
        await("success");
        PushManager.register(activity, account);
        await("reply:register:200");
    }

    /** A second account on a plain MINA client; returns the key of the server's reply. */
    private String bob(String account) {
        bobConnector = new NioSocketConnector();
        // Read operations are enabled so read can take messages synchronously from the session
        // instead of through an IoHandler.
        bobConnector.getSessionConfig().setUseReadOperation(true);
        bobConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientCodecFactory()));
        bobSession = bobConnector.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getSession();
        RegisterMessage register = new RegisterMessage();
        register.setAccount(account);
        bobSession.write(register);
        // The first message bob reads back is the server's reply to his register.
        return ((ReplyMessage) read()).getKey();
    }

    private void bobSendsToAlice(String content) {
        TextMessage text = new TextMessage();
        text.setReceiver("alice");
        text.setContent(content);
        bobSession.write(text);
    }

    private Object read() {
        // Waits at most 10 seconds for the next message on bob's session.
        ReadFuture future = bobSession.read();
        future.awaitUninterruptibly(10, TimeUnit.SECONDS);
        return future.getMessage();
    }

    /** Runs the broadcasts posted to the main looper and hands started-service intents to the one PushService. */
    private void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Runs onStartCommand for each intent with flags 0 and start id 1; idling again
            // delivers broadcasts the service posted, which can start further services, hence the
            // loop.
            service.withIntent(intent).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void await(String event) {
        // Polls every 20 ms up to a 20-second deadline; events accumulate, so an event recorded
        // earlier in the test also satisfies the wait unless events was cleared.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (events.contains(event)) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because await is called from methods that declare no checked
                // exceptions, tearDown among them.
                throw new RuntimeException(e);
            }
        }
        fail("no " + event + " in " + events);
    }

    private static int freePort() throws Exception {
        // Binding to port 0 lets the system choose a free port; the socket closes on return, so
        // the port is only likely to stay free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
