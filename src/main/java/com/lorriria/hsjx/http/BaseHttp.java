/*
 * GET helper for the app's requests, built on the shared OkHttp client from the driver library.
 * Results arrive on OkHttp's background thread, so callers that touch views must move to the UI
 * thread themselves.
 */
package com.lorriria.hsjx.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class BaseHttp {
    public interface RequestCallback {
        void success(String msg);

        void fail(String msg);
    }

    //GET请求，200的响应体交给success，其余都交给fail
    protected static void get(String url, final RequestCallback callback) {
        Request request = new Request.Builder().url(url).build();
        com.lorriria.driverlibrary.http.BaseHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts included, are reported as the exception's text.
                callback.fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check. Example: a 404 reports
                // "errorCode:404", and its body is discarded.
                String body = response.body().string();
                if (response.code() == 200) {
                    callback.success(body);
                } else {
                    callback.fail("errorCode:" + response.code());
                }
            }
        });
    }
}
