package com.drarenor.screentranslation.network;

import com.drarenor.screentranslation.bean.Feedback;
import com.drarenor.screentranslation.bean.RecordList;
import com.drarenor.screentranslation.bean.TransRecord;
import com.drarenor.screentranslation.bean.UserAccount;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONObject;

public interface LeanCloudApi {

    @POST("users")
    io.reactivex.Observable<Response<UserAccount>> signUp(@retrofit2.http.Body UserAccount data);

    @POST("login")
    io.reactivex.Observable<Response<UserAccount>> logIn(@retrofit2.http.Body UserAccount data);

    @retrofit2.http.GET("users/me")
    io.reactivex.Observable<Response<UserAccount>> getCurrentUser(@Header("X-LC-Session") String sessionToken);

    @PUT("users/{uid}")
    io.reactivex.Observable<Response<UserAccount>> updateUser(
            @Header("X-LC-Session") String sessionToken,
            @Path("uid") String uid,
            @retrofit2.http.Body UserAccount data);

    @PUT("users/{uid}/updatePassword")
    io.reactivex.Observable<Response<UserAccount>> updatePassword(
            @Header("X-LC-Session") String sessionToken,
            @Path("uid") String uid,
            @retrofit2.http.Body Map<String, String> body);

    @POST("requestPasswordReset")
    io.reactivex.Observable<Response<JSONObject>> requestPasswordReset(
            @retrofit2.http.Body Map<String, String> body);

    @POST("requestEmailVerify")
    io.reactivex.Observable<Response<JSONObject>> requestEmailVerify(
            @retrofit2.http.Body Map<String, String> body);

    @POST("classes/FreeBack")
    io.reactivex.Observable<Response<Feedback>> saveFeedback(
            @retrofit2.http.Body Feedback feedback);

    @POST("classes/Record")
    io.reactivex.Observable<Response<TransRecord>> saveRecord(
            @retrofit2.http.Body TransRecord record);

    @retrofit2.http.GET("classes/Record")
    io.reactivex.Observable<Response<RecordList>> queryRecords(
            @Query(value = "where", encoded = true) String userRecordJson,
            @Query("limit") int limit,
            @Query("skip") int skip,
            @Query("order") String order
    );

}
