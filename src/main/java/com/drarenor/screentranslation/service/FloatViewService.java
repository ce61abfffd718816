/*
 * Keeps a FloatWindowView on screen while the service runs. onCreate builds the view, registers a
 * local close receiver and starts an orientation listener, and onStartCommand shows the view. When
 * the device rotates, the view is hidden and shown again if the is_open_float preference is true.
 * The float_view_service_close_action broadcast and onDestroy both release the view, the listener
 * and the receiver.
 */
package com.drarenor.screentranslation.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.OrientationEventListener;

import com.drarenor.screentranslation.util.PrefsHelper;
import com.drarenor.screentranslation.view.FloatWindowView;

public class FloatViewService extends Service {
	private OrientationEventListener orientationListener = null;
	private FloatWindowView floatView;
	/**
	 * Last Configuration orientation seen; it tells real rotations apart from the listener's
	 * frequent angle updates.
	 */
	private int lastOrientation;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lastOrientation = getResources().getConfiguration().orientation;
		floatView = new FloatWindowView(this);
		// register close broadcast receiver
		final IntentFilter closeIntentFilter = new IntentFilter();
		closeIntentFilter.addAction("float_view_service_close_action");
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, closeIntentFilter);
		// create orientation listener
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// OrientationEventListener reports sensor angles many times a second, and
				// comparing the configuration orientation reduces these to actual portrait and
				// landscape switches.
				int currOrientation = getResources().getConfiguration().orientation;
				if (lastOrientation != currOrientation) {
					// The view is cycled only when the is_open_float preference is on. The new
					// orientation is recorded either way, so a later rotation is compared against
					// the current one.
					if (floatView != null && PrefsHelper.getInstance(FloatViewService.this).getBoolean("is_open_float", false)) {
						floatView.hide();
						floatView.show();
					}
					lastOrientation = currOrientation;
				}
			}
		};
		// open or close listener
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			orientationListener.disable();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		floatView.show();
		// START_STICKY lets the system recreate a killed service, which runs onCreate and then
		// this method again with a null intent, showing the view again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			// After the close receiver has run, stopSelf leads here with both fields already null,
			// so the null checks skip them on this second pass.
			if (floatView != null) {
				floatView.hide();
			}
			if (orientationListener != null) {
				orientationListener.disable();
			}
			orientationListener = null;
			floatView = null;
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Registered only in onCreate. A local broadcast with this action ends the service without
	 * waiting for an outside stopService call.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Teardown mirrors onDestroy. The receiver unregisters itself before stopSelf().
			if ("float_view_service_close_action".equals(intent.getAction())) {
				try {
					if (floatView != null) {
						floatView.hide();
					}
					if (orientationListener != null) {
						orientationListener.disable();
					}
					orientationListener = null;
					floatView = null;
					LocalBroadcastManager.getInstance(FloatViewService.this).unregisterReceiver(closeReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf();
			}
		}
	};
}
