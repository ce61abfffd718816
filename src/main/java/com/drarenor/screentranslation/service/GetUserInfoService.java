package com.drarenor.screentranslation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import b.a.f.a_2;

import com.drarenor.screentranslation.ScreenTranslationApplication;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.util.JsonHolder;
import com.drarenor.screentranslation.util.PrefsHelper;

import e.m;

public class GetUserInfoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final ScreenTranslationApplication app = ((ScreenTranslationApplication) this.getApplication());
		// apply get user info
		ServiceFactory.createLeanCloudApi().getUserInfo(app.user.getSessionToken()).b(b.a.h.a_2.b()).a(b.a.a.b.a_2.a()).a(new a_2<m<UserAccount>>() {

			@Override
			public void a_(m<UserAccount> response) {
				// On a non-null response that passes c(), the account from d() replaces app.user
				// and is cached as JSON under sp_user_info. Listeners are then told through
				// action_update_user_info.
				if (response != null && response.c()) {
					app.user = response.d();
					app.ready = true;
					PrefsHelper.getInstance(app.getApplicationContext()).putString("sp_user_info", JsonHolder.getJson().a(response.d()));
					LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(new Intent("action_update_user_info"));
				}
			}

			@Override
			public void a(Throwable e) {
				e.printStackTrace();
				// The service stops on error or completion, never on the result callback alone.
				stopSelf();
			}

			@Override
			public void c_() {
				stopSelf();
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}
}
