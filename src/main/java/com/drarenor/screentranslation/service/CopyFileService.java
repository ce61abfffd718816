/*
 * Runs once per start to place the bundled eng.traineddata asset into StoragePaths.tessDataDir and
 * then stops itself. It is never bound and reports no result.
 */
package com.drarenor.screentranslation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarenor.screentranslation.storage.StoragePaths;
import com.drarenor.screentranslation.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CopyFileService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			InputStream is = this.getAssets().open("eng.traineddata");
			File file = new File(StoragePaths.tessDataDir, "eng.traineddata");
			// An existing file is kept as it is, so the copy happens only when the file is absent.
			// copyStreamToFile closes the stream itself, and the closeQuietly below covers the
			// path where the copy is skipped.
			if (!file.exists()) {
				IoUtils.copyStreamToFile(is, file);
			}
			IoUtils.closeQuietly(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Placed in finally so the service stops even when the asset cannot be opened.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
