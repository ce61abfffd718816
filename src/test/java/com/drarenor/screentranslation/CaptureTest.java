/*
 * Drives screen capture from end to end: granting the media projection, painting text onto the
 * mirrored display, and selecting a region on ScreenshotView. It then follows the recognised text
 * into TranslationActivity. The selection geometry is also tested on its own, as are the three
 * services that open the capture: the floating button, the shake sensor and the sticky
 * notification. Those tests also check that overlays, sensor listeners and notifications are
 * released when the services stop. Services queued with startService only come up after
 * Host.runStarted, and UI and broadcast effects need a Host.idleFor before they can be seen.
 */
package com.drarenor.screentranslation;

import static com.drarenor.screentranslation.host.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarenor.screentranslation.host.Host;
import com.drarenor.screentranslation.service.CopyFileService;
import com.drarenor.screentranslation.service.FloatViewService;
import com.drarenor.screentranslation.service.NotificationService;
import com.drarenor.screentranslation.service.SensorService;
import com.drarenor.screentranslation.ui.ScreenshotActivity;
import com.drarenor.screentranslation.ui.TranslationActivity;
import com.drarenor.screentranslation.util.ScreenUtils;
import com.drarenor.screentranslation.view.ScreenshotView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class CaptureTest extends AppTest {

    /** What the system's permission screen answers on a device: RESULT_OK with a projection token. */
    private void grant(ScreenshotActivity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Request code 100 is the one the capture screen uses when it asks for the projection.
        assertEquals(100, request.requestCode);
        shadowOf(app).clearNextStartedActivities();
        // The proxy answers true to every boolean method and echoes the first argument of every
        // int method; everything else returns null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? args[0] : null;
                });
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Handing back the proxy here makes the binder resolve to the IMediaProjection
                // interface locally, without any IPC.
                return projection;
            }
        };
        Bundle extras = new Bundle();
        // The platform reads the projection binder from this extra key when it builds a
        // MediaProjection from the result data.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /** What the mirrored display shows on a device: the screen, here the given words near the top. */
    private static void mirror(ScreenshotActivity screen, String words) throws Exception {
        // virtualDisplay is private and is read by reflection; it exists only once the grant has
        // been handled and the screen has idled.
        Field field = ScreenshotActivity.class.getDeclaredField("virtualDisplay");
        field.setAccessible(true);
        Surface surface = ((VirtualDisplay) field.get(screen)).getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        // Black 36-pixel text with its baseline at (20, 80) on white, so any region spanning
        // roughly y 44 to 80 from x 20 contains the words.
        canvas.drawText(words, 20, 80, paint);
        surface.unlockCanvasAndPost(canvas);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger put down, moved and lifted, then a moment for the screen to answer. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // The 500 ms idle gives the view time to report the selection and show its snackbar.
        Host.idleFor(500);
    }

    private static void confirm(ScreenshotActivity screen) {
        // The confirm control is the snackbar's action button, labelled "是".
        View action = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("是", ((TextView) action).getText().toString());
        action.performClick();
    }

    private ScreenshotActivity grantedCapture() {
        app.startService(new Intent(app, CopyFileService.class));
        Host.runStarted();
        ScreenshotActivity screen = start(ScreenshotActivity.class);
        grant(screen);
        // The short idle lets the activity act on the grant and create its virtual display before
        // mirror() reads it.
        Host.idleFor(3);
        return screen;
    }

    @Test
    public void capturedRegionIsReadAndTranslated() throws Exception {
        ScreenshotActivity screen = grantedCapture();
        mirror(screen, "hello world");
        Host.idleFor(50);
        View selection = screen.getView(R.id.act_screenshot_view);
        assertEquals(View.VISIBLE, selection.getVisibility());

        // The drags start on the corners of the default 160x106 selection centred in the view,
        // (80,182)-(240,288). Moving the top-left corner to (10,40) and the bottom-right corner to
        // (300,100) leaves (10,40)-(300,100), which covers the drawn words.
        drag(selection, 80, 182, 10, 40);
        drag(selection, 240, 288, 300, 100);
        confirm(screen);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        // runStarted launches the activity the capture screen started and returns it.
        TranslationActivity translation = (TranslationActivity) Host.runStarted();
        assertEquals("hello world", ((TextView) translation.getView(R.id.act_trans_et_trans_text)).getText().toString());
        // The translation comes back from the service later than the recognised source text, so
        // only it is awaited.
        idleUntil(() -> "你好世界".equals(((TextView) translation.getView(R.id.act_trans_tv_trans_text)).getText().toString()));
    }

    @Test
    public void blankRegionIsReportedAndTheScreenStays() throws Exception {
        ScreenshotActivity screen = grantedCapture();
        mirror(screen, "hello");
        Host.idleFor(50);
        // Grabbing the centre moves the whole selection down by 65, to (80,247)-(240,353), well
        // below the text, so recognition finds nothing.
        drag(screen.getView(R.id.act_screenshot_view), 160, 235, 160, 300);
        confirm(screen);
        idleUntil(() -> toasted("文字识别出错，请重试！"));
        assertFalse(screen.isFinishing());
        // After the error no activity is started and the screen stays open for another try.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedCapturePermissionClosesTheScreen() {
        ScreenshotActivity screen = start(ScreenshotActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled permission result carries no data and needs no projection token.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(toasted("请允许屏幕翻译应用的截屏权限，否则应用将无法正常运行！"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectionMovesInsideTheViewAndKeepsItsMinimumSize() {
        // The view is built and laid out directly at 320x470, with no activity around it.
        ScreenshotView view = new ScreenshotView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        Rect[] selected = new Rect[1];
        view.setOnCompleteListener(rect -> selected[0] = rect);
        // Grabbing the centre moves the selection; dragged far past the top-left, it clamps there
        // and keeps its 160x106 size.
        drag(view, 160, 235, -500, -500);
        assertEquals(new Rect(0, 0, 160, 106), selected[0]);
        // Grabbed at its new centre (80,53) and dragged far past the bottom-right, it clamps to
        // 320-160=160 and 470-106=364.
        drag(view, 80, 53, 900, 900);
        assertEquals(new Rect(160, 364, 320, 470), selected[0]);
        // Dragging the top-left corner (160,364) past the opposite corner shrinks the selection to
        // 48x48 against the bottom-right: 320-48=272, 470-48=422.
        drag(view, 160, 364, 400, 500);
        assertEquals(new Rect(272, 422, 320, 470), selected[0]);
        selected[0] = null;
        // A touch starting at (10,10) falls outside the selection (272,422)-(320,470), so the
        // listener is never called.
        drag(view, 10, 10, 50, 50);
        assertNull(selected[0]);
    }

    /** The windows shown over other apps. */
    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            // Only TYPE_PHONE windows count, which leaves out ordinary activity windows.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    @Test
    public void floatingButtonDragsToAnEdgeAndItsTapOpensTheCapture() {
        // The floating service adds its button only when is_open_float is true.
        prefs().putBoolean("is_open_float", true);
        app.startService(new Intent(app, FloatViewService.class));
        Host.runStarted();
        assertEquals(1, overlays().size());
        View button = overlays().get(0);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(320, place.x);
        assertEquals(352, place.y);

        // Dropped at x 100, left of the middle, the button snaps to the left edge at 0; a drop at
        // y 40 is stored as a quarter of the height, 470/4 = 117.
        drag(button, 310, 360, 100, 40);
        assertEquals(0, prefs().getInt("float_view_x", -1));
        assertEquals(470 / 4, prefs().getInt("float_view_y", -1));
        // Dropped at x 250, right of the middle, it snaps to 320; y 300 is stored less the
        // status-bar height.
        drag(button, 10, 130, 250, 300);
        assertEquals(320, prefs().getInt("float_view_x", -1));
        assertEquals(300 - ScreenUtils.getStatusBarHeight(app), prefs().getInt("float_view_y", -1));

        // A movement of only 4 px counts as a tap, which starts the capture screen.
        drag(button, 320, 300, 324, 300);
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), capture.getComponent().getClassName());
        ActivityController<ScreenshotActivity> screen = Robolectric.buildActivity(ScreenshotActivity.class, capture).setup();
        Host.idleFor(500);
        // While the capture screen is open, the floating service is stopped and its overlay
        // removed; destroying the screen brings the service and its single overlay back.
        assertNull(Host.service(FloatViewService.class));
        assertEquals(0, overlays().size());
        screen.destroy();
        Host.runStarted();
        assertEquals(1, overlays().size());
    }

    @Test
    public void shakeOpensTheCaptureButNotTwiceWithinTwoSeconds() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        app.startService(new Intent(app, SensorService.class));
        Host.runStarted();
        // The service times shakes by the wall clock, which runs on in real time here.
        float[][] readings = {{10, 0, 9.8f}, {30, 0, 9.8f}, {0, -29, 9.8f}, {0, 0, 40}};
        Class<?>[] opened = {null, ScreenshotActivity.class, null, ScreenshotActivity.class};
        for (int i = 0; i < readings.length; i++) {
            if (i == 3) {
                Thread.sleep(2100);
            }
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(readings[i]).build());
            assertEquals(opened[i], nextStarted());
        }
        // The vibrator's last vibration lasted 300 ms.
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        // The local close broadcast makes the service unregister its sensor listener and stop
        // itself.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("sensor_service_close_action"));
        Host.idleFor(10);
        assertFalse(shadowOf(sensors).hasListener(Host.service(SensorService.class)));
        assertNull(Host.service(SensorService.class));
    }

    @Test
    public void servicesStoppedByAnotherPartReleaseWhatTheyHold() {
        prefs().putBoolean("is_open_float", true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer must be present for the sensor listeners to be registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Class<?>[] services = {FloatViewService.class, SensorService.class, NotificationService.class};
        for (Class<?> service : services) {
            app.startService(new Intent(app, service));
        }
        Host.runStarted();
        assertEquals(1, overlays().size());
        // Between them, the started services register two sensor listeners and post one
        // notification.
        assertEquals(2, shadowOf(sensors).getListeners().size());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        // The services are stopped from outside with stopService, not by their own close
        // broadcasts, and must still give everything back.
        for (Class<?> service : services) {
            app.stopService(new Intent(app, service));
        }
        Host.runStarted();
        assertEquals(0, overlays().size());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void stickyNotificationOpensTheCapture() throws Exception {
        app.startService(new Intent(app, NotificationService.class));
        Host.runStarted();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(1);
        // FLAG_NO_CLEAR is the only flag set, so the notification cannot be swiped away.
        assertEquals(Notification.FLAG_NO_CLEAR, notification.flags);
        assertEquals("点击唤起屏幕翻译功能", shadowOf(notification).getContentText());
        // Sending the notification's content intent opens the capture screen.
        notification.contentIntent.send();
        assertEquals(ScreenshotActivity.class, nextStarted());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("notification_service_close_action"));
        Host.idleFor(10);
        // The close broadcast cancels the notification as well as stopping the service.
        assertEquals(0, shadowOf(notifications).size());
        assertNull(Host.service(NotificationService.class));
    }
}
