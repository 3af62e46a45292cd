// Stand-in for the Play expansion-file downloader library's progress report (the Play download
// service is not to be had here).
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;
}
