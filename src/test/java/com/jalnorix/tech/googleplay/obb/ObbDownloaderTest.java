/*
 * Robolectric tests for the expansion file. check looks for the main file named for this version
 * and package in the activity's OBB folder. When GooglePlayObbConfig sets a size or hash, check
 * validates the file and deletes it if it is too large or fails the hash. download starts
 * ObbDownloaderService only while the file is missing, and the service's state changes reach
 * Unity.
 */
package com.jalnorix.tech.googleplay.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zalrivik.bravelandbattles.GooglePlayObbConfig;
import com.zalrivik.bravelandbattles.UnityHost;
import com.zalrivik.bravelandbattles.platform.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderTest {

    private static File obbFile(MainActivity activity) {
        // The exact name the check is expected to look for: main, version 1, then the package
        // name.
        return new File(activity.getObbDir(), "main.1.com.zalrivik.bravelandbattles.obb");
    }

    private static byte[] write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The multiplier makes a varying pattern that wraps within a byte, so the MD5 of a
            // range depends on which bytes it covers. For example, i = 9 gives 279, stored as 23.
            bytes[i] = (byte) (i * 31);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return bytes;
    }

    /**
     * The device's shared storage, where the OBB folder lies.
     */
    @Before
    public void mountSharedStorage() {
        ShadowEnvironment.addExternalDir("shared");
    }

    @After
    public void clearConfig() {
        // The config fields are static, so each test's values are reset. With 0 and null no size
        // or hash is checked, as the first test shows by passing a 1000-byte file.
        GooglePlayObbConfig.OBB_SIZE = 0;
        GooglePlayObbConfig.OBB_HASH = null;
    }

    @Test
    public void checkFindsTheMainExpansionFileOfThisVersion() throws Exception {
        MainActivity activity = UnityHost.launch();
        // With no file, check returns false. After a 1000-byte file is written, check returns
        // true.
        assertFalse(new ObbDownloader().check());
        write(obbFile(activity), 1000);
        assertTrue(new ObbDownloader().check());
    }

    @Test
    public void aWrongSizeFailsAndOnlyALargerFileIsDeleted() throws Exception {
        MainActivity activity = UnityHost.launch();
        GooglePlayObbConfig.OBB_SIZE = 1000;
        write(obbFile(activity), 999);
        // A file one byte short fails but is kept. A file one byte over fails and is deleted.
        assertFalse(new ObbDownloader().check());
        assertTrue(obbFile(activity).exists());
        write(obbFile(activity), 1001);
        assertFalse(new ObbDownloader().check());
        assertFalse(obbFile(activity).exists());
    }

    @Test
    public void theHashCoversTheLast65558BytesAndAMismatchDeletesTheFile() throws Exception {
        MainActivity activity = UnityHost.launch();
        byte[] bytes = write(obbFile(activity), 100000);
        // MD5 of bytes 34442 through 99999, which are the last 65558 of 100000. %032x keeps
        // leading zeros so the hex string always has 32 digits.
        byte[] digest = MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(bytes, 100000 - 65558, 100000));
        GooglePlayObbConfig.OBB_SIZE = 100000;
        GooglePlayObbConfig.OBB_HASH = String.format("%032x", new BigInteger(1, digest));
        assertTrue(new ObbDownloader().check());

        // Sets the first digit to 0 and every later 0 to 1. The test expects the altered hash to
        // fail and the file to be deleted.
        GooglePlayObbConfig.OBB_HASH = "0" + GooglePlayObbConfig.OBB_HASH.substring(1).replace('0', '1');
        assertFalse(new ObbDownloader().check());
        assertFalse(obbFile(activity).exists());
    }

    @Test
    public void downloadStartsTheServiceWhoseUnlicensedStateReachesUnity() {
        MainActivity activity = UnityHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ObbDownloaderService> service = Robolectric.buildService(ObbDownloaderService.class).create();
        // Robolectric delivers a binding only if told which binder to return for the component.
        // Here it returns the binder of the already created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class),
                service.get().onBind(null));

        new ObbDownloader().download();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        // Start flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);

        List<String> messages = UnityHost.messages();
        assertEquals("PPGooglePlayObbDownloader._PPGooglePlay_Callback_DownloadStateChanged(15)",
                messages.get(messages.size() - 1));
    }

    @Test
    public void withTheFileNothingStartsAndTheAlarmStartsTheServiceAgain() throws Exception {
        MainActivity activity = UnityHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, ObbDownloaderAlarmReceiver.class));
        UnityHost.messages();
        // getNextStartedService removes the entry it returns, so the later null check sees only
        // starts made after this point.
        assertEquals(ObbDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        write(obbFile(activity), 10);
        new ObbDownloader().download();
        app.sendBroadcast(new Intent(app, ObbDownloaderAlarmReceiver.class));
        UnityHost.messages();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
