/*
 * Translates text from English to Chinese with one of two online engines and saves each result to
 * the user's history. Text arrives either typed or as OCR output in the intent. initView reads the
 * extras and the default engine from prefs, and initData puts the text in the input and translates
 * at once when it came from OCR. translate trims the input and dispatches on translationEngine to
 * one of two requests that differ in language codes, signing and how success is judged. A
 * successful result is shown, then posted by saveHistory with the signed-in user's id or an empty
 * id.
 */
package com.drarenor.screentranslation.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.base.BaseActivity;
import com.drarenor.screentranslation.bean.BatchTranslateResponse;
import com.drarenor.screentranslation.bean.TransRecord;
import com.drarenor.screentranslation.bean.TranslateResponse;
import com.drarenor.screentranslation.safety.Safety;

import retrofit2.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述：翻译展示页
 */

public class TranslationActivity extends BaseActivity {

    private AppCompatEditText inputView;
    private FrameLayout progressContainer;
    private ProgressBar progressBar;
    private AppCompatTextView resultView;
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    private String sourceText;
    private boolean fromOcr;
    /**
     * 0 selects the engine titled 百度翻译 and any other value the one titled 有道翻译; the same test
     * drives the toolbar title, the request and the history label.
     */
    private int translationEngine;
    private Toolbar toolbar;

