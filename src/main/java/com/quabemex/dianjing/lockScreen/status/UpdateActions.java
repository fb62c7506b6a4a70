/*
 * Action names for the local status broadcasts; UPDATE_WIFI also serves as its extra key.
 */
package com.quabemex.dianjing.lockScreen.status;

public final class UpdateActions {
    public static final String UPDATE_BATTERY = "update_battery";
    public static final String UPDATE_WIFI = "update_wifi";
    public static final String UPDATE_TIME = "update_time";
}
