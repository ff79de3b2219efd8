/*
 * Checks under Robolectric that the Wi-Fi Display enabled and disabled broadcasts start and stop
 * WfdService, and that sending either broadcast twice leaves only one start or stop on record.
 * Each broadcast is delivered by idling the main looper before the test reads the shadow's queues
 * of started and stopped services.
 */
package com.qualcomm.wfd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WfdIntentReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Idling the main looper runs the receiver for the queued broadcast before the test reads the
     * shadow's records.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enabledStartsWfdServiceOnceAndDisabledStopsItOnce() {
        send("qualcomm.intent.action.WIFI_DISPLAY_ENABLED");
        send("qualcomm.intent.action.WIFI_DISPLAY_ENABLED");
        assertEquals(WfdService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // Each getNextStartedService call takes one entry off the queue, so a null on the second
        // call proves the two enabled broadcasts left exactly one start.
        assertNull(shadowApp.getNextStartedService());

        send("qualcomm.intent.action.WIFI_DISPLAY_DISABLED");
        send("qualcomm.intent.action.WIFI_DISPLAY_DISABLED");
        assertEquals(WfdService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStoppedService());
    }
}
