/*
 * Checks that Base.toString prints a subclass's fields as a JSON object, string quoted and int
 * bare, in the order declared.
 */
package com.jalverix.color.flashlight.flashalerts.on.call.sms.Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseTest {
    static class Alert extends Base {
        String app = "com.example.chat";
        int count = 3;
    }

    @Test
    public void subclassPrintsItsFieldsAsJson() {
        assertEquals("{\"app\":\"com.example.chat\",\"count\":3}", new Alert().toString());
    }
}
