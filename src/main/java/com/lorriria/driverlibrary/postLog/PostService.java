/*
 * Retrofit definition of the form-encoded log upload, posted to log/post relative to the client's
 * base URL. The other fields are encoded by Retrofit itself. Retrofit leaves a null field, such as
 * a null appVersion, out of the form.
 */
package com.lorriria.driverlibrary.postLog;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostService {
    //title、content已经过URL编码
    @FormUrlEncoded
    @POST("log/post")
    Call<Object> postLog(@Field("deviceId") String deviceId,
                         @Field(value = "title", encoded = true) String title,
                         @Field("logLevel") String logLevel,
                         @Field(value = "content", encoded = true) String content,
                         @Field("osType") String osType,
                         @Field("sdkVersion") String sdkVersion,
                         @Field("appVersion") Integer appVersion);
}
