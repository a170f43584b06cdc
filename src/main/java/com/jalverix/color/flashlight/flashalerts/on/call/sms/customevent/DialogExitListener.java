/*
 * Callback with one no-argument method that signals a dialog exit.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.customevent;

public interface DialogExitListener {
     void onExit();
}
