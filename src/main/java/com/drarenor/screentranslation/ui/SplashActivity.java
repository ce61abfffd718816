/*
 * Launch screen that starts background services according to saved settings and restores the login
 * state from stored user JSON into the application object. After a three-second wait it opens the
 * main screen. The wait runs on a plain thread and hands over to a main-thread Handler, so the
 * activity switch happens on the UI thread.
 */
package com.drarenor.screentranslation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.drarenor.screentranslation.ScreenTranslationApplication;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.service.CopyFileService;
import com.drarenor.screentranslation.service.FloatViewService;
import com.drarenor.screentranslation.service.GetUserInfoService;
import com.drarenor.screentranslation.service.NotificationService;
import com.drarenor.screentranslation.service.SensorService;
import com.drarenor.screentranslation.util.JsonHolder;
import com.drarenor.screentranslation.util.PrefsHelper;

/**
 * 描述：启动页
 */

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops the window background before the activity sets itself up.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        startServices();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    // After 3000 ms, message 100 asks the handler to open the main screen.
                    handler.sendEmptyMessage(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void startServices() {
        ScreenTranslationApplication app = (ScreenTranslationApplication) getApplication();
        // The copy service starts on every launch, regardless of settings.
        startService(new Intent(this, CopyFileService.class));

        PrefsHelper helper = PrefsHelper.getInstance(this);
        boolean isOpenFloat = helper.getBoolean("is_open_float", false);
        boolean isOpenSensor = helper.getBoolean("is_open_sensor", false);
        boolean isOpenNotification = helper.getBoolean("is_open_notification", false);
        String userInfo = helper.getString("sp_user_info", "");
        if (TextUtils.isEmpty(userInfo)) {
            // 若本地未存储用户数据则标识为未登录状态
            app.ready = false;
        } else {
            // 本地有用户数据存储，则逆序列化，不为空表明已登录；否则未登录
            app.user = JsonHolder.getJson().fromJson(userInfo, UserAccount.class);
            app.ready = app.user != null;
        }

        // 若已处于登录状态，则更新用户信息
        if (app.ready) {
            startService(new Intent(this, GetUserInfoService.class));
        }

        // 若用户设置开启浮动窗口、摇一摇截取屏幕、通知栏翻译，则开启相应服务
        if (isOpenFloat) startService(new Intent(this, FloatViewService.class));
        if (isOpenSensor) startService(new Intent(this, SensorService.class));
        if (isOpenNotification) startService(new Intent(this, NotificationService.class));
    }

    /**
     * Created during construction on the main thread, so its messages are handled there; finishing
     * after starting MainActivity keeps Back from returning to the splash.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }

    };

}
