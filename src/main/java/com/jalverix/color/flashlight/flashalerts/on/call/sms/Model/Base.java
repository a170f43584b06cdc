/*
 * Renders any subclass instance as its Gson JSON form in toString.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Model;

import com.google.gson.Gson;

public class Base {
    @Override
    public String toString() {

        return new Gson().toJson(this);
    }
}
