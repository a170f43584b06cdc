package com.jalverix.color.flashlight.flashalerts.on.call.sms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Default blink counts and timings, and the battery check that every alert passes first.
 */
public class AppDefaultValues {
    private static final AppDefaultValues instance = new AppDefaultValues();

    public int DEFAULT_FLASH_COUNT_SMS = 3;
    public int DEFAULT_FLASH_COUNT_NOTI = 3;
    public int Defult_noti_on_time = 50;
    public int Defult_noti_off_time = 50;
    public int Defult_flash_amount = 10;
    // NON_STOP and SOS run this long unless the call-off flag ends them.
    public int DEFAULT_FLASH_COUNT = 1000;

    public static AppDefaultValues getInstance() {
        return instance;
    }

    /**
     * False when the sticky battery broadcast says the battery is low, else true.
     */
    public boolean isBatteryAvailable(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null || !battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
    }
}
