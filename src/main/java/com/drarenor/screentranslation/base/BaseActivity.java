/*
 * Common base for screens. onCreate fills the context, application and preferences fields, and
 * every setContentView overload then runs initView, initData, initListener and initEvent in that
 * order, after the layout exists. Clicks registered through the helper methods are routed to
 * onViewClicked by view id, and the analytics library is told of each pause and resume. The class
 * also lazily owns one loading dialog and offers toast and keyboard helpers.
 */
package com.drarenor.screentranslation.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.ScreenTranslationApplication;
import com.drarenor.screentranslation.util.PrefsHelper;
import com.drarenor.screentranslation.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context;

    public ScreenTranslationApplication app;

    private LoadingDialog loadingDialog;
    public PrefsHelper prefs;


    @Override
    public void onClick(View view) {
        // All clicks meet in one handler keyed by id, so two views sharing an id cannot be told
        // apart here.
        onViewClicked(view.getId());
    }


    public abstract void onViewClicked(int viewId);


    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public abstract void initEvent();

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initAll() {
        initView();
        initData();
        initListener();
        initEvent();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The init steps run after the layout is set, so lookups in initView find its views;
        // calling setContentView again runs all four steps again.
        initAll();
    }

    public void setOnClick(int id) {
        findViewById(id).setOnClickListener(this);
    }

    public void setOnClickById(View rootView, int id) {
        rootView.findViewById(id).setOnClickListener(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initAll();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields stay null until this point, so a subclass must call super.onCreate before
        // setContentView for the init steps to see them.
        context = this;
        app = ((ScreenTranslationApplication) getApplication());
        prefs = PrefsHelper.getInstance(context);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initAll();

    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findChildView(View rootView, int id) {
        return (T) rootView.findViewById(id);
    }


    /**
     * The dialog is created on first use and reused afterwards, with only its message replaced on
     * later calls.
     */
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.ThemeOverlay_AppCompat_Dialog);
        }
        loadingDialog.updateMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();

        }
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // does nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void click(View view) {
        view.setOnClickListener(this);
    }
}
