// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the mode, and
// whether the fix carries the address; b, c, e, i, j are the SDK's other boolean switches, under
// their shrunk names, kept but without effect here.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress;
    private final boolean[] switches = new boolean[5];

    /**
     * The mode is stored but LocationClient ignores it here; in the SDK it chooses high-accuracy,
     * battery-saving or device-sensor positioning.
     */
    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void b(boolean on) {
        switches[0] = on;
    }

    public void c(boolean on) {
        switches[1] = on;
    }

    public void e(boolean on) {
        switches[2] = on;
    }

    public void i(boolean on) {
        switches[3] = on;
    }

    public void j(boolean on) {
        switches[4] = on;
    }
}
