/*
 * Refreshes the signed-in account once per start by asking the LeanCloud API for the current user
 * with the stored session token. A successful answer updates the application's user and ready
 * flag, caches the account in preferences and broadcasts action_update_user_info. The service
 * stops itself when the request completes or fails.
 */
package com.drarenor.screentranslation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.drarenor.screentranslation.ScreenTranslationApplication;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.util.JsonHolder;
import com.drarenor.screentranslation.util.PrefsHelper;

import retrofit2.Response;

public class GetUserInfoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// app.user must already be set when the service starts, because its session token is read
		// for the request. The call runs on Schedulers.io, and its callbacks run on the main
		// thread, so the app fields are written there.
		final ScreenTranslationApplication app = ((ScreenTranslationApplication) this.getApplication());
		// apply get user info
		ServiceFactory.createLeanCloudApi().getCurrentUser(app.user.getSessionToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Response<UserAccount>>() {

			@Override
			public void onNext(Response<UserAccount> response) {
				// On a non-null successful response, the account in its body replaces app.user
				// and is cached as JSON under sp_user_info. Listeners are then told through
				// action_update_user_info.
				if (response != null && response.isSuccessful()) {
					app.user = response.body();
					app.ready = true;
					PrefsHelper.getInstance(app.getApplicationContext()).putString("sp_user_info", JsonHolder.getJson().toJson(response.body()));
					LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(new Intent("action_update_user_info"));
				}
			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				stopSelf();
			}

			@Override
			public void onComplete() {
				// Runs after onNext whether or not the HTTP status was successful. A failed status
				// therefore leaves app.user and the cache unchanged and still stops the service.
				stopSelf();
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}
}
