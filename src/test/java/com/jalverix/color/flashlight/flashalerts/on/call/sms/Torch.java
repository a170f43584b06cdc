package com.jalverix.color.flashlight.flashalerts.on.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** What a blinking service did to the torch: its "loop " log lines and the camera it left. */
public final class Torch {
    private Torch() {
    }

    /** Blinks logged since the last call; each "loop " line is one blink. */
    public static int blinks() {
        int count = ShadowLog.getLogsForTag("loop ").size();
        ShadowLog.clear();
        return count;
    }

    /** The service blinked that many times, left the flash off and released the camera. */
    public static void assertBlinked(int count, Object service) {
        assertEquals(count, blinks());
        Camera camera = ReflectionHelpers.getField(service, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertReleased(service);
    }

    public static void assertReleased(Object service) {
        Camera camera = ReflectionHelpers.getField(service, "mCamera");
        assertTrue(shadowOf(camera).isReleased());
    }

    /** A camera that opens, then fails to start its preview, as some devices do. */
    @Implements(Camera.class)
    public static class PreviewFails extends ShadowCamera {
        @Implementation
        @Override
        protected void startPreview() {
            throw new RuntimeException("startPreview failed");
        }
    }
}
