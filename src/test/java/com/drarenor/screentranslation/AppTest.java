package com.drarenor.screentranslation;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.host.Host;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.util.JsonHolder;
import com.drarenor.screentranslation.util.PrefsHelper;
import com.drarenor.screentranslation.util.WindowHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the app under Robolectric, its web services served by the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ScreenTranslationApplication app;

    @BeforeClass
    public static void startStandIns() {
        Host.startStandIns();
    }

    @Before
    public void newApp() throws Exception {
        // The app and the support library keep these in static fields, which outlive each test's
        // application here.
        String[][] singletons = {{PrefsHelper.class.getName(), "instance"}, {WindowHelper.class.getName(), "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            Field instance = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Host.reset();
        app = (ScreenTranslationApplication) RuntimeEnvironment.getApplication();
    }

    protected PrefsHelper prefs() {
        return PrefsHelper.getInstance(app);
    }

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs a new user up with the service; its password is the one given. */
    protected static UserAccount signUp(String password) {
        UserAccount account = new UserAccount();
        account.setUsername(unique("user"));
        account.setEmail(account.getUsername() + "@example.com");
        account.setPassword(password);
        return ServiceFactory.createLeanCloudApi().signUp(account).blockingFirst().body();
    }

    /** Signs a new user up and keeps it logged in, as the app does after a login. */
    protected UserAccount logIn(String password) {
        UserAccount user = signUp(password);
        app.user = user;
        app.ready = true;
        prefs().putString("sp_user_info", JsonHolder.getJson().toJson(user));
        return user;
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** The activity of this app started last, or null. */
    protected Class<?> nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : Host.load(intent.getComponent().getClassName());
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The error that a TextInputLayout shows, "null" when none. */
    protected static String error(Activity screen, int layout) {
        return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
    }

    /** Whether a toast with this text has been shown in this test. */
    protected static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }
}
