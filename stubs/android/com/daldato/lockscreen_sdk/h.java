// Stand-in for the lock-screen SDK's text provider (com.daldato.lockscreen_sdk.h): the app supplies
// the string resource ids of the carrier / SIM texts and installs its provider with h.a(h).
package com.daldato.lockscreen_sdk;

public abstract class h {
    private static h provider;

    /** Installs the app's text provider. */
    public static void a(h textProvider) {
        provider = textProvider;
    }

    /** Carrier text. */
    public abstract int a();

    /** Network locked. */
    public abstract int b();

    /** Missing SIM. */
    public abstract int c();

    /** SIM locked. */
    public abstract int d();

    /** SIM PUK locked. */
    public abstract int e();

    /** Carrier default text. */
    public abstract int f();
}
