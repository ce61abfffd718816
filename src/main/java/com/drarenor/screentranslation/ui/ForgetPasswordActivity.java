/*
 * Asks the server to send a password-reset email for an address the user enters. A click on the
 * reset button runs attemptPasswordReset, which validates the address and posts it as the only
 * parameter on a background thread. The result is handled on the main thread. Success leaves the
 * button in its complete state and keeps the screen open, with a toast telling the user to check
 * their mail. Any failure shows an error toast and resets the button a second later.
 */
package com.drarenor.screentranslation.ui;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dd.CircularProgressButton;
import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseActivity;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.util.Validator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {

  private TextInputEditText emailEdit;
  private TextInputLayout emailLayout;

  private CircularProgressButton resetButton;

  private void setEmailError(boolean enabled, String errorStr) {
    emailLayout.setError(errorStr);
    emailLayout.setErrorEnabled(enabled);
  }

  /**
   * An address rejected by Validator.isValidEmail marks the field and sends nothing. A valid address
   * first clears any earlier error, then the request goes out.
   */
  private void attemptPasswordReset() {

    String email = emailEdit.getText().toString().trim();

    if (!Validator.isValidEmail(email)) {
      setEmailError(true, "错误的邮箱地址");
    } else {
      setEmailError(false, null);

      Map<String, String> params = new HashMap<>();
      // The request body holds just the trimmed address, under the key "email".
      params.put("email", email);

      resetButton.setIndeterminateProgressMode(true);
      resetButton.setProgress(50);

      ServiceFactory.createLeanCloudApi()
          .requestPasswordReset(params)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new DisposableObserver<Response<JSONObject>>() {
            @Override public void onNext(Response<JSONObject> response) {
              // Only the HTTP status decides success, and the JSONObject body is not read. A null
              // response is treated as a failure here.
              if (response != null && response.isSuccessful()) {
                resetButton.setProgress(100);
                showLongToast("重置密码邮件已发送到您的邮箱，请登录您的邮箱进行重置密码操作。");
              } else {
                showLongToast("重置密码失败，请稍后再试！");
                // -1 shows the error state, and resetResetButton puts it back to 0 after 1000 ms
                // so another request can be made.
                resetButton.setProgress(-1);
                resetResetButton();
              }
            }

            @Override public void onError(Throwable e) {
              e.printStackTrace();
              showLongToast("重置密码失败，请稍后再试！");
              resetButton.setProgress(-1);
              resetResetButton();
            }

            @Override public void onComplete() {

            }
          });
    }
  }

  private void resetResetButton() {
    // The reset is posted on the button so it runs on the UI thread after the delay.
    resetButton.postDelayed(new Runnable() {
      @Override public void run() {
        resetButton.setProgress(0);
      }
    }, 1000);
  }

  private Toolbar toolbar;

  @Override public void onViewClicked(int id) {
    if (id == R.id.act_forget_password_btn_reset) {
      attemptPasswordReset();
    }
  }

  @Override public void initView() {

  }

  @Override public void initData() {
    emailEdit = (TextInputEditText) getView(R.id.act_forget_password_et_email);
    emailLayout = (TextInputLayout) getView(R.id.act_forget_password_til_email);
    resetButton = (CircularProgressButton) getView(R.id.act_forget_password_btn_reset);
    click(resetButton);
  }

  @Override public void initListener() {
    // initEvent attaches the back handler to this toolbar, so it depends on this method running
    // first.
    toolbar = (Toolbar) findViewById(R.id.act_forget_password_toolbar);
    toolbar.setTitle("忘记密码");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override public void initEvent() {
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forget_password);

  }
}
