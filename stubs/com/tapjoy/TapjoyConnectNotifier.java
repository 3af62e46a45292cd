// Stand-in for the Tapjoy ad service's connect callback (the ad service is not rebuilt here).
package com.tapjoy;

public interface TapjoyConnectNotifier {

    void connectSuccess();

    void connectFail();
}
