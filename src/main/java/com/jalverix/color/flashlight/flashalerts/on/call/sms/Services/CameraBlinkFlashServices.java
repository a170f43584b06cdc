/*
 * Blinks the camera torch a set number of times as a started service, with the count and on/off
 * durations chosen by the feature name in the start intent. onStartCommand reads those settings
 * into fields, then runs flashRunnable on an AsyncTask. flashRunnable opens the camera and calls
 * blinkFlash once per count, and blinkFlash toggles the torch twice through flashOnOff with a
 * sleep after each toggle. The camera, its parameters and the isFlashOn torch state are shared
 * fields, so params must be loaded before any toggle. A boolean preference at pref_call_off_key,
 * checked before every blink, lets other code end the loop early.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.AppDefaultValues;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.Feature;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.R;
import com.jalverix.color.flashlight.flashalerts.on.call.sms.Shared;

public class CameraBlinkFlashServices extends Service {

    private int flash_on_time, flash_off_time, flashCount;
    /**
     * Only the CALL and NOTIFICATION cases set isCall, so other features keep the value left by
     * the service's previous start.
     */
    private boolean isFlashOn, isCall;
    private Camera mCamera = null;
    private Camera.Parameters params;
    SharedPreferences prefs;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;
    private int flashSleep;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OnDestroy", "Thread");
    }

    /**
     * Moves the blinking, which sleeps between toggles, off the main thread. Tasks started with
     * execute run one after another on the default serial executor, so a second start waits for
     * the first to finish.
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
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();
            // Each pass checks the stop flag first, so setting it stops flashing within one blink.
            // Example: 5 blinks at the 200 ms defaults take about 5 × (200 + 200) = 2000 ms.
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);
                if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                    break;
                } else {
                    blinkFlash();
                }
            }
            mCamera.stopPreview();
            mCamera.release();
            // Stops the service once the loop ends, whether by count or by the stop flag.
            stopSelf();
        } catch (Exception e) {
            // When opening or blinking throws, an opened camera is still released, so later starts
            // can open it. stopSelf runs on this path only if showing the toast also throws.
            if (mCamera != null) {
                mCamera.release();
            }
            try {
                Toast.makeText(this, R.string.camera_warning, Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                stopSelf();
            }
        }
    }

    void blinkFlash() {
        // Turns the torch on (or off if it was left on) and holds that for flash_on_time, then
        // toggles back and waits flash_off_time, so a full blink ends in the state it started in.
        flashOnOff();
        try {
            Thread.sleep(flash_on_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            // Restores the interrupt flag that catching cleared, then returns without the second
            // toggle.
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On/off times come from the "Color_Flash_light" preferences file; counts are read through
        // Shared.
        sharedPreferences = getApplicationContext().getSharedPreferences("Color_Flash_light", MODE_PRIVATE);
        try {
            // A null intent, as a sticky restart may deliver, or a missing or unknown feature name
            // throws here; the catch below only logs it, so no flashing starts.
            String feature = intent.getExtras().getString(getString(R.string.feature_type));
            switch (Feature.valueOf(feature)) {
                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT_SMS, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case CALL:
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), AppDefaultValues.getInstance().Defult_flash_amount, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case NOTIFICATION:
                    isCall = false;
                    flashCount = AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT_NOTI;
                    flash_on_time = AppDefaultValues.getInstance().Defult_noti_on_time;
                    flash_off_time = AppDefaultValues.getInstance().Defult_noti_off_time;
                    break;
                case TEST:
                    flashCount = AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT_NOTI;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case NON_STOP:
                    flashCount = AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT_SMS, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case SOS:
                    flashCount = AppDefaultValues.getInstance().DEFAULT_FLASH_COUNT;
                    // SOS uses fixed times: 150 + 150 = 300 ms per blink.
                    flash_on_time = 150;
                    flash_off_time = 150;
                    break;
                default:
                    break;
            }
            // For calls, a stop flag that is already set stops the service without opening the
            // camera.
            if(isCall&&Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key),false,getApplicationContext())){
                stopSelf();
            }else {
                new flashTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to restart the service if it is killed; that restart may
        // pass a null intent, which the catch above absorbs.
        return START_STICKY;
    }

    private void flashOnOff() {

        // isFlashOn is the only record of the torch state; it starts false, so the first toggle
        // turns the torch on. Both branches need params loaded by flashRunnable.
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

}
