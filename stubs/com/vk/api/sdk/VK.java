// Stand-in for the VK SDK (VK sign-in and its API server are not to be had here): keeps the
// signed-in token, makes the sign-in screen's intent and reads its result, and sends API calls
// over HTTP to the endpoint named by the system property "vk.api.endpoint".
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.contract.ActivityResultContract;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VK {

    public static final String ENDPOINT_PROPERTY = "vk.api.endpoint";
    private static final String DEFAULT_ENDPOINT = "https://api.vk.com/method/";

    /**
     * The sign-in screen's action, and the extras of its intent and of its result.
     */
    public static final String ACTION_AUTH = "com.vk.api.sdk.AUTH";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_CREATED = "created";

    private static final int ERROR_AUTHORIZATION_FAILED = 5;

    private static VKAccessToken sToken;
    private static final List<VKTokenExpiredHandler> sTokenExpiredHandlers = new CopyOnWriteArrayList<>();
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "vk-api");
        thread.setDaemon(true);
        return thread;
    });

    private VK() {
    }

    /**
     * Nothing to set up: the token is kept in memory.
     */
    public static void initialize(Context context) {
    }

    public static ActivityResultContract<Collection<VKScope>, VKAuthenticationResult> getVKAuthActivityResultContract() {
        return new ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
            @Override
            public Intent createIntent(Context context, Collection<VKScope> scopes) {
                StringBuilder scope = new StringBuilder();
                for (VKScope s : scopes) {
                    scope.append(scope.length() > 0 ? "," : "").append(s.name().toLowerCase(Locale.ROOT));
                }
                return new Intent(ACTION_AUTH).putExtra(EXTRA_SCOPE, scope.toString());
            }

            @Override
            public VKAuthenticationResult parseResult(int resultCode, Intent intent) {
                if (resultCode != Activity.RESULT_OK || intent == null || intent.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
                    return new VKAuthenticationResult.Failed();
                }
                sToken = new VKAccessToken(intent.getLongExtra(EXTRA_USER_ID, 0), intent.getStringExtra(EXTRA_ACCESS_TOKEN),
                        intent.getLongExtra(EXTRA_CREATED, System.currentTimeMillis()), intent.getLongExtra(EXTRA_EXPIRES_IN, 0));
                return new VKAuthenticationResult.Success(sToken);
            }
        };
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        sTokenExpiredHandlers.add(handler);
    }

    public static boolean isLoggedIn() {
        return sToken != null && sToken.isValid();
    }

    public static void logout() {
        sToken = null;
    }

    /**
     * Posts the method's parameters with access_token and v, and answers on the main thread with
     * the "response" value, or fails for an "error" body or an I/O failure. An authorization error
     * logs out and calls the token-expired handlers first.
     */
    @SuppressWarnings("unchecked")
    public static <T> void execute(final VKRequest<T> request, final VKApiCallback<T> callback) {
        final VKAccessToken token = sToken;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                    appendParam(body, param.getKey(), param.getValue());
                }
                if (token != null) {
                    appendParam(body, "access_token", token.getAccessToken());
                }
                appendParam(body, "v", request.getVersion());

                // Every error body fails the call at once. The SDK itself first tries to recover
                // from some errors, such as a captcha request, before it reports a failure.
                JSONObject answer = new JSONObject(post(request.getMethod(), body.toString()));
                if (answer.has("response")) {
                    final Object response = answer.get("response");
                    // The raw "response" value is handed over as T with no conversion, whereas the
                    // SDK's request parses the answer through its own parse method. A callback
                    // that expects another type therefore fails with a ClassCastException on the
                    // main thread.
                    mainHandler.post(() -> callback.success((T) response));
                    return;
                }
                JSONObject error = answer.getJSONObject("error");
                final int code = error.optInt("error_code");
                final Exception failure = new Exception("VK API error " + code + ": " + error.optString("error_msg"));
                mainHandler.post(() -> {
                    if (code == ERROR_AUTHORIZATION_FAILED) {
                        logout();
                        for (VKTokenExpiredHandler handler : sTokenExpiredHandlers) {
                            handler.onTokenExpired();
                        }
                    }
                    callback.fail(failure);
                });
            } catch (Exception e) {
                mainHandler.post(() -> callback.fail(e));
            }
        });
    }

    private static void appendParam(StringBuilder body, String name, String value) throws IOException {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String post(String method, String body) throws IOException {
        URL url = new URL(System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT) + method);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, read);
                }
                return text.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
