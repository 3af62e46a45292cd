// Stand-in for the Play licensing library's server-managed policy (the licence server is not to
// be had here).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
