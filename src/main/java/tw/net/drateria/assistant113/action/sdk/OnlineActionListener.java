/*
 * Receives the response of an action, or a response plus failure code.
 */
package tw.net.drateria.assistant113.action.sdk;

public abstract class OnlineActionListener {
	public abstract void onSuccess(String response);
	public abstract void onFailure(String response, int failCode);
}
