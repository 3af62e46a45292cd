// Stand-in for the Play licensing library's obfuscator of cached licence responses (the licence
// server is not to be had here, so nothing is cached).
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
