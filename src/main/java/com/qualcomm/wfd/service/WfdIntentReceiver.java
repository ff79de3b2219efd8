/*
 * Starts the display service on the enable broadcast and stops it on the disable broadcast, with a
 * static flag making repeated broadcasts of the same kind no-ops.
 */
package com.qualcomm.wfd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WfdIntentReceiver extends BroadcastReceiver {
    
    /**
     * Static, so the flag outlives each receiver instance but lasts only as long as the process.
     */
    private static Boolean mServiceStarted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WfdServer", "onReceive intent: "+intent.toUri(0));
        Intent wfdServiceIntent = new Intent(context, WfdService.class);
        String action = intent.getAction();
        if(action.equals("qualcomm.intent.action.WIFI_DISPLAY_ENABLED")) {
            if(!mServiceStarted) {
                context.startService(wfdServiceIntent);
                mServiceStarted = true;
                Log.d("WfdServer", "WfdService has started");
            }
        } else if(action.equals("qualcomm.intent.action.WIFI_DISPLAY_DISABLED")) {
            // A disable with no earlier enable in this process is ignored.
            if(mServiceStarted) {
                context.stopService(wfdServiceIntent);
                mServiceStarted = false;
                Log.d("WfdServer", "WfdService has stopped");
            }
        }
    }
    
}
