/*
 * Checks the settings shown in MainActivity: its switches store their preference and start or
 * close their service, the engine spinner stores the default engine, and the rows open their
 * screens. Robolectric only records the services the app asks for until Host.runStarted creates
 * and starts them. windows() counts the views attached to the window manager, which rises by one
 * while the float view is up. Host.service returns a service only while it is running.
 */
package com.drarenor.screentranslation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;

import com.drarenor.screentranslation.host.Host;
import com.drarenor.screentranslation.service.FloatViewService;
import com.drarenor.screentranslation.service.NotificationService;
import com.drarenor.screentranslation.service.SensorService;
import com.drarenor.screentranslation.ui.ChangePasswordActivity;
import com.drarenor.screentranslation.ui.DescriptionActivity;
import com.drarenor.screentranslation.ui.FreeBackActivity;
import com.drarenor.screentranslation.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class SettingsTest extends AppTest {

    /**
     * Counts the views added through the shadowed WindowManager, so a shown float view adds one.
     */
    private int windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews().size();
    }

    @Test
    public void floatSwitchWithoutTheOverlayPermissionOffersToGrantIt() {
        // The overlay permission is not granted here, so tapping the float row leaves the switch
        // off, stores no setting and starts no service.
        MainActivity main = start(MainActivity.class);
        main.getView(R.id.act_main_ll_float).performClick();
        assertFalse(((SwitchCompat) main.getView(R.id.act_main_sc_float)).isChecked());
        assertFalse(prefs().getBoolean("is_open_float", false));
        assertNull(shadowOf(app).getNextStartedService());

        // After 100 ms the snackbar is up; its action must ask for the overlay permission for this
        // package only.
        Host.idleFor(100);
        main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
    }

    @Test
    public void switchesStoreTheirSettingAndStartOrCloseTheirService() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = start(MainActivity.class);
        int before = windows();
        // The float and sensor switches are toggled through their rows and the notification switch
        // directly; both ways store the setting.
        main.getView(R.id.act_main_ll_float).performClick();
        main.getView(R.id.act_main_ll_sensor).performClick();
        main.getView(R.id.act_main_sc_notification).performClick();
        assertTrue(prefs().getBoolean("is_open_float", false));
        assertTrue(prefs().getBoolean("is_open_sensor", false));
        assertTrue(prefs().getBoolean("is_open_notification", false));
        // Creating the started services shows one float window, runs the sensor service and posts
        // exactly one notification.
        Host.runStarted();
        assertEquals(before + 1, windows());
        assertNotNull(Host.service(SensorService.class));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        // The overlay permission taken back meanwhile does not keep the float button on.
        ShadowSettings.setCanDrawOverlays(false);
        main.getView(R.id.act_main_ll_float).performClick();
        main.getView(R.id.act_main_ll_sensor).performClick();
        main.getView(R.id.act_main_ll_notification).performClick();
        // Ten milliseconds of looper time are enough for all three services to end and for the
        // window and notification to go, without another runStarted.
        Host.idleFor(10);
        assertFalse(prefs().getBoolean("is_open_float", true));
        assertEquals(before, windows());
        assertNull(Host.service(FloatViewService.class));
        assertNull(Host.service(SensorService.class));
        assertNull(Host.service(NotificationService.class));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void engineSpinnerAndRowsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class);
        // The spinner lists the two engines, Baidu at position 0 and Youdao at 1.
        AppCompatSpinner engines = main.getView(R.id.act_main_sp_trans);
        assertEquals(2, engines.getCount());
        assertEquals("百度翻译", engines.getItemAtPosition(0));
        assertEquals("有道翻译", engines.getItemAtPosition(1));
        // The selection reaches the listener only after the looper runs, which then stores the
        // index 1 as default_trans.
        engines.setSelection(1);
        Host.idleFor(10);
        assertEquals(1, prefs().getInt("default_trans", 0));

        main.getView(R.id.act_main_tv_desc).performClick();
        assertEquals(DescriptionActivity.class, nextStarted());
        main.getView(R.id.act_main_tv_freeback).performClick();
        assertEquals(FreeBackActivity.class, nextStarted());
        // Without a login, change password starts nothing and shows a toast; once app.ready is
        // true the same click opens ChangePasswordActivity.
        main.getView(R.id.act_main_tv_change_pwd).performClick();
        assertNull(nextStarted());
        assertTrue(toasted("登录后才能修改密码！"));
        app.ready = true;
        main.getView(R.id.act_main_tv_change_pwd).performClick();
        assertEquals(ChangePasswordActivity.class, nextStarted());
        // The view with id btn is hidden on the main screen.
        assertEquals(View.GONE, main.getView(R.id.btn).getVisibility());
    }
}
