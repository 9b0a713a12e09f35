/*
 * Runs the push library under Robolectric against a PushServer in the same process. The test plays
 * the phone: it takes the registration SMS that the SmsManager shadow recorded, gives it to the
 * server, and turns the server's SMS into ordered SMS_RECEIVED broadcasts. It also builds the
 * PushHandler service that the library asked to start. The library works on threads of its own, so
 * waitUntil keeps the main looper running while it polls. newApp clears the handler's singleton
 * and the last SMS so each test starts fresh.
 */
package com.ericsson.labs.push.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.ericsson.labs.push.android.ConnectionListener;
import com.ericsson.labs.push.android.PushReceiver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import pushserver.PushServer;

/**
 * Runs the library under Robolectric against the push server stand-in. The test plays Android's
 * part: it hands the SMS that SmsManager sent to the stand-in, delivers the stand-in's SMS as
 * ordered SMS_RECEIVED broadcasts, and starts the services that the library asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {

    /**
     * PHONE is the SMS sender the server sees, NEWS is the id of the one service offered, and APP
     * is the name passed to connect.
     */
    private static final String APP = "MatchMaker";
    private static final String PHONE = "+15550123456";
    private static final String NEWS = "0123456789abcdef0123456789abcdef";
    /**
     * One server serves the whole class. Its News service is the only one it offers.
     */
    private static final PushServer server = new PushServer(
            new PushServer.Service(APP, "News", NEWS, "Daily news", "http://127.0.0.1/news.png"));
    /**
     * Kept so the server-down test can restart on the same port that push.server names.
     */
    private static int port;

    /**
     * A Vector because the listener is called from the library's threads.
     */
    private final List<String> calls = new Vector<String>();
    /**
     * Records each callback as a string, failures with their message, so tests can compare the
     * exact sequence.
     */
    private final ConnectionListener listener = new ConnectionListener() {
        public void onConnected() {
            calls.add("connected");
        }

        public void onDisconnected() {
            calls.add("disconnected");
        }

        public void onConnectingFailed(Exception exc) {
            calls.add("connectingFailed: " + exc.getMessage());
        }

        public void onDisconnectingFailed(Exception exc) {
            calls.add("disconnectingFailed: " + exc.getMessage());
        }
    };
    private Application context;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and push.server is then set to that address.
        port = server.start(0);
        System.setProperty("push.server", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** PushServiceHandler keeps the first Context it is given: each test's app starts without it. */
    @Before
    public void newApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The singleton is cleared by reflection, since otherwise it would keep the previous
        // test's Context.
        Field self = PushServiceHandler.class.getDeclaredField("self");
        self.setAccessible(true);
        self.set(null, null);
        // Clearing the last SMS lets connect's wait see only the SMS this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void connectRegistersByServiceListUsdAndSms() throws Exception {
        TextSmsParams sent = connect();
        // The registration went by SMS to the server's gateway. The number is stored under msisdn,
        // and the server registers it without the "+".
        assertEquals(PushServer.GATEWAY, sent.getDestinationAddress());
        assertEquals(PHONE, context.getSharedPreferences("MyPrefsFile", 0).getString("msisdn", null));
        assertEquals(Collections.singleton("15550123456"), server.registrations(NEWS));
        PushService stored = PushServiceHandler.getInstance(context).getServiceById(NEWS);
        assertEquals("News", stored.getTitle());
        assertEquals("Daily news", stored.getDesc());
        assertEquals(Arrays.asList("connected"), calls);
        assertTrue(PushHandler.isConnected(context));

        // A second connect is refused with exactly one more callback, and the registrations stay
        // as they were.
        PushHandler.connect(context, APP, listener);
        waitUntil(() -> calls.size() > 1);
        assertEquals(Arrays.asList("connected", "connectingFailed: Already connected"), calls);
        assertNothingMoreToCome();
        assertEquals(Collections.singleton("15550123456"), server.registrations(NEWS));
    }

    @Test
    public void connectAsksNoSmsWhenTheMsisdnIsStored() throws Exception {
        // With an msisdn already stored, connect must finish without sending an SMS.
        context.getSharedPreferences("MyPrefsFile", 0).edit().putString("msisdn", PHONE).commit();
        PushHandler.connect(context, APP, listener);
        waitUntil(() -> calls.contains("connected"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void connectFailsWithTheServerDown() throws Exception {
        // The finally block restarts the server on the same port, so later tests still reach it
        // through push.server.
        server.stop();
        try {
            PushHandler.connect(context, APP, listener);
            waitUntil(() -> !calls.isEmpty());
            assertEquals(Arrays.asList("connectingFailed: Could not connect to server"), calls);
            assertFalse(PushHandler.isConnected(context));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void pushSmsReachesThePushReceiver() throws Exception {
        connect();
        List<String> received = new Vector<String>();
        context.registerReceiver(new PushReceiver() {
            @Override
            public void onPushMessageReceived(Context ctx, String msg) {
                received.add(msg);
            }
        }, new IntentFilter(PushHandler.ACTION_PUSH_RECEIVED));

        // The push arrives as an SMS, and the library asks for PushHandler to be started. The test
        // builds that service from the intent and runs the looper so the broadcast reaches the
        // receiver.
        deliver(server.push(NEWS, "Match at eight"));
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(PushHandler.ACTION_PUSH_RECEIVED, service.getAction());
        Robolectric.buildService(PushHandler.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Match at eight"), received);
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        // The last broadcast is limited to this app's package.
        assertEquals("only this app gets the message", context.getPackageName(),
                broadcasts.get(broadcasts.size() - 1).getPackage());
    }

    @Test
    public void otherSmsStartNothing() throws Exception {
        connect();
        // None of these is a push for NEWS: plain text, another id, "-" in place of the "|"
        // separator, and the id alone with no separator or text.
        deliver(Arrays.asList(new PushServer.Sms(PHONE, "See you at eight"),
                new PushServer.Sms(PHONE, "tfedcba9876543210fedcba9876543210|Not ours"),
                new PushServer.Sms(PHONE, "t" + NEWS + "-No separator"),
                new PushServer.Sms(PHONE, "t" + NEWS)));
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void disconnectDeregistersAndForgetsTheService() throws Exception {
        connect();
        // Disconnect deregisters the number, forgets the stored service and reports disconnected.
        PushHandler.disconnect(context, listener);
        waitUntil(() -> calls.contains("disconnected"));
        assertTrue(server.registrations(NEWS).isEmpty());
        assertNull(PushServiceHandler.getInstance(context).getServiceById(NEWS));
        assertFalse(PushHandler.isConnected(context));
    }

    @Test
    public void disconnectFailsWhenNotConnected() throws Exception {
        // With no connection, disconnect gives only the failure and leaves no receiver behind.
        PushHandler.disconnect(context, listener);
        waitUntil(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("disconnectingFailed: Not connected"), calls);
        assertNothingMoreToCome();
    }

    /** Connects as a phone without a stored MSISDN: the SMS registration goes by the stand-in. */
    private TextSmsParams connect() throws Exception {
        PushHandler.connect(context, APP, listener);
        // The server's answer is sent only once Registration is blocked waiting, since an earlier
        // answer would not wake it.
        waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
                && registrationWaiting());
        TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The server's reply to the registration SMS goes back to the phone, which completes the
        // connection.
        deliver(server.receiveSms(PHONE, sent.getText()));
        waitUntil(() -> calls.contains("connected"));
        return sent;
    }

    /** Delivers SMS to the phone as Android does: ordered SMS_RECEIVED broadcasts of their PDUs. */
    private void deliver(List<PushServer.Sms> messages) {
        for (PushServer.Sms sms : messages) {
            Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // Each broadcast holds one 3GPP PDU under "pdus", with its format named.
            intent.putExtra("pdus", new Object[] {sms.pdu()});
            intent.putExtra("format", "3gpp");
            context.sendOrderedBroadcast(intent, null);
            // The looper runs after each SMS, so receivers handle it before the next one is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A refused call leaves no receiver waiting to call the listener again: only the SMS one stays. */
    private void assertNothingMoreToCome() {
        // Every receiver still registered must be the SMS handler.
        for (ShadowApplication.Wrapper registered : shadowOf(context).getRegisteredReceivers()) {
            assertTrue(registered.broadcastReceiver instanceof SmsIntentHandler);
        }
    }

    /** Whether Registration waits for its answer; an answer before that would not wake it. */
    private static boolean registrationWaiting() {
        // Looks for a thread in WAITING state whose stack includes Registration.doRegister.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() == Thread.State.WAITING
                    && Arrays.toString(thread.getValue()).contains("Registration.doRegister")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, as Android would, until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Runs the main looper before each check, every 10 ms, for up to 20 seconds, then fails
        // with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
