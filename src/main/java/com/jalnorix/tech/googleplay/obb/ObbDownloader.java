/*
 * Checks whether the main expansion file for the installed version code exists and matches an
 * expected size and tail MD5 hash. If needed, it starts the expansion downloader service and
 * relays that service's state and progress to Unity. The constructor reads the expected values by
 * reflection into fields that verifyObb consults. download() creates and connects a client stub,
 * and onServiceConnected then hands that stub's messenger back to the service so the other
 * callbacks start arriving.
 */
package com.jalnorix.tech.googleplay.obb;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.jalnorix.tech.core.UnityCallbackManager;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObbDownloader implements IDownloaderClient
{	

    /**
     * Expected file length in bytes; 0 is the default when the config class or field is absent,
     * and it disables the size check in verifyObb.
     */
    private long mObbSize = 0;
    /**
     * Expected lowercase hex MD5 of the file tail; null or empty disables the hash check.
     */
    private String mObbHash = null;
    /**
     * Client stub created by download; connect, disconnect and onServiceConnected dereference it,
     * so download must run first.
     */
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;

    public ObbDownloader()
    {
        Activity activity = UnityPlayer.currentActivity;
        String packageName = activity.getPackageName();

        Class obbConfig = null;
        try {
            // Looks up a config class in the app's own package; if it is absent, both expected
            // values keep their defaults and verification skips those checks.
            obbConfig = Class.forName(packageName+".GooglePlayObbConfig");
        }
        catch (ClassNotFoundException e) {
        }

        if (obbConfig != null) {
            try {
                Field obbSizeField = obbConfig.getField("OBB_SIZE");
                // Static field, hence the null receiver; a missing field leaves mObbSize at 0.
                mObbSize = obbSizeField.getLong(null);
            }
            catch (NoSuchFieldException | IllegalAccessException e) {
            }

            try {
                Field obbHashField = obbConfig.getField("OBB_HASH");
                mObbHash = (String)obbHashField.get(null);
            }
            catch (NoSuchFieldException | IllegalAccessException e) {
            }
        }
    }

    public boolean check()
    {
        Utilities.checkObb();

        Activity activity = UnityPlayer.currentActivity;

        // Stays 0 if the package lookup fails, in which case the file name is built for version
        // code 0.
        int versionCode = 0;
        try {
            String packageName = activity.getPackageName();
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        }
        catch(NullPointerException | PackageManager.NameNotFoundException e) {
        }

        // true selects the main expansion file rather than the patch file; when the name is null
        // or the file is absent, check returns false.
        String obbFileName = Helpers.getExpansionAPKFileName(activity, true, versionCode);
        if (obbFileName != null)
        {
            String obbPath = Helpers.generateSaveFileName(activity, obbFileName);
            File obbFile = new File(obbPath);
            if (obbFile.exists()) {
                return verifyObb(obbFile);
            }
        }

        return false;
    }

    public void download()
    {
        final Activity activity = UnityPlayer.currentActivity;
        // Work is posted to the UI thread, so download returns before the service is started or
        // the stub exists.
        activity.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Build PendingIntent used to open this activity when user
                            // taps the notification.
                            Intent notifierIntent = new Intent(activity, activity.getClass());
                            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(activity,
                                    0, notifierIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );

                            // Request to start the download
                            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity,
                                    pendingIntent,
                                    ObbDownloaderService.class
                            );

                            // The DownloaderService has started downloading the files, show progress
                            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                            {
                                // Disconnects a stub left from an earlier call before replacing
                                // it, so the old one does not stay connected.
                                if (mDownloaderClientStub != null)
                                    mDownloaderClientStub.disconnect(activity);

                                // Construct the DownloaderClientStub
                                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(ObbDownloader.this,
                                        ObbDownloaderService.class
                                );

                                // Connect the DownloaderClientStub to the DownloaderService
                                mDownloaderClientStub.connect(activity);
                            }
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                        }
                    }
                }
        );
    }

    public void connect()
    {
        mDownloaderClientStub.connect(UnityPlayer.currentActivity);
    }

    public void disconnect()
    {
        mDownloaderClientStub.disconnect(UnityPlayer.currentActivity);
    }

    public void restart()
    {
        Activity activity = UnityPlayer.currentActivity;

        Intent restartIntent = new Intent(activity, activity.getClass());
        // Fixed request code; with FLAG_CANCEL_CURRENT, any earlier restart intent with the same
        // code is cancelled and replaced.
        int pendingIntentId = 123456;
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, pendingIntentId,
                restartIntent, PendingIntent.FLAG_CANCEL_CURRENT
        );
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Relaunches the activity about 100 ms after the current wall-clock time; the alarm must
        // be set before System.exit ends the process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);
        System.exit(0);
    }

    /**
     * Depth-first search of the view tree that returns the first UnityPlayer found, or null when
     * none exists or v is null.
     */
    private UnityPlayer findPlayer(View v)
    {
        if (v == null)
        {
            return null;
        }
        else if (v instanceof UnityPlayer)
        {
            return (UnityPlayer) v;
        }
        else if (v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                UnityPlayer player = findPlayer(((ViewGroup) v).getChildAt(i));
                if (player != null)
                {
                    return player;
                }
            }
        }

        return null;
    }

    private boolean verifyObb(File obbFile)
    {
        Activity activity = UnityPlayer.currentActivity;

        if (mObbSize > 0) {
            long obbSize = obbFile.length();
            // A file larger than expected is deleted and the media scanner is told about the path;
            // a smaller file is kept but still fails the equality check below.
            if (obbSize > mObbSize)
            {
                if (obbFile.delete()) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(obbFile));
                    activity.sendBroadcast(intent);
                }
            }

            if (obbSize != mObbSize) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(mObbHash))
        {
            byte[] bytes = null;
            try
            {
                MessageDigest digest = MessageDigest.getInstance("MD5");

                // Only the tail of the file is hashed
                try (InputStream is = new FileInputStream(obbFile))
                {
                    long obbSize = obbFile.length();
                    // Skips to the last 65558 bytes, or stays at the start when the file is
                    // shorter; for example, a 100000-byte file skips 34442 bytes and hashes the
                    // remaining 65558.
                    is.skip(obbSize - Math.min(obbSize, 65558));

                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = is.read(buffer)) != -1)
                    {
                        digest.update(buffer, 0, read);
                    }
                    bytes = digest.digest();
                }
            }
            catch (FileNotFoundException e)
            {
            }
            catch (IOException | NoSuchAlgorithmException e)
            {
            }

            // Any open, read or algorithm failure leaves bytes null, so verification fails without
            // deleting the file.
            if (bytes == null)
            {
                return false;
            }
            else
            {
                StringBuilder builder = new StringBuilder(32);
                for (int i = 0; i < bytes.length; i++)
                {
                    // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                    // giving two lowercase digits per byte; for example, byte 0x0a gives 266, then
                    // "10a", then "0a".
                    builder.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
                }
                // On a mismatch, a successful delete means a later check finds no file and returns
                // false.
                if (!mObbHash.equals(builder.toString()))
                {
                    if (obbFile.delete())
                    {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(obbFile));
                        activity.sendBroadcast(intent);
                    }
                    return false;
                }
            }
        }

        // Reached when every configured check passes or when neither check is configured.
        return true;
    }

    public void onServiceConnected(Messenger m)
    {
        // Wraps the service messenger in a proxy and registers the stub's messenger, so the
        // service can send updates back to this client.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    public void onDownloadStateChanged(int newState)
    {
        // Forwards the numeric state as a string to the named Unity object and method.
        UnityCallbackManager
            .getInstance()
            .notifyUnityObject("PPGooglePlayObbDownloader", "_PPGooglePlay_Callback_DownloadStateChanged", String.valueOf(newState));
    }

    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Passes the progress object itself, rather than a string, to the same Unity object.
        UnityCallbackManager
            .getInstance()
            .notifyUnityObject("PPGooglePlayObbDownloader", "_PPGooglePlay_Callback_DownloadProgress", progress);
    }
}
