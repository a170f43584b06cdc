/*
 * Robolectric test of the whole path from the app list to a flash alert: two fake launchable
 * packages are installed, MainActivity is built, and the Chat row's switch is driven by clicks.
 * After each click the stored preference and the switch are checked, then a notification event for
 * that package is fed to a directly created accessibility service and the logged blinks are
 * counted, three while on and none once off.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms;

import static com.jalverix.color.flashlight.flashalerts.on.call.sms.Torch.blinks;
import static com.jalverix.color.flashlight.flashalerts.on.call.sms.accesibility.MyAccessibilityServiceTest.notificationEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.accesibility.MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Without an activity that answers MAIN with the LAUNCHER category, getLaunchIntentForPackage
     * returns null and MainActivity would skip the package.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Only looks at rows the list has laid out; returns null when no visible row shows that label.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.appName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listsLaunchableAppsAndTheirSwitchesDriveTheAlerts() {
        // Runs AsyncTask work on the calling thread so blinks are logged before the counts are
        // read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the content frame is the ListView MainActivity set as its whole
        // content.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(row(list, "Mail"));
        View chat = row(list, "Chat");
        SwitchCompat chatSwitch = chat.findViewById(R.id.switchFlashEnable);
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();

        chat.findViewById(R.id.main_layout1).performClick();
        // The default false means the key must exist and hold true; the read after the second
        // click uses default true for the same reason.
        assertTrue(Shared.getInstance().getBooleanValueFromPreference("com.example.chat", false, context));
        assertTrue(chatSwitch.isChecked());
        service.onAccessibilityEvent(notificationEvent("com.example.chat"));
        // blinks also clears the log, so the later count covers only the second event.
        assertEquals(3, blinks());

        chatSwitch.performClick();
        assertFalse(Shared.getInstance().getBooleanValueFromPreference("com.example.chat", true, context));
        assertFalse(chatSwitch.isChecked());
        service.onAccessibilityEvent(notificationEvent("com.example.chat"));
        assertEquals(0, blinks());
    }
}
