/*
 * Checks start-up. The splash screen restores the saved login, starts its services in a fixed
 * order and opens MainActivity with the settings fragment. A user-info refresh at start also
 * reaches the drawer header, app.user and the saved preference. Host.runStarted turns the recorded
 * service and activity starts into running components.
 */
package com.drarenor.screentranslation;

import static com.drarenor.screentranslation.host.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.host.Host;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.service.CopyFileService;
import com.drarenor.screentranslation.service.GetUserInfoService;
import com.drarenor.screentranslation.service.NotificationService;
import com.drarenor.screentranslation.service.SensorService;
import com.drarenor.screentranslation.storage.StoragePaths;
import com.drarenor.screentranslation.ui.MainActivity;
import com.drarenor.screentranslation.ui.SettingFragment;
import com.drarenor.screentranslation.ui.SplashActivity;
import com.drarenor.screentranslation.util.JsonHolder;
import com.tencent.bugly.Bugly;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void splashRestoresTheLoginStartsTheServicesAndOpensTheMainScreen() {
        // Bugly has an application context by the time a test runs, so start-up has initialised
        // it.
        assertNotNull(Bugly.applicationContext);
        UserAccount user = logIn("secret");
        // User and ready are cleared in memory, so what the asserts see was restored by the splash
        // from the saved login.
        app.user = null;
        app.ready = false;
        // Turning on sensor and notification makes the splash start those services after the two
        // it always starts.
        prefs().putBoolean("is_open_sensor", true);
        prefs().putBoolean("is_open_notification", true);

        start(SplashActivity.class);

        assertTrue(app.ready);
        assertEquals(user.getObjectId(), app.user.getObjectId());
        List<String> services = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            services.add(intent.getComponent().getClassName());
        }
        // Services start in this order: file copy, user info, sensor, notification.
        assertEquals(Arrays.asList(CopyFileService.class.getName(), GetUserInfoService.class.getName(),
                SensorService.class.getName(), NotificationService.class.getName()), services);
        Host.runStarted();
        // The copy service puts the English OCR model, over 1 MB, into StoragePaths.tessDataDir.
        assertTrue(new File(StoragePaths.tessDataDir, "eng.traineddata").length() > 1_000_000);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size());

        // The splash opens the next screen later, so the test waits until an activity start is
        // recorded and then builds it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) Host.runStarted();
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof SettingFragment);
    }

    @Test
    public void userInfoRefreshedAtStartReachesTheDrawerHeader() {
        UserAccount user = logIn("secret");
        UserAccount renamed = new UserAccount();
        renamed.setUsername(unique("renamed"));
        // The account is renamed directly on the server with the session token, so the name the
        // app holds is now stale.
        ServiceFactory.createLeanCloudApi().updateUser(user.getSessionToken(), user.getObjectId(), renamed).blockingFirst();
        MainActivity main = start(MainActivity.class);
        TextView username = main.getView(R.id.nav_header_main_tv_username);
        assertEquals(user.getUsername(), username.getText().toString());

        // Starting GetUserInfoService fetches the account, and the new name then reaches the
        // header, app.user and the stored JSON.
        app.startService(new Intent(app, GetUserInfoService.class));
        Host.runStarted();

        idleUntil(() -> renamed.getUsername().equals(username.getText().toString()));
        assertEquals(renamed.getUsername(), app.user.getUsername());
        assertEquals(renamed.getUsername(),
                JsonHolder.getJson().fromJson(prefs().getString("sp_user_info", ""), UserAccount.class).getUsername());
    }
}
