/*
 * Game-package subclass of the shared time-change receiver that adds nothing.
 */
package com.zalrivik.bravelandbattles;

public final class TimeChangedReceiver extends com.zalrivik.bravelandbattles.platform.TimeChangedReceiver {
}
