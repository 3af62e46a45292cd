// Stand-in for the Play expansion-file downloader library's service calls (the Play download
// service is not to be had here).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    void onClientUpdated(Messenger clientMessenger);
}
