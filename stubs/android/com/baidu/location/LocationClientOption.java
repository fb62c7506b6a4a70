// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): a(LocationMode)
// sets the mode, a(boolean) whether the fix carries the address; b, c, e, i, j are the SDK's other
// boolean switches, kept but without effect here.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress;
    private final boolean[] switches = new boolean[5];

    public void a(LocationMode mode) {
        this.mode = mode;
    }

    public void a(boolean needAddress) {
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
