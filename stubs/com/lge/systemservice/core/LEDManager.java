/*
 * Stand-in for the vendor's front-LED service client. LGContext never hands one out on stock
 * Android (which has no app LED API), so this is only the type the caller casts to.
 */
package com.lge.systemservice.core;

public class LEDManager {

    public void startPattern(String packageName, int id, LGLedRecord record) {
    }

    public void stopPattern(String packageName, int id) {
    }
}
