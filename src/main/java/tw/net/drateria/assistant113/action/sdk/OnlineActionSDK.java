/*
 * Queues event tokens as ActionTask jobs on a shared thread pool and prepares the identifiers
 * those jobs use. initialize must run first. It stores the application context, builds the
 * executor, saves the app key in preferences, fills SdkConfig through loadConfig, then resends
 * actions kept in the action preferences. Calls to action before initialization are only logged
 * and dropped.
 */
package tw.net.drateria.assistant113.action.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OnlineActionSDK {

	/**
	 * Because this queue is unbounded, the executor never grows past its single core thread, so
	 * tasks run one at a time in submission order.
	 */
	private static LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	private static int maxPoolSize = 15;
	private static ThreadPoolExecutor executor = null;
	private static boolean initialized = false;
	static Context appContext;
	
	public static void action (String eventToken){
		action (eventToken, null);
	}
	
	public static void action (String eventToken, OnlineActionListener onActionListener){
		if (initialized){
			ActionTask actionTask = new ActionTask();
			actionTask.init(eventToken, onActionListener);
			// Each call builds a fresh ActionTask; the one-argument overload passes a null
			// listener through.
			executor.execute(actionTask);
		} else  {
			Log.d("OAction", "OnlineActionSDK not initialize");
		}
	}
	
    public static void setDebug(boolean isDebug){
    }
    
    public static Context getContext(){
    	return appContext;
    }    
	
	public static void initialize(Context context, String appKey) {
		// A null context or a null or empty appKey returns before any setup, leaving the SDK
		// uninitialized.
		if (context == null || appKey == null || appKey.length() == 0) return;
		appContext = context.getApplicationContext();
        executor = new ThreadPoolExecutor(1, maxPoolSize, 0, TimeUnit.SECONDS, taskQueue
        		, new ThreadPoolExecutor.DiscardOldestPolicy());
        initialized = true;
        SdkConfig.appKey = appKey;
        SdkConfig.packageName = appContext.getPackageName();
        SharedPreferences prefs = appContext.getSharedPreferences("online_tool_sdk_user", Context.MODE_PRIVATE);
        // Only the first non-empty key is written to ot_key; a later initialize with another key
        // updates SdkConfig.appKey but not the stored value.
        if (TextHelper.isEmpty(prefs.getString("ot_key", ""))){
        	prefs.edit().putString("ot_key", SdkConfig.appKey).commit();
        }
        loadConfig();
        initialized = true;
        retryAllAction();
	}
	
	static void loadConfig(){
		Context context = appContext;
		if (context == null) return;
		SharedPreferences prefs = context.getSharedPreferences("online_tool_sdk_user", Context.MODE_PRIVATE);
		
		// The stored key is a fallback used only when no key is set in memory.
		if (TextHelper.isEmpty(SdkConfig.appKey) && getContext() != null){
			SdkConfig.appKey = prefs.getString("ot_key", SdkConfig.appKey);
		}
		if (TextHelper.isEmpty(SdkConfig.packageName)){
			SdkConfig.packageName = appContext.getPackageName();
		}
		
		// collect the device id and store it encrypted in prefs
		if (TextHelper.isEmpty(SdkConfig.deviceId)){
			try {
				TelephonyManager telephonyManager = (TelephonyManager) 
						appContext.getSystemService(Context.TELEPHONY_SERVICE);
				// The id becomes "telephonyId,mac", or the MAC alone when the telephony id is
				// empty. If a service call throws, whatever was assigned before the throw is kept.
				SdkConfig.deviceId = telephonyManager.getDeviceId();
				
				// append the MAC address to the device id
				WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo connectionInfo = manager.getConnectionInfo();
			    String address = connectionInfo.getMacAddress() != null 
			    		? connectionInfo.getMacAddress() : "";
			    if (!TextHelper.isEmpty(SdkConfig.deviceId)){
			    	SdkConfig.deviceId += "," + address;
			    } else {
			    	SdkConfig.deviceId = address;
			    }
			} catch (Exception e) {
			}
		    // Only a non-empty id is encrypted with the SdkConfig cipher key and saved under
		    // ot_device.
		    if (!TextHelper.isEmpty(SdkConfig.deviceId))
		    	prefs.edit().putString("ot_device", CipherHelper.encrypt(SdkConfig.deviceId, SdkConfig.getCipherKey())).commit();
		}
		
		// When nothing could be collected now, the id decrypted from an earlier run's ot_device
		// entry is used instead.
		if (TextHelper.isEmpty(SdkConfig.deviceId)){
			SdkConfig.deviceId = CipherHelper.decrypt(prefs.getString("ot_device", ""), SdkConfig.getCipherKey());
		}
	}
	
	
	// re-sends every stored action except the token entries
	private static void retryAllAction() {
		Context context = appContext;
		if (context == null) return;
		SharedPreferences prefs = context.getSharedPreferences("online_tool_sdk_action", Context.MODE_PRIVATE);
		Map<String, ?> map = prefs.getAll();
		// Each stored value is resent as an event token with no listener, and keys containing
		// "_token" are skipped.
		for (String key : map.keySet()){
			if (key == "_token") continue;
			if (key == null || !key.contains("_token")){
				action((String) map.get(key));
			}
		}
	}

}
