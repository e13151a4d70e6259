// Stand-in for the HTTP helper library's client: a small POST request builder on okhttp3.
package com.netlib.http.client;

import android.os.Handler;
import android.os.Looper;

import com.netlib.http.client.callback.HttpCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpClient {
    private String url;
    private String body = "";
    private MediaType contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return new HttpClient();
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient body(String body) {
        this.body = body;
        return this;
    }

    public HttpClient contentType(MediaType contentType) {
        this.contentType = contentType;
        return this;
    }

    public HttpClient header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public static final class RequestCall {
        private final HttpClient spec;
        private long connectTimeoutMs = 10_000;
        private long readTimeoutMs = 10_000;
        private long writeTimeoutMs = 10_000;

        private RequestCall(HttpClient spec) {
            this.spec = spec;
        }

        public RequestCall connectTimeout(long ms) {
            connectTimeoutMs = ms;
            return this;
        }

        public RequestCall readTimeout(long ms) {
            readTimeoutMs = ms;
            return this;
        }

        public RequestCall writeTimeout(long ms) {
            writeTimeoutMs = ms;
            return this;
        }

        public void enqueue(final HttpCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            final Request request;
            try {
                Request.Builder builder = new Request.Builder()
                        .url(spec.url)
                        .post(RequestBody.create(spec.body == null ? "" : spec.body, spec.contentType));
                for (Map.Entry<String, String> h : spec.headers.entrySet()) {
                    builder.header(h.getKey(), h.getValue());
                }
                request = builder.build();
            } catch (RuntimeException e) {
                main.post(() -> callback.onFailure(null, null, e, 0));
                return;
            }
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onFailure(call, null, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful()) {
                            String text = response.body().string();
                            main.post(() -> callback.onSuccess(text, 0));
                        } else {
                            IOException e = new IOException("HTTP " + response.code());
                            main.post(() -> callback.onFailure(call, response, e, 0));
                        }
                    } catch (IOException e) {
                        main.post(() -> callback.onFailure(call, response, e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
