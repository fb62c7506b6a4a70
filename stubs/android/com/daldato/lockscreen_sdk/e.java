// Stand-in for the lock-screen SDK's debug switch (com.daldato.lockscreen_sdk.e).
package com.daldato.lockscreen_sdk;

public class e {
    /** Debug logging on/off. */
    public static boolean a = false;
}
