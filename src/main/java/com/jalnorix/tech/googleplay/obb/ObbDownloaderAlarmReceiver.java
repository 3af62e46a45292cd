/*
 * Relays alarm broadcasts to the expansion downloader library, which starts ObbDownloaderService
 * again only when the download is still needed.
 */
package com.jalnorix.tech.googleplay.obb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Wakes ObbDownloaderService through its alarms: starts the download again when still required.
 */
public class ObbDownloaderAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The library call decides for itself whether a start is needed. If it throws
            // NameNotFoundException, the broadcast ends with nothing started.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }
}
