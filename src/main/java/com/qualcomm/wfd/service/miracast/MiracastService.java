/*
 * Tracks whether a wireless display session is running and keeps two ongoing notifications in step
 * with it: a session notification (id 2) with open and stop actions, and a pointer notification
 * (id 1) whose toggle flips the "virtual_pointer" system setting. Commands arrive as start intents
 * whose action selects the toggle, audio or hdcp branch of onStartCommand. Play and proxy-open
 * extras mark the session connected; the teardown extras, a dropped P2P link and Wi-Fi turning off
 * clear it, cancel both notifications and write "0" to a system property. Receivers and a phone
 * listener registered in onCreate update static flags for Bluetooth, wired headset, dock and
 * calls, which canAudioOut combines to decide whether toasts and notification refreshes happen.
 * onCreate must run first, because most methods use mContext, pContext or tm, which it sets.
 */
package com.qualcomm.wfd.service.miracast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.qualcomm.wfd.service.R;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Every flag and most handles are static, so they outlive one instance; onDestroy nulls the
 * handles but leaves the IS_* flags, so a recreated service starts with the last known session,
 * call and audio state.
 */
public class MiracastService extends Service {
	private static final String ACTION_ANALOG_AUDIO_DOCK_PLUG = "android.intent.action.ANALOG_AUDIO_DOCK_PLUG";
	/**
	 * Set to this service in onCreate and nulled at the very end of onDestroy; system services,
	 * strings and the finish broadcast all go through it.
	 */
	private static Context mContext = null;
	/**
	 * -1 while no pointer notification is tracked, 0 when it was posted with the toggle dimmed, 1
	 * when posted with the toggle active; onConfigurationChanged reads it to rebuild the same
	 * variant.
	 */
	private static int noti_vtp = -1;
	private static int noti_wfd = -1;
	/**
	 * Non-null only between registerCallListen and unregisterCallListen; setCurrentState skips the
	 * call check while it is null.
	 */
	private static TelephonyManager tm = null;
	private static PhoneStateListener mPhoneListener = null;
	/**
	 * Set or cleared only by the hdcp start command, and read when the audio proxy reports it
	 * opened.
	 */
	private static boolean IS_HDCP_CONNECTED = false;
	/**
	 * Set by the Bluetooth receiver and by checkSoundConnections; while true, canAudioOut returns
	 * false.
	 */
	private static boolean IS_BT_CONNECTED = false;
	private static boolean IS_HEADSET_PLUGGED = false;
	private static boolean IS_DOCK_PLUGGED = false;
	/**
	 * The session flag: set by the proxy-opened and play extras, cleared by every teardown path, a
	 * dropped P2P link and Wi-Fi going off. canAudioOut and most branches test it.
	 */
	private static boolean IS_CONNECTED = false;
	/**
	 * True from ringing or off-hook until idle; it blocks the pointer toggle and makes canAudioOut
	 * false.
	 */
	private static boolean IS_CALL_START = false;
    /**
     * -1 means no orientation is known yet, which lets the next configuration change rebuild the
     * notifications.
     */
    private static int oldOrientation = -1;

    /**
     * Themed wrapper built in onCreate and used as the context of every toast.
     */
    private ContextThemeWrapper pContext = null;
    private Notification mVTPNoti = null;
    private Notification mMiracastNoti = null;
	private NotificationManager mVTPNotiManager = null;
	/**
	 * Both managers are fetched lazily from the same notification service, so either one can
	 * cancel either id.
	 */
	private NotificationManager mMiracastNotiManager = null;
	private IntentFilter wifip2pIntentFilter = new IntentFilter();

	private static BluetoothAdapter mBluetoothAdapter = null;
	private static BluetoothA2dp mBluetoothA2dp = null;
	private static BluetoothHeadset mBluetoothHeadset = null;
    /**
     * Static and built only while null; onDestroy nulls it after unregistering, so each new
     * service instance builds a fresh receiver.
     */
    private static BroadcastReceiver mReceiver = null;
	/**
	 * True from OBTAINING_IPADDR until CONNECTED, DISCONNECTING or DISCONNECTED; only updated
	 * while a session is running.
	 */
	private static boolean mConnectingWiFi = false;
	private static DisplayManager mDisplayManager = null;
	/**
	 * Last P2P network info seen by the P2P receiver; the network-error teardown logs it.
	 */
	private static NetworkInfo networkInfo = null;

