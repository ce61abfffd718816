/*
 * Main screen: a toolbar with a navigation drawer whose menu switches among three fragments kept
 * in one array, and a drawer header that shows the account or a sign-in prompt. A local broadcast
 * receiver is registered in initView and unregistered in onDestroy. It keeps the header text in
 * step with login, sign-out and profile edits made on other screens. initView must fill fragments
 * and read the first-open flag before initData looks up views and shows fragments[0], and
 * initEvent relies on the navigationView set in initData. Header taps open the account screen or
 * the login screen, depending on app.ready.
 */
package com.drarenor.screentranslation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseActivity;
import com.drarenor.screentranslation.network.ServiceFactory;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private TextView usernameView;
	private TextView emailView;
	/**
	 * Fragment now visible in main_content; null until the first showFragment call.
	 */
	private Fragment currentFragment;
	/**
	 * Filled once in initView. Slots 0, 1 and 2 are reached from the nav_setting, nav_record and
	 * nav_thanks menu items.
	 */
	private Fragment[] fragments;
	/**
	 * Captured in initView before initData writes false back to is_first_open, so the launch that
	 * first stores the flag still sees true.
	 */
	private boolean firstOpen;

	/**
	 * The login-success and update branches read app.user, so it must be set before those
	 * actions are broadcast. Sign-out clears the in-memory account and the stored sp_user_info,
	 * then restores the signed-out header text.
	 */
	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_login_success".equals(intent.getAction())) {
				emailView.setText(app.user.getEmail());
				usernameView.setText(app.user.getUsername());

				// Only an unverified address gets the snackbar. Its action requests a verification
				// mail for the email now in app.user.
				if (!app.user.isEmailVerified()) {
					Snackbar.make(drawerLayout, "您的邮箱还未进行验证，是否验证？", Snackbar.LENGTH_LONG)
							.setAction("验证邮箱", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sendVerificationEmail(app.user.getEmail());
								}
							}).show();
				}
			} else if ("action_sign_out_success".equals(intent.getAction())) {
				// Both the flag and the account are cleared, so later app.ready checks route
				// header taps to LoginActivity and ignore further sign-out items.
				app.ready = false;
				app.user = null;
				// The stored account JSON is overwritten in place, not removed, so the key stays
				// present.
				prefs.putString("sp_user_info", "");
				emailView.setText("登录后可以查看翻译历史记录");
				usernameView.setText("登录/注册");
			} else if ("action_update_user_info".equals(intent.getAction())) {
				emailView.setText(app.user.getEmail());
				usernameView.setText(app.user.getUsername());
			}
		}
	};

	/**
	 * Sends a one-entry map {email} to the verification endpoint on an io thread and toasts the
	 * outcome on the main thread. A null or unsuccessful response and a thrown error all give the
	 * same failure toast.
	 */
	private void sendVerificationEmail(String email) {
		Map<String, String> param = new HashMap<>(1);
		param.put("email", email);
		ServiceFactory.createLeanCloudApi()
				.requestEmailVerify(param)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableObserver<Response<JSONObject>>() {
					@Override
					public void onComplete() {
					}

					// Plain helper, not an observer callback; onNext hands each response to it.
					public void onResult(Response<JSONObject> response) {
						if (response != null && response.isSuccessful()) {
							showLongToast("验证邮件已发送到您的邮箱，请登录您的邮箱进行验证操作。");
						} else {
							showLongToast("验证邮箱失败，请稍后再试！");
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						showLongToast("验证邮箱失败，请稍后再试！");
					}

					@Override
					public void onNext(Response<JSONObject> response) {
						onResult(response);
					}
				});
	}

	/**
	 * Each content item maps to one fixed fragment slot. Sign-out only broadcasts when someone is
	 * logged in, and the receiver does the clearing, so the same handling runs wherever the
	 * sign-out broadcast comes from.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.nav_setting) {
			showFragment(fragments[0]);
		} else if (id == R.id.nav_record) {
			showFragment(fragments[1]);
		} else if (id == R.id.nav_thanks) {
			showFragment(fragments[2]);
		} else if (id == R.id.nav_sign_out) {
			if (app.ready) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_sign_out_success"));
			}
		}

		// The drawer closes for every item, including a sign-out that did nothing; returning true
		// marks the item as selected.
		drawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initView() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_login_success");
		intentFilter.addAction("action_sign_out_success");
		intentFilter.addAction("action_update_user_info");
		LocalBroadcastManager.getInstance(context).registerReceiver(userInfoReceiver, intentFilter);
		// Fragments are created once and reused, so switching items hides and shows existing
		// instances instead of rebuilding them.
		fragments = new Fragment[3];
		fragments[0] = SettingFragment.newInstance();
		fragments[1] = RecordListFragment.newInstance();
		fragments[2] = ThanksFragment.newInstance();
		firstOpen = prefs.getBoolean("is_first_open", true);
	}

	@Override
	public void initData() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(toggle);
		// Aligns the toolbar's drawer icon with whether the drawer is already open.
		toggle.syncState();
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		// Both header texts come from the first header view of the navigation view.
		usernameView = findChildView(navigationView.getHeaderView(0), R.id.nav_header_main_tv_username);
		emailView = findChildView(navigationView.getHeaderView(0), R.id.nav_header_main_tv_email);
		setOnClick(R.id.act_main_tv_translation);

		// With no logged-in user, the header keeps the text from its layout.
		if (app.ready) {
			usernameView.setText(app.user.getUsername());
			emailView.setText(app.user.getEmail());
		}

		// The first slot is shown each time the screen is built.
		showFragment(fragments[0]);

		if (app.ready && !app.user.isEmailVerified()) {
			Snackbar.make(drawerLayout, "您的邮箱还未进行验证，是否验证？", Snackbar.LENGTH_LONG)
					.setAction("验证邮箱", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendVerificationEmail(app.user.getEmail());
						}
					}).show();
		}

		if (firstOpen) {
			// The toast is posted 500 ms later on the drawer's message queue rather than shown at
			// once.
			drawerLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					showLongToast("为了提高唤醒 屏幕翻译 功能的成功率");
				}
			}, 500);
		}
		// Written on every run, so the flag reads true only until the first time this screen is
		// set up.
		prefs.putBoolean("is_first_open", false);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initEvent() {
		navigationView.setNavigationItemSelectedListener(this);
		// The header's tap reaches onViewClicked through nav_header_main_header.
		setOnClickById(navigationView.getHeaderView(0), R.id.nav_header_main_header);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering are caught and printed so they don't propagate out of
		// onDestroy.
		try {
			if (userInfoReceiver != null) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(userInfoReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewClicked(int id) {
		switch (id) {
			case R.id.nav_header_main_header:
				if (app.ready) {
					startActivity(new Intent(context, PersonalCenterActivity.class));
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}
				break;
			case R.id.act_main_tv_translation:
				startActivity(new Intent(context, TranslationActivity.class));
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only with the drawer closed does it fall through to
		// normal back handling.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Does nothing when the fragment is already current. Otherwise it builds one transaction. The
	 * current fragment, if any, is hidden, and the target is either added to main_content or
	 * shown, depending on whether it is already added. currentFragment then tracks the target for
	 * the next comparison.
	 */
	public void showFragment(Fragment fragment) {
		if (currentFragment != fragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {
				if (currentFragment == null) {
					transaction.add(R.id.main_content, fragment);
				} else {
					transaction.hide(currentFragment).add(R.id.main_content, fragment);
				}
			} else {
				transaction.hide(currentFragment).show(fragment);
			}
			transaction.commit();
			currentFragment = fragment;
		}
	}
}
