// Stand-in for the Play expansion-file downloader library's client stub (the Play download
// service is not to be had here).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
