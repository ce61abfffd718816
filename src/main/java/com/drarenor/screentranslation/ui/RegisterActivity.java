/*
 * Sign-up screen that enters through a shared-element transition and then reveals its form card
 * with a circular clip. attemptRegister checks the four fields in order, stopping at the first bad
 * one, then posts the new account. The progress button moves to 50 (spinning) while the request
 * runs, then to 100 on success or -1 on failure; failures return to 0 a second later. A successful
 * sign-up stores the returned account in app.user and sp_user_info, broadcasts
 * action_login_success and finishes. Closing, by the FAB or by back, runs revealExit, which
 * shrinks the card before the activity ends.
 */
package com.drarenor.screentranslation.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;

import okhttp3.ResponseBody;

import com.dd.CircularProgressButton;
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

public class RegisterActivity extends BaseActivity {
	private FloatingActionButton closeFab;
	private CardView cardView;
	private TextInputEditText usernameInput;
	private TextInputEditText emailInput;
	private TextInputEditText passwordInput;
	private TextInputEditText rePasswordInput;
	private TextInputLayout usernameLayout;
	private TextInputLayout emailLayout;
	private TextInputLayout passwordLayout;
	private TextInputLayout rePasswordLayout;
	private CircularProgressButton registerButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		setOnClick(R.id.act_register_fab_close);
		setOnClick(R.id.act_register_btn_register);
		closeFab = getView(R.id.act_register_fab_close);
		cardView = getView(R.id.act_register_cv_register);
		usernameInput = getView(R.id.act_register_et_username);
		emailInput = getView(R.id.act_register_et_email);
		passwordInput = getView(R.id.act_register_et_password);
		rePasswordInput = getView(R.id.act_register_et_re_password);
		usernameLayout = getView(R.id.act_register_til_username);
		emailLayout = getView(R.id.act_register_til_email);
		passwordLayout = getView(R.id.act_register_til_password);
		rePasswordLayout = getView(R.id.act_register_til_re_password);
		registerButton = getView(R.id.act_register_btn_register);
		// Set up after cardView is assigned, since the transition listener hides the card when the
		// transition starts.
		setupTransition();
	}

	/**
	 * Each error helper sets the message and its visibility together; callers pass (false, null)
	 * to clear a field.
	 */
	private void setUsernameError(boolean showError, String error) {
		usernameLayout.setError(error);
		usernameLayout.setErrorEnabled(showError);
	}

	private void setEmailError(boolean showError, String error) {
		emailLayout.setError(error);
		emailLayout.setErrorEnabled(showError);
	}

	private void setPasswordError(boolean showError, String error) {
		passwordLayout.setError(error);
		passwordLayout.setErrorEnabled(showError);
	}

	private void setRePasswordError(boolean showError, String error) {
		rePasswordLayout.setError(error);
		rePasswordLayout.setErrorEnabled(showError);
	}

	private void attemptRegister() {
		String username = usernameInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		// Passwords are trimmed too, so leading or trailing spaces are dropped before comparing
		// and sending.
		String password = passwordInput.getText().toString().trim();
		String rePassword = rePasswordInput.getText().toString().trim();

		// Checks stop at the first failure. Fields before it have been cleared, and fields after
		// it keep their previous error state.
		if (TextUtils.isEmpty(username)) {
			setUsernameError(true, "用户名不能为空");
			return;
		} else {
			setUsernameError(false, null);
		}

		if (!Validator.isValidEmail(email)) {
			setEmailError(true, "错误的邮箱地址");
			return;
		} else {
			setEmailError(false, null);
		}

		if (TextUtils.isEmpty(password)) {
			setPasswordError(true, "密码不能为空");
			return;
		} else {
			setPasswordError(false, null);
		}


		// Compares the trimmed strings, so "abc" and "abc " count as matching.
		if (!TextUtils.equals(password, rePassword)) {
			setRePasswordError(true, "两次输入密码不一致");
			return;
		} else {
			setRePasswordError(false, null);
		}

		UserAccount userAccount = new UserAccount();
		userAccount.setEmail(email);
		userAccount.setUsername(username);
		userAccount.setPassword(password);

		// Indeterminate mode with progress 50 turns the button into a spinner while the request
		// runs.
		registerButton.setIndeterminateProgressMode(true);
		registerButton.setProgress(50);
		ServiceFactory.createLeanCloudApi()
				.signUp(userAccount)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableObserver<Response<UserAccount>>() {
					@Override
					public void onComplete() {
					}

					public void onResult(Response<UserAccount> response) {
						if (response != null) {
							if (response.isSuccessful()) {
								// Account, login flag and stored JSON are all set before the
								// broadcast, because MainActivity's receiver reads
								// app.user.
								app.user = response.body();
								app.ready = true;
								prefs.putString("sp_user_info", JsonHolder.getJson().toJson(response.body()));
								LocalBroadcastManager.getInstance(context)
										.sendBroadcast(new Intent("action_login_success"));
								registerButton.setProgress(100);
								finish();
							} else {
								try {
									ResponseBody responseBody = response.errorBody();
									if (responseBody != null) {
										ErrorResponse error = JsonHolder.getJson().fromJson(responseBody.string(), ErrorResponse.class);
										// Codes 202 and 203 mark the username or email field
										// inline. Other codes, an empty body, or a body that fails
										// to read or parse fall back to a toast.
										switch (error != null ? error.getCode() : 0) {
											case 202:
												setUsernameError(true, "用户名已被占用");
												break;
											case 203:
												setEmailError(true, "邮箱已被占用");
												break;
											default:
												showLongToast("注册失败，请重试！");
												break;
										}
									} else {
										showLongToast("注册失败，请重试！");
									}
								} catch (IOException | JsonParseException e) {
									e.printStackTrace();
									showLongToast("注册失败，请重试！");
								}
								// Progress -1 puts the button in its error state;
								// resetRegisterButton returns it to idle one second later so it
								// can be pressed again.
								registerButton.setProgress(-1);
								resetRegisterButton();
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						showLongToast("注册失败，请重试！");
						registerButton.setProgress(-1);
						resetRegisterButton();
					}

					@Override
					public void onNext(Response<UserAccount> response) {
						onResult(response);
					}
				});
	}

	/**
	 * Runs on the button's message queue after 1000 ms; progress 0 is the idle state.
	 */
	private void resetRegisterButton() {
		registerButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				registerButton.setProgress(0);
			}
		}, 1000);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initEvent() {

	}

	private void setupTransition() {
		// The inflated transition becomes the shared-element enter transition. The card stays GONE
		// while it runs. When it ends, the listener removes itself and starts revealEnter, so the
		// reveal plays once.
		Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.fabtransition);
		getWindow().setSharedElementEnterTransition(transition);
		transition.addListener(new Transition.TransitionListener() {
			@Override
			public void onTransitionStart(Transition transition) {
				cardView.setVisibility(View.GONE);
			}

			@Override
			public void onTransitionEnd(Transition transition) {
				transition.removeListener(this);
				revealEnter();
			}

			@Override
			public void onTransitionCancel(Transition transition) {

			}

			@Override
			public void onTransitionPause(Transition transition) {

			}

			@Override
			public void onTransitionResume(Transition transition) {

			}
		});
	}

	@Override
	public void onViewClicked(int id) {
		switch (id) {
			case R.id.act_register_fab_close:
				revealExit();
				break;
			case R.id.act_register_btn_register:
				attemptRegister();
				break;
		}
	}

	/**
	 * Circular reveal centred at the top middle of the card, growing from half the FAB width to
	 * the card height over 500 ms. For example, a 57 px FAB and a 400 px card give radii from 28
	 * (integer division) to 400. The card is made visible in onAnimationStart because
	 * setupTransition hid it.
	 */
	public void revealEnter() {
		// previously invisible view
		View myView = cardView;

		// get the center for the clipping circle
		int cx = myView.getWidth() / 2;
		int cy = 0;

		float startRadius = closeFab.getWidth() / 2;

		// create the animator for this view
		Animator anim =
				ViewAnimationUtils.createCircularReveal(myView, cx, cy, startRadius, myView.getHeight());
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateInterpolator());

		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				cardView.setVisibility(View.VISIBLE);
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});

		// make the view visible and start the animation
		anim.start();
	}

	/**
	 * Back does not finish at once: it plays revealExit, whose end runs the superclass handler.
	 */
	@Override
	public void onBackPressed() {
		revealExit();
	}

	/**
	 * The reverse of revealEnter. It shrinks from card height to half the FAB width, then hides the
	 * card and swaps the FAB icon. It calls the superclass back handler directly so this class's
	 * override is not re-entered.
	 */
	public void revealExit() {
		View myView = cardView;
		// get the center for the clipping circle
		int cx = myView.getWidth() / 2;
		int cy = 0;
		float finalRadius = closeFab.getWidth() / 2;
		// create the animator for this view
		Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, myView.getHeight(), finalRadius);
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateInterpolator());

		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				cardView.setVisibility(View.INVISIBLE);
				super.onAnimationEnd(animation);
				// The FAB icon switches to the plus drawable as the card disappears.
				closeFab.setImageResource(R.drawable.plus);
				RegisterActivity.super.onBackPressed();
			}
		});

		anim.start();
	}
}
