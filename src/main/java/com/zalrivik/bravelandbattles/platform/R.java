package com.zalrivik.bravelandbattles.platform;

public final class R {
    private R() {}
}
