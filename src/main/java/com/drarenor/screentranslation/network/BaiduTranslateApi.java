/*
 * Retrofit interface for one translation request, built by ServiceFactory.createBaiduApi against
 * its base URL.
 */
package com.drarenor.screentranslation.network;

import com.drarenor.screentranslation.bean.TranslateResponse;

import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface BaiduTranslateApi {

    /**
     * All six values go in the URL query string even though the method is POST. The Observable
     * emits one parsed TranslateResponse, or an error for a non-2xx status.
     */
    @POST("translate")
    Observable<TranslateResponse> translate(@Query("q") String text,
                                            @Query("from") String from,
                                            @Query("to") String to,
                                            @Query("appid") String appid,
                                            @Query("salt") String salt,
                                            @Query("sign") String md5);

}
