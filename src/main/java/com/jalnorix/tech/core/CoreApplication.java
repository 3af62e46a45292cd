/*
 * Keeps the application in a static field set at construction, so getContext returns null only
 * before then.
 */
package com.jalnorix.tech.core;

import android.app.Application;

public class CoreApplication extends Application {

    protected static Application instance;

    public static Application getContext() {
        return instance;
    }

    public CoreApplication() {
        super();
        instance = this;
    }
}
