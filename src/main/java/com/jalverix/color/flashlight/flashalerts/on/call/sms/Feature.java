package com.jalverix.color.flashlight.flashalerts.on.call.sms;

/**
 * What a start of CameraBlinkFlashServices blinks for. Its name travels as the feature_type extra.
 */
public enum Feature {
    SMS, CALL, NOTIFICATION, TEST, NON_STOP, SMS_TEST, SOS
}
