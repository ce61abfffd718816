/*
 * Builds the settings screen, where three switches and a spinner control the app's background
 * features. `onCreateView` reads the stored switch states into fields, applies them to the
 * inflated views, and only then attaches the listeners. Each later switch change stores its
 * preference key, then either starts its service or sends a local broadcast with a close action.
 * Tapping a row toggles its switch, so row taps go through the same listener. The spinner saves
 * its selected position as `default_trans`.
 */
package com.drarenor.screentranslation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseFragment;
import com.drarenor.screentranslation.service.FloatViewService;
import com.drarenor.screentranslation.service.NotificationService;
import com.drarenor.screentranslation.service.SensorService;

public class SettingFragment extends BaseFragment {
    private SwitchCompat floatSwitch;
    private ScrollView scrollView;
    private SwitchCompat sensorSwitch;
    private AppCompatSpinner transSpinner;
    /**
     * Snapshot of the stored switch states, filled by loadSettings for initViews to apply; later
     * switch changes do not update these fields.
     */
    private boolean floatOpen;
    private boolean sensorOpen;
    private boolean notificationOpen;
    private SwitchCompat notificationSwitch;

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    private void onButtonClick() {
    }

    /**
     * Each key defaults to false when it has never been written, so a fresh install shows every
     * switch off.
     */
    public void loadSettings() {
        floatOpen = prefs.getBoolean("is_open_float", false);
        sensorOpen = prefs.getBoolean("is_open_sensor", false);
        notificationOpen = prefs.getBoolean("is_open_notification", false);
    }

    public void setListeners() {
        floatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning off, or turning on when this call returns true, writes the preference and
                // starts or stops the service. Otherwise the switch is forced back off and a
                // Snackbar offers the b() call as its action.
                if (!isChecked || a.a.a.b_2.a(context)) {
                    prefs.putBoolean("is_open_float", isChecked);
                    if (isChecked) {
                        context.startService(new Intent(context, FloatViewService.class));
                    } else {
                        // Stopping is requested by a local broadcast rather than stopService.
                        // LocalBroadcastManager delivers it only to receivers registered in this
                        // process for this exact action string.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("float_view_service_close_action"));
                    }
                } else {
                    // Unchecking here runs this listener again with isChecked false. That stores
                    // false and sends the close broadcast before the Snackbar is shown.
                    floatSwitch.setChecked(false);
                    Snackbar.make(scrollView, "您还未授予应用 显示悬浮窗 权限，无法开启悬浮按钮，是否去授予权限？", Snackbar.LENGTH_LONG)
                            .setAction("授予权限", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    a.a.a.b_2.b(context);
                                }
                            }).show();
                }
            }
        });
        sensorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the floating switch, the sensor and notification switches have no
                // precondition: every change is stored and acted on at once.
                prefs.putBoolean("is_open_sensor", isChecked);
                if (isChecked) {
                    context.startService(new Intent(context, SensorService.class));
                } else {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sensor_service_close_action"));
                }
            }
        });
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("is_open_notification", isChecked);
                if (isChecked) {
                    context.startService(new Intent(context, NotificationService.class));
                } else {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification_service_close_action"));
                }
            }
        });
        transSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the zero-based position, not the item text, so reordering the spinner
                // entries changes which choice a saved value means.
                prefs.putInt("default_trans", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Order matters. loadSettings fills the fields that initViews reads, and initViews sets
        // the switches before setListeners attaches listeners. Restoring saved states therefore
        // neither rewrites prefs nor starts or stops services.
        loadSettings();
        initViews(rootView);
        setListeners();
        return rootView;
    }

    public void initViews(View rootView) {
        setOnClickById(rootView, R.id.act_main_ll_float);
        setOnClickById(rootView, R.id.act_main_ll_notification);
        setOnClickById(rootView, R.id.act_main_ll_sensor);
        setOnClickById(rootView, R.id.act_main_tv_desc);
        setOnClickById(rootView, R.id.btn);
        setOnClickById(rootView, R.id.act_main_tv_change_pwd);
        setOnClickById(rootView, R.id.act_main_tv_freeback);
        transSpinner = (AppCompatSpinner) findChildView(rootView, R.id.act_main_sp_trans);
        floatSwitch = (SwitchCompat) findChildView(rootView, R.id.act_main_sc_float);
        sensorSwitch = (SwitchCompat) findChildView(rootView, R.id.act_main_sc_sensor);
        scrollView = (ScrollView) findChildView(rootView, R.id.act_main_sv_content);
        notificationSwitch = (SwitchCompat) findChildView(rootView, R.id.act_main_sc_notification);
        floatSwitch.setChecked(floatOpen);
        sensorSwitch.setChecked(sensorOpen);
        notificationSwitch.setChecked(notificationOpen);
        // Restores the saved spinner position, or 0 when the key is unset.
        transSpinner.setSelection(prefs.getInt("default_trans", 0));
    }


    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.act_main_ll_float:
                // Row taps toggle the switch instead of acting directly, so they pass through the
                // switch's listener, including the floating switch's check in its listener.
                floatSwitch.setChecked(!floatSwitch.isChecked());
                break;
            case R.id.act_main_ll_sensor:
                sensorSwitch.setChecked(!sensorSwitch.isChecked());
                break;
            case R.id.act_main_ll_notification:
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                break;
            case R.id.act_main_tv_change_pwd:
                // app.ready gates the password screen; when it is false, only a long toast is
                // shown.
                if (!app.ready) {
                    showLongToast("登录后才能修改密码！");
                } else {
                    startActivity(new Intent(context, ChangePasswordActivity.class));
                }
                break;
            case R.id.act_main_tv_desc:
                startActivity(new Intent(context, DescriptionActivity.class));
                break;
            case R.id.act_main_tv_freeback:
                startActivity(new Intent(context, FreeBackActivity.class));
                break;
            case R.id.btn:
                onButtonClick();
                break;
        }
    }
}
