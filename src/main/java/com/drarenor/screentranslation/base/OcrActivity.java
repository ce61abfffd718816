/*
 * Base for screens that turn a captured screen region into text. Half a second after creation it
 * broadcasts close requests to each floating, sensor and notification service that the preferences
 * mark as on, and onDestroy starts those same services again. recognizeText copies the image into
 * a bitmap and crops it on an I/O thread, runs English OCR on a computation thread, and then, on
 * the main thread, opens TranslationActivity with the text and finishes or shows an error toast.
 */
package com.drarenor.screentranslation.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.drarenor.screentranslation.service.FloatViewService;
import com.drarenor.screentranslation.service.NotificationService;
import com.drarenor.screentranslation.service.SensorService;
import com.drarenor.screentranslation.storage.StoragePaths;
import com.drarenor.screentranslation.ui.TranslationActivity;

import java.nio.ByteBuffer;

public abstract class OcrActivity extends BaseActivity {
    /**
     * Must be set before recognizeText runs; the crop step closes it after one use, so a second
     * recognition needs a new image.
     */
    public Image image;
    private boolean floatViewEnabled;
    private boolean sensorEnabled;
    private boolean notificationEnabled;

    /**
     * Message 100 triggers the close broadcasts; it is queued in onCreate and removed in
     * onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (floatViewEnabled) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("float_view_service_close_action"));
                }
                if (sensorEnabled) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sensor_service_close_action"));
                }
                if (notificationEnabled) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification_service_close_action"));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are read once and reused in onDestroy, so a preference change while this
        // screen is open does not change which services are restarted.
        floatViewEnabled = prefs.getBoolean("is_open_float", false);
        sensorEnabled = prefs.getBoolean("is_open_sensor", false);
        notificationEnabled = prefs.getBoolean("is_open_notification", false);
        handler.sendEmptyMessageDelayed(100, 500);//延时发送关闭各悬浮服务的广播
    }

    public void recognizeText(final Rect rect) {
        showLoading("正在进行文字识别...");
        // The work is split across threads: pixel copying on io, OCR on computation, and UI
        // updates on the main thread.
        Observable.just(rect).subscribeOn(Schedulers.io())
                .map(new Function<Rect, Bitmap>() {
                    @Override
                    public Bitmap apply(Rect rect) {
                        Bitmap bitmap = null;
                        // With no image this map returns null, which RxJava 2 rejects, so the
                        // chain goes to onError and the error toast rather than reaching OCR.
                        if (image != null) {
                            final int width = image.getWidth();
                            final int height = image.getHeight();
                            final Image.Plane[] planes = image.getPlanes();
                            final ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Rows can be wider than the pixels they hold: width 1080, pixelStride
                            // 4 and rowStride 4352 give rowPadding 32 bytes, so the bitmap is made
                            // 1080 + 8 = 1088 pixels wide to match the buffer exactly.
                            int rowPadding = rowStride - pixelStride * width;
                            // create bitmap
                            Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                            // copyPixelsFromBuffer needs the bitmap sized to the whole buffer
                            // including padding; the extra columns sit at the right edge and fall
                            // outside any crop that stays within the real width.
                            bmp.copyPixelsFromBuffer(buffer);

                            // The rect is in image pixels, so Rect(100,200,500,300) yields a
                            // 400x100 crop; a rect outside the bitmap makes createBitmap throw,
                            // which ends in onError.
                            bitmap = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                            // The full frame is freed at once, since only the crop is needed from
                            // here on.
                            bmp.recycle();

                            // The field still refers to the closed image afterwards.
                            image.close();

                        }
                        return bitmap;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap bitmap) {
                        String text = "";
                        if (bitmap != null) {
                            // A fresh engine is created, initialised and ended for each call, so
                            // recognitions share no engine state but reload the language data
                            // every time.
                            TessBaseAPI tessBaseAPI = new TessBaseAPI();
                            // 初始化OCR的训练数据路径与语言
                            tessBaseAPI.init(StoragePaths.ocrDir, "eng");
                            // 设置识别模式
                            tessBaseAPI.setPageSegMode(1);
                            // 设置要识别的图片
                            tessBaseAPI.setImage(bitmap);
                            text = tessBaseAPI.getUTF8Text();
                            // clear and end release the engine's native resources, and the bitmap
                            // is recycled last because the engine read it until then.
                            tessBaseAPI.clear();
                            tessBaseAPI.end();
                            bitmap.recycle();
                        }

                        return text;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {

                    // Empty OCR output counts as failure; on success this screen finishes so the
                    // translation screen takes its place, and onComplete still follows to hide the
                    // dialog.
                    public void onResult(String s) {
                        if (TextUtils.isEmpty(s)) {
                            showLongToast("文字识别出错，请重试！");
                        } else {
                            Intent intent = new Intent(context, TranslationActivity.class);
                            intent.putExtra("ocr_result", s);
                            intent.putExtra("is_to_ocr", true);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLongToast("文字识别出错，请重试！");
                        // The dialog is hidden here too, because onComplete does not run after an
                        // error.
                        hideLoading();
                    }

                    @Override
                    public void onNext(String text) {
                        onResult(text);
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message keeps the close broadcasts from firing after the screen is
        // gone, for example when it is closed within the first 500 ms.
        handler.removeMessages(100);
        //恢复悬浮按钮状态
        if (floatViewEnabled) {
            // Each service is started again only if its flag was on at creation, which matches the
            // set that was asked to close.
            startService(new Intent(context, FloatViewService.class));
        }
        if (sensorEnabled) {
            startService(new Intent(context, SensorService.class));
        }
        if (notificationEnabled) {
            startService(new Intent(context, NotificationService.class));
        }
    }
}