    @Override
    public void onViewClicked(int id) {
        switch (id) {
            case R.id.act_trans_iv_trans:
                inputView.clearFocus();
                hideKeyboard();
                translate();
                break;
            case R.id.act_trans_iv_copy:
                // The label trans_text is what the clip listener checks before confirming the copy
                // with a toast.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(
                        "trans_text", resultView.getText().toString().trim()));
                break;
        }
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            sourceText = getIntent().getStringExtra("ocr_result");
            fromOcr = getIntent().getBooleanExtra("is_to_ocr", false);
        }
        // Read from prefs key default_trans with 0 as the fallback, so without a saved choice
        // engine 0 is used.
        translationEngine = prefs.getInt("default_trans", 0);
    }

    @Override
    public void initData() {
        inputView = (AppCompatEditText) getView(R.id.act_trans_et_trans_text);
        progressContainer = (FrameLayout) getView(R.id.act_trans_fl_trans);
        progressBar = (ProgressBar) getView(R.id.act_trans_pb_trans);
        resultView = (AppCompatTextView) getView(R.id.act_trans_tv_trans_text);

        if (!TextUtils.isEmpty(sourceText)) {
            // OCR text keeps the line breaks of the image; joining them, so that "Hello\nworld"
            // becomes "Hello world", sends the phrase as one line.
            sourceText = sourceText.replace("\n", " ");
            inputView.setText(sourceText);
        }
        // Only OCR input translates automatically; text opened any other way waits for the
        // translate button.
        if (fromOcr && !TextUtils.isEmpty(sourceText)) {
            translate();
        }
    }

    @Override
    public void initListener() {
        toolbar = (Toolbar) findViewById(R.id.act_trans_toolbar);
        if (translationEngine == 0) {
            toolbar.setTitle("百度翻译");
        } else {
            toolbar.setTitle("有道翻译");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initEvent() {
        setOnClick(R.id.act_trans_iv_trans);
        setOnClick(R.id.act_trans_iv_copy);
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The progress area is visible only while the input has focus, and it hides again
                // when the translate button clears focus.
                if (hasFocus) {
                    progressContainer.setVisibility(View.VISIBLE);
                } else {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        });

        clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Clips carrying any other label, such as copies made elsewhere, produce no toast.
                if ("trans_text".equals(clipboardManager.getPrimaryClip().getDescription().getLabel()))
                    showLongToast("已复制译文内容！");
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_youdao_trans) {
                    // Switching engines from the menu retranslates at once. The choice is not
                    // written back to prefs. Any other menu item also triggers translate.
                    translationEngine = 1;
                    toolbar.setTitle("有道翻译");
                } else if (item.getItemId() == R.id.menu_baidu_trans) {
                    translationEngine = 0;
                    toolbar.setTitle("百度翻译");
                }
                translate();
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView; initEvent attaches the clip listener to it and onDestroy
        // removes that listener again.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_translation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clipboardManager.removePrimaryClipChangedListener(clipListener);
    }

    private void translate() {
        // Always re-reads the input, so edits made after an OCR load are what gets translated.
        sourceText = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(sourceText)) {
            showToast("翻译文字不能为空！");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            if (translationEngine == 0) {
                translateWithBaidu();
            } else {
                translateWithYoudao();
            }
        }
    }

    private void translateWithBaidu() {
        // The millisecond timestamp serves as the salt, so each request carries a new value that
        // goes into the signature together with the text.
        String salt = String.valueOf(System.currentTimeMillis());
        String api_code = "en";
        String api_zh = "zh";
        ServiceFactory.createBaiduApi().translate(
                sourceText, api_code, api_zh,
                Safety.baiduTransAppId(), salt, Safety.baiduTransSign(sourceText, salt))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<TranslateResponse>() {

            public void handleResponse(TranslateResponse response) {
                // Success here means both error fields are empty; only the first result entry is
                // shown and saved, using the source text as the service returns it.
                if (TextUtils.isEmpty(response.getErrorCode())
                        && TextUtils.isEmpty(response.getErrorMsg())) {
                    if (response.getTransResult() != null && response.getTransResult().size() > 0) {
                        resultView.setText(response.getTransResult().get(0).getDst());
                        String uid = app.ready ? app.user.getObjectId() : "";
                        saveHistory(uid, response.getTransResult().get(0).getSrc(),
                                response.getTransResult().get(0).getDst());
                    } else {
                        showLongToast("无有效的翻译结果");
                    }
                } else {
                    showLongToast("翻译失败，请重试！");
                }
            }

            @Override
            public void onError(Throwable e) {
                showLongToast("翻译失败，请重试！");
                // The progress bar is hidden in onError and in onComplete, one of which ends each
                // request.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNext(TranslateResponse response) {
                handleResponse(response);
            }

            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void translateWithYoudao() {
        String salt = String.valueOf(System.currentTimeMillis());
        String api_code = "EN";
        String api_zh = "zh-CHS";
        ServiceFactory.createYoudaoApi().translate(
                sourceText, api_code, api_zh,
                Safety.youdaoTransAppId(), salt, Safety.youdaoTransSign(sourceText, salt))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BatchTranslateResponse>() {

            public void handleResponse(BatchTranslateResponse response) {
                // This engine reports success as error code "0"; "103" gets its own text-too-long
                // message and any other code the generic failure.
                if ("0".equals(response.getErrorCode())) {
                    if (response.getTranslation() != null && response.getTranslation().size() > 0) {
                        resultView.setText(response.getTranslation().get(0));
                        String uid = app.ready ? app.user.getObjectId() : "";
                        // Unlike the other engine, the saved source is the local trimmed input
                        // rather than text from the response.
                        saveHistory(uid, sourceText, response.getTranslation().get(0));
                    } else {
                        showLongToast("无有效的翻译结果");
                    }
                } else if ("103".equals(response.getErrorCode())) {
                    showLongToast("翻译文本过长!");
                } else {
                    showLongToast("翻译失败，请重试！");
                }
            }

            @Override
            public void onError(Throwable e) {
                showLongToast("翻译失败，请重试！");
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNext(BatchTranslateResponse response) {
                handleResponse(response);
            }

            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * uid is an empty string when no user is signed in; the engine label matches the toolbar
     * titles and is read from translationEngine at save time.
     */
    private void saveHistory(String uid, String src, String dst) {
        String transEngine = translationEngine == 0 ? "百度翻译" : "有道翻译";
        TransRecord record = new TransRecord(uid, src, dst, transEngine);
        // 保存翻译记录，结果无需处理
        ServiceFactory.createLeanCloudApi().saveRecord(record)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<TransRecord>>() {

                    public void handleResponse(Response<TransRecord> response) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Response<TransRecord> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the engine choices handled by the toolbar's menu listener.
        getMenuInflater().inflate(R.menu.activity_trans_menu, menu);
        return true;
    }
}
