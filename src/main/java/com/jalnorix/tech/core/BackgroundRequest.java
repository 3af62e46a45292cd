/*
 * Wraps a URL and optional body into a Volley request that is sent only for its side effect. A
 * body makes it a form-encoded POST, and no body makes it a GET. The response is parsed to an
 * empty success and then discarded.
 */
package com.jalnorix.tech.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class BackgroundRequest {

    public String url;
    public byte[] postData;

    public Request makeRequest() {

        return new EmptyRequest(url, postData);
    }

    public static class EmptyRequest extends Request<Object> {

        public EmptyRequest(String url, byte[] body) {
            // The method is picked from whether a body exists, and the null listener means no
            // error callback is registered.
            super((body != null) ? Method.POST : Method.GET, url, null);
            mBody = body;
        }

        @Override
        protected void deliverResponse(Object response) {
            // noop
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            return Response.success(null, null);
        }

        @Override
        public String getBodyContentType() {
            return (mBody != null) ? "application/x-www-form-urlencoded" : null;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return mBody;
        }

        private byte[] mBody;
    }
}
