/*
 * Retrofit interface for a single translation call built by ServiceFactory.createYoudaoApi; the
 * result is parsed as a BatchTranslateResponse.
 */
package com.drarenor.screentranslation.network;

import com.drarenor.screentranslation.bean.BatchTranslateResponse;

import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface YoudaoApi {

    /**
     * A POST to api with all six arguments as URL query parameters; sign is supplied by the
     * caller.
     */
    @POST("api")
    Observable<BatchTranslateResponse> translate(@Query("q") String text,
                                                 @Query("from") String from,
                                                 @Query("to") String to,
                                                 @Query("appKey") String appKey,
                                                 @Query("salt") String salt,
                                                 @Query("sign") String sign);
}
