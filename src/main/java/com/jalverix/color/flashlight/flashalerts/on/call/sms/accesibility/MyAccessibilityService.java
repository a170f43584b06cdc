/*
 * Flashes the camera torch when a notification event arrives. onAccessibilityEvent checks Shared
 * preferences, the ringer mode and the lock state, stores a blink count and on/off durations in
 * fields, and then starts a flashTask. The task runs flashRunnable on a background thread;
 * flashRunnable opens the camera, calls blinkFlash once per count and then releases the camera.
 * blinkFlash calls flashOnOff twice with sleeps between, and flashOnOff flips the isFlashOn field.
 * Both alert paths write false to the pref_call_off_key preference before starting, and setting it
 * to true ends a running loop before its next blink.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Telephony;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.AppDefaultValues;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.R;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.Shared;

public class MyAccessibilityService extends AccessibilityService {
    private final String SYSTEM_UI_PACKAGE = "com.android.systemui";
    private final String ANDROID_PACKAGE = "android";
    private final String TAG = MyAccessibilityService.class.getSimpleName();
    Toast toast;
    int matchingIndex = -1;
    /**
     * This is the starting value for the default SMS app. On KitKat and later it is replaced by
     * the system's answer before each comparison.
     */
    String defaultSmsPackageName = "com.android.mms";
    /**
     * onAccessibilityEvent sets these three just before it starts a flashTask, and flashRunnable
     * and blinkFlash read them on the task's thread. The two durations are in milliseconds,
     * because they go to Thread.sleep.
     */
    private int flashCount;
    private int flash_on_time;
    private int flash_off_time;
    private int flashSleep;
    private boolean isLightOn;
    /**
     * Only flashOnOff reads and flips this, so it records which mode was last requested rather
     * than the mode the camera reports.
     */
    private boolean isFlashOn;
    private Camera mCamera = null;
    private static Camera cam = null;
    private Camera.Parameters params;
    private SharedPreferences sharedPreferences;
    Runnable flashBlinkRunnable;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();
        String packageName = (String) event.getPackageName();

        // The per-app switch is stored under the package name itself, which is the same key the
        // installed-apps list writes.
        boolean isAppEnable = Shared.getInstance().getBooleanValueFromPreference(packageName, false, getApplicationContext());
        boolean pwrBtn = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        boolean smsCheck = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        boolean isNotificationEnable = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());

        // This file holds the SMS on and off durations.
        sharedPreferences = getSharedPreferences("Color_Flash_light", MODE_PRIVATE);

        // Any failure of the lookup is swallowed, so the last known SMS package stays in use.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            }
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }

        // Events from the default SMS app take the SMS path. They do not return afterwards, so
        // they also reach the generic notification checks below.
        if (packageName.equals(defaultSmsPackageName)) {
            // skip SMS flashing while a call is active
            if (!Shared.getInstance().getBooleanValueFromPreference(getResources().getString(R.string.call_active), false, getApplicationContext())) {
                // All four must hold. The power and SMS switches default to on, the ringer mode
                // must be allowed, and the device must be locked unless the screen-off-only option
                // is off.
                if (pwrBtn && smsCheck && isAudioEnable_sms(getApplicationContext()) && Alert_only_whenLocked(getApplicationContext())) {
                    if (AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                        Shared.getInstance().saveBooleanToPreferences(getResources().getString(R.string.pref_call_off_key), false, getApplicationContext());
                        // SMS blinks use the user's count and durations, with a default of 200 ms
                        // each way. For example, a count of 5 gives five 400 ms blinks, about 2
                        // seconds in all.
                        flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT_SMS, getApplicationContext());
                        flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                        flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                        new flashTask().execute();

                    }
                }
            }
        }else if (packageName.equals(ANDROID_PACKAGE) || packageName.equals(SYSTEM_UI_PACKAGE)) {
            // Framework and system UI events stop here.
            return;
        }
        // The generic path needs the power, per-app, SMS and notification-apps switches all on.
        // The per-app switch defaults to off, so apps never toggled never flash.
        if (pwrBtn && isAppEnable && smsCheck && isNotificationEnable) {
            if (AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                Parcelable parcelable = event.getParcelableData();
                // Only events whose parcelable data is a Notification lead to a flash.
                boolean isNotification = parcelable instanceof Notification;
                if (isNotification) {
                    if (Shared.getInstance().containsKey(packageName, getApplicationContext())) {
                        // silent, vibrate, normal mode checkup
                        if (isAudioEnable(getApplicationContext())) {
                            switch (eventType) {
                                case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                                    Log.e("Package Found", packageName);
                                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), false, this);
                                    // A fixed quick pattern is used here: 3 blinks of 50 ms on and
                                    // 50 ms off, about 300 ms in total.
                                    flashCount = 3;
                                    flash_on_time = 50;
                                    flash_off_time = 50;
                                    new flashTask().execute();
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns true when the keyguard is showing or when the screen-off-only preference is off.
     * With that preference on, an unlocked device gets no SMS flash.
     */
    private boolean Alert_only_whenLocked(Context context) {
        boolean alert_only_when_screen_off = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode() || !alert_only_when_screen_off) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the ringer mode to its preference. Silent defaults to false, vibrate and normal default
     * to true, and any other mode gives false.
     */
    private boolean isAudioEnable_sms(Context context) {
        boolean isAudioEnable = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                isAudioEnable = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isAudioEnable = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true, context);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isAudioEnable = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true, context);
                break;
        }
        return isAudioEnable;
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Limits the service to notification state changes. notificationTimeout sets a 100 ms
        // minimum gap between delivered events of that type.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
    }



    /**
     * Moves the blocking sleeps off the main thread that delivers accessibility events. With
     * execute(), tasks run one at a time on AsyncTask's serial executor, so a second alert waits
     * for the first to finish.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            flashRunnable();
            return null;
        }
    }

    void flashRunnable() {
        try {
            // If the camera is held by another app, this throws, and the catch below shows a toast
            // instead.
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);
                // The stop flag is checked before each blink. For example, with a count of 3 and
                // the flag set during the first blink, the loop ends after that one blink.
                if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                    break;
                }
                blinkFlash();
            }
            // Releasing the camera after the loop lets the next task, or another app, open it.
            mCamera.stopPreview();
            mCamera.release();


        } catch (Exception e) {
            // An opened camera is released, so this and other apps can open it again.
            if (mCamera != null) {
                mCamera.release();
            }
            // Toast needs a thread with a Looper, so it is shown from the main thread.
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception w) {
            }
        }
    }


    /**
     * One blink toggles the torch, waits flash_on_time, toggles again and waits flash_off_time. If
     * the first wait is interrupted, the method restores the interrupt flag and returns after a
     * single toggle.
     */
    void blinkFlash() {
        flashOnOff();
        try {
            Thread.sleep(flash_on_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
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

    /**
     * Chooses the mode from isFlashOn, not from the camera's current parameters. Two calls
     * starting from the same state bring the torch back to that state.
     */
    private void flashOnOff() {
        if (isFlashOn) {
            // flash is on for now and wants to be off
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            // flash is off for now and wants to be on
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }


    /**
     * This is the same ringer-mode check as isAudioEnable_sms, used for the per-app notification
     * path.
     */
    private boolean isAudioEnable(Context context) {
        boolean isAudioEnable = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                isAudioEnable = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isAudioEnable = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true, context);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isAudioEnable = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true, context);
                break;
        }
        return isAudioEnable;
    }

}