    /**
     * A P2P connection broadcast with missing info or a link that is not connected ends a running
     * session: flag off, notifications cancelled, property set to "0".
     */
    private BroadcastReceiver mWiFiP2pBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)){
                Log.d("MiracastService", "WIFI_P2P_CONNECTION_CHANGED_ACTION is miracast Connected? :"+IS_CONNECTED);
                networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // A null extra counts as disconnected, so a broadcast without network info still
                // ends the session.
                if(networkInfo == null || !networkInfo.isConnected()){
                    if(networkInfo == null){
                        Log.d("MiracastService", "WIFI_P2P_CONNECTION_CHANGED_ACTION net info : null");
                    }else{
                        Log.d("MiracastService", "WIFI_P2P_CONNECTION_CHANGED_ACTION net info : "+networkInfo.toString());
                    }
                    // The flag guard makes teardown happen once; repeated disconnect broadcasts
                    // find IS_CONNECTED false and only log.
                    if(IS_CONNECTED) {
                    	IS_CONNECTED = false;
                    	unregisterNotification();
                        Log.d("MiracastService", "WIFI_P2P_CONNECTION_CHANGED_ACTION : setMiracastProp false");
                        setMiracastProp(false);
                    }
                }else{
                    Log.d("MiracastService", "WIFI_P2P_CONNECTION_CHANGED_ACTION net info : " + networkInfo.toString());
                }
            }
        }
    };

    /**
     * Turning Wi-Fi off ends a running session: other components get the finish broadcast, a toast
     * is shown and the session state is cleared.
     */
    private BroadcastReceiver mWiFiBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("MiracastService", "WIFI_STATE_CHANGED_ACTION? :"+action);

            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
                Log.d("MiracastService", "WIFI_STATE_CHANGED_ACTION is miracast Connected? :"+IS_CONNECTED);
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);

                // Only ENABLING and ENABLED keep the session. DISABLING, DISABLED, UNKNOWN, or a
                // missing extra (defaulted to UNKNOWN) pass both checks and end it.
                if (WifiManager.WIFI_STATE_ENABLING != wifiState) {
                    if (WifiManager.WIFI_STATE_ENABLED != wifiState) {
                        if (true == IS_CONNECTED) {
                            // Sent before the local state is cleared, so listeners see the finish
                            // while this service still counts the session as connected.
                            Intent finishIntent = new Intent("com.qualcomm.wfd.service.miracast.finish");
                            mContext.sendBroadcast(finishIntent);
                            
                            Toast.makeText(pContext, R.string.toast_wifi_off, Toast.LENGTH_SHORT).show();
                            // Passing false broadcasts option value 5 to the settings control.
                            controlEasysettingStatus(false);
                            IS_CONNECTED = false;
                            unregisterNotification();
                            Log.d("MiracastService", "WIFI_STATE_CHANGED_ACTION : setMiracastProp false");
                            setMiracastProp(false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Keeps the A2DP and headset profile proxies while the profile services are connected and
     * drops each one on disconnect.
     */
    private  BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = null;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    /**
     * Follows the Wi-Fi station link through its detailed states while a session runs, keeping
     * mConnectingWiFi true while an IP address is being obtained.
     */
    private BroadcastReceiver mNetStatusBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                AppLog.d("MiracastService", "NETWORK_STATE_CHANGED_ACTION");
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // With no session, or no network info, the broadcast is ignored and
                // mConnectingWiFi keeps its previous value.
                if ((netInfo != null) && (IS_CONNECTED)) {
                    AppLog.d("MiracastService", "NETWORK_STATE_CHANGED_ACTION - " + netInfo.getDetailedState());
                    if (netInfo.getDetailedState().equals(DetailedState.CONNECTING)) {
                        AppLog.d("MiracastService", "NetworkInfo.DetailedState.CONNECTING");
                    } else  if (netInfo.getDetailedState().equals(DetailedState.OBTAINING_IPADDR)) {
                        AppLog.d("MiracastService", "NetworkInfo.DetailedState.OBTAINING_IPADDR");
                        mConnectingWiFi = true;
                    } else  if (netInfo.getDetailedState().equals(DetailedState.CONNECTED))  {
                        AppLog.d("MiracastService", "NetworkInfo.DetailedState.CONNECTED");
                        if ((mConnectingWiFi) && (mDisplayManager != null)) {
                        }
                        mConnectingWiFi = false;
                    } else if (netInfo.getDetailedState().equals(DetailedState.DISCONNECTING)) {
                        AppLog.d("MiracastService", "NetworkInfo.DetailedState.DISCONNECTING");
                        mConnectingWiFi = false;
                    } else if (netInfo.getDetailedState().equals(DetailedState.DISCONNECTED)) {
                        AppLog.d("MiracastService", "NetworkInfo.DetailedState.DISCONNECTED");
                        mConnectingWiFi = false;
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.e("MiracastService", "onCreate service");
        Configuration config = getResources().getConfiguration();
        oldOrientation = config.orientation;

        // Must come before registerCallListen, which fetches the telephony service through
        // mContext.
        mContext = this;
		mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // The numeric theme resource id is passed as it stands; only toasts use this context.
        pContext = new ContextThemeWrapper(mContext, 16974597);
        
        registerCallListen();

        wifip2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // The three Wi-Fi receivers are registered on every create and unregistered in onDestroy,
        // so each create must be matched by a destroy.
        registerReceiver(mWiFiP2pBR, wifip2pIntentFilter);
        registerReceiver(mWiFiBR, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        registerReceiver(mNetStatusBR, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        AppLog.e("MiracastService", "onCreate service : register wifi state changed action");

        if (mReceiver == null) {
	        
	        // Each branch updates one audio-sink flag and, when canAudioOut allows, shows a toast
	        // and reposts the session notification.
	        mReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                Log.d("MiracastService", "Received intent: " + intent.toUri(0));
	                String action = intent.getAction();
	                
	                if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
	                    int btState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
	                                                   BluetoothProfile.STATE_DISCONNECTED);
	                    // A plain CONNECTED event only sets the flag. If a CONNECTING event
	                    // already set it, nothing more happens.
	                    if (btState == BluetoothProfile.STATE_CONNECTED && !IS_BT_CONNECTED) {
	                        IS_BT_CONNECTED = true;
	                    } else if (btState == BluetoothProfile.STATE_DISCONNECTED) {
	                        IS_BT_CONNECTED = false;
	                        
	                        if (IS_CONNECTED) {
	                            if(canAudioOut()) {
	                                Toast.makeText(pContext, R.string.toast_sound_other, Toast.LENGTH_SHORT).show();
	                                setWFDNotification();
	                            }
	                        } else {
	                            Log.d("MiracastService", "Session state is not PLAY, not broadcasting intent");
	                        }
	                    } else if (btState == BluetoothProfile.STATE_CONNECTING && !IS_BT_CONNECTED) {
	                        if (IS_CONNECTED) {
	                            if(canAudioOut()) {
	                                Log.d("MiracastService", "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED!!!!!!!");
	                                Toast.makeText(pContext, R.string.toast_sound_mine, Toast.LENGTH_SHORT).show();
	                                setWFDNotification();
	                            }
	                            IS_BT_CONNECTED = true;
	                        } else {
	                            Log.d("MiracastService", "Session state is not PLAY, not broadcasting intent");
	                        }
	                    } else {
	                        Log.d("MiracastService", "Some other btState: " + btState);
	                    }
	                } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
	                    int btState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
	                                                   BluetoothProfile.STATE_DISCONNECTED);
	                    if (btState == BluetoothProfile.STATE_CONNECTED && !IS_BT_CONNECTED) {
	                        Log.d("MiracastService", "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED!!!!!!!");

	                        if(canAudioOut()) {
	                            Toast.makeText(pContext, R.string.toast_sound_mine, Toast.LENGTH_SHORT).show();
	                            setWFDNotification();
	                        }
	                        IS_BT_CONNECTED = true;
	                    } else if (btState == BluetoothProfile.STATE_DISCONNECTED) {
	                        IS_BT_CONNECTED = false;
	                        
	                        if (IS_CONNECTED) {
	                            if(canAudioOut()) {
	                                Toast.makeText(pContext, R.string.toast_sound_other, Toast.LENGTH_SHORT).show();
	                                setWFDNotification();
	                            }
	                        } else {
	                            Log.d("MiracastService", "Session state is not PLAY, not broadcasting intent");
	                        }
	                    } else if (btState == BluetoothProfile.STATE_CONNECTING && !IS_BT_CONNECTED) {
	                        if (IS_CONNECTED) {
	                            Log.d("MiracastService", "BluetoothProfile.STATE_CONNECTING!!!!!!!");
	                        } else {
	                            Log.d("MiracastService", "Session state is not PLAY, not broadcasting intent");
	                        }
	                    } else {
	                        Log.d("MiracastService", "Some other btState: " + btState);
	                    }
	                } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
	                    int state = intent.getIntExtra("state", 0);

	                    if(state == 1) {
	                        // On plug, canAudioOut is checked before the flag is set; on unplug,
	                        // after it is cleared, so each toast reflects the phone being the sink
	                        // before or after the change.
	                        if(canAudioOut()) {
	                            AppLog.i("MiracastService", "onStartCommand : do "+Intent.ACTION_HEADSET_PLUG+": OTHER DEVICE");
	                            Toast.makeText(pContext, R.string.toast_sound_mine, Toast.LENGTH_SHORT).show();
	                            setWFDNotification();
	                        }
	                        IS_HEADSET_PLUGGED = true;
	                    } else {
	                        IS_HEADSET_PLUGGED = false;
	                        
	                        if(canAudioOut()) {
	                            Toast.makeText(pContext, R.string.toast_sound_other, Toast.LENGTH_SHORT).show();
	                            setWFDNotification();
	                        }
	                    }
	                } else if (action.equals(ACTION_ANALOG_AUDIO_DOCK_PLUG)) {
	                    int state = intent.getIntExtra("state", 0);

	                    if(state == 1) {
	                        if(canAudioOut()) {
	                            AppLog.i("MiracastService", "onStartCommand : do " + ACTION_ANALOG_AUDIO_DOCK_PLUG+": OTHER DEVICE");
	                            Toast.makeText(pContext, R.string.toast_sound_mine, Toast.LENGTH_SHORT).show();
	                            setWFDNotification();
	                        }
	                        IS_DOCK_PLUGGED = true;
	                    } else {
	                        IS_DOCK_PLUGGED = false;
	                        
	                        if(canAudioOut()) {
	                            Toast.makeText(pContext, R.string.toast_sound_other, Toast.LENGTH_SHORT).show();
	                            setWFDNotification();
	                        }
	                    }
	                }
	            }
	        };
        }
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(ACTION_ANALOG_AUDIO_DOCK_PLUG);
        // The same receiver serves the Bluetooth profile changes and the headset and dock plug
        // events.
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterCallListen();
        unregisterReceiver(mWiFiP2pBR);
        unregisterReceiver(mWiFiBR);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mNetStatusBR);
        
        mVTPNoti = null;
        mMiracastNoti = null;
        mVTPNotiManager = null;
        mMiracastNotiManager = null;
        wifip2pIntentFilter = null;
        mBluetoothAdapter = null;
        mBluetoothA2dp = null;
        mBluetoothHeadset = null;
		mDisplayManager = null;
        
        mPhoneListener = null;
        mReceiver = null;
        mWiFiP2pBR = null;
        mWiFiBR = null;
        mNetStatusBR = null;
		networkInfo = null;
        // Resetting to -1 makes the next instance treat its first configuration change as a
        // rebuild instead of a rotation.
        oldOrientation = -1;
		
        mContext = null;
        pContext= null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            AppLog.e("MiracastService", "onStartCommand : service restarted");
            onBind(intent);
            return super.onStartCommand(intent, flags, startId);
        } else {
            String action = intent.getAction();
            
            // The pointer toggle is ignored unless a session runs and no call is active. It
            // inverts the stored setting and reposts both notifications so the icons match.
            if ("com.qualcomm.wfd.service.miracast.toggle".equals(action)) {
                if (true == IS_CONNECTED && !IS_CALL_START) {
                    AppLog.i("MiracastService", "onStartCommand : do "+intent.getAction());
                    saveVTP(!getVTP());

                    AppLog.i("MiracastService", "onStartCommand : cancel notifications and notify again");
                    // Both ids are cancelled and posted again, which refreshes the custom views
                    // with the new pointer state.
                    mMiracastNotiManager.cancel(2);
                    mVTPNotiManager.cancel(1);

                    if(IS_CONNECTED) {
                        setVTPNotification(true);
                        setWFDNotification();
                    }

                    collapseStatusBar();

                    // Only the first toggle ever, as tracked in preferences, launches the tutorial
                    // activity for the current user.
                    if (isFirstTutorialCall()) {
                        Intent padpointerIntent = new Intent("com.pantech.app.miracast.PADPOINTER_TUTORIAL");
                        padpointerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivityAsUser(padpointerIntent, UserHandle.CURRENT);
                    }
                }
            } else if ("com.qualcomm.wfd.service.miracast.audio".equals(action)) {
                // The extras are tested in this order and only the first true one is handled.
                // Example: an intent with both "AudioOption_play" and "AudioOption_teardown" true
                // runs only the play branch.
                if (intent.getBooleanExtra("AudioOption_audioproxy_opened", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_audioproxy_opened");
                    // Marks the session and posts only the session notification; the pointer
                    // notification waits for the play extra.
                    IS_CONNECTED = true;
                    AppLog.i("MiracastService", "can out "+canAudioOut());
                    setWFDNotification();
                    AppLog.i("MiracastService", "IS_HDCP_CONNECTED :  " + IS_HDCP_CONNECTED);
                    // The toast is shown only when HDCP is not marked connected and that directory
                    // exists on the device.
                    if (!IS_HDCP_CONNECTED) {
                        File logDirectory = new File("/secure/dxhdcp2");
                        if (logDirectory.exists() && logDirectory.isDirectory()) {
                            Toast.makeText(pContext, R.string.toast_hdcp_disconnected, Toast.LENGTH_SHORT).show();
                        	IS_HDCP_CONNECTED = false;
                        }
                    }
                } else if (intent.getBooleanExtra("AudioOption_audioproxy_closed", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_audioproxy_closed");
                } else if (intent.getBooleanExtra("AudioOption_play", false)) {
                    // setCurrentState runs before the notifications are posted, so call and audio
                    // flags match the device when the session starts.
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_play");
                	IS_CONNECTED = true;
                    setCurrentState(mContext);
                	registerNotification();
                } else if (intent.getBooleanExtra("AudioOption_pause", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_pause");
                } else if (intent.getBooleanExtra("AudioOption_standby", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_standby");
                } else if (intent.getBooleanExtra("AudioOption_teardown", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_teardown");
                    // The end toast appears only if a session was running; the clearing below
                    // always runs, so a repeated teardown is harmless.
                    if(IS_CONNECTED){
                       Toast.makeText(pContext, R.string.toast_end, Toast.LENGTH_SHORT).show();
                    }
                    IS_CONNECTED = false;
                    unregisterNotification();
                    Log.d("MiracastService", "onStartCommand : do AudioOption_teardown : setMiracastProp false");
                    setMiracastProp(false);
                } else if (intent.getBooleanExtra("AudioOption_teardown_neterr", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_teardown_neterr");
                    if (networkInfo == null) {
                        AppLog.i("MiracastService", "onStartCommand : networkInfo == null ");
                    } else {
                        AppLog.i("MiracastService", "onStartCommand :  networkInfo == " + networkInfo.toString());
                    }

                    // Finish broadcast, toast and settings-control update happen only for a
                    // running session; the flag, notifications and property are reset either way.
                    if(IS_CONNECTED){
                        Intent finishIntent = new Intent("com.qualcomm.wfd.service.miracast.finish");
                        mContext.sendBroadcast(finishIntent);
                    
                        Toast.makeText(pContext, R.string.toast_wifi_off, Toast.LENGTH_SHORT).show();
                        controlEasysettingStatus(false);
                    }
                    IS_CONNECTED = false;
                	unregisterNotification();
                    Log.d("MiracastService", "onStartCommand : do AudioOption_teardown_neterr : setMiracastProp false");
                    setMiracastProp(false);
                } else if (intent.getBooleanExtra("AudioOption_teardown_videoerr", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do AudioOption_teardown_videoerr");
                    AppLog.i("MiracastService", "onStartCommand : is connected ? " + IS_CONNECTED);
                    
                    // This toast is shown even when no session was running.
                    Toast.makeText(pContext, R.string.toast_video_runtime_error, Toast.LENGTH_SHORT).show();
                	IS_CONNECTED = false;
                    unregisterNotification();
                    Log.d("MiracastService", "onStartCommand : do AudioOption_teardown_videoerr : setMiracastProp false");
                    setMiracastProp(false);
                }
            } else if ("com.qualcomm.wfd.service.miracast.hdcp".equals(action)) {
                if (intent.getBooleanExtra("hdcp_connect_success", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do hdcp_connect_success");
                    IS_HDCP_CONNECTED = true;
                } else if (intent.getBooleanExtra("hdcp_connect_fail", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do hdcp_connect_fail");
                	IS_HDCP_CONNECTED = false;
                } else if (intent.getBooleanExtra("hdcp_enfore_fail", false)) {
                    AppLog.i("MiracastService", "onStartCommand : do hdcp_enfore_fail");
                	IS_HDCP_CONNECTED = false;
                }
            }
            
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Posts the session notification, then the pointer notification with its toggle active.
     */
    private void registerNotification(){
    	AppLog.d("MiracastService", "registerNotification ");
    	
		setWFDNotification();
		setVTPNotification(true);
    }
    
    /**
     * Cancels both notifications; the stored pointer setting is also turned off.
     */
    public void unregisterNotification(){
		cancelNotification();
    }

    /**
     * The call flag is set even with no session. During a session the pointer is turned off and
     * its notification reposted with the toggle dimmed, so it cannot be switched on during the
     * call.
     */
    private void setStartCall(){
    	IS_CALL_START = true;
    	if(true == IS_CONNECTED) {
            AppLog.i("MiracastService", "setStartCall");
        	setWFDNotification();
    		saveVTP(false);
    		setVTPNotification(false);
    	}
    }

    /**
     * Reads the "virtual_pointer" system setting: any nonzero value gives true, 0 gives false, and
     * a missing setting is logged and gives false. Example: a stored 1 returns true.
     */
    private boolean getVTP() {
        int state = 0;
        boolean ret = false;

        try {
            state = Settings.System.getInt(getApplicationContext().getContentResolver(), "virtual_pointer");
            if (state != 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            AppLog.e("MiracastService", "Not Found Exception:" + e);
        }

        return ret;
    }

    /**
     * Stores 1 for true and 0 for false, the form getVTP reads back.
     */
    private void saveVTP(boolean b) {
        Settings.System.putInt(getApplicationContext().getContentResolver(), "virtual_pointer", b?1:0);
    }

    /**
     * bState picks an active toggle (true) or a dimmed one that cannot be clicked (false). Icons
     * and labels follow the current pointer setting: when the pointer is on, the main image shows
     * the on icon while the toggle image shows the off icon, and the text is noti_btn_on.
     */
    private void setVTPNotification(boolean bState) {
        AppLog.i("MiracastService", "setVTPNotification "+bState);

        // Recorded before the notification is built, so onConfigurationChanged can rebuild the
        // same variant later.
        noti_vtp = bState?1:0;

        boolean bVTPstate = getVTP();
    	int iVTPIconOn = R.drawable.miracast_padpointer_on;
    	int iVTPIconOff = R.drawable.miracast_padpointer_off;
        
    	Intent intent = new Intent();
    	intent.setClassName(mContext, MiracastService.class.getName());
    	intent.setAction("com.qualcomm.wfd.service.miracast.toggle");
        // The toggle click is delivered back to this service as a start command.
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for the same intent before creating
        // this one.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
    	Intent pStartintent = new Intent("com.pantech.app.miracast.PADPOINTER_TUTORIAL");
    	pStartintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
    			Intent.FLAG_ACTIVITY_CLEAR_TOP |
    			Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pendingcontent = PendingIntent.getActivityAsUser(getApplicationContext(), 0, pStartintent, PendingIntent.FLAG_IMMUTABLE, null, UserHandle.CURRENT);
        
        Notification.Builder notiBuilder = new Notification.Builder(getApplicationContext())
		        											.setSmallIcon(bVTPstate?iVTPIconOn:iVTPIconOff);
        
        mVTPNoti = notiBuilder.build();
        
        RemoteViews mVRemoteViewBig = new RemoteViews(getPackageName(), R.layout.wfdvtp_noti);
        // Both views inflate the same layout; the collapsed view hides the button row and the
        // padpointer text meant for the expanded view.
        RemoteViews mVRemoteViewSmall = new RemoteViews(getPackageName(), R.layout.wfdvtp_noti);
        mVRemoteViewSmall.setViewVisibility(R.id.noti_buttons, View.GONE);

        mVRemoteViewSmall.setImageViewResource(R.id.noti_img, bVTPstate?iVTPIconOn:iVTPIconOff);
        
        mVRemoteViewBig.setImageViewResource(R.id.noti_img, bVTPstate?iVTPIconOn:iVTPIconOff);
        mVRemoteViewBig.setOnClickPendingIntent(R.id.noti_button_tips, pendingcontent);
        
        if (bState) {
        	mVRemoteViewBig.setViewVisibility(R.id.noti_toggle_button, View.VISIBLE);
            mVRemoteViewBig.setViewVisibility(R.id.noti_toggle_button_dimmed, View.GONE);
        	mVRemoteViewBig.setOnClickPendingIntent(R.id.noti_toggle_button, pendingIntent);
        	mVRemoteViewBig.setImageViewResource(R.id.noti_toggle_img, bVTPstate?iVTPIconOff:iVTPIconOn);
        	mVRemoteViewBig.setTextViewText(R.id.noti_toggle_tv, bVTPstate?mContext.getString(R.string.noti_btn_on):mContext.getString(R.string.noti_btn_off));
        } else {
            mVRemoteViewBig.setViewVisibility(R.id.noti_toggle_button_dimmed, View.VISIBLE);
        	mVRemoteViewBig.setViewVisibility(R.id.noti_toggle_button, View.GONE);
        	// The dimmed toggle gets a null click intent, so tapping it does nothing.
        	mVRemoteViewBig.setOnClickPendingIntent(R.id.noti_toggle_button_dimmed, null);
        	mVRemoteViewBig.setImageViewResource(R.id.noti_toggle_img_dimmed, bVTPstate?iVTPIconOff:iVTPIconOn);
        	mVRemoteViewBig.setTextViewText(R.id.noti_toggle_tv_dimmed, bVTPstate?mContext.getString(R.string.noti_btn_on):mContext.getString(R.string.noti_btn_off));
        }
        
        mVRemoteViewBig.setViewVisibility(R.id.noti_padpointertext, View.VISIBLE);
        mVRemoteViewBig.setViewVisibility(R.id.noti_padpointertext_small, View.GONE);
        mVRemoteViewSmall.setViewVisibility(R.id.noti_padpointertext, View.GONE);
        mVRemoteViewSmall.setViewVisibility(R.id.noti_padpointertext_small, View.VISIBLE);
        
        // The custom views replace what the builder would show; the builder only supplies the
        // small icon.
        mVTPNoti.bigContentView = mVRemoteViewBig;
        mVTPNoti.contentView = mVRemoteViewSmall;
        mVTPNoti.number = 1;
        // Ongoing and no-clear flags keep the notification up until it is cancelled in code.
        mVTPNoti.flags = mVTPNoti.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        
        if (mVTPNotiManager == null) {
        	mVTPNotiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        // Posting with id 1 again replaces the existing pointer notification instead of adding
        // one.
        mVTPNotiManager.notify(1, mVTPNoti);
    }

    /**
     * Builds the same session notification on every call and posts it under id 2, so callers use
     * it as a refresh.
     */
    private void setWFDNotification() {
        AppLog.i("MiracastService", "setWFDNotification ");

    	Intent pintent = new Intent("com.pantech.app.miracast.MIRACAST_MAIN");
    	pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
    			Intent.FLAG_ACTIVITY_CLEAR_TOP |
    			Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	
        // Both activity pending intents use request code 0, but their actions differ, so the
        // system keeps them as separate pending intents.
        PendingIntent mMiracastPendingIntent = PendingIntent.getActivityAsUser(getApplicationContext(), 0, pintent, PendingIntent.FLAG_IMMUTABLE, null, UserHandle.CURRENT);

    	Intent actionStopintent = new Intent("com.pantech.app.miracast.MIRACAST_STOP");
    	actionStopintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
    			Intent.FLAG_ACTIVITY_CLEAR_TOP |
    			Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	// The stop activity receives "finishScreenSending" with value 0.
    	actionStopintent.putExtra("finishScreenSending", 0);
        PendingIntent pendingActionStop = PendingIntent.getActivityAsUser(getApplicationContext(), 0, actionStopintent, PendingIntent.FLAG_IMMUTABLE, null, UserHandle.CURRENT);

        Notification.Builder notiBuilder = new Notification.Builder(getApplicationContext())
                                                .setSmallIcon(R.drawable.miracast_on);
        mMiracastNoti = notiBuilder.build();

        RemoteViews mVRemoteViewBig = new RemoteViews(getPackageName(), R.layout.miracast_noti);
        RemoteViews mVRemoteViewSmall = new RemoteViews(getPackageName(), R.layout.miracast_noti);
        // The stop button lives in the button row, which only the expanded view shows; both views
        // open the main activity when tapped.
        mVRemoteViewSmall.setViewVisibility(R.id.miracast_noti_buttons, View.GONE);
        mVRemoteViewBig.setOnClickPendingIntent(R.id.miracast_noti_stop_button, pendingActionStop);
        mVRemoteViewBig.setOnClickPendingIntent(R.id.miracast_noti_main_layout, mMiracastPendingIntent);
        mVRemoteViewSmall.setOnClickPendingIntent(R.id.miracast_noti_main_layout, mMiracastPendingIntent);
        
        mVRemoteViewBig.setTextViewText(R.id.miracast_noti_title, mContext.getString(R.string.noti_wfd_title));
        mVRemoteViewBig.setTextViewText(R.id.miracast_noti_desc, mContext.getString(R.string.noti_wfd_desc));
        mVRemoteViewBig.setTextViewText(R.id.miracast_stop, mContext.getString(R.string.stop));
        mVRemoteViewSmall.setTextViewText(R.id.miracast_noti_title, mContext.getString(R.string.noti_wfd_title));
        mVRemoteViewSmall.setTextViewText(R.id.miracast_noti_desc, mContext.getString(R.string.noti_wfd_desc));
        
        mMiracastNoti.bigContentView = mVRemoteViewBig;
        mMiracastNoti.contentView = mVRemoteViewSmall;
        mMiracastNoti.number = 2;
        mMiracastNoti.flags = mMiracastNoti.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        
        if (mMiracastNotiManager == null) {
        	mMiracastNotiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        mMiracastNotiManager.notify(2, mMiracastNoti);
    }

    /**
     * The managers are fetched first because a teardown can arrive before anything was posted.
     * After cancelling ids 1 and 2 it turns the pointer setting off and resets both markers to -1.
     */
    private void cancelNotification() {
        if (mVTPNotiManager == null) {
            mVTPNotiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }

        if (mMiracastNotiManager == null) {
            mMiracastNotiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }

        mVTPNotiManager.cancel(1);
        mMiracastNotiManager.cancel(2);
        saveVTP(false);
        noti_wfd = -1;
        noti_vtp = -1;
    }

    /**
     * LISTEN_NONE stops call callbacks for the listener; nulling tm then disables the call check
     * in setCurrentState.
     */
    private void unregisterCallListen() {
        if (tm == null) {
            tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        tm = null;
    }

    /**
     * Any earlier registration is removed first, so the telephony service never holds two
     * listeners from this service.
     */
    private void registerCallListen() {
        if(tm != null)
        {
            unregisterCallListen();
        }
        
        tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        
        mPhoneListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                Log.i("MiracastService", "PhoneStateListener : phone call state changed");
                // The toast check must come before IS_CALL_START is set, because canAudioOut
                // returns false once a call is flagged. The pause toast reads the pointer before
                // setStartCall turns it off and dims its toggle.
                if(state == TelephonyManager.CALL_STATE_RINGING)    //전화 걸려 옴
                {
                    AppLog.d("MiracastService", "PhoneStateListener : ringing "+incomingNumber);

                    if(canAudioOut()) {
                     	Toast.makeText(pContext, R.string.toast_call_start, Toast.LENGTH_SHORT).show();
                    }
                    IS_CALL_START = true;

                    // IS_CALL_START was just set, so this reduces to whether a session is running;
                    // the pause toast only appears while the pointer is still on.
                    if(true == IS_CONNECTED&& true == IS_CALL_START){
                        if(getVTP()){
                        	Toast.makeText(pContext, R.string.toast_pause, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Called on every ringing event, so the call flag is set and, during a
                    // session, the pointer is turned off.
                    setStartCall();
                } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    // Only a call that began while connected is undone: the pointer stays off but
                    // its toggle becomes active again, and both notifications are reposted.
                    if(true == IS_CONNECTED&& true == IS_CALL_START){
                        AppLog.d("MiracastService", "PhoneStateListener : IDLE ");
                        saveVTP(false);
                        setVTPNotification(true);
            	        setWFDNotification();
                        IS_CALL_START = false;

                        // IS_CALL_START is already false here, so canAudioOut can return true and
                        // the call-end toast appear when no other sink is attached.
                        if(canAudioOut()) {
                            AppLog.d("MiracastService", "PhoneStateListener : view end call toast ");
                            if(!(IS_BT_CONNECTED||IS_HEADSET_PLUGGED||IS_DOCK_PLUGGED)){
                                Toast.makeText(pContext, R.string.toast_call_end, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                        // Cleared even without a session, so an idle event always ends the call
                        // state.
                        IS_CALL_START = false;
                } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    AppLog.d("MiracastService", "PhoneStateListener : OFFHOOK "+incomingNumber);

                    // If ringing came first, IS_CALL_START is already true and both toasts are
                    // skipped; only a call started from idle, such as an outgoing one, shows them.
                    if(true == IS_CONNECTED&& !IS_CALL_START){
                        if(getVTP()){
            		        Toast.makeText(pContext, R.string.toast_pause, Toast.LENGTH_SHORT).show();
                        }
                        // canAudioOut is checked before the flag is set, since it returns false
                        // once IS_CALL_START is true.
                        if(canAudioOut()) {
	                        Toast.makeText(pContext, R.string.toast_call_start, Toast.LENGTH_SHORT).show();
                        }
                        IS_CALL_START = true;
                    }
                    // Runs for every off-hook event, reposting notifications again even if ringing
                    // already did.
                    setStartCall();
                }
                
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * True only when a session runs and neither a Bluetooth device, a dock or a wired headset is
     * attached nor a call is active. Example: connected with a headset plugged gives false.
     */
    private boolean canAudioOut(){
        Log.d("MiracastService", "canAudioOut Conn["+IS_CONNECTED+
                                            "] bt["+IS_BT_CONNECTED+
                                            "] dock["+IS_DOCK_PLUGGED+
                                            "] headset["+IS_HEADSET_PLUGGED+
                                            "] call["+IS_CALL_START+"]");
    	return true == IS_CONNECTED&& !(IS_BT_CONNECTED||IS_DOCK_PLUGGED||IS_HEADSET_PLUGGED||IS_CALL_START);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

        Log.d("MiracastService", "MiracastService configuration changed");
        Log.d("MiracastService", "MiracastService configuration - locale :"+newConfig.locale.toString());
        Log.d("MiracastService", "MiracastService configuration - my locale :"+mContext.getResources().getConfiguration().locale.toString());
        mContext.getResources().updateConfiguration(newConfig, mContext.getResources().getDisplayMetrics());

        // A rotation, once an orientation is known, only records the new value and leaves the
        // notifications as they are.
        if ((oldOrientation != -1) && (oldOrientation != newConfig.orientation)) {
            Log.d("MiracastService", "MiracastService configuration - orientation changed. return.");
            oldOrientation = newConfig.orientation;
            return;
        } else {
            oldOrientation = newConfig.orientation;
            Log.d("MiracastService", "MiracastService configuration - noti state : wfd;" +noti_wfd + ", vtp;" + noti_vtp);
            // Any other change, such as a locale switch, cancels both notifications and rebuilds
            // them below with refreshed text.
            if(mMiracastNotiManager != null){
                Log.d("MiracastService", "MiracastService configuration - mMiracastNotiManager == NULL");
                mMiracastNotiManager.cancel(2);
            }
            
            if(mVTPNotiManager != null){
                Log.d("MiracastService", "MiracastService configuration - mVTPNotiManager == NULL");
                mVTPNotiManager.cancel(1);
            }

            // -1 and 1 both rebuild an active toggle, 0 rebuilds the dimmed one; nothing is posted
            // without a session. Example: noti_vtp 0 during a call gives a dimmed toggle again.
            switch (noti_vtp){
                case -1:
                    if(IS_CONNECTED) setVTPNotification(true); 
                    break;
                case 0:
                    if(IS_CONNECTED) setVTPNotification(false); 
                    break;
                case 1:
                    if(IS_CONNECTED) setVTPNotification(true); 
                    break;
                default:
                break;
            }

            if(IS_CONNECTED) setWFDNotification();
        }
    }

    
    /**
     * Returns true once for the app's data, then stores "TutorialSecondTime" so later calls return
     * false. apply() writes in the background, so the flag is in memory at once even before it
     * reaches disk.
     */
    private boolean isFirstTutorialCall() {
        SharedPreferences mPref = getSharedPreferences("WFDVTP", MODE_PRIVATE);
        boolean mResult = false;

        if (!mPref.getBoolean("TutorialSecondTime", false)) {
            mResult = true;
            SharedPreferences.Editor edit = mPref.edit();
            edit.putBoolean("TutorialSecondTime", true);
            edit.apply();
        }

        return mResult;
    }

    /**
     * Replaces event-driven flags with the current device state, so a session that starts mid-call
     * or with a headset attached is treated correctly.
     */
    private void setCurrentState(Context context) {
	    Log.d("MiracastService", "setCurrentState Conn["+IS_CONNECTED+
	                                        "] bt["+IS_BT_CONNECTED+
	                                        "] dock["+IS_DOCK_PLUGGED+
	                                        "] headset["+IS_HEADSET_PLUGGED+
	                                        "] call["+IS_CALL_START+"]");

        // check call
        if(tm == null) {
            AppLog.d("MiracastService", "setCurrentState tm == null");
        } else {
            int callState = tm.getCallState();
            // Off-hook and ringing both count as a call; any unexpected value leaves IS_CALL_START
            // unchanged.
            switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                AppLog.d("MiracastService", "setCurrentState call state : CALL_STATE_IDLE");
            	IS_CALL_START = false;
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                AppLog.d("MiracastService", "setCurrentState call state : CALL_STATE_OFFHOOK");
            	IS_CALL_START = true;
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                AppLog.d("MiracastService", "setCurrentState call state : CALL_STATE_RINGING");
            	IS_CALL_START = true;
                break;
            default:
                AppLog.d("MiracastService", "setCurrentState call state :" +callState);
                break;
            }
        }

        // connected earphone
        checkSoundConnections();
    }

    /**
     * Overwrites the wired headset and Bluetooth flags from AudioManager; the Bluetooth flag
     * follows A2DP only, and the dock flag is left unchanged.
     */
    private void checkSoundConnections() {
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        IS_HEADSET_PLUGGED = am.isWiredHeadsetOn();
        IS_BT_CONNECTED = am.isBluetoothA2dpOn();
    	
        AppLog.i("MiracastService", "onCreate wired headset : "+IS_HEADSET_PLUGGED);
        AppLog.i("MiracastService", "onCreate wired BT : "+IS_BT_CONNECTED);
    }

    /**
     * Writes "1" or "0" to the "wlan.miracast.on" system property.
     */
    public void setMiracastProp(boolean isOn) {
        AppLog.e("MiracastService", "setMiracastProp called- "+isOn);
        
        if (isOn) {
            SystemProperties.set("wlan.miracast.on", "1");
        } else {
            SystemProperties.set("wlan.miracast.on", "0");
        }
    }

    /**
     * The collapse method is looked up by reflection under its SDK-dependent name; any failure is
     * swallowed and the status bar stays as it is.
     */
    private void collapseStatusBar() {
        try {
            Object statusbarService = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                collapse = statusbarManager.getMethod("collapse");
            } else {
                collapse = statusbarManager.getMethod("collapsePanels");
            }

            collapse.setAccessible(true);
            collapse.invoke(statusbarService);
        } catch (Exception e) {}
    }

    /**
     * Broadcasts option value 6 for true and 5 for false under the "notification_btn_option"
     * extra.
     */
    private void controlEasysettingStatus(boolean bIsOn){
        AppLog.e("MiracastService", "control EasySetting Button Status :: " + bIsOn);
        
        Intent easysetControlIntent = new Intent("miracast.notification_result");
        easysetControlIntent.putExtra("notification_btn_option", bIsOn == true?6:5);
        sendBroadcast(easysetControlIntent);
    }
}
