/*
 * Shows a persistent, minimum-priority notification whose tap opens ScreenshotActivity. The
 * receiver is registered in onCreate, and the notification is posted in onStartCommand. Both
 * onDestroy and the notification_service_close_action local broadcast cancel notification id 1 and
 * unregister the receiver.
 */
package com.drarenor.screentranslation.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.ui.ScreenshotActivity;

public class NotificationService extends Service {
	/**
	 * Set in onStartCommand and nulled on teardown. It stays null if the service is created but
	 * never started, which the null checks allow for.
	 */
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// register close broadcast receiver
		final IntentFilter closeIntentFilter = new IntentFilter();
		closeIntentFilter.addAction("notification_service_close_action");
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, closeIntentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Intent clickIntent = new Intent(this, ScreenshotActivity.class);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts and
		// updates its extras instead of creating another.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = builder.setContentTitle(this.getString(R.string.app_name)).setContentText("点击唤起屏幕翻译功能").setWhen(0).setSmallIcon(R.mipmap.ic_launcher).setPriority(Notification.PRIORITY_MIN).setAutoCancel(false).build();
		notification.contentIntent = pendingIntent;
		// Assigning the flags field replaces any flags the builder set. Only FLAG_NO_CLEAR
		// remains, so clearing notifications does not remove this one.
		notification.flags = Notification.FLAG_NO_CLEAR;
		// Id 1 must match the cancel calls below. Repeated starts replace the same notification
		// rather than adding another.
		notificationManager.notify(1, notification);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			if (notificationManager != null) {
				notificationManager.cancel(1);
			}
			notificationManager = null;
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("notification_service_close_action".equals(intent.getAction())) {
				try {
					if (notificationManager != null) {
						notificationManager.cancel(1);
					}
					notificationManager = null;
					LocalBroadcastManager.getInstance(NotificationService.this).unregisterReceiver(closeReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf();
			}
		}
	};
}
