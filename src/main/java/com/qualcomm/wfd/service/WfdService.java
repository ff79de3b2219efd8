package com.qualcomm.wfd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the Wi-Fi Display broadcasts start and stop, through WfdIntentReceiver. The
 * display session itself runs in the device's Wi-Fi Display stack, which is not part of this
 * project.
 */
public class WfdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
