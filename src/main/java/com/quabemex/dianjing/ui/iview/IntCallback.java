/*
 * Callback that hands a single int result back to its caller.
 */
package com.quabemex.dianjing.ui.iview;

public interface IntCallback {

    void onResult(int i);

}
