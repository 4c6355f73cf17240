/*
 * Holds one OkHttp client, created on first use with 15-second connect and read timeouts. The
 * method is synchronized, so concurrent first calls build only one client.
 */
package com.lorriria.driverlibrary.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseHttp {
    private static OkHttpClient mOkHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }
}
