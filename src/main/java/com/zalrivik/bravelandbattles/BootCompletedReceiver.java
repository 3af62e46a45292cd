/*
 * Re-exposes the platform package's base class under this package, adding no behavior of its own.
 */
package com.zalrivik.bravelandbattles;

public final class BootCompletedReceiver extends com.zalrivik.bravelandbattles.platform.BootCompletedReceiver {
}
