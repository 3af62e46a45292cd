/*
 * Reports whether it consumed an activity result; it is Parcelable so it can be saved with
 * activity state.
 */
package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

public interface PluginActivityResultProcessor extends Parcelable {

    boolean processResult(Activity activity, int requestCode, int resultCode, Intent data);
}
