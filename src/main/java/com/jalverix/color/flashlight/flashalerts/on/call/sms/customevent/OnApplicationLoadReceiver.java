/*
 * Callback with one method that receives a whole ArrayList of InstalledAppsData entries in a
 * single call.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.customevent;

import com.jalverix.color.flashlight.flashalerts.on.call.sms.Model.InstalledAppsData;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public interface  OnApplicationLoadReceiver {
     void onApplicationLoad(ArrayList<InstalledAppsData> data);
}
