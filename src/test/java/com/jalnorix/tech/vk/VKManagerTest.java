/*
 * Robolectric tests for VKManager. Results from the VK sign-in screen become Unity callbacks and a
 * stored token. API requests go to a local HttpServer set through VK.ENDPOINT_PROPERTY, and their
 * results are recovered by callback id. recover takes the id from the last Unity message for a
 * given callback.
 */
package com.jalnorix.tech.vk;

import static com.zalrivik.bravelandbattles.UnityHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnorix.tech.core.UnityCallbackManager;
import com.jalnorix.tech.util.Utilities;
import com.sun.net.httpserver.HttpServer;
import com.vk.api.sdk.VK;
import com.zalrivik.bravelandbattles.UnityHost;
import com.zalrivik.bravelandbattles.platform.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VKManagerTest {

    private static final String PREFIX = "PPVKManager.";

    private static Object recover(String method) {
        // For _PPVK_OnSdkTokenHasExpired_A, it finds the last message starting
        // "PPVKManager._PPVK_OnSdkTokenHasExpired_A(" and recovers that id's data.
        return UnityCallbackManager.getInstance().recoverData(UnityHost.lastId(PREFIX + method + "("));
    }

    /**
     * Authorizes, and the VK sign-in screen answers with the result code and data.
     */
    private static String signIn(MainActivity activity, int resultCode, Intent data) {
        VKManager.authorize();
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(auth.intent, resultCode, data);
        // Returns the scope that the sign-in intent asked for.
        return auth.intent.getStringExtra(VK.EXTRA_SCOPE);
    }

    private static Intent token(String accessToken, long createdAgoMs, long expiresInSec) {
        // The creation time is now minus createdAgoMs, and the user id is fixed at 77.
        return new Intent().putExtra(VK.EXTRA_ACCESS_TOKEN, accessToken).putExtra(VK.EXTRA_USER_ID, 77L)
                .putExtra(VK.EXTRA_CREATED, System.currentTimeMillis() - createdAgoMs)
                .putExtra(VK.EXTRA_EXPIRES_IN, expiresInSec);
    }

    @Test
    public void signInResultsReachUnityAndTheStoredTokenDecidesTheSession() {
        MainActivity activity = UnityHost.launch();
        VKManager.initialize();

        // A cancelled sign-in with null data gives UserDeniedAccess with errorCode 1. The
        // requested scope is offline,friends,groups.
        assertEquals("offline,friends,groups", signIn(activity, Activity.RESULT_CANCELED, null));
        assertEquals(1, field(recover("_PPVK_OnSdkUserDeniedAccess_A"), "errorCode"));

        // Created two hours ago with a one-hour lifetime, the token counts as expired. It is
        // reported through TokenHasExpired and leaves the user logged out.
        signIn(activity, Activity.RESULT_OK, token("old", 7200000, 3600));
        assertEquals("old", field(recover("_PPVK_OnSdkTokenHasExpired_A"), "accessToken"));
        assertFalse(VKManager.isLoggedIn());

        // The test expects a token with expires_in 0 to be accepted as live. It is received, wakes
        // the session and becomes the current token.
        signIn(activity, Activity.RESULT_OK, token("fresh", 0, 0));
        Object received = recover("_PPVK_OnSdkReceivedNewToken_A");
        assertEquals("77", field(received, "userId"));
        assertEquals("fresh", field(received, "accessToken"));
        assertTrue(VKManager.wakeUpSession());
        assertEquals("fresh", field(VKManager.getCurrentToken(), "accessToken"));

        VKManager.deauthorize();
        assertFalse(VKManager.isLoggedIn());
        assertNull(VKManager.getCurrentToken());
    }

    @Test
    public void requestsReachTheApiServerAndAnAuthorizationErrorExpiresTheToken() throws Exception {
        List<String> bodies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/method/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(exchange.getRequestURI().getPath() + "?" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            String path = exchange.getRequestURI().getPath();
            String answer = path.endsWith("users.get") ? "{\"response\":[{\"id\":77}]}"
                    : "{\"error\":{\"error_code\":" + (path.endsWith("secret.get") ? 5 : 100) + ",\"error_msg\":\"no\"}}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points the SDK at the local server. The finally block clears it so other tests use the
        // default endpoint.
        System.setProperty(VK.ENDPOINT_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/method/");
        try {
            MainActivity activity = UnityHost.launch();
            VKManager.initialize();
            // Called twice, and the rest of the test must still pass as it would after a single
            // call.
            VKManager.initialize();
            signIn(activity, Activity.RESULT_OK, token("tok", 0, 0));

            String read = VKManager.request("users.get", Map.of("user_ids", 77));
            String broken = VKManager.request("wall.get", null);
            String secret = VKManager.request("secret.get", null);
            for (String id : new String[] {read, broken, secret}) {
                UnityHost.awaitMessage(PREFIX + "_PPVKSdk_Request_Callback_A(" + id + ")");
            }
            // A success carries the raw response array and the shared dummy-null error. Both error
            // codes, 100 and 5, map to errorCode 1 with null data.
            VKManager.VKRequestResult result = VKManager.requestResult(read);
            assertEquals("[{\"id\":77}]", result.data);
            assertSame(Utilities.getDummyNull(), result.error);
            // Map values are sent as form fields, with the token and API version appended after
            // them.
            assertTrue(bodies.contains("/method/users.get?user_ids=77&access_token=tok&v=5.199"));
            result = VKManager.requestResult(broken);
            assertNull(result.data);
            assertEquals(1, field(result.error, "errorCode"));
            assertEquals(1, field(VKManager.requestResult(secret).error, "errorCode"));

            assertEquals("tok", field(recover("_PPVK_OnSdkTokenHasExpired_A"), "accessToken"));
            // Exactly one of the three requests sends TokenHasExpired, after which no token is
            // current and the user is logged out.
            assertEquals(1, UnityHost.messages().stream().filter(m -> m.contains("TokenHasExpired")).count());
            assertNull(VKManager.getCurrentToken());
            assertFalse(VKManager.isLoggedIn());
        } finally {
            System.clearProperty(VK.ENDPOINT_PROPERTY);
            server.stop(0);
        }
    }
}
