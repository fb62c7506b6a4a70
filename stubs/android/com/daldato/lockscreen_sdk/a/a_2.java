// Stand-in for the lock-screen SDK's lock view type (com.daldato.lockscreen_sdk.a.a_2): the view a
// view manager may return to be put on screen when the device locks.
package com.daldato.lockscreen_sdk.a;

import android.content.Context;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {
    public a_2(Context context) {
        super(context);
    }
}
