/*
 * Drives the account screens: password reset, password change, personal-centre edits and feedback.
 * Each test works the screen's widgets under Robolectric, then checks field errors, toasts and
 * what the service now holds. Each test makes its own account through signUp or logIn, with unique
 * names, so runs never share a user on the service. Errors found on the device are asserted right
 * after the click. Results that depend on the service are awaited with idleUntil, because the
 * requests complete asynchronously.
 */
package com.drarenor.screentranslation;

import static com.drarenor.screentranslation.host.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.host.Host;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.ui.ChangePasswordActivity;
import com.drarenor.screentranslation.ui.ForgetPasswordActivity;
import com.drarenor.screentranslation.ui.FreeBackActivity;
import com.drarenor.screentranslation.ui.PersonalCenterActivity;
import com.drarenor.screentranslation.util.JsonHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {

    @Test
    public void forgotPasswordAsksForAResetMailForAValidAddress() {
        // The account is signed up but not logged in; only its email is used, as an address the
        // service knows.
        UserAccount user = signUp("pw");
        ForgetPasswordActivity screen = start(ForgetPasswordActivity.class);
        // An address with nothing after "@" is rejected before any request is made, so the field
        // error is checked with no waiting.
        type(screen, R.id.act_forget_password_et_email, "someone@");
        screen.getView(R.id.act_forget_password_btn_reset).performClick();
        assertEquals("错误的邮箱地址", error(screen, R.id.act_forget_password_til_email));

        // A well-formed address that no account holds passes the local check, and the service's
        // refusal shows as a failure toast.
        type(screen, R.id.act_forget_password_et_email, unique("nobody") + "@example.com");
        screen.getView(R.id.act_forget_password_btn_reset).performClick();
        idleUntil(() -> toasted("重置密码失败，请稍后再试！"));

        type(screen, R.id.act_forget_password_et_email, user.getEmail());
        screen.getView(R.id.act_forget_password_btn_reset).performClick();
        idleUntil(() -> toasted("重置密码邮件已发送到您的邮箱，请登录您的邮箱进行重置密码操作。"));
        // error() yields the string "null" when the layout shows no error, so this proves the
        // earlier invalid-address error was cleared.
        assertEquals("null", error(screen, R.id.act_forget_password_til_email));
    }

    /**
     * Each call overwrites all three fields, so a value from an earlier case never carries into
     * the next one.
     */
    private static void change(ChangePasswordActivity screen, String old, String changed, String again) {
        type(screen, R.id.act_change_password_et_old_pwd, old);
        type(screen, R.id.act_change_password_et_new_pwd, changed);
        type(screen, R.id.act_change_password_et_re_new_pwd, again);
        screen.getView(R.id.act_change_password_btn_change).performClick();
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() {
        UserAccount user = logIn("old");
        String session = user.getSessionToken();
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);
        change(screen, "", "new", "new");
        assertEquals("旧密码不能为空", error(screen, R.id.act_change_password_til_old_pwd));
        // A new password of a single space gets the new-password-empty error, so a blank password
        // counts as empty.
        change(screen, "old", " ", "");
        assertEquals("新密码不能为空", error(screen, R.id.act_change_password_til_new_pwd));
        change(screen, "old", "new", "other");
        assertEquals("两次输入新密码不一致", error(screen, R.id.act_change_password_til_re_new_pwd));

        // A wrong old password passes every local check; the service rejects it, and the rejection
        // is shown on the old-password field.
        change(screen, "wrong", "new", "new");
        idleUntil(() -> "旧密码错误".equals(error(screen, R.id.act_change_password_til_old_pwd)));

        change(screen, "old", "new", "new");
        // On success the screen finishes, so the test waits for that before looking for the
        // success toast.
        idleUntil(screen::isFinishing);
        assertTrue(toasted("修改密码成功"));
        // The change leaves app.user with a session token different from the one issued at login.
        assertNotEquals(session, app.user.getSessionToken());
        UserAccount login = new UserAccount();
        login.setUsername(user.getUsername());
        login.setPassword("new");
        // Logging in with the new password straight through the API proves the change reached the
        // service, not just the app's state.
        assertTrue(ServiceFactory.createLeanCloudApi().logIn(login).blockingFirst().isSuccessful());
    }

    /**
     * Returns the dialog so a caller can check its error and whether it stayed open after OK.
     */
    private static Dialog edit(PersonalCenterActivity screen, int row, String text) {
        screen.getView(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.view_edittext_et_text)).setText(text);
        dialog.findViewById(R.id.view_edittext_btn_ok).performClick();
        return dialog;
    }

    @Test
    public void personalCentreChangesUsernameAndEmail() {
        // The second account exists only so its username and email can trigger the "already taken"
        // refusals.
        UserAccount other = signUp("pw");
        logIn("pw");
        PersonalCenterActivity screen = start(PersonalCenterActivity.class);
        TextView username = screen.getView(R.id.act_personal_center_tv_username);
        TextView email = screen.getView(R.id.act_personal_center_tv_email);
        assertEquals(app.user.getUsername(), username.getText().toString());

        String name = unique("renamed");
        edit(screen, R.id.act_personal_center_ll_username, name);
        idleUntil(() -> name.equals(username.getText().toString()));
        // The accepted name is also written to prefs under sp_user_info as JSON, the same key
        // logIn fills.
        assertEquals(name, JsonHolder.getJson().fromJson(prefs().getString("sp_user_info", ""), UserAccount.class).getUsername());

        edit(screen, R.id.act_personal_center_ll_username, other.getUsername());
        idleUntil(() -> toasted("用户名已被占用"));
        // After a refused rename, the header keeps the last accepted name.
        assertEquals(name, username.getText().toString());

        Dialog dialog = edit(screen, R.id.act_personal_center_ll_email, "no-address");
        // An invalid email is caught inside the dialog, which shows the error on its own layout
        // and stays open.
        assertEquals("错误的邮箱地址", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.view_edittext_til_text)).getError()));
        assertTrue(dialog.isShowing());
        edit(screen, R.id.act_personal_center_ll_email, other.getEmail());
        idleUntil(() -> toasted("邮箱已被占用"));
        edit(screen, R.id.act_personal_center_ll_email, name + "@example.org");
        idleUntil(() -> (name + "@example.org").equals(email.getText().toString()));
    }

    @Test
    public void feedbackIsStoredAndAnEmptyMessageOrAServiceErrorRefused() {
        FreeBackActivity screen = start(FreeBackActivity.class);
        type(screen, R.id.act_freeback_et_contact, "me@example.com");
        screen.getView(R.id.act_freeback_btn_submit).performClick();
        assertTrue(toasted("反馈内容不能为空！"));

        type(screen, R.id.act_freeback_et_message, "Works well");
        CircularProgressButton submit = screen.getView(R.id.act_freeback_btn_submit);
        String service = System.getProperty("leancloud.url");
        // Appending "gone/" to the leancloud.url property points the submission at a path the test
        // expects to fail. The finally block restores it, so the retry below and later tests reach
        // the service again.
        System.setProperty("leancloud.url", service + "gone/");
        try {
            submit.performClick();
            idleUntil(() -> toasted("提交意见反馈出错，请重新提交！"));
        } finally {
            System.setProperty("leancloud.url", service);
        }
        Host.idleFor(1000);
        // After the failure the progress button is back at 0, so it can be pressed again.
        assertEquals(0, submit.getProgress());

        submit.performClick();
        idleUntil(() -> toasted("提交意见反馈成功！"));
        // The screen finishes shortly after the success toast, hence the short idle before the
        // check.
        Host.idleFor(700);
        assertTrue(screen.isFinishing());
    }
}
