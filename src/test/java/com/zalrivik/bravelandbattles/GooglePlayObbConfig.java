package com.zalrivik.bravelandbattles;

/**
 * The expansion file's expected size and hash, which ObbDownloader reads from the app package;
 * the tests set them (0 and null turn the checks off).
 */
public final class GooglePlayObbConfig {
    public static long OBB_SIZE;
    public static String OBB_HASH;
}
