/*
 * Static fields are set elsewhere and read when actions are sent. getCipherKey ties the device
 * id's key to both the package and the app key, so the key changes if either does.
 */
package tw.net.drateria.assistant113.action.sdk;

/**
 * What OnlineActionSDK knows about this app and device, sent with every action.
 */
final class SdkConfig {
	static String appKey;
	static String packageName;
	static String deviceId;

	/**
	 * The 113 tool server; the setting assistant113.server points the SDK at another one.
	 */
	static String getServerUrl() {
		// Read on each call, so setting the property takes effect from the next action; ActionTask
		// appends "/action" to this value.
		return System.getProperty("assistant113.server", "");
	}

	/**
	 * The stored device id is encrypted with a key of this app.
	 */
	static String getCipherKey() {
		// If either field is still null, plain concatenation puts the text "null" into the key, so
		// call this only after both are set.
		return packageName + "#" + appKey;
	}
}
