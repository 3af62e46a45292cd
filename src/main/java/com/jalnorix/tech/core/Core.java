/*
 * Lets callers queue a BackgroundRequest to be sent later.
 */
package com.jalnorix.tech.core;

public interface Core {

    void addBackgroundRequest(BackgroundRequest request);
}
