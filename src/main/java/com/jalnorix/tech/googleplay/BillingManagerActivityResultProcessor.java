/*
 * Supplies an activity-result processor for the billing plugin that accepts every result without
 * inspecting it and holds no state, so it crosses a Parcel as an empty payload.
 */
package com.jalnorix.tech.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalnorix.tech.core.PluginActivityResultProcessor;

public class BillingManagerActivityResultProcessor implements PluginActivityResultProcessor {

    @Override
    public boolean processResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns true for any request and result code; the activity and intent are never read.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Rebuilds by constructing a new instance without reading the source, which matches the empty
     * writeToParcel.
     */
    public static final Parcelable.Creator<BillingManagerActivityResultProcessor> CREATOR =
            new Parcelable.Creator<BillingManagerActivityResultProcessor>() {
                @Override
                public BillingManagerActivityResultProcessor createFromParcel(Parcel source) {
                    return new BillingManagerActivityResultProcessor();
                }

                @Override
                public BillingManagerActivityResultProcessor[] newArray(int size) {
                    return new BillingManagerActivityResultProcessor[size];
                }
            };
}
