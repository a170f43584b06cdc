/*
 * Robolectric tests for MyAccessibilityService that feed it notification events by hand and count
 * blinks through Torch. Setup connects the service and checks the manifest registers it with the
 * bind permission. The tests expect a connected service to ask only for notification state
 * changes, a switched-on app to blink three times, the system UI package and switched-off apps to
 * blink nothing, and a failing preview to leave the camera released.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.accesibility;

import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.assertBlinked;
import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.assertReleased;
import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.blinks;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityEvent;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.Shared;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private MyAccessibilityService service;

    @Before
    public void connectService() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // Building the service does not connect it, so onServiceConnected is called by hand; the
        // first test expects it to have set the service info.
        service.onServiceConnected();
        ServiceInfo registered = context.getPackageManager().resolveService(new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0).serviceInfo;
        assertEquals(MyAccessibilityService.class.getName(), registered.name);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, registered.permission);
    }

    /**
     * Public and static so MainActivityTest can raise the same event; the empty Notification fills
     * the parcelable data a notification event carries.
     */
    public static AccessibilityEvent notificationEvent(String pack) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pack);
        event.setParcelableData(new Notification());
        return event;
    }

    @Test
    public void notificationFromSwitchedOnAppBlinksThreeTimes() {
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        // An exact match, so any extra event type bit fails.
        assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);

        Shared.getInstance().saveBooleanToPreferences("com.example.chat", true, context);
        service.onAccessibilityEvent(notificationEvent("com.example.chat"));
        assertBlinked(3, service);
    }

    @Test
    public void systemUiAndSwitchedOffAppsBlinkNothing() {
        // The switch is on, yet no blink is expected for the system UI package.
        Shared.getInstance().saveBooleanToPreferences("com.android.systemui", true, context);
        service.onAccessibilityEvent(notificationEvent("com.android.systemui"));
        assertEquals(0, blinks());

        // Stored as false, not left missing.
        Shared.getInstance().saveBooleanToPreferences("com.example.chat", false, context);
        service.onAccessibilityEvent(notificationEvent("com.example.chat"));
        assertEquals(0, blinks());
    }

    @Test
    @Config(shadows = Torch.PreviewFails.class)
    public void cameraIsReleasedWhenThePreviewFails() {
        Shared.getInstance().saveBooleanToPreferences("com.example.chat", true, context);
        service.onAccessibilityEvent(notificationEvent("com.example.chat"));
        assertReleased(service);
    }
}
