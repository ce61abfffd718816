/*
 * Account screen: it shows the username and email from app.user and edits either one in a dialog.
 * Tapping a row opens showEditDialog, which validates the text, builds a UserAccount holding only
 * that field and passes it to submitUserInfo. On success the field is copied into app.user, the
 * whole account is saved to sp_user_info, and action_update_user_info is broadcast so MainActivity
 * refreshes its drawer header. initListener creates the toolbar that initEvent then wires to
 * finish().
 */
package com.drarenor.screentranslation.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseActivity;
import com.drarenor.screentranslation.bean.ErrorResponse;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.util.JsonHolder;
import com.drarenor.screentranslation.util.Validator;
import com.google.gson.JsonParseException;

import retrofit2.Response;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the signed-in account and edits one field at a time through a dialog. Every path assumes
 * app.user is non-null.
 */
public class PersonalCenterActivity extends BaseActivity {
	private TextView usernameView;
	private TextView emailView;
	private Toolbar toolbar;

	/**
	 * userAccount carries only the edited field. isEmail decides which field is copied into
	 * app.user on success. The session token and objectId come from the current account.
	 */
	private void submitUserInfo(final UserAccount userAccount, final boolean isEmail) {
		// The loading indicator stays up until onComplete or onError clears it.
		showLoading("正在提交数据......");
		ServiceFactory.createLeanCloudApi()
				.updateUser(
						app.user.getSessionToken(),
						app.user.getObjectId(),
						userAccount)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableObserver<Response<UserAccount>>() {
					@Override
					public void onComplete() {
						hideLoading();
					}

					@Override
					public void onError(Throwable e) {
						hideLoading();
						showLongToast("修改个人信息失败，请重试！");
					}

					@Override
					public void onNext(Response<UserAccount> response) {
						onResult(response);
					}

					// A null response falls through with no toast or update.
					public void onResult(Response<UserAccount> response) {
						if (response != null) {
							if (response.isSuccessful()) {
								if (isEmail) {
									app.user.setEmail(userAccount.getEmail());
									emailView.setText(app.user.getEmail());
								} else {
									app.user.setUsername(userAccount.getUsername());
									usernameView.setText(app.user.getUsername());
								}
								// The whole account is re-serialised, so the stored copy matches
								// memory after a single field changes.
								prefs.putString("sp_user_info", JsonHolder.getJson().toJson(app.user));
								// app.user is updated before this broadcast because the receiver
								// reads the new values from it.
								LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_update_user_info"));
							} else {
								try {
									// An unsuccessful response carries the server's JSON error in
									// its error body, parsed here into ErrorResponse.
									ResponseBody responseBody = response.errorBody();
									if (responseBody != null) {
										ErrorResponse error = JsonHolder.getJson().fromJson(responseBody.string(), ErrorResponse.class);
										// Codes 202 and 203 get their own messages. Any other
										// code, or an empty body, shows the generic failure toast,
										// as does a body that can't be read or parsed.
										switch (error != null ? error.getCode() : 0) {
											case 202:
												showLongToast("用户名已被占用");
												break;
											case 203:
												showLongToast("邮箱已被占用");
												break;
											default:
												showLongToast("修改个人信息失败，请重试！");
												break;
										}
									} else {
										showLongToast("修改个人信息失败，请重试！");
									}
								} catch (IOException | JsonParseException e) {
									e.printStackTrace();
									showLongToast("修改个人信息失败，请重试！");
								}
							}
						}
					}
				});
	}

	/**
	 * Opens a full-width dialog pre-filled with the current value. OK trims the text and validates
	 * it: emails must pass Validator.isValidEmail, and usernames must only be non-empty. An
	 * invalid value shows the error on the TextInputLayout and keeps the dialog open. A valid one
	 * clears the error, starts submitUserInfo and dismisses, so the server result arrives after
	 * the dialog is gone.
	 */
	private void showEditDialog(String title, String hint, final boolean isEmail) {
		final Dialog dialog = new Dialog(context, R.style.ThemeOverlay_AppCompat_Dialog);
		// Inflated without a parent; the dialog gets the view through setContentView below.
		View view = LayoutInflater.from(context).inflate(R.layout.view_edittext_layout, null);
		TextView tv = findChildView(view, R.id.view_edittext_tv_title);
		final TextInputLayout til = findChildView(view, R.id.view_edittext_til_text);
		final AppCompatEditText et = findChildView(view, R.id.view_edittext_et_text);
		((Button) findChildView(view, R.id.view_edittext_btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((Button) findChildView(view, R.id.view_edittext_btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before checking, so "  bob " is sent as "bob" and an all-space username
				// counts as empty.
				final String text = et.getText().toString().trim();
				if (isEmail) {
					if (Validator.isValidEmail(text)) {
						til.setError(null);
						til.setErrorEnabled(false);
						UserAccount userAccount = new UserAccount();
						userAccount.setEmail(text);
						submitUserInfo(userAccount, isEmail);
						dialog.dismiss();
					} else {
						til.setError("错误的邮箱地址");
						til.setErrorEnabled(true);
					}
				} else {
					if (TextUtils.isEmpty(text)) {
						til.setError("用户名不能为空");
						til.setErrorEnabled(true);
					} else {
						til.setError(null);
						til.setErrorEnabled(false);
						UserAccount userAccount = new UserAccount();
						userAccount.setUsername(text);
						submitUserInfo(userAccount, isEmail);
						dialog.dismiss();
					}
				}
			}
		});
		tv.setText(title);
		til.setHint(hint);
		if (isEmail) {
			et.setText(app.user.getEmail());
		} else {
			et.setText(app.user.getUsername());
		}
		dialog.setContentView(view);
		// The window's attribute object is edited so the dialog spans the screen width and wraps
		// its content height.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		// Both rows route taps through onViewClicked, which picks the email or username dialog.
		usernameView = getView(R.id.act_personal_center_tv_username);
		emailView = getView(R.id.act_personal_center_tv_email);
		setOnClick(R.id.act_personal_center_ll_email);
		setOnClick(R.id.act_personal_center_ll_username);

		emailView.setText(app.user.getEmail());
		usernameView.setText(app.user.getUsername());
	}

	@Override
	public void initListener() {
		toolbar = (Toolbar) findViewById(R.id.act_forget_password_toolbar);
		toolbar.setTitle("个人中心");
		setSupportActionBar(toolbar);
		// Shows the up arrow; initEvent makes its tap finish this screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void initEvent() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onViewClicked(int id) {
		switch (id) {
			case R.id.act_personal_center_ll_email:
				showEditDialog("修改邮箱", "邮箱", true);
				break;
			case R.id.act_personal_center_ll_username:
				showEditDialog("修改用户名", "用户名", false);
				break;
		}
	}
}
