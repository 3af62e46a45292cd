package com.jalnorix.tech.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class CoreImpl {

    RequestQueue mBackgroundRequestQueue;
    ArrayList<BackgroundRequest> mPendingBackgroundRequests;

    public void addBackgroundRequest(BackgroundRequest request) {
        if (request == null) {
            return;
        }

        // Created on first use; a null request never allocates the list.
        if (mPendingBackgroundRequests == null) {
            mPendingBackgroundRequests = new ArrayList<>();
        }

        mPendingBackgroundRequests.add(request);
    }

    public void onPause() {
        if (mPendingBackgroundRequests != null) {
            mPendingBackgroundRequests.clear();
        }
    }

    public void onStop(Context context) {
        // Returns early so no request queue is built when nothing is pending.
        if (mPendingBackgroundRequests == null || mPendingBackgroundRequests.size() == 0) {
            return;
        }

        if (mBackgroundRequestQueue == null) {
            // One queue is reused for the lifetime of this object.
            mBackgroundRequestQueue = Volley.newRequestQueue(context);
        }

        for (BackgroundRequest request : mPendingBackgroundRequests) {
            mBackgroundRequestQueue.add(request.makeRequest());
        }

        // Cleared after queuing so the same requests are not sent again on the next stop.
        mPendingBackgroundRequests.clear();
    }
}
