/*
 * Robolectric tests that start CameraBlinkFlashServices with a feature name extra and read the
 * blinks back through Torch. They expect an SMS start to use the stored per-SMS count and stop
 * itself, a call start with the call-off flag set or an unknown name to blink nothing, and a
 * preview that throws to still leave the camera released.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Services;

import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.assertBlinked;
import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.assertReleased;
import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.blinks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.Feature;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.R;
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

@RunWith(RobolectricTestRunner.class)
public class CameraBlinkFlashServicesTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void runBlinkTasksInline() {
        // Makes AsyncTasks run inline, so each test's blinking is done once startCommand returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private CameraBlinkFlashServices start(Intent intent) {
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(CameraBlinkFlashServices.class, intent).create().startCommand(0, 1).get();
    }

    private CameraBlinkFlashServices start(String feature) {
        return start(new Intent(context, CameraBlinkFlashServices.class).putExtra(context.getString(R.string.feature_type), feature));
    }

    @Test
    public void smsStartedThroughSharedBlinksTheStoredCountAndStops() {
        // 2 differs from the default SMS count of 3 in AppDefaultValues, so the check shows the
        // stored value was used.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.flash_per_sms_key), 2).apply();

        Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
        Intent started = shadowOf(context).getNextStartedService();
        // Resolving the intent Shared built proves its package plus Services plus simple name
        // class name lands on this service.
        assertEquals(CameraBlinkFlashServices.class.getName(), context.getPackageManager().resolveService(started, 0).serviceInfo.name);

        CameraBlinkFlashServices service = start(started);
        assertBlinked(2, service);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void callAlreadyOffOrUnknownFeatureBlinksNothing() {
        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
        // Expected to stop itself with no blinks, since the call is already marked off.
        assertTrue(shadowOf(start(Feature.CALL.name())).isStoppedBySelf());
        assertEquals(0, blinks());

        // FLASH_TWICE is no Feature name; the service is expected to keep running without
        // blinking.
        assertFalse(shadowOf(start("FLASH_TWICE")).isStoppedBySelf());
        assertEquals(0, blinks());
    }

    @Test
    @Config(shadows = Torch.PreviewFails.class)
    public void cameraIsReleasedWhenThePreviewFails() {
        assertReleased(start(Feature.SMS.name()));
    }
}
