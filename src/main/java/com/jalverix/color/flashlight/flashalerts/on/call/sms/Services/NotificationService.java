/*
 * Listens to posted notifications and blinks the camera torch for fresh ones that the stored
 * settings allow. Notifications from the default SMS app take the SMS path, which starts
 * CameraBlinkFlashServices or, on Android 8 and later, blinks here with the SMS count and times.
 * Notifications from other apps that carry ticker text and are enabled per package blink here with
 * the notification defaults. Both paths first clear the pref_call_off_key stop flag, which
 * flashRunnable checks before each blink. The in-process blinking mirrors the service: flashTask
 * runs flashRunnable, which drives blinkFlash and flashOnOff over the shared camera, params and
 * isFlashOn fields.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Services;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.AppDefaultValues;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.Feature;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.R;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.Shared;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    public static String channel_id = "";
    /**
     * Set in onCreate; used by the callbacks and by flashRunnable on the task's thread.
     */
    Context context;
    /**
     * Each accepted notification overwrites these before starting a task, and blinkFlash reads
     * them as it runs, so a task queued behind another uses the latest values.
     */
    private int flash_on_time, flash_off_time, flashCount;
    private boolean isFlashOn;
    private Camera mCamera = null;
    private Camera.Parameters params;
    private SharedPreferences sharedPreferences;
    private int flashSleep;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pack = sbn.getPackageName();
        String smsDefualtApp = "";
        // Per-app switch keyed by the notification's package name; an app stays off until true is
        // saved under its name.
        boolean isAppEnable = Shared.getInstance().getBooleanValueFromPreference(pack, false, getApplicationContext());
        // These three switches default to true, so they allow flashing until turned off.
        boolean isFlashOnPwerOnly = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        boolean isFlashOnSmsOnly = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        boolean isNotificationEnable = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());
        // SMS on/off times are read from the "FlashOnCall" preferences file.
        sharedPreferences = context.getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        // getDefaultSmsPackage exists from API 19. Below that, or if it throws, smsDefualtApp
        // stays empty and no package takes the SMS branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {    // From API 19 and onwards
            try {
                smsDefualtApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            } catch (RuntimeException runtimeException) {
            } catch (Exception e) {
            }
        }
        // Only notifications timed within 2000 ms of now pass, so reposts of older ones do not
        // flash. Example: a when 1500 ms ago passes, 2500 ms ago does not, and a future when gives
        // a negative gap and also passes.
        if (System.currentTimeMillis() - (sbn.getNotification().when) <= 2000) {
            String tickerText = "";
            // With no ticker text the value stays empty, which keeps non-SMS notifications out of
            // the second branch.
            if (sbn.getNotification().tickerText != null) {
                tickerText = sbn.getNotification().tickerText.toString();
            }
            if (pack.equalsIgnoreCase(smsDefualtApp)) {
                // No SMS flashing while the call_active flag is set.
                if (!Shared.getInstance().getBooleanValueFromPreference(getResources().getString(R.string.call_active), false, context)) {
                    // All must hold: the power and SMS switches, the switch for the current ringer
                    // mode, the lock condition and the battery check.
                    if (isFlashOnPwerOnly && isFlashOnSmsOnly && isAudioEnable_sms(getApplicationContext()) && Alert_only_whenLocked(getApplicationContext())&&AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                        // Clears a stop left from an earlier alert; otherwise the blink loop would
                        // exit at its first check.
                        Shared.getInstance().saveBooleanToPreferences(getResources().getString(R.string.pref_call_off_key), false, getApplicationContext());
                        // API 23 and below, and 24–25 in the last branch, hand off to the service;
                        // API 26 and up blink in this listener.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT_SMS, getApplicationContext());
                            flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                            flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                            new flashTask().execute();
                        } else {
                            Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), getApplicationContext(), CameraBlinkFlashServices.class
                                    .getSimpleName());
                        }
                        try {
                            // Clears any pending interrupt first; otherwise the 1500 ms sleep
                            // would throw at once instead of pausing.
                            Thread.interrupted();
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (!tickerText.equalsIgnoreCase("")) {
                // Unlike the SMS path, this one ignores ringer mode and lock state, but it needs
                // the app's own switch and the notification-apps switch.
                if (!Shared.getInstance().getBooleanValueFromPreference(getResources().getString(R.string.call_active), false, context) && isFlashOnPwerOnly && isAppEnable && isFlashOnSmsOnly && isNotificationEnable&&AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), false, this);
                    // Notification alerts use the fixed count and times from AppDefaultValues
                    // rather than stored preferences.
                    flashCount = AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT_NOTI;
                    flash_on_time = AppDefaultValues.getInstance().Defult_noti_on_time;
                    flash_off_time = AppDefaultValues.getInstance().Defult_noti_off_time;
                    new flashTask().execute();
                }
            }
        }
    }

    /**
     * Runs flashRunnable off the main thread. Tasks started with execute run one at a time on the
     * default serial executor.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            flashRunnable();
            return null;
        }

    }

    /**
     * Works like the service loop, but it never stops anything. An opened camera is released
     * whether or not the loop throws.
     */
    void flashRunnable() {
        try {
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();
            // The stop flag is read again from preferences before each blink.
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);
                if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_off_key), false, context)) {
                    break;
                } else {
                    blinkFlash();
                }
            }
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
            }
            // Toast needs a thread with a Looper, so it is shown from the main thread.
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e1) {
            }
        }
    }

    void blinkFlash() {
        // One blink: toggle, hold for flash_on_time, toggle back, then wait flash_off_time.
        flashOnOff();
        try {
            Thread.sleep(flash_on_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            // Restores the interrupt flag and returns without the second toggle.
            Thread.currentThread().interrupt();
            e.printStackTrace();
            return;
        }
        flashOnOff();
        try {
            Thread.sleep(flash_off_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 2", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    private void flashOnOff() {

        // The torch state starts false, so the first toggle turns it on; both branches need params
        // loaded by flashRunnable.
        if (isFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removal only logs; a blink already running keeps going.
        Log.i("Msg", "Notification Removed");
    }

    /**
     * True when the device is locked or the screen-off-only option is off. Example: option on and
     * unlocked gives false; option off gives true whether locked or not.
     */
    private boolean Alert_only_whenLocked(Context context) {
        boolean Alert_only_when_screen_off = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode() || !Alert_only_when_screen_off) {
            return true;
        }
        return false;
    }

    /**
     * Reads the switch for the current ringer mode. Silent defaults to false, vibrate and normal
     * default to true, and any other mode returns false.
     */
    private boolean isAudioEnable_sms(Context context) {
        boolean value = false;
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                value = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                value = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true, context);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                value = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true, context);
                break;
            default:
                break;
        }
        return value;
    }


}
