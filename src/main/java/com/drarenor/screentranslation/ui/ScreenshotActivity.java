/*
 * Captures one frame of the whole screen after the user grants screen-capture permission, then
 * lets the user mark a region for text recognition. initData asks for the grant, and
 * onActivityResult keeps the grant intent and builds an ImageReader sized to the display.
 * scheduleCapture then creates a projection and a mirroring virtual display that draws into the
 * reader's surface. acquireImage polls the reader until a frame appears, stores it in image, shows
 * the selection view and tears down the display and projection. Confirming the selection in the
 * Snackbar passes the rectangle to recognizeText.
 */
package com.drarenor.screentranslation.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.OcrActivity;
import com.drarenor.screentranslation.view.ScreenshotView;

/**
 * 描述：Android 5.0+ 实现动态抓取屏幕内容
 */

public class ScreenshotActivity extends OcrActivity {

    /**
     * Static, so the stored grant is shared by every instance of this activity within the process.
     */
    private static Intent projectionIntent = null;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;

    private int screenWidth;
    private int screenHeight;
    private int screenDensity;
    private ImageReader imageReader;

    private ScreenshotView screenshotView;
    private ImageView previewImage;

    @Override
    public void onViewClicked(int id) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        screenshotView = (ScreenshotView) getView(R.id.act_screenshot_view);
        previewImage = (ImageView) getView(R.id.iv);

        requestCapturePermission();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initEvent() {
        screenshotView.setOnCompleteListener(new ScreenshotView.OnCompleteListener() {
            @Override
            public void onComplete(final Rect select) {
                // Recognition runs only after the user taps the Snackbar action; select is final
                // so the click handler can use it.
                Snackbar.make(screenshotView, "是否已经选择完毕？", Snackbar.LENGTH_LONG).setAction("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recognizeText(select);
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code passed in requestCapturePermission. A null result intent is
        // treated as refusal and closes the screen.
        if (requestCode == 100) {
            if (data != null) {
                projectionIntent = data;
                setupImageReader();
            } else {
                showLongToast("请允许屏幕翻译应用的截屏权限，否则应用将无法正常运行！");
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the display before stopping the projection and closing the reader, so nothing
        // still draws into the reader's surface when it closes; each helper skips work already
        // done.
        releaseVirtualDisplay();
        stopProjection();
        if (imageReader != null) {
            imageReader.close();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestCapturePermission() {
        // Screen capture needs API 21; on older systems a message is shown and the activity
        // closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
        } else {
            showLongToast("自动屏幕翻译方式目前只支持5.0以上的系统，请使用手动方式进行翻译！");
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupImageReader() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // The virtual display and the reader use the same width, height and density, so each frame
        // has the display's pixel size.
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // RGBA_8888 with room for a single image, which acquireLatestImage below takes.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        scheduleCapture();
    }

    // 稍后创建虚拟显示，再读取一帧截图
    private void scheduleCapture() {
        // The display is created after 3 ms and read after 50 ms. If no frame is ready yet,
        // acquireImage calls this again and the read repeats on that display until one arrives.
        screenshotView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCapture();
            }
        }, 3);
        screenshotView.postDelayed(new Runnable() {
            @Override
            public void run() {
                acquireImage();
            }
        }, 50);
    }

    public void startCapture() {
        // The projection is created once and reused. createVirtualDisplay does nothing while the
        // projection is still null, for example when no grant intent is stored, or while its
        // display is still there.
        if (mediaProjection != null) {
            createVirtualDisplay();
        } else {
            createMediaProjection();
            createVirtualDisplay();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createMediaProjection() {
        if (projectionIntent != null) {
            MediaProjectionManager projectionManager = this.getProjectionManager();
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionIntent);
        }
    }

    private MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        if (mediaProjection != null && virtualDisplay == null) {
            // AUTO_MIRROR makes the virtual display show the default screen's contents, and frames
            // land in the reader's surface with no callback or handler.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void acquireImage() {
        // acquireLatestImage returns null while no frame has been produced yet, which sends
        // control back to scheduleCapture for another try.
        image = imageReader.acquireLatestImage();
        if (image != null) {
            screenshotView.setVisibility(View.VISIBLE);
            // One frame is enough, so capture stops at once; the frame stays in image after the
            // display and projection are gone.
            releaseVirtualDisplay();
            stopProjection();
        } else {
            scheduleCapture();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopProjection() {
        if (mediaProjection != null) {
            // Nulling the field after stop lets startCapture build a fresh projection next time
            // and makes repeated calls harmless.
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
}
