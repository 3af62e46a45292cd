/*
 * Gives a NativeActivity the same plumbing as CoreActivity. Background requests wait in a
 * per-activity CoreImpl until onStop sends them through the shared Volley queue. Result processors
 * live in a facade built on first registration and carried across recreation in the saved bundle.
 */
package com.jalnorix.tech.core;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CoreNativeActivity extends NativeActivity implements
        UnityPluginFacade, Core {

    private UnityPluginFacadeImpl mUnityPluginFacade;
    private CoreImpl mCore = new CoreImpl();

    @Override
    public void addBackgroundRequest(BackgroundRequest request) {
        mCore.addBackgroundRequest(request);
    }

    @Override
    public <T extends PluginActivityResultProcessor> T registerActivityResultProcessor(Class<T> processorClass) {
        // Built lazily, so nothing is parcelled and onActivityResult skips the facade until
        // something registers.
        if (mUnityPluginFacade == null) {
            mUnityPluginFacade = new UnityPluginFacadeImpl();
        }

        return mUnityPluginFacade.registerActivityResultProcessor(processorClass);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause keeps queued requests for onStop.
        mCore.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the queued requests, after the superclass has stopped.
        mCore.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets sticky immersive fullscreen again each time the activity comes back to the
        // foreground.
        getWindow().getDecorView().findViewById(android.R.id.content)
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
    }

    @Override
    protected void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        if (mUnityPluginFacade != null) {
            instance.putParcelable(UnityPluginFacadeImpl.PARCEL_ID, mUnityPluginFacade);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle instance) {
        super.onRestoreInstanceState(instance);
        // A bundle without the key leaves the current facade untouched.
        UnityPluginFacadeImpl unityPluginFacade = instance.getParcelable(UnityPluginFacadeImpl.PARCEL_ID);
        if (unityPluginFacade != null) {
            mUnityPluginFacade = unityPluginFacade;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Processors get the first chance at the result; super handles it only if none returns
        // true.
        if (mUnityPluginFacade == null
                || !mUnityPluginFacade.processActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
