package com.jalnorix.tech.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class CoreImpl {

    static RequestQueue mBackgroundRequestQueue;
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
        // Queued requests are kept for onStop, which always follows a pause.
    }

    public void onStop(Context context) {
        // Returns early so no request queue is built when nothing is pending.
        if (mPendingBackgroundRequests == null || mPendingBackgroundRequests.size() == 0) {
            return;
        }

        if (mBackgroundRequestQueue == null) {
            // One queue is shared by every activity for the lifetime of the process.
            mBackgroundRequestQueue = Volley.newRequestQueue(context);
        }

        for (BackgroundRequest request : mPendingBackgroundRequests) {
            mBackgroundRequestQueue.add(request.makeRequest());
        }

        // Cleared after queuing so the same requests are not sent again on the next stop.
        mPendingBackgroundRequests.clear();
    }
}
