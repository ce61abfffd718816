/*
 * Process-wide application object that, on creation, records itself in a static field and starts
 * the analytics and crash-reporting libraries with identifiers supplied by Safety, so other code
 * can reach the application context through getInstance.
 */
package com.drarenor.screentranslation;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.safety.Safety;
import com.tencent.bugly.Bugly;

public class ScreenTranslationApplication extends Application {

    public boolean ready;

    public UserAccount user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(instance.getApplicationContext(), Safety.umengAppId(), "app"));
        Bugly.init(ScreenTranslationApplication.getInstance(), Safety.buglyAppId(), false);
    }

    private static ScreenTranslationApplication instance;

    /**
     * This works only after onCreate has run, because instance is null before then and the call
     * would throw NullPointerException.
     */
    public static Context getInstance() {
        return instance.getApplicationContext();
    }
}
