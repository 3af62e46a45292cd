package com.jalnorix.tech.websockets;

public final class R {
    private R() {}
}
