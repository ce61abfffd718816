/*
 * Retrofit interface for the account, feedback and translation-record endpoints, built by
 * ServiceFactory.createLeanCloudApi on a client that adds app id and signature headers to each
 * call. Every method returns an Observable of Response, so the RxJava adapter emits the response
 * for any HTTP status. Callers check isSuccessful and the error body themselves; only transport
 * failures arrive as errors.
 */
package com.drarenor.screentranslation.network;

import com.drarenor.screentranslation.bean.Feedback;
import com.drarenor.screentranslation.bean.RecordList;
import com.drarenor.screentranslation.bean.TransRecord;
import com.drarenor.screentranslation.bean.UserAccount;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONObject;

import io.reactivex.Observable;

public interface LeanCloudApi {

    @POST("users")
    Observable<Response<UserAccount>> signUp(@Body UserAccount data);

    @POST("login")
    Observable<Response<UserAccount>> logIn(@Body UserAccount data);

    /**
     * Calls that carry X-LC-Session need the session token returned by signUp or logIn. updateUser
     * and updatePassword also need the user's id in the path.
     */
    @GET("users/me")
    Observable<Response<UserAccount>> getCurrentUser(@Header("X-LC-Session") String sessionToken);

    @PUT("users/{uid}")
    Observable<Response<UserAccount>> updateUser(
            @Header("X-LC-Session") String sessionToken,
            @Path("uid") String uid,
            @Body UserAccount data);

    @PUT("users/{uid}/updatePassword")
    Observable<Response<UserAccount>> updatePassword(
            @Header("X-LC-Session") String sessionToken,
            @Path("uid") String uid,
            @Body Map<String, String> body);

    @POST("requestPasswordReset")
    Observable<Response<JSONObject>> requestPasswordReset(
            @Body Map<String, String> body);

    @POST("requestEmailVerify")
    Observable<Response<JSONObject>> requestEmailVerify(
            @Body Map<String, String> body);

    @POST("classes/FreeBack")
    Observable<Response<Feedback>> saveFeedback(
            @Body Feedback feedback);

    @POST("classes/Record")
    Observable<Response<TransRecord>> saveRecord(
            @Body TransRecord record);

    /**
     * where is sent unencoded, so the caller must pass a JSON filter that is already URL-encoded.
     * limit and skip page through the results: for example, limit 20 and skip 40 return the third
     * page.
     */
    @GET("classes/Record")
    Observable<Response<RecordList>> queryRecords(
            @Query(value = "where", encoded = true) String userRecordJson,
            @Query("limit") int limit,
            @Query("skip") int skip,
            @Query("order") String order
    );

}
