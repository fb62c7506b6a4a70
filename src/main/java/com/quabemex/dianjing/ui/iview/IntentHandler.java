/*
 * Receives an Intent and leaves its handling to the implementer.
 */
package com.quabemex.dianjing.ui.iview;

import android.content.Intent;

public interface IntentHandler {

    void handleIntent(Intent intent);
}
