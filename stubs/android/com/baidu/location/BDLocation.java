// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location fix;
// u() province, v() city, z() district, m() result code (161 = located, 62 = no location).
package com.baidu.location;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final String province;
    private final String city;
    private final String district;

    BDLocation(int locType, String province, String city, String district) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int m() {
        return locType;
    }

    public String u() {
        return province;
    }

    public String v() {
        return city;
    }

    public String z() {
        return district;
    }
}
