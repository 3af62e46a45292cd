/*
 * Installs MultiDex right after the base context is attached, since installation needs that
 * context.
 */
package com.jalnorix.tech.core;

import android.content.Context;

import androidx.multidex.MultiDex;

public class CoreMultiDexApplication extends CoreApplication {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
