/*
 * Checks OnlineActionSDK against a local Tool113Server whose URL reaches the SDK through the
 * system property assistant113.server, which is set before each test and cleared after it. The
 * listener pushes each answer into a bounded queue, so a test waits up to ten seconds for the
 * reply from whatever thread delivers it. kept reads the SharedPreferences file
 * online_tool_sdk_action, where an action that could not be sent waits. The second test shows that
 * a later initialize sends such an action again and empties the file.
 */
package tw.net.drateria.assistant113.action.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tool113server.Tool113Server;

@RunWith(RobolectricTestRunner.class)
public class OnlineActionSDKTest {
    private Tool113Server server;
    /**
     * Holds at most ten answers, and add throws IllegalStateException once it is full; each test
     * here produces no more than two.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(10);
    private final OnlineActionListener listener = new OnlineActionListener() {
        public void onSuccess(String response) { answers.add("success " + response); }
        // Only the fail code is recorded, so the tests compare against strings such as "failure
        // 400" or "failure -1".
        public void onFailure(String response, int failCode) { answers.add("failure " + failCode); }
    };

    @Before
    public void setUp() throws Exception {
        server = new Tool113Server();
        System.setProperty("assistant113.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("assistant113.server");
    }

    private static Map<String, ?> kept() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("online_tool_sdk_action", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void sendsAnActionToTheServerAndAnswersTheListener() throws Exception {
        OnlineActionSDK.initialize(RuntimeEnvironment.getApplication(), "key-113");
        OnlineActionSDK.action("level_10", listener);
        // The listener gets the server's reply body unchanged, with count 1 for this first event.
        assertEquals("success {\"result\":\"ok\",\"count\":1}", answers.poll(10, TimeUnit.SECONDS));
        Map<String, String> event = server.events().get(0);
        assertEquals("level_10", event.get("event"));
        assertEquals("key-113", event.get("key"));
        assertEquals("com.belnoro.ro.and", event.get("package"));
        // An action that was sent leaves nothing kept for a retry.
        assertTrue(kept().isEmpty());

        OnlineActionSDK.action("", listener);
        // An empty action name gets the server's 400 as its fail code, and unlike an unreachable
        // server it is not kept for resending.
        assertEquals("failure 400", answers.poll(10, TimeUnit.SECONDS));
        assertTrue(kept().isEmpty());
    }

    @Test
    public void anActionThatCannotBeSentIsSentAgainOnTheNextStart() throws Exception {
        // Nothing answers on this address here, so the send fails and the listener hears -1.
        System.setProperty("assistant113.server", "http://127.0.0.1:1");
        OnlineActionSDK.initialize(RuntimeEnvironment.getApplication(), "key-113");
        OnlineActionSDK.action("level_11", listener);
        assertEquals("failure -1", answers.poll(10, TimeUnit.SECONDS));
        // The unsent action is kept as one entry in the preferences file.
        assertEquals(1, kept().size());

        System.setProperty("assistant113.server", server.url());
        // Initializing again with a reachable server sends the kept action in the background.
        OnlineActionSDK.initialize(RuntimeEnvironment.getApplication(), "key-113");
        // Polls every 10 ms for at most about 5 seconds (500 × 10 ms), stopping as soon as no
        // entry is kept.
        for (int i = 0; i < 500 && !kept().isEmpty(); i++) Thread.sleep(10);
        assertEquals("level_11", server.events().get(0).get("event"));
        assertTrue(kept().isEmpty());
    }
}
