/*
 * Covers MainActivity's navigation drawer, its header, and what happens on first launch, plus the
 * thanks links and the usage screen. select commits fragment transactions at once, so shown() sees
 * the switch straight away. shown() also fails if more than one fragment is visible. Calling logIn
 * before start changes the header: it shows the username, opens the personal centre, and offers
 * email verification.
 */
package com.drarenor.screentranslation;

import static com.drarenor.screentranslation.host.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.host.Host;
import com.drarenor.screentranslation.ui.DescriptionActivity;
import com.drarenor.screentranslation.ui.LoginActivity;
import com.drarenor.screentranslation.ui.MainActivity;
import com.drarenor.screentranslation.ui.PersonalCenterActivity;
import com.drarenor.screentranslation.ui.RecordListFragment;
import com.drarenor.screentranslation.ui.SettingFragment;
import com.drarenor.screentranslation.ui.ThanksFragment;
import com.drarenor.screentranslation.ui.TranslationActivity;

import org.junit.Test;

import java.util.ArrayList;

public class MainScreenTest extends AppTest {

    private static void select(MainActivity main, int item) {
        ((NavigationView) main.getView(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // A second visible fragment fails the test here.
                assertNull("one fragment at a time", visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void drawerSwitchesFragmentsAndTheEntriesOpenTheirScreens() {
        MainActivity main = start(MainActivity.class);
        assertEquals(4, ((NavigationView) main.getView(R.id.nav_view)).getMenu().size());
        // Settings is the fragment shown when the activity starts.
        assertTrue(shown(main) instanceof SettingFragment);
        select(main, R.id.nav_record);
        assertTrue(shown(main) instanceof RecordListFragment);
        select(main, R.id.nav_thanks);
        assertTrue(shown(main) instanceof ThanksFragment);
        select(main, R.id.nav_setting);
        assertTrue(shown(main) instanceof SettingFragment);

        // While logged out, the header opens the login screen.
        main.getView(R.id.nav_header_main_header).performClick();
        assertEquals(LoginActivity.class, nextStarted());
        main.getView(R.id.act_main_tv_translation).performClick();
        assertEquals(TranslationActivity.class, nextStarted());

        Host.idleFor(500);
        // The first-launch hint appears after a delay, and afterwards is_first_open reads false
        // even though the default passed here is true.
        assertTrue(toasted("为了提高唤醒 屏幕翻译 功能的成功率"));
        assertFalse(prefs().getBoolean("is_first_open", true));
    }

    @Test
    public void loggedInHeaderOpensThePersonalCentreAndOffersEmailVerification() {
        UserAccount user = logIn("secret");
        MainActivity main = start(MainActivity.class);
        assertEquals(user.getUsername(), ((TextView) main.getView(R.id.nav_header_main_tv_username)).getText().toString());
        main.getView(R.id.nav_header_main_header).performClick();
        assertEquals(PersonalCenterActivity.class, nextStarted());

        Host.idleFor(100);
        // The verification offer arrives as a snackbar after the screen opens; its action asks the
        // service to send the mail.
        View verify = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("验证邮箱", ((TextView) verify).getText().toString());
        verify.performClick();
        idleUntil(() -> toasted("验证邮件已发送到您的邮箱，请登录您的邮箱进行验证操作。"));
    }

    @Test
    public void signOutClearsTheAccountAndTheHeader() {
        logIn("secret");
        MainActivity main = start(MainActivity.class);
        // Sign-out is a menu action rather than a fragment, and it clears app.user and app.ready.
        select(main, R.id.nav_sign_out);
        Host.idleFor(10);
        assertFalse(app.ready);
        assertNull(app.user);
        // The stored user is overwritten with an empty string rather than removed, so the default
        // null is not returned.
        assertEquals("", prefs().getString("sp_user_info", null));
        assertEquals("登录/注册", ((TextView) main.getView(R.id.nav_header_main_tv_username)).getText().toString());
    }

    @Test
    public void thanksItemsOpenTheirLinks() {
        MainActivity main = start(MainActivity.class);
        select(main, R.id.nav_thanks);
        // Each clickable row of the thanks page is paired with the string resource of its link.
        int[][] items = {{R.id.frag_thanks_header, R.string.header_image_link},
                {R.id.frag_thanks_login, R.string.login_bg_image_link},
                {R.id.frag_thanks_login_theme, R.string.login_theme_link}};
        for (int[] item : items) {
            main.getView(item[0]).performClick();
            Intent link = shadowOf(app).getNextStartedActivity();
            // Each click starts an ACTION_VIEW intent whose data is the parsed link string.
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(app.getString(item[1])), link.getData());
        }
    }

    @Test
    public void descriptionShowsTheUsageText() {
        DescriptionActivity description = start(DescriptionActivity.class);
        assertEquals("使用说明", ((Toolbar) description.getView(R.id.act_description_toolbar)).getTitle());
        ArrayList<View> usage = new ArrayList<>();
        // Exactly one view in the window contains the "摇一摇" text.
        description.getWindow().getDecorView().findViewsWithText(usage, "摇一摇", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, usage.size());
    }
}
