/*
 * Callback with no arguments, signalling that an action has finished.
 */
package com.quabemex.dianjing.ui.iview;

public interface ActionCallback {

    void onDone();
}
