package com.drarenor.screentranslation;

import android.compat.Compatibility;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * The host's part of screen capture: on a device, MediaProjection's rule "register a callback
 * before starting capture" applies only to apps that target Android 14 or later, while Robolectric
 * applies it to every app. Registered in robolectric.properties, so every test runs with it.
 */
@Implements(value = Compatibility.class, isInAndroidSdk = false)
public class ShadowCompatibilityByTargetSdk extends ShadowCompatibility {
    /** MediaProjection.MEDIA_PROJECTION_REQUIRES_CALLBACK. */
    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;

    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        if (changeId == MEDIA_PROJECTION_REQUIRES_CALLBACK) {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                    >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        }
        return ShadowCompatibility.isChangeEnabled(changeId);
    }
}
