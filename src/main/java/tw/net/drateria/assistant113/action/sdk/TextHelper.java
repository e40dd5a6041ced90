/*
 * Null counts as empty, so callers need no separate null check.
 */
package tw.net.drateria.assistant113.action.sdk;

final class TextHelper {
	static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
