/*
 * Robolectric tests for NotificationService that post notifications straight to
 * onNotificationPosted and count blinks through Torch. Setup makes one package the default SMS app
 * and checks the manifest registers the service as a notification listener with the bind
 * permission. The tests expect the SMS app to blink the SMS count only for a fresh notification,
 * another app to blink only with its switch on and the battery not low, and a failing preview to
 * leave the camera released.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Services;

import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.assertBlinked;
import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.assertReleased;
import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.blinks;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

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
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final String SMS_APP = "com.example.sms";
    private static final String CHAT_APP = "com.example.chat";
    private final Application context = RuntimeEnvironment.getApplication();
    private NotificationService service;

    @Before
    public void connectListener() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Makes SMS_APP the default SMS package, so the tests can tell the default SMS app apart
        // from any other app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        service = Robolectric.buildService(NotificationService.class).create().get();
        // Resolved by the listener interface action within this package, so only a manifest
        // declaration can satisfy it.
        ServiceInfo registered = context.getPackageManager().resolveService(new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0).serviceInfo;
        assertEquals(NotificationService.class.getName(), registered.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, registered.permission);
    }

    private void post(String pack, String tickerText, long ageMillis) {
        Notification notification = new Notification();
        // Backdates the post by ageMillis; postTime gets the same value.
        notification.when = System.currentTimeMillis() - ageMillis;
        notification.tickerText = tickerText;
        service.onNotificationPosted(new StatusBarNotification(pack, pack, 1, null, 0, 0, notification, Process.myUserHandle(), null, notification.when));
    }

    @Test
    public void smsAppBlinksTheSmsCountUnlessTheNotificationIsOld() {
        post(SMS_APP, null, 0);
        assertBlinked(3, service);

        // Five seconds old: expected to blink nothing.
        post(SMS_APP, null, 5000);
        assertEquals(0, blinks());
    }

    @Test
    public void otherAppBlinksOnlyWithItsSwitchOnAndBatteryNotLow() {
        // No switch stored yet for CHAT_APP.
        post(CHAT_APP, "New message", 0);
        assertEquals(0, blinks());

        Shared.getInstance().saveBooleanToPreferences(CHAT_APP, true, context);
        post(CHAT_APP, "New message", 0);
        assertBlinked(3, service);

        // isBatteryAvailable reads this sticky intent through registerReceiver with a null
        // receiver and now returns false.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_BATTERY_LOW, true));
        post(CHAT_APP, "New message", 0);
        assertEquals(0, blinks());
    }

    @Test
    @Config(shadows = Torch.PreviewFails.class)
    public void cameraIsReleasedWhenThePreviewFails() {
        Shared.getInstance().saveBooleanToPreferences(CHAT_APP, true, context);
        post(CHAT_APP, "New message", 0);
        assertReleased(service);
    }
}
