package com.drarenor.screentranslation.network;

import c.ac;
import c.u;
import c.x;

import com.drarenor.screentranslation.safety.Safety;
import com.drarenor.screentranslation.storage.StoragePaths;

import e.a.a.h;
import e.n;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ServiceFactory {

    private static x translateHttpClient = null;
    private static x leanCloudHttpClient = null;

    static{
        initTranslateClient();
        initLeanCloudClient();
    }

    public static BaiduTranslateApi createBaiduApi(){

        return (new n.a_2())
                .a("https://fanyi-api.baidu.com/api/trans/vip/")
                .a(translateHttpClient)
                .a(h.a())
                .a(e.b.a.a_2.a())
                .a()
                .a(BaiduTranslateApi.class);
    }

    public static YoudaoApi createYoudaoApi(){

        return (new n.a_2())
                .a("https://openapi.youdao.com/")
                .a(translateHttpClient)
                .a(h.a())
                .a(e.b.a.a_2.a())
                .a()
                .a(YoudaoApi.class);

    }

    public static LeanCloudApi createLeanCloudApi(){

        return (new n.a_2())
                .a("https://api.leancloud.cn/1.1/")
                .a(leanCloudHttpClient)
                .a(h.a())
                .a(e.b.a.a_2.a())
                .a()
                .a(LeanCloudApi.class);

    }

    private static void initTranslateClient() {
        if (translateHttpClient == null) {
            synchronized (ServiceFactory.class) {
                if (translateHttpClient == null) {
                    File cacheFile = new File(StoragePaths.rootDir, "HttpCache");
                    c.c_2 cache = new c.c_2(cacheFile, 1024 * 1024 * 100); //100Mb

                    LoggingInterceptor httpInterceptor = new LoggingInterceptor("RetrofitClient");
                    httpInterceptor.setLevel(LoggingInterceptor.LogLevel.BODY);

                    translateHttpClient = new x.a_2()
                            .a(cache)
                            .a(httpInterceptor)
                            .a(true)
                            .a(30, TimeUnit.SECONDS)
                            .c(20, TimeUnit.SECONDS)
                            .b(20, TimeUnit.SECONDS)
                            .a();
                }
            }
        }
    }

    private static void initLeanCloudClient() {
        if (leanCloudHttpClient == null) {
            synchronized (ServiceFactory.class) {
                if (leanCloudHttpClient == null) {
                    File cacheFile = new File(StoragePaths.rootDir, "HttpCache");
                    c.c_2 cache = new c.c_2(cacheFile, 1024 * 1024 * 100); //100Mb

                    LoggingInterceptor httpInterceptor = new LoggingInterceptor("RetrofitClient");
                    httpInterceptor.setLevel(LoggingInterceptor.LogLevel.BODY);

                    leanCloudHttpClient = new x.a_2()
                            .a(cache)
                            .a(true)
                            .a(30, TimeUnit.SECONDS)
                            .c(20, TimeUnit.SECONDS)
                            .b(20, TimeUnit.SECONDS)
                            .a(httpInterceptor)
                            .a(new u() {
                                // Adds the LeanCloud app id and signed timestamp to every request
                                @Override
                                public ac a(u.a_2 chain) throws IOException {
                                    String timeStamp = String.valueOf(System.currentTimeMillis());
                                    String freeBackSign = Safety.freeBackSign(timeStamp);

                                    return chain.a(chain.a().e()
                                            .b("X-LC-Id", Safety.freeBackAppId())
                                            .b("X-LC-Sign", freeBackSign + "," + timeStamp)
                                            .b("Content-Type", "application/json")
                                            .a());
                                }
                            })
                            .a();
                }
            }
        }
    }

}
