/*
 * Builds the Retrofit service proxies for the two translation APIs and the LeanCloud API on top of
 * two shared OkHttp clients. The static initializer creates both clients once when the class
 * loads, each with its own disk cache under StoragePaths.rootDir, body-level logging, retries and
 * fixed timeouts. The create methods then wrap a client in a new Retrofit instance with Gson
 * conversion and RxJava2 Observables. The LeanCloud client also stamps every request with app id
 * and signature headers.
 */
package com.drarenor.screentranslation.network;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.drarenor.screentranslation.safety.Safety;
import com.drarenor.screentranslation.storage.StoragePaths;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ServiceFactory {

    /**
     * Shared by the Baidu and Youdao services and set once by the static initializer.
     */
    private static OkHttpClient translateHttpClient = null;
    private static OkHttpClient leanCloudHttpClient = null;

    static{
        // Runs before any create method can be called, so the clients are non-null when they are
        // passed to Retrofit.
        initTranslateClient();
        initLeanCloudClient();
    }

    public static BaiduTranslateApi createBaiduApi(){

        // A new Retrofit and proxy are built on each call. The system property baidu.url overrides
        // the base URL, which Retrofit requires to end with '/'.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("baidu.url", "https://fanyi-api.baidu.com/api/trans/vip/"))
                .client(translateHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(BaiduTranslateApi.class);
    }

    public static YoudaoApi createYoudaoApi(){

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("youdao.url", "https://openapi.youdao.com/"))
                .client(translateHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(YoudaoApi.class);

    }

    public static LeanCloudApi createLeanCloudApi(){

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("leancloud.url", "https://api.leancloud.cn/1.1/"))
                .client(leanCloudHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(LeanCloudApi.class);

    }

    private static void initTranslateClient() {
        if (translateHttpClient == null) {
            synchronized (ServiceFactory.class) {
                if (translateHttpClient == null) {
                    File cacheFile = new File(StoragePaths.rootDir, "HttpCache");
                    // The cache limit is 1024 * 1024 * 100 = 104,857,600 bytes.
                    Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb

                    LoggingInterceptor httpInterceptor = new LoggingInterceptor("RetrofitClient");
                    // The BODY level logs the headers and full plaintext bodies of every
                    // translation call.
                    httpInterceptor.setLevel(LoggingInterceptor.LogLevel.BODY);

                    translateHttpClient = new OkHttpClient.Builder()
                            .cache(cache)
                            .addInterceptor(httpInterceptor)
                            .retryOnConnectionFailure(true)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

    private static void initLeanCloudClient() {
        if (leanCloudHttpClient == null) {
            synchronized (ServiceFactory.class) {
                if (leanCloudHttpClient == null) {
                    // Uses a directory separate from the translation cache, as OkHttp does not
                    // allow two Cache instances on one directory.
                    File cacheFile = new File(StoragePaths.rootDir, "LeanCloudHttpCache");
                    Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb

                    LoggingInterceptor httpInterceptor = new LoggingInterceptor("RetrofitClient");
                    httpInterceptor.setLevel(LoggingInterceptor.LogLevel.BODY);

                    // Application interceptors run in the order they are added. The logger
                    // therefore sees each request before the interceptor below adds X-LC-Id and
                    // X-LC-Sign, so those headers do not appear in the log.
                    leanCloudHttpClient = new OkHttpClient.Builder()
                            .cache(cache)
                            .retryOnConnectionFailure(true)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(httpInterceptor)
                            .addInterceptor(new Interceptor() {
                                // Adds the LeanCloud app id and signed timestamp to every request
                                @Override
                                public Response intercept(Interceptor.Chain chain) throws IOException {
                                    // The same millisecond timestamp feeds the signature and is
                                    // sent after it, giving a header value of the form
                                    // sign,timestamp.
                                    String timeStamp = String.valueOf(System.currentTimeMillis());
                                    String freeBackSign = Safety.freeBackSign(timeStamp);

                                    // header() replaces any existing value, so Content-Type is
                                    // forced to application/json on every request, including GETs.
                                    return chain.proceed(chain.request().newBuilder()
                                            .header("X-LC-Id", Safety.freeBackAppId())
                                            .header("X-LC-Sign", freeBackSign + "," + timeStamp)
                                            .header("Content-Type", "application/json")
                                            .build());
                                }
                            })
                            .build();
                }
            }
        }
    }

}
