/*
 * Drives MiracastService under Robolectric through its start intents (audio options, hdcp results,
 * the pointer toggle) and through system broadcasts and call-state changes. It then checks the
 * notifications the service posts, its toasts, the broadcasts it sends, the virtual_pointer
 * setting and the wlan.miracast.on property. A ServiceController creates one service per test.
 * setUp sends a teardown first, so static flags left by an earlier test start from no session, and
 * tearDown destroys the service. Notification 2 is read as the session notification and 1 as the
 * pointer notification, and their big views are inflated so buttons can be clicked and texts read.
 */
package com.qualcomm.wfd.service.miracast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.wfd.service.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The custom shadow stands in for Robolectric's own PendingIntent shadow in every test here, so a
 * PendingIntent made through getActivityAsUser is non-null and a click on a notification button
 * can fire it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MiracastServiceTest.ShadowPendingIntentAsUser.class)
public class MiracastServiceTest {
    /**
     * Robolectric runs the hidden getActivityAsUser with its checks but gets no PendingIntent back
     * (null): here the checks still run, then the activity's PendingIntent comes as on a device.
     */
    @Implements(PendingIntent.class)
    public static class ShadowPendingIntentAsUser extends ShadowPendingIntent {
        /**
         * The framework method is called first through the reflector only for its argument checks,
         * and its result is dropped; the returned PendingIntent does not depend on the user
         * argument.
         */
        @Implementation
        protected static PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags,
                Bundle options, UserHandle user) {
            reflector(AsUser.class).getActivityAsUser(context, requestCode, intent, flags, options, user);
            return PendingIntent.getActivity(context, requestCode, intent, flags, options);
        }
    }

    @ForType(PendingIntent.class)
    interface AsUser {
        @Static @Direct
        PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags, Bundle options,
                UserHandle user);
    }

    /**
     * Action of the analog audio dock broadcast; the tests send it with a state of 1, a state of
     * 0, or no state extra at all.
     */
    private static final String DOCK_PLUG = "android.intent.action.ANALOG_AUDIO_DOCK_PLUG";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * setUp builds a new controller for each test, and aStoppedServiceHearsNoMoreWifiNorCalls
     * builds another after destroying its own, so tearDown always has a live service to destroy.
     */
    private ServiceController<MiracastService> controller;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(MiracastService.class).create();
        // The shadow records posted notifications by id; getNotification gives null for an id that
        // is not posted, which is how the tests see a session end.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service's flags are static: end any session a former test left.
        audio("AudioOption_teardown");
        // Cleared after the teardown so that no toast from it counts in the test's own toast
        // assertions.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Destroying the service stops it from reacting to broadcasts and call states after the
        // test, as aStoppedServiceHearsNoMoreWifiNorCalls checks.
        controller.destroy();
    }

    private void start(Intent intent) {
        // startCommand passes flags 0 and startId 1 with the intent to onStartCommand; every call
        // reuses startId 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /**
     * An option is sent as a true boolean extra named after it; for example,
     * audio("AudioOption_play") puts AudioOption_play=true on the audio action.
     */
    private void audio(String option) {
        start(new Intent("com.qualcomm.wfd.service.miracast.audio").putExtra(option, true));
    }

    private void hdcp(String option) {
        start(new Intent("com.qualcomm.wfd.service.miracast.hdcp").putExtra(option, true));
    }

    /**
     * bigContentView is a RemoteViews; apply inflates it into a real view tree. An id with no
     * posted notification throws a NullPointerException here.
     */
    private View big(int id) {
        return notifications.getNotification(id).bigContentView.apply(app, null);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The match is on the localized text of the resource, so a toast with the same text from
     * another resource would also count.
     */
    private boolean toasted(int id) {
        return ShadowToast.showedToast(app.getString(id));
    }

    /**
     * A default of -1 lets a test tell an unset setting apart from one the service wrote as 0.
     */
    private int pointerSetting() {
        return Settings.System.getInt(app.getContentResolver(), "virtual_pointer", -1);
    }

    /** Taps the toggle of the pointer notification and starts the service with the intent that this sends. */
    private void tapToggle() {
        // The click fires the toggle's PendingIntent, which Robolectric only records as a started
        // service; passing that recorded intent to start delivers it to the service the way a real
        // tap would.
        big(1).findViewById(R.id.noti_toggle_button).performClick();
        start(shadowApp.getNextStartedService());
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers the service registered run only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void callState(int state) {
        // The shadow telephony manager passes the new state to registered listeners; idling the
        // looper runs any callbacks they post.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent sent(String action) {
        // Returns the first sent broadcast with the action, or null if none was sent, so a later
        // broadcast with the same action is never seen.
        for (Intent intent : shadowApp.getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    private Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    private void assertPostedAgain(Notification before, int id) {
        assertNotNull(notifications.getNotification(id));
        // assertNotSame proves that the service posted a new Notification object under that id
        // instead of leaving the old one.
        assertNotSame(before, notifications.getNotification(id));
    }

    private void assertSessionEnded() {
        assertNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(2));
        // After the setUp teardown the setting reads 0, not the -1 default, so a teardown writes 0
        // even when no session was running.
        assertEquals(0, pointerSetting());
        assertEquals("0", SystemProperties.get("wlan.miracast.on"));
    }

    private void assertEndedForWifiLoss() {
        // Ending for Wi-Fi loss also sends the finish broadcast and a notification_result
        // broadcast with option 5; -1 is only the default when the extra is missing.
        assertNotNull(sent("com.qualcomm.wfd.service.miracast.finish"));
        assertEquals(5, sent("miracast.notification_result").getIntExtra("notification_btn_option", -1));
        assertTrue(toasted(R.string.toast_wifi_off));
        assertSessionEnded();
    }

    /**
     * Both flags are set to 1 after play, so assertSessionEnded passes only if the service itself
     * clears them.
     */
    private void dirtySession() {
        audio("AudioOption_play");
        Settings.System.putInt(app.getContentResolver(), "virtual_pointer", 1);
        SystemProperties.set("wlan.miracast.on", "1");
    }

    @Test
    public void playPostsTheSessionAndPointerNotifications() {
        audio("AudioOption_play");

        Notification main = notifications.getNotification(2);
        Notification pointer = notifications.getNotification(1);
        // Masking with kept ignores any other flags, so both notifications must carry the no-clear
        // and ongoing flags whatever else they have.
        int kept = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        assertEquals(kept, main.flags & kept);
        assertEquals(kept, pointer.flags & kept);

        View mainView = big(2);
        assertEquals(app.getString(R.string.noti_wfd_title), text(mainView, R.id.miracast_noti_title));
        assertEquals(app.getString(R.string.noti_wfd_desc), text(mainView, R.id.miracast_noti_desc));
        assertEquals(app.getString(R.string.stop), text(mainView, R.id.miracast_stop));
        mainView.findViewById(R.id.miracast_noti_stop_button).performClick();
        Intent stop = shadowApp.getNextStartedActivity();
        assertEquals("com.pantech.app.miracast.MIRACAST_STOP", stop.getAction());
        // With -1 as the default, a missing extra fails the check instead of passing as 0.
        assertEquals(0, stop.getIntExtra("finishScreenSending", -1));
        mainView.findViewById(R.id.miracast_noti_main_layout).performClick();
        assertEquals("com.pantech.app.miracast.MIRACAST_MAIN", shadowApp.getNextStartedActivity().getAction());

        View pointerView = big(1);
        // With no call in progress, the active toggle is shown and its dimmed copy is hidden.
        assertEquals(View.VISIBLE, pointerView.findViewById(R.id.noti_toggle_button).getVisibility());
        assertEquals(View.GONE, pointerView.findViewById(R.id.noti_toggle_button_dimmed).getVisibility());
    }

    @Test
    public void audioProxyOpenedConnectsAndPostsTheMainNotification() {
        audio("AudioOption_audioproxy_opened");
        assertNotNull(notifications.getNotification(2));

        audio("AudioOption_teardown");
        assertTrue(toasted(R.string.toast_end));
    }

    @Test
    public void hdcpResultsAreRecordedForTheProxyOpenedCheck() {
        String[] results = {"hdcp_connect_success", "hdcp_connect_fail", "hdcp_connect_success", "hdcp_enfore_fail"};
        // Each round records one hdcp result and then opens the audio proxy; rounds at even i (0,
        // 2) use success and expect true, and the connect and enforce failures at odd i (1, 3)
        // expect false.
        for (int i = 0; i < results.length; i++) {
            hdcp(results[i]);
            audio("AudioOption_audioproxy_opened");
            String recorded = null;
            // The whole log is scanned so that recorded ends on the newest IS_HDCP_CONNECTED line,
            // the one from this round; the expected text has two spaces after the colon.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiracastService")) {
                if (item.msg.startsWith("IS_HDCP_CONNECTED")) recorded = item.msg;
            }
            assertEquals("IS_HDCP_CONNECTED :  " + (i % 2 == 0), recorded);
        }
    }

    @Test
    public void teardownsEndTheSession() {
        dirtySession();
        audio("AudioOption_teardown");
        assertTrue(toasted(R.string.toast_end));
        assertSessionEnded();

        // The session is rebuilt because the plain teardown above ended it; the network-error
        // teardown must end it as a Wi-Fi loss.
        dirtySession();
        audio("AudioOption_teardown_neterr");
        assertEndedForWifiLoss();

        // Without a session, a video error still shows its toast.
        Settings.System.putInt(app.getContentResolver(), "virtual_pointer", 1);
        audio("AudioOption_teardown_videoerr");
        assertTrue(toasted(R.string.toast_video_runtime_error));
        assertSessionEnded();
    }

    @Test
    public void teardownsWithoutSessionShowNoEndToastNorFinish() {
        audio("AudioOption_teardown");
        audio("AudioOption_teardown_neterr");
        // With no session, neither teardown shows a toast or sends any broadcast, but both still
        // leave the ended state.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(shadowApp.getBroadcastIntents().isEmpty());
        assertSessionEnded();
    }

    @Test
    public void toggleFlipsThePointerAndOpensTheTutorialOnlyOnce() {
        audio("AudioOption_play");
        Notification main = notifications.getNotification(2);

        // The first tap turns the pointer on, reposts the session notification, switches the
        // pointer icon and label to on, and opens the tutorial activity.
        tapToggle();
        assertEquals(1, pointerSetting());
        assertPostedAgain(main, 2);
        assertEquals(R.drawable.miracast_padpointer_on, notifications.getNotification(1).getSmallIcon().getResId());
        assertEquals(app.getString(R.string.noti_btn_on), text(big(1), R.id.noti_toggle_tv));
        assertEquals("com.pantech.app.miracast.PADPOINTER_TUTORIAL", shadowApp.getNextStartedActivity().getAction());

        // The second tap turns the pointer off and starts no activity.
        tapToggle();
        assertEquals(0, pointerSetting());
        assertEquals(app.getString(R.string.noti_btn_off), text(big(1), R.id.noti_toggle_tv));
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void toggleOutsideASessionDoesNothing() {
        // The 0 was written by the teardown in setUp; a toggle outside a session must leave it
        // there and post nothing.
        start(new Intent("com.qualcomm.wfd.service.miracast.toggle"));
        assertEquals(0, pointerSetting());
        assertNull(notifications.getNotification(1));
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void configurationChangeReissuesNotificationsButNotForOrientationAlone() {
        audio("AudioOption_play");
        Notification main = notifications.getNotification(2);
        Notification pointer = notifications.getNotification(1);
        // Copies the current configuration, so only the fields changed below differ from what the
        // service last saw.
        Configuration config = new Configuration(app.getResources().getConfiguration());

        config.setLocale(Locale.FRANCE);
        // A locale change alone must repost both notifications.
        controller.get().onConfigurationChanged(config);
        assertPostedAgain(main, 2);
        assertPostedAgain(pointer, 1);

        main = notifications.getNotification(2);
        pointer = notifications.getNotification(1);
        // Changing only the orientation must leave the same Notification objects posted, which
        // assertSame checks by identity.
        config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.get().onConfigurationChanged(config);
        assertSame(main, notifications.getNotification(2));
        assertSame(pointer, notifications.getNotification(1));
    }

    @Test
    public void wifiTurnedOffEndsTheSession() {
        dirtySession();
        // Disabled Wi-Fi must end the session with the same finish broadcast, result option and
        // toast as a network-error teardown.
        broadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertEndedForWifiLoss();
    }

    @Test
    public void wifiEnablingOrEnabledKeepsTheSessionAndAMissingStateEndsIt() {
        audio("AudioOption_play");
        broadcast(wifiState(WifiManager.WIFI_STATE_ENABLING));
        broadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));
        assertNotNull(notifications.getNotification(2));
        assertNull(sent("com.qualcomm.wfd.service.miracast.finish"));

        // A state change with no EXTRA_WIFI_STATE extra also ends the session.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertNull(notifications.getNotification(2));
    }

    @Test
    public void p2pConnectionLostEndsTheSessionButAConnectedGroupKeepsIt() {
        dirtySession();
        Intent p2p = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // A network info extra in the CONNECTED state keeps the session; the same action with no
        // extra ends it, removes both notifications and resets wlan.miracast.on.
        broadcast(new Intent(p2p).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertNotNull(notifications.getNotification(2));

        broadcast(p2p);
        assertNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(2));
        assertEquals("0", SystemProperties.get("wlan.miracast.on"));
    }

    @Test
    public void networkStatesAreFollowedOnlyDuringASession() {
        Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(DetailedState.OBTAINING_IPADDR, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTING));
        // The same state is broadcast once before and once during the session, and the
        // OBTAINING_IPADDR log line must appear only once, from the broadcast made during the
        // session.
        broadcast(state);
        audio("AudioOption_play");
        broadcast(state);
        int followed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiracastService")) {
            if (item.msg.equals("NetworkInfo.DetailedState.OBTAINING_IPADDR")) followed++;
        }
        assertEquals(1, followed);
    }

    @Test
    public void audioRouteChangesTellWhereTheSoundPlays() {
        // Each pair holds a broadcast that brings up a route and one that drops it: A2DP
        // connected, headset profile connecting, wired headset plug state 1, and dock plug state
        // 1, each followed by its disconnect or state 0.
        Intent[][] routes = {
            {new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED),
             new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)},
            {new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING),
             new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)},
            {new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1), new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)},
            {new Intent(DOCK_PLUG).putExtra("state", 1), new Intent(DOCK_PLUG).putExtra("state", 0)},
        };
        audio("AudioOption_play");
        for (Intent[] route : routes) {
            Notification main = notifications.getNotification(2);
            broadcast(route[0]);
            // The action is the failure message. The first intent of a pair must give the
            // sound-mine toast and repost the session notification, and the second must give the
            // sound-other toast.
            assertEquals(route[0].getAction(), app.getString(R.string.toast_sound_mine), ShadowToast.getTextOfLatestToast());
            assertPostedAgain(main, 2);
            // The reset makes getTextOfLatestToast read only the toast from the second broadcast
            // of the pair.
            ShadowToast.reset();
            broadcast(route[1]);
            assertEquals(route[1].getAction(), app.getString(R.string.toast_sound_other), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void soundToastsAreSilentOutsideASessionOrWithAnotherRoute() {
        Intent a2dp = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        // Before any session, neither an A2DP connect nor a headset plug with no state may show a
        // toast.
        broadcast(a2dp);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        audio("AudioOption_play");
        // The dock's own plug and unplug leave the wired headset's route in place.
        broadcast(new Intent(DOCK_PLUG).putExtra("state", 1));
        broadcast(new Intent(DOCK_PLUG));
        broadcast(a2dp);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void ringingDimsThePointerToggleAndIdleRestoresIt() {
        dirtySession();
        // Ringing in a session shows the call-start toast, writes 0 to the pointer setting and
        // shows the dimmed toggle in place of the active one.
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(toasted(R.string.toast_call_start));
        assertEquals(0, pointerSetting());
        assertEquals(View.VISIBLE, big(1).findViewById(R.id.noti_toggle_button_dimmed).getVisibility());
        assertEquals(View.GONE, big(1).findViewById(R.id.noti_toggle_button).getVisibility());

        // Answering the ringing call announces nothing again.
        ShadowToast.reset();
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(0, ShadowToast.shownToastCount());

        // Returning to idle shows the call-end toast and brings back the active toggle.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(toasted(R.string.toast_call_end));
        assertEquals(View.VISIBLE, big(1).findViewById(R.id.noti_toggle_button).getVisibility());
    }

    @Test
    public void offHookWithoutRingingPausesThePointerAndAnnouncesTheCall() {
        dirtySession();
        // Going off-hook with no ringing first shows both the pause and the call-start toasts,
        // turns the pointer off and dims the toggle.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(toasted(R.string.toast_pause));
        assertTrue(toasted(R.string.toast_call_start));
        assertEquals(0, pointerSetting());
        assertEquals(View.VISIBLE, big(1).findViewById(R.id.noti_toggle_button_dimmed).getVisibility());
    }

    @Test
    public void aStoppedServiceHearsNoMoreWifiNorCalls() {
        audio("AudioOption_play");
        // After destroy, neither a Wi-Fi-off broadcast nor ringing may send the finish broadcast
        // or show a toast.
        controller.destroy();
        broadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(sent("com.qualcomm.wfd.service.miracast.finish"));
        assertEquals(0, ShadowToast.shownToastCount());

        // tearDown destroys a service of its own.
        controller = Robolectric.buildService(MiracastService.class).create();
    }
}
