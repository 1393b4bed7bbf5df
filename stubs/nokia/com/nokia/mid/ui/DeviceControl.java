// Stand-in for the Nokia UI API's DeviceControl: the phone's vibrator and lights are a device,
// so this only prints what it was asked to do.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl: vibra " + frequency + " for " + duration + " ms");
    }

    public static void setLights(int light, int level) {
        System.out.println("DeviceControl: light " + light + " at level " + level);
    }
}
