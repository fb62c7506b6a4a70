/*
 * Rebroadcasts status updates inside the process through LocalBroadcastManager under the
 * UpdateActions names. onDone sends UPDATE_TIME. onResult sends UPDATE_WIFI with the status as an
 * int extra under that same key. handleIntent relabels the given intent as UPDATE_BATTERY and
 * keeps its extras.
 */
package com.quabemex.dianjing.lockScreen.status;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quabemex.dianjing.ui.iview.ActionCallback;
import com.quabemex.dianjing.ui.iview.IntCallback;
import com.quabemex.dianjing.ui.iview.IntentHandler;

public class StatusNotifier implements IntentHandler, IntCallback, ActionCallback {
    private LocalBroadcastManager localBroadcastManager;

    public StatusNotifier(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onDone() {
        Intent timeIntent = new Intent(UpdateActions.UPDATE_TIME);
        localBroadcastManager.sendBroadcast(timeIntent);
    }

    @Override
    public void onResult(int status) {
        Intent wifiIntent = new Intent(UpdateActions.UPDATE_WIFI);
        wifiIntent.putExtra(UpdateActions.UPDATE_WIFI, status);
        localBroadcastManager.sendBroadcast(wifiIntent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Changes the caller's intent in place instead of copying it.
        intent.setAction(UpdateActions.UPDATE_BATTERY);
        localBroadcastManager.sendBroadcast(intent);

    }
}
