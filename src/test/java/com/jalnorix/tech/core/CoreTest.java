/*
 * Robolectric tests for the core layer. They cover background HTTP requests sent when the activity
 * stops, activity-result processors that can claim results and survive recreation, reusable Unity
 * callback ids with one-shot data, and the application context. A local HttpServer records each
 * request it gets as one text line in a queue, and receive drains that queue with a timeout. Each
 * test launches MainActivity through UnityHost and asserts on what reaches the server or Unity.
 */
package com.jalnorix.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sun.net.httpserver.HttpServer;
import com.zalrivik.bravelandbattles.UnityHost;
import com.zalrivik.bravelandbattles.platform.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private HttpServer mServer;
    /**
     * The server thread fills this queue and the test thread drains it. The blocking poll lets the
     * test wait for requests that arrive asynchronously.
     */
    private final BlockingQueue<String> mReceived = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which request later reads back through
        // getAddress.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                // Each line is method, URI, Content-Type header and UTF-8 body, joined by single
                // spaces. A missing header prints as null, so a bodiless GET ends in a space, as
                // in "GET /ping null ".
                mReceived.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + type + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private BackgroundRequest request(String path, String postData) {
        BackgroundRequest request = new BackgroundRequest();
        request.url = "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
        // A null postData stays null. The test expects that to go out as a GET, and any body to go
        // out as a form-encoded POST.
        request.postData = postData == null ? null : postData.getBytes(StandardCharsets.UTF_8);
        return request;
    }

    private List<String> receive(int count) throws InterruptedException {
        List<String> received = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Waits up to 10 seconds for each request and fails with the list received so far.
            String request = mReceived.poll(10, TimeUnit.SECONDS);
            assertTrue("request " + i + " not received: " + received, request != null);
            received.add(request);
        }
        // Sorted because the requests can arrive in any order. The expected lists are therefore
        // given in sorted order.
        received.sort(null);
        return received;
    }

    @Test
    public void backgroundRequestsQueuedBeforeAndAfterPauseGoOutOnStopOnce() throws Exception {
        ActivityController<MainActivity> controller = UnityHost.launchController();
        MainActivity activity = controller.get();

        // One request is queued before pause and two after. The null entry must not be sent, since
        // exactly three requests are expected on stop.
        activity.addBackgroundRequest(request("/early", null));
        controller.pause();
        activity.addBackgroundRequest(request("/stat", "a=1&b=2"));
        activity.addBackgroundRequest(request("/ping", null));
        activity.addBackgroundRequest(null);
        controller.stop();

        assertEquals(Arrays.asList(
                "GET /early null ",
                "GET /ping null ",
                "POST /stat application/x-www-form-urlencoded a=1&b=2"), receive(3));

        // A fresh CoreImpl with one queued request is stopped twice but must send it once. The 300
        // ms poll checks that no second copy arrives.
        CoreImpl core = new CoreImpl();
        core.addBackgroundRequest(request("/once", null));
        core.onStop(activity);
        core.onStop(activity);
        assertEquals(Arrays.asList("GET /once null "), receive(1));
        assertNull(mReceived.poll(300, TimeUnit.MILLISECONDS));
    }

    /**
     * Claims results whose result code is CLAIMED; keeps a tag through a parcel.
     */
    public static class Claimer implements PluginActivityResultProcessor {
        /**
         * A result with this code is claimed. Any other code is only recorded.
         */
        static final int CLAIMED = 42;
        /**
         * Static, so it outlives any one instance. The test that reads it clears it first.
         */
        public static final List<Integer> sSeen = new ArrayList<>();
        String mTag;

        public Claimer() {
        }

        @Override
        public boolean processResult(Activity activity, int requestCode, int resultCode, Intent data) {
            sSeen.add(resultCode);
            // Returning true claims the result. The test expects a claimed result not to reach the
            // launcher's own callback.
            return resultCode == CLAIMED;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only mTag is written, and CREATOR reads it back in the same order. A new field must
            // be added to both.
            dest.writeString(mTag);
        }

        public static final Parcelable.Creator<Claimer> CREATOR = new Parcelable.Creator<Claimer>() {
            @Override
            public Claimer createFromParcel(Parcel source) {
                Claimer claimer = new Claimer();
                claimer.mTag = source.readString();
                return claimer;
            }

            @Override
            public Claimer[] newArray(int size) {
                return new Claimer[size];
            }
        };
    }

    @Test
    public void registeredProcessorsSeeResultsFirstAndAClaimedOneStopsThere() {
        MainActivity activity = UnityHost.launch();
        Claimer claimer = activity.registerActivityResultProcessor(Claimer.class);
        assertSame(claimer, activity.registerActivityResultProcessor(Claimer.class));
        Claimer.sSeen.clear();

        List<Integer> reachedSuper = new ArrayList<>();
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry().register("test",
                new ActivityResultContracts.StartActivityForResult(), result -> reachedSuper.add(result.getResultCode()));

        for (int resultCode : new int[] {Claimer.CLAIMED, Activity.RESULT_OK}) {
            launcher.launch(new Intent("test.PICK"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Robolectric hands this result back to the activity as if the started activity had
            // finished with it.
            shadowOf(activity).receiveResult(started, resultCode, new Intent());
        }

        assertEquals(Arrays.asList(Claimer.CLAIMED, Activity.RESULT_OK), Claimer.sSeen);
        assertEquals(Arrays.asList(Activity.RESULT_OK), reachedSuper);
    }

    @Test
    public void registrationsSurviveRecreationThroughAParcel() {
        ActivityController<MainActivity> controller = UnityHost.launchController();
        controller.get().registerActivityResultProcessor(Claimer.class).mTag = "before";

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back forces each Parcelable inside through
        // writeToParcel and CREATOR, as a real recreation would.
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written byte.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // setup(restored) runs the new activity's lifecycle with the restored state, as after a
        // recreation.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, controller.getIntent())
                .setup(restored).get();
        assertEquals("before", recreated.registerActivityResultProcessor(Claimer.class).mTag);
    }

    @Test
    public void callbackIdsAreReusedAndDataIsRecoveredOnce() {
        UnityCallbackManager manager = UnityCallbackManager.getInstance();
        String first = manager.acquireNewId();
        String second = manager.acquireNewId();
        assertNotEquals(first, second);
        manager.releaseId(first);
        boolean reused = false;
        // A released id must be handed out again within 1000 acquisitions.
        for (int i = 0; i < 1000 && !reused; i++) {
            reused = first.equals(manager.acquireNewId());
        }
        assertTrue("released id was never handed out again", reused);

        // The casts pick the Object or String overload. Object data is stored, and its id is sent
        // as the argument, while null data or a null string sends an empty argument.
        String id = manager.notifyUnityObject("Go", "_WithData", (Object) "payload");
        manager.notifyUnityObject("Go", "_NoData", (Object) null);
        manager.notifyUnityObject("Go", "_Text", "plain");
        manager.notifyUnityObject("Go", "_NullText", (String) null);
        assertEquals(Arrays.asList("Go._WithData(" + id + ")", "Go._NoData()", "Go._Text(plain)", "Go._NullText()"),
                UnityHost.messages());

        assertEquals("payload", manager.recoverData(id));
        // Data is recovered once, so a second recovery of the same id returns null, as does a null
        // id.
        assertNull(manager.recoverData(id));
        assertNull(manager.recoverData(null));
    }

    @Test
    public void applicationContextIsTheRunningApplication() {
        assertSame(RuntimeEnvironment.getApplication(), CoreApplication.getContext());
    }
}
