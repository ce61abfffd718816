/*
 * Collects an optional contact and a required message and saves them as a Feedback record through
 * saveFeedback. submitFeedback builds the record, spins the button and sends it on a background
 * thread, then handles the reply on the main thread. A saved record shows the complete state and
 * closes the screen after 700 ms. A failure shows an error toast, marks the button and returns it
 * to idle after a second so the user can resend.
 */
package com.drarenor.screentranslation.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.dd.CircularProgressButton;
import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseActivity;
import com.drarenor.screentranslation.bean.Feedback;
import com.drarenor.screentranslation.network.ServiceFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class FreeBackActivity extends BaseActivity {

  private AppCompatEditText contactEdit;
  private AppCompatEditText messageEdit;
  private CircularProgressButton submitButton;

  private void submitFeedback() {
    String contact = contactEdit.getText().toString().trim();
    String message = messageEdit.getText().toString().trim();

    // Only the message is required; an empty contact is still sent in the record.
    if (TextUtils.isEmpty(message)) {
      showLongToast("反馈内容不能为空！");
    } else {
      Feedback feedback = new Feedback(contact, message);

      submitButton.setIndeterminateProgressMode(true);
      submitButton.setProgress(50);

      ServiceFactory.createLeanCloudApi()
          .saveFeedback(feedback)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new DisposableObserver<Response<Feedback>>() {
            // Success is judged by the returned Feedback carrying an object id, not by the HTTP
            // status. No body, as with an error status, or a body with an empty id is reported as an
            // error, and the button is reset for another try.
            @Override public void onNext(Response<Feedback> response) {
              if (response != null) {
                Feedback f = response.body();
                if (f == null || TextUtils.isEmpty(f.getObjectId())) {
                  submitButton.setProgress(-1);
                  showLongToast("提交意见反馈出错，请重新提交！");
                  resetSubmitButton();
                } else {
                  submitButton.setProgress(100);
                  showLongToast("提交意见反馈成功！");

                  // The 700 ms delay leaves the success state and toast visible before the screen
                  // closes. Progress is set back to 0 before finish is called.
                  submitButton.postDelayed(new Runnable() {
                    @Override public void run() {
                      submitButton.setProgress(0);
                      finish();
                    }
                  }, 700);
                }
              }
            }

            // Network or parse failures arrive here and take the same path as a reply without an
            // object id.
            @Override public void onError(Throwable e) {
              submitButton.setProgress(-1);
              showLongToast("提交意见反馈出错，请重新提交！");
              resetSubmitButton();
            }

            @Override public void onComplete() {

            }
          });
    }
  }

  private void resetSubmitButton() {
    // After 1000 ms the button returns from the error state to idle so another submit is possible.
    submitButton.postDelayed(new Runnable() {
      @Override public void run() {
        submitButton.setProgress(0);
      }
    }, 1000);
  }

  private Toolbar toolbar;

  @Override public void onViewClicked(int id) {
    if (id == R.id.act_freeback_btn_submit) {
      submitFeedback();
    }
  }

  @Override public void initView() {

  }

  @Override public void initData() {
    contactEdit = (AppCompatEditText) getView(R.id.act_freeback_et_contact);
    messageEdit = (AppCompatEditText) getView(R.id.act_freeback_et_message);
    submitButton = (CircularProgressButton) getView(R.id.act_freeback_btn_submit);
    click(submitButton);

    // initEvent uses this toolbar, so it needs initData to have run first.
    toolbar = (Toolbar) findViewById(R.id.act_freeback_toolbar);
    toolbar.setTitle("意见反馈");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override public void initListener() {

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
    setContentView(R.layout.activity_freeback);

  }
}
