/*
 * Signs a user in with a username and password, and opens the password-reset and registration
 * screens. attemptLogin validates both fields, posts them as a UserAccount to logIn on a
 * background thread and handles the reply on the main thread. A successful reply stores the
 * account in app and in preferences, then sends the local broadcast "action_login_success". The
 * receiver registered in initView catches it and closes this screen, and onDestroy unregisters
 * that receiver. A failed reply maps known error codes to field errors or toasts and resets the
 * button after a second.
 */
package com.drarenor.screentranslation.ui;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dd.CircularProgressButton;
import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseActivity;
import com.drarenor.screentranslation.bean.ErrorResponse;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.util.JsonHolder;
import com.google.gson.JsonParseException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

  private FloatingActionButton registerFab;
  private CircularProgressButton loginButton;

  private TextInputEditText usernameEdit;
  private TextInputEditText passwordEdit;

  private TextInputLayout usernameLayout;
  private TextInputLayout passwordLayout;

  /**
   * Setting the text first and then the enabled flag lets a call with false and null clear an
   * error shown by an earlier attempt.
   */
  private void setUsernameError(boolean enabled, String err) {
    usernameLayout.setError(err);
    usernameLayout.setErrorEnabled(enabled);
  }

  private void setPasswordError(boolean enabled, String err) {
    passwordLayout.setError(err);
    passwordLayout.setErrorEnabled(enabled);
  }

  private void attemptLogin() {
    String password = passwordEdit.getText().toString().trim();
    String username = usernameEdit.getText().toString().trim();
    // Username is checked before password, and the password check runs only once the username is
    // present. Both values are trimmed before checking and sending.
    if (TextUtils.isEmpty(username)) {
      setUsernameError(true, "用户名不能为空");
    } else {
      setUsernameError(false, null);

      if (TextUtils.isEmpty(password)) {
        setPasswordError(true, "密码不能为空");
      } else {
        setPasswordError(false, null);
        //登录操作
        UserAccount body = new UserAccount();
        body.setUsername(username);
        body.setPassword(password);

        // Progress 50 in indeterminate mode shows the spinning state while the request is in
        // flight.
        loginButton.setIndeterminateProgressMode(true);
        loginButton.setProgress(50);
        ServiceFactory.createLeanCloudApi().logIn(body).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DisposableObserver<Response<UserAccount>>() {
              @Override public void onNext(Response<UserAccount> response) {

                if (response != null) {
                  if (response.isSuccessful()) {
                    // app.user, app.ready and the "sp_user_info" preference are all set from
                    // the same response body. This keeps the in-memory account and the saved
                    // account matching.
                    app.user = response.body();
                    app.ready = true;
                    prefs.putString("sp_user_info", JsonHolder.getJson().toJson(response.body()));
                    // The screen does not call finish here; it closes when loginSuccessReceiver
                    // gets this broadcast.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_login_success"));
                    loginButton.setProgress(100);
                  } else {
                    try {
                      ResponseBody errorBody = response.errorBody();
                      if (errorBody != null) {
                        ErrorResponse errorResponse =
                            JsonHolder.getJson().fromJson(errorBody.string(), ErrorResponse.class);
                        // Codes come from the parsed error body, or 0 if it parses to null. 210
                        // marks the password field, 211 marks the username field, 219 shows the
                        // server's own error text, and any other code, including 0, shows a
                        // generic toast.
                        switch (errorResponse != null ? errorResponse.getCode() : 0) {
                          case 210:
                            setPasswordError(true, "用户名或密码错误");
                            break;
                          case 211:
                            setUsernameError(true, "用户名不存在");
                            break;
                          case 219:
                            showLongToast(errorResponse.getError());
                            break;
                          default:
                            showLongToast("登录失败，请重试！");
                        }
                      } else {
                        showLongToast("登录失败，请重试！");
                      }
                    } catch (IOException | JsonParseException e) {
                      e.printStackTrace();
                      showLongToast("登录失败，请重试！");
                    }

                    // Every failed status reaches this point, so the button shows its error state
                    // for one second and then returns to idle via resetLoginButton.
                    loginButton.setProgress(-1);
                    resetLoginButton();
                  }
                }
              }

              // Transport or conversion errors skip the error-code mapping and show only the
              // generic toast.
              @Override public void onError(Throwable e) {
                showLongToast("登录失败，请重试！");
                loginButton.setProgress(-1);
                resetLoginButton();
              }

              @Override public void onComplete() {

              }
            });
      }
    }
  }

  private void resetLoginButton() {
    loginButton.postDelayed(new Runnable() {
      @Override public void run() {
        loginButton.setProgress(0);
      }
    }, 1000);
  }

  @Override public void onViewClicked(int id) {

    switch (id) {
      case R.id.act_login_btn_login:
        attemptLogin();
        break;
      case R.id.act_login_tv_forget_pwd:
        startActivity(new Intent(this, ForgetPasswordActivity.class));
        break;
      case R.id.act_login_fab_register:
        // With this window's exit and enter transitions cleared, only the FAB animates as the
        // shared element into RegisterActivity, matched by its transition name.
        getWindow().setExitTransition(null);
        getWindow().setEnterTransition(null);

        ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(this,
            registerFab, registerFab.getTransitionName());
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent, optionsCompat.toBundle());
        break;
    }
  }

  @Override public void initView() {
    // The receiver is registered as the screen is set up and stays registered until onDestroy. A
    // login-success broadcast sent while this screen exists therefore finishes it.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_login_success");
    LocalBroadcastManager.getInstance(context).registerReceiver(loginSuccessReceiver, intentFilter);
  }

  @Override public void initData() {
    // Clicks on the register button, the login button and the forgot-password text all route to
    // onViewClicked by id.
    setOnClick(R.id.act_login_fab_register);
    setOnClick(R.id.act_login_btn_login);
    setOnClick(R.id.act_login_tv_forget_pwd);

    registerFab = (FloatingActionButton) getView(R.id.act_login_fab_register);
    loginButton = (CircularProgressButton) getView(R.id.act_login_btn_login);

    usernameEdit = (TextInputEditText) getView(R.id.act_login_et_username);
    passwordEdit = (TextInputEditText) getView(R.id.act_login_et_password);

    usernameLayout = (TextInputLayout) getView(R.id.act_login_til_username);
    passwordLayout = (TextInputLayout) getView(R.id.act_login_til_password);
  }

  @Override public void initListener() {

  }

  @Override public void initEvent() {

  }

  /**
   * Closes this screen when the login-success action arrives; attemptLogin sends that action after
   * saving the account.
   */
  private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("action_login_success".equals(action)) {
        finish();
      }
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Unregistering is wrapped in try/catch, so an exception from the broadcast manager during
    // teardown is only printed.
    try {
      if (loginSuccessReceiver != null) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginSuccessReceiver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
