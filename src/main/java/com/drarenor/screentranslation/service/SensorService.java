/*
 * Turns a shake of the device into a screenshot request. onStartCommand registers the service as a
 * listener on the default accelerometer. onSensorChanged treats any axis reading beyond 28 as a
 * shake, vibrates and starts ScreenshotActivity in a new task, at most once per quiet period of
 * over two seconds. onDestroy or the sensor_service_close_action local broadcast unregisters the
 * listener, cancels vibration and drops the close receiver.
 */
package com.drarenor.screentranslation.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.drarenor.screentranslation.ui.ScreenshotActivity;

public class SensorService extends Service implements SensorEventListener {
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private Sensor sensor;
	/**
	 * Time of the last over-threshold reading in milliseconds. It starts at 0, so the first shake
	 * always fires.
	 */
	private long lastShakeTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// register close broadcast receiver
		final IntentFilter closeIntentFilter = new IntentFilter();
		closeIntentFilter.addAction("sensor_service_close_action");
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, closeIntentFilter);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		// Without a sensor manager or an accelerometer the service still runs sticky but never
		// receives an event.
		if (sensorManager != null) {
			// 获取传感器类型
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				// 注册
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Accelerometer values are in m/s² and include gravity, about 9.8 at rest, so passing 28
		// takes a sharp jolt on at least one axis.
		int SENSOR_SHAKE = 28;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (Math.abs(event.values[0]) > SENSOR_SHAKE || Math.abs(event.values[1]) > SENSOR_SHAKE || Math.abs(event.values[2]) > SENSOR_SHAKE) {
				long currTime = System.currentTimeMillis();
				// For example, shakes at 0 ms and 2500 ms both fire. Readings at 0, 1500 and 3000
				// ms fire only at 0, because each suppressed reading also moves lastShakeTime
				// forward.
				if (currTime - lastShakeTime > 2000) {
					if (vibrator != null) {
						vibrator.vibrate(300);
					}
					Intent intent = new Intent(SensorService.this, ScreenshotActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				lastShakeTime = currTime;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onDestroy() {
		try {
			// unregisterListener(this) removes this listener from every sensor it was registered
			// for.
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
				sensorManager = null;
			}
			sensor = null;
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same teardown as onDestroy, followed by stopSelf().
			if ("sensor_service_close_action".equals(intent.getAction())) {
				try {
					if (sensorManager != null) {
						sensorManager.unregisterListener(SensorService.this);
						sensorManager = null;
					}
					sensor = null;
					if (vibrator != null) {
						vibrator.cancel();
						vibrator = null;
					}
					LocalBroadcastManager.getInstance(SensorService.this).unregisterReceiver(closeReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf();
			}
		}
	};
}
