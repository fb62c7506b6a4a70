// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): the client of e_2
// under its readable member names.
package com.baidu.location;

import android.content.Context;

public class LocationClient extends e_2 {
    public LocationClient(Context context) {
        super(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        b(listener);
    }

    public void setLocOption(LocationClientOption option) {
        a(option);
    }
}
