/*
 * Supplies string resource ids for lock-screen carrier and SIM status text by overriding inherited
 * methods. Each override returns a fixed R.string id and never reads the stored context.
 */
package com.quabemex.dianjing;

import android.content.Context;

import com.daldato.lockscreen_sdk.h;

public class LockScreenTextProvider extends h {

    /**
     * Set only through setContext; none of the overrides reads it, so leaving it null does not
     * change their results.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    // 运营商默认文本
    @Override
    public int a() {
        return R.string.lockscreen_carrier_default;
    }

    /**
     * Returns the same resource as a(), so both show the default carrier text.
     */
    @Override
    public int f() {
        return R.string.lockscreen_carrier_default;
    }

    // 网络锁定提示
    @Override
    public int b() {
        return R.string.lockscreen_network_locked_message;
    }

    // SIM卡锁定提示
    @Override
    public int d() {
        return R.string.lockscreen_sim_locked_message;
    }

    // 缺少SIM卡提示
    @Override
    public int c() {
        return R.string.lockscreen_missing_sim_message_short;
    }

    // SIM卡PUK锁定提示
    @Override
    public int e() {
        return R.string.lockscreen_sim_puk_locked_message;
    }
}
