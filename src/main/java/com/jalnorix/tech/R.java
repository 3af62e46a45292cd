package com.jalnorix.tech;

public final class R {

    private R() {

    }
}
