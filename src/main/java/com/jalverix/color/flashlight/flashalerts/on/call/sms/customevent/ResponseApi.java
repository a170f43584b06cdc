/*
 * Result callback with three outcomes: a string result, no network, or a string error.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.customevent;

public interface ResponseApi {

    void onResponse(String result);

    void onNetworkNotAvailable();

    void onFailed(String error);

}
