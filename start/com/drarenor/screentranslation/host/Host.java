package com.drarenor.screentranslation.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drarenor.screentranslation.standin.BaiduTranslateStandIn;
import com.drarenor.screentranslation.standin.LeanCloudStandIn;
import com.drarenor.screentranslation.standin.YoudaoStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, what Android and the outside world do on a
 * device and nothing of the app's own: it chooses the ids and keys and starts the web-service
 * stand-ins, starts the services and activities that the app asks for, lets the main looper run
 * while background work finishes, and saves what a screen shows as a PNG.
 */
public final class Host {
    private static final String[] SETTINGS = {"safety.leancloud.id", "safety.leancloud.key",
            "safety.baidu.id", "safety.baidu.key", "safety.youdao.id", "safety.youdao.key",
            "safety.umeng.id", "safety.bugly.id"};
    private static boolean standInsStarted;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Host() {
    }

    /**
     * Chooses a value for each safety.* setting that is not given, starts the stand-ins for the
     * three web services on loopback with them, and points the app at the stand-ins.
     */
    public static synchronized void startStandIns() {
        if (standInsStarted) {
            return;
        }
        for (String name : SETTINGS) {
            if (System.getProperty(name) == null) {
                System.setProperty(name, UUID.randomUUID().toString().replace("-", ""));
            }
        }
        System.setProperty("leancloud.url", new LeanCloudStandIn().url("/1.1/"));
        System.setProperty("baidu.url", new BaiduTranslateStandIn().url("/api/trans/vip/"));
        System.setProperty("youdao.url", new YoudaoStandIn().url("/"));
        standInsStarted = true;
    }

    /** Forgets the services of an earlier test, whose application is gone. */
    public static void reset() {
        services.clear();
    }

    /**
     * Starts the services, stops the services and then starts the activities of this app that were
     * asked for since the last call, as Android would: a service is created once and then only
     * given each start, and destroyed when stopped. Returns the activity started last, or null.
     */
    @SuppressWarnings("unchecked")
    public static Activity runStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Activity last = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService((Class<? extends Service>) load(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                last = Robolectric.buildActivity((Class<? extends Activity>) load(intent.getComponent().getClassName()), intent)
                        .setup().get();
            }
        }
        return last;
    }

    /** The running service of the given class, or null. */
    public static <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> service = services.get(serviceClass.getName());
        return service == null || shadowOf(service.get()).isStoppedBySelf() ? null : serviceClass.cast(service.get());
    }

    /** The class of this name in the app, as Android loads a component it was asked for. */
    public static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, and waits for background work, until condition holds (20 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Saves what the activity's window shows as target/name.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
