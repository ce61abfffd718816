/*
 * Lets a signed-in user change their password. attemptChangePassword checks the three fields in
 * turn. Only when all three pass does it send the old and new passwords, with the session token
 * and object id of app.user, to updatePassword on a background thread. The reply is handled on the
 * main thread. Success copies the returned token, object id and update time into app.user and
 * closes the screen. An error status or a failed request marks a field or shows a toast, then puts
 * the button through its error state and back to idle.
 */
package com.drarenor.screentranslation.ui;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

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
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

  private TextInputEditText oldPasswordEdit;
  private TextInputEditText newPasswordEdit;
  private TextInputEditText confirmPasswordEdit;

  private TextInputLayout oldPasswordLayout;
  private TextInputLayout newPasswordLayout;
  private TextInputLayout confirmPasswordLayout;

  private CircularProgressButton changeButton;

  /**
   * The text is set before the layout's error display is switched. Called with false and null, it
   * clears both the message and the error state left by an earlier attempt.
   */
  private void setOldPasswordError(boolean enabled, String errorStr) {
    oldPasswordLayout.setError(errorStr);
    oldPasswordLayout.setErrorEnabled(enabled);
  }

  private void setNewPasswordError(boolean enabled, String errorStr) {
    newPasswordLayout.setError(errorStr);
    newPasswordLayout.setErrorEnabled(enabled);
  }

  private void setConfirmPasswordError(boolean enabled, String errorStr) {
    confirmPasswordLayout.setError(errorStr);
    confirmPasswordLayout.setErrorEnabled(enabled);
  }

  private void attemptChangePassword() {
    // All three values are trimmed, so surrounding spaces are neither checked nor sent; " abc" and
    // "abc" count as the same new password.
    String oldPassword = oldPasswordEdit.getText().toString().trim();
    String newPassword = newPasswordEdit.getText().toString().trim();
    String confirmPassword = confirmPasswordEdit.getText().toString().trim();

    // The checks run one at a time and stop at the first failure. A later field's error from an
    // earlier attempt stays on screen until that field is reached again.
    if (TextUtils.isEmpty(oldPassword)) {
      setOldPasswordError(true, "旧密码不能为空");
    } else {
      setOldPasswordError(false, null);
      if (TextUtils.isEmpty(newPassword)) {
        setNewPasswordError(true, "新密码不能为空");
      } else {
        setNewPasswordError(false, null);
        // Only equality is checked. An empty confirmation fails here because the new password is
        // already known to be non-empty.
        if (!newPassword.equals(confirmPassword)) {
          setConfirmPasswordError(true, "两次输入新密码不一致");
        } else {
          setConfirmPasswordError(false, null);

          Map<String, String> params = new HashMap<>();
          params.put("old_password", oldPassword);
          params.put("new_password", newPassword);

          // Indeterminate mode with progress 50 makes the button spin while the request runs.
          changeButton.setIndeterminateProgressMode(true);
          changeButton.setProgress(50);

          ServiceFactory.createLeanCloudApi()
              .updatePassword(app.user.getSessionToken(), app.user.getObjectId(), params)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new DisposableObserver<Response<UserAccount>>() {
                @Override public void onNext(Response<UserAccount> response) {
                  if (response != null) {
                    if (response.isSuccessful()) {
                      changeButton.setProgress(100);
                      showLongToast("修改密码成功");

                      UserAccount user = response.body();
                      if (user != null) {
                        // Later requests read the token and id from app.user, so these are
                        // overwritten with the values the server returned for the changed account.
                        app.user.setSessionToken(user.getSessionToken());
                        app.user.setObjectId(user.getObjectId());
                        app.user.setUpdateAt(user.getUpdateAt());
                      }

                      finish();
                    } else {
                      try {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                          ErrorResponse errorResponse =
                              JsonHolder.getJson().fromJson(errorBody.string(), ErrorResponse.class);
                          // A body that parses to null gives code 0 and falls to the generic
                          // failure toast. A parsed code of 210 marks the old password field
                          // instead of showing a toast.
                          switch (errorResponse != null ? errorResponse.getCode() : 0) {
                            case 210:
                              setOldPasswordError(true, "旧密码错误");
                              break;
                            default:
                              showLongToast("修改密码失败，请稍后再试！");
                          }
                        } else {
                          showLongToast("修改密码失败，请稍后再试！");
                        }
                      } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        showLongToast("修改密码失败，请稍后再试！");
                      }
                      // -1 shows the button's error state, and resetChangeButton returns it to 0
                      // one second later so the user can try again.
                      changeButton.setProgress(-1);
                      resetChangeButton();
                    }
                  }
                }

                @Override public void onError(Throwable e) {
                  e.printStackTrace();
                  showLongToast("修改密码失败，请稍后再试！");
                  changeButton.setProgress(-1);
                  resetChangeButton();
                }

                @Override public void onComplete() {

                }
              });
        }
      }
    }
  }

  private void resetChangeButton() {
    // postDelayed runs the reset on the button's UI thread after 1000 ms, which keeps the error
    // state visible for that second.
    changeButton.postDelayed(new Runnable() {
      @Override public void run() {
        changeButton.setProgress(0);
      }
    }, 1000);
  }

  private Toolbar toolbar;

  @Override public void onViewClicked(int id) {
    if (id == R.id.act_change_password_btn_change) {
      attemptChangePassword();
    }
  }

  @Override public void initView() {

  }

  @Override public void initData() {
    oldPasswordEdit = (TextInputEditText) getView(R.id.act_change_password_et_old_pwd);
    newPasswordEdit = (TextInputEditText) getView(R.id.act_change_password_et_new_pwd);
    confirmPasswordEdit = (TextInputEditText) getView(R.id.act_change_password_et_re_new_pwd);

    oldPasswordLayout = (TextInputLayout) getView(R.id.act_change_password_til_old_pwd);
    newPasswordLayout = (TextInputLayout) getView(R.id.act_change_password_til_new_pwd);
    confirmPasswordLayout = (TextInputLayout) getView(R.id.act_change_password_til_re_new_pwd);
    changeButton = (CircularProgressButton) getView(R.id.act_change_password_btn_change);
    click(changeButton);
  }

  @Override public void initListener() {
    // The toolbar is bound here and used by initEvent, so initEvent needs this method to have run
    // first.
    toolbar = (Toolbar) findViewById(R.id.act_change_password_toolbar);
    toolbar.setTitle("修改密码");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * The toolbar's up arrow closes the screen without sending anything.
   */
  @Override public void initEvent() {
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);

  }
}
