package com.jalnorix.tech.googleplay;

public final class R {

    private R() {
    }
}
