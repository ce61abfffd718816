/*
 * Launches the app from its launcher intent under Robolectric, follows it to the screen it opens
 * after the first one, and saves that screen as target/start.png. It prints that screen's activity
 * and its visible fragments. Host.startStandIns runs once before the test so that the safety.*
 * settings and the web-service URLs are set before the app starts.
 */
package com.drarenor.screentranslation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.drarenor.screentranslation.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as Android would, with its web services served by the stand-ins in stubs/, and
 * saves the screen that comes up as target/start.png. Run by the README's start command, not by the
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startStandIns() {
        Host.startStandIns();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, and its activity class is
        // loaded by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Host.load(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Creates the services the first screen asked for; the test then waits until it requests
        // the next activity and builds that activity.
        Host.runStarted();
        Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        screen = Host.runStarted();
        // One second of looper time lets delayed UI work finish before the window is drawn.
        Host.idleFor(1000);
        File png = Host.screenshot(screen, "start");
        StringBuilder shown = new StringBuilder(screen.getClass().getSimpleName());
        // Only fragments that are visible are added to the printed description.
        for (Fragment fragment : ((AppCompatActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.append(" showing ").append(fragment.getClass().getSimpleName());
            }
        }
        System.out.println("Screen up: " + shown + "; saved as " + png);
    }
}
