// Stand-in for the lock-screen SDK's mediator handle (com.daldato.lockscreen_sdk.d): ties the view
// manager to the LockScreenBaseService that drives it.
package com.daldato.lockscreen_sdk;

public class d {
    final LockScreenBaseService service;

    d(LockScreenBaseService service) {
        this.service = service;
    }
}
