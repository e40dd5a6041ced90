/*
 * Puts a string on the Android clipboard as plain text, doing the clipboard work on the current
 * Unity activity's UI thread.
 */
package com.zenlelix.RODevelop;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class Clipboard {
	@SuppressLint("NewApi")
	public static int CopyToClipBoard(final String contents) {
		try {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					final ClipboardManager clipboardManager = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					final ClipData clipData = ClipData.newPlainText("Copied Text", contents);
					clipboardManager.setPrimaryClip(clipData);
				}
			};
			UnityPlayer.currentActivity.runOnUiThread(runnable);

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// 0 only means the runnable was queued; anything thrown later inside run() on the UI
		// thread is not reported back here.
		return 0;
	}
}
