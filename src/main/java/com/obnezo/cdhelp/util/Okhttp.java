/*
 * Sends form POSTs, GETs with query parameters and file downloads through one shared OkHttpClient.
 * Each call first checks connectivity; when offline it calls onNoNetwork on the calling thread and
 * sends nothing. Otherwise the request runs on OkHttp's threads and results are handed to the main
 * looper through mainHandler. request() starts every request and adds the token header while
 * tokenId is non-null, so setTokenId must run before the calls that need it. send() reads the
 * whole body as text and sorts 2xx codes into onResponse and all others into onError.
 */
package com.obnezo.cdhelp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.obnezo.cdhelp.MyApplication;
import com.zj.public_lib.utils.Logutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP calls. Every callback runs on the main thread; the token set after login goes
 * with each later request as the "token" header.
 */
public class Okhttp {

    private static final String NO_NETWORK = "网络未连接,请检查网络";
    /**
     * One client for every call, so connections are pooled: 15 s to connect, 30 s allowed between
     * reads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * OkHttp calls back on its own threads, so each result is posted here to reach the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so it holds for the whole process; null means no token header is sent.
     */
    private static String tokenId;

    /**
     * Passes 0 as id on every call; state is a short message naming a network failure or the
     * server's HTTP code.
     */
    public interface CallBac {
        void onResponse(String response, int id);

        void onError(Call call, Exception e, String state, int id);

        void onNoNetwork(String state);
    }

    public interface FileCallBac {
        void onResponse(File response, int id);

        void onError(Call call, Exception e, int id);

        /**
         * progress is done divided by total; when the length is unknown total is -1 and progress
         * stays 0.
         */
        void inProgress(float progress, long total, int id);

        void onNoNetwork(String state);
    }

    public static void setTokenId(String token) {
        tokenId = token;
    }

    /**
     * Form POST of params to url; isLog writes the request and its answer to the log.
     */
    public static void postString(boolean isLog, String url, Map<String, String> params, CallBac callBac) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are skipped and not sent at all.
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        send(isLog, request(url).post(body.build()), callBac);
    }

    public static void get(boolean isLog, String url, Map<String, String> params, CallBac callBac) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, before the network
        // check runs.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The builder percent-encodes names and values, e.g. a space in a value becomes
                // %20.
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(isLog, request(httpUrl.build().toString()), callBac);
    }

    /**
     * Streams url into fileName under the app's external files folder, reporting progress from 0 to 1.
     */
    public static void downloadFile(String url, final String fileName, final FileCallBac callBac) {
        // Checked before anything is sent, so onNoNetwork runs on the caller's thread, not through
        // mainHandler.
        if (!isNetworkConnected()) {
            callBac.onNoNetwork(NO_NETWORK);
            return;
        }
        client.newCall(request(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBac.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // Under the app's external files folder; FileOutputStream truncates a file of the
                // same name.
                final File file = new File(MyApplication.getInstance().getExternalFilesDir(null), fileName);
                try (ResponseBody body = response.body()) {
                    // A non-2xx answer becomes an IOException so it takes the same path to onError
                    // as a transport failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // -1 when the server sends no length.
                    final long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Copied into a final local because each Runnable runs later and needs
                            // its own value. One update per read of up to 8192 bytes, e.g. 16384
                            // of 65536 bytes gives 0.25.
                            final float progress = total > 0 ? done * 1f / total : 0f;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBac.inProgress(progress, total, 0);
                                }
                            });
                        }
                    }
                    // Posted after both streams are closed, so the file is complete when
                    // onResponse receives it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBac.onResponse(file, 0);
                        }
                    });
                } catch (final IOException e) {
                    // Read, write and HTTP errors all reach onError on the main thread this way.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * The token is read when the builder is created, so a token set later does not change a
     * request already built.
     */
    private static Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (tokenId != null) {
            builder.header("token", tokenId);
        }
        return builder;
    }

    private static void send(final boolean isLog, Request.Builder request, final CallBac callBac) {
        if (!isNetworkConnected()) {
            callBac.onNoNetwork(NO_NETWORK);
            return;
        }
        // Built once so the logged url and the sent request match.
        final Request built = request.build();
        if (isLog) {
            Logutil.e("请求 " + built.url());
        }
        client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBac.onError(call, e, "网络异常", 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    final int code = response.code();
                    // The whole body is read into memory here, off the main thread; the body is
                    // closed when the try block ends.
                    final String text = body.string();
                    if (isLog) {
                        Logutil.e("返回 " + built.url() + " " + text);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only 200 to 299 counts as success; e.g. a 404 drops the body and
                            // passes the code in both the exception and the state.
                            if (code >= 200 && code < 300) {
                                callBac.onResponse(text, 0);
                            } else {
                                callBac.onError(call, new IOException("HTTP " + code), "服务器异常:" + code, 0);
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failed body read is reported like a transport failure.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * Uses the application instance, so it needs MyApplication.onCreate to have run; no active
     * network counts as offline.
     */
    private static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
