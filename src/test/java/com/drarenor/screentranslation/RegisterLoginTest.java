/*
 * Drives the register and login screens through their widgets and checks two kinds of result: the
 * field checks made on the device and the answers that come back from the account web service.
 * register and logIn fill the text fields and click the button. The tests then read the field
 * errors, app.ready and app.user, the "sp_user_info" preference and the drawer header of a
 * MainActivity. Server answers arrive later, so those checks go through Host.idleUntil, which runs
 * the main looper and polls every 20 ms for up to 20 s. Local field errors are asserted right
 * after the click.
 */
package com.drarenor.screentranslation;

import static com.drarenor.screentranslation.host.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.ui.LoginActivity;
import com.drarenor.screentranslation.ui.MainActivity;
import com.drarenor.screentranslation.ui.RegisterActivity;
import com.drarenor.screentranslation.util.JsonHolder;

import org.junit.Test;

public class RegisterLoginTest extends AppTest {

    /**
     * Fills the four fields in screen order and clicks register; again is the repeated password
     * that the screen compares with password.
     */
    private void register(RegisterActivity screen, String username, String email, String password, String again) {
        type(screen, R.id.act_register_et_username, username);
        type(screen, R.id.act_register_et_email, email);
        type(screen, R.id.act_register_et_password, password);
        type(screen, R.id.act_register_et_re_password, again);
        screen.getView(R.id.act_register_btn_register).performClick();
    }

    /**
     * Reads the username shown in the navigation drawer header, which follows whichever account is
     * logged in.
     */
    private String header(MainActivity main) {
        return ((TextView) main.getView(R.id.nav_header_main_tv_username)).getText().toString();
    }

    @Test
    public void registerChecksItsFieldsAndLogsTheNewUserIn() {
        // MainActivity is started before the register screen so that its drawer header can be
        // checked once registration logs the new user in.
        MainActivity main = start(MainActivity.class);
        RegisterActivity screen = start(RegisterActivity.class);
        // A username of one space is treated as empty and gives the empty-username error.
        register(screen, " ", "a@example.com", "pw", "pw");
        assertEquals("用户名不能为空", error(screen, R.id.act_register_til_username));
        register(screen, "someone", "not-an-email", "pw", "pw");
        // The string "null" from error() means the username error of the attempt before is gone
        // now that the name is valid.
        assertEquals("null", error(screen, R.id.act_register_til_username));
        assertEquals("错误的邮箱地址", error(screen, R.id.act_register_til_email));
        register(screen, "someone", "a@example.com", "", "");
        assertEquals("密码不能为空", error(screen, R.id.act_register_til_password));
        register(screen, "someone", "a@example.com", "pw", "pw2");
        assertEquals("两次输入密码不一致", error(screen, R.id.act_register_til_re_password));
        // None of the rejected attempts logged anyone in.
        assertFalse(app.ready);

        // The name comes from unique so that it does not clash with accounts made in other tests;
        // the email is built from it.
        String name = unique("new");
        register(screen, name, name + "@example.com", "pw", "pw");
        // The screen finishes only after the server accepts the account.
        idleUntil(screen::isFinishing);
        assertTrue(app.ready);
        assertEquals(name, app.user.getUsername());
        // The account is stored as JSON in the preferences, and parsing it back gives the same
        // objectId as the in-memory user.
        assertEquals(app.user.getObjectId(),
                JsonHolder.getJson().fromJson(prefs().getString("sp_user_info", ""), UserAccount.class).getObjectId());
        // The header changes later than app.user, so it is polled.
        idleUntil(() -> name.equals(header(main)));
    }

    @Test
    public void registerShowsTakenUsernameAndEmail() {
        // The account made by signUp exists on the server before the register screen opens, so its
        // username and email are already taken.
        UserAccount taken = signUp("pw");
        RegisterActivity screen = start(RegisterActivity.class);
        register(screen, taken.getUsername(), unique("free") + "@example.com", "pw", "pw");
        // The taken-name error comes from the server, not from the local checks, so the test waits
        // for it.
        idleUntil(() -> "用户名已被占用".equals(error(screen, R.id.act_register_til_username)));
        register(screen, unique("free"), taken.getEmail(), "pw", "pw");
        idleUntil(() -> "邮箱已被占用".equals(error(screen, R.id.act_register_til_email)));
        assertFalse(app.ready);
    }

    private static void logIn(LoginActivity screen, String username, String password) {
        type(screen, R.id.act_login_et_username, username);
        type(screen, R.id.act_login_et_password, password);
        screen.getView(R.id.act_login_btn_login).performClick();
    }

    @Test
    public void loginSetsTheAccountTheDrawerShows() {
        UserAccount user = signUp("right");
        MainActivity main = start(MainActivity.class);
        LoginActivity screen = start(LoginActivity.class);
        // Spaces around both username and password are trimmed, since this login succeeds.
        logIn(screen, " " + user.getUsername() + " ", " right ");
        idleUntil(screen::isFinishing);
        assertTrue(app.ready);
        assertEquals(user.getObjectId(), app.user.getObjectId());
        // The saved JSON carries the same session token that signUp received.
        assertEquals(user.getSessionToken(),
                JsonHolder.getJson().fromJson(prefs().getString("sp_user_info", ""), UserAccount.class).getSessionToken());
        idleUntil(() -> user.getUsername().equals(header(main)));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersAnswers() {
        UserAccount user = signUp("right");
        LoginActivity screen = start(LoginActivity.class);
        logIn(screen, "", "x");
        assertEquals("用户名不能为空", error(screen, R.id.act_login_til_username));
        // A blank password counts as empty, while the valid username clears its earlier error.
        logIn(screen, "someone", " ");
        assertEquals("null", error(screen, R.id.act_login_til_username));
        assertEquals("密码不能为空", error(screen, R.id.act_login_til_password));

        // A name from unique has no account, so the server answers that the user does not exist.
        logIn(screen, unique("nobody"), "x");
        idleUntil(() -> "用户名不存在".equals(error(screen, R.id.act_login_til_username)));
        // Each wrong attempt first clears the password error, so idleUntil waits for the new
        // answer instead of seeing the previous one.
        for (int attempt = 0; attempt < 5; attempt++) {
            ((TextInputLayout) screen.findViewById(R.id.act_login_til_password)).setError(null);
            logIn(screen, user.getUsername(), "wrong");
            idleUntil(() -> "用户名或密码错误".equals(error(screen, R.id.act_login_til_password)));
        }
        // After five failures even the right password is refused with the too-many-attempts toast,
        // and the screen stays open with no one logged in.
        logIn(screen, user.getUsername(), "right");
        idleUntil(() -> toasted("登录失败次数超过限制，请稍候再试，或者通过忘记密码重设密码。"));
        assertFalse(app.ready);
        assertFalse(screen.isFinishing());
    }
}
