/*
 * Game-package subclass of the shared install referrer receiver that adds nothing.
 */
package com.zalrivik.bravelandbattles;

public final class InstallReferrerReceiver extends com.zalrivik.bravelandbattles.platform.InstallReferrerReceiver {
}
