/*
 * Posts a bitmap and caption as a public KakaoStory photo. If the current session is closed,
 * requestPostPhoto registers a one-shot callback, opens the session with KAKAO_STORY auth and
 * returns, and that callback calls it again once the session opens. With an open session the
 * bitmap is written to a temporary JPEG in the cache directory and uploaded, and onDidEnd deletes
 * the file. The static activity field is set on each call and is read later by writeStoryImage and
 * by the failure toast.
 */
package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KakaoHelper {

	private static final String TAG = "KakaoHelper";
	/**
	 * Set by each requestPostPhoto call; a later call replaces it, so an earlier request's failure
	 * toast is shown on the latest activity.
	 */
	private static Activity activity;

	public static void requestPostPhoto(final Activity act, final Bitmap bitmap, final String text) {
		activity = act;

		// The post waits for the session: once it opens, this call is made again.
		final Session session = Session.getCurrentSession();
		if (!session.isOpened()) {
			session.addCallback(new ISessionCallback() {
				@Override
				public void onSessionOpened() {
					// Removing itself first means this callback runs at most once, so a later
					// session open does not post the same photo again.
					session.removeCallback(this);
					requestPostPhoto(act, bitmap, text);
				}

				@Override
				public void onSessionOpenFailed(KakaoException exception) {
					// On failure the post is dropped: no retry and no message.
					session.removeCallback(this);
				}
			});
			session.open(AuthType.KAKAO_STORY, act);
			return;
		}
		LogUtil.d(TAG, "Session isOpened : " + Session.getCurrentSession().isOpened());
		try {
			List<File> fileList = new ArrayList<File>();
			final File uploadFile = writeStoryImage(bitmap);
			// A missing file is only logged; it is still added to the list and uploaded.
			if (!uploadFile.exists()) {
				LogUtil.d(TAG, "Photo no exists");
			}
			fileList.add(uploadFile);
			KakaoStoryService.requestPostPhoto(new KakaoStoryResponseCallback<MyStoryInfo>() {

				@Override
				public void onSuccess(final MyStoryInfo result) {
					// A success whose story id is empty shows no toast; otherwise the toast is
					// posted to the UI thread.
					if (!TextUtils.isEmpty(result.getId())) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								XDHelper.showToast(act, act.getResources().getString(XDHelper.getIdentifier(act, "MSG_SHARE_SUCCESS", "string")));
							}
						});
						
						LogUtil.d(TAG, "requestPostPhoto--> onSuccess  : " + result.getId()); 
					}
				}

				@Override
				public void onDidEnd() {
					LogUtil.d(TAG, "requestPostPhoto--> onDidEnd  deleteUploadFiles");
					deleteUploadFiles();
				}

				// Removes the temporary image once the request has finished
				private void deleteUploadFiles() {
					if (uploadFile != null && !uploadFile.delete()) {
						LogUtil.d(TAG, "failed to delete file: " + uploadFile.getPath());
					}
				}
			}, fileList, text, PostRequest.StoryPermission.PUBLIC, true, "", "", "", "");
		} catch (Exception e) {
			// Any exception thrown while writing or posting ends here and is only logged.
			LogUtil.e(TAG, "requestPostPhoto-->  Exception: " + e.toString());
		}

	}

	public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// Host activities should forward their results here; the session consumes the results of
		// the login that session.open starts.
		if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
	}

	public static class MySessionStatusCallback implements ISessionCallback {

		@Override
		public void onSessionOpened() {
			LogUtil.d(TAG, "ISessionCallback:  OnSessionOpened");
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			LogUtil.d(TAG, "ISessionCallback:  onSessionOpenFailed");
		}

	}

	/**
	 * Shared handling of the non-success outcomes: only onFailure shows a toast, the others just
	 * log, and subclasses supply onSuccess.
	 */
	private abstract static class KakaoStoryResponseCallback<T> extends StoryResponseCallback<T> {

		@Override
		public void onNotKakaoStoryUser() {
			LogUtil.d(TAG, "requestPostPhoto--> onNotKakaoStoryUser");
		}

		@Override
		public void onFailure(final ErrorResult errorResult) {
			final Activity a = activity;
			a.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// String.valueOf turns a null message into the text "null" instead of
					// throwing.
					XDHelper.showToast(a, String.valueOf(errorResult.getErrorMessage()));
				}
			});
			LogUtil.d(TAG, "requestPostPhoto--> onFailure -->" + errorResult);
		}

		@Override
		public void onSessionClosed(ErrorResult errorResult) {
			LogUtil.d(TAG, "requestPostPhoto--> onSessionClosed:  -->" + errorResult);
		}

		@Override
		public void onNotSignedUp() {
			LogUtil.d(TAG, "requestPostPhoto--> onNotSignedUp");
		}

	}

	// Saves the bitmap as a JPEG in the cache directory for upload
	private static File writeStoryImage(Bitmap bitmap) throws IOException {
		// The path has the form cacheDir/story/temp_<millis>.jpg, so each call gets a new name.
		File file = new File(activity.getCacheDir() + File.separator + "story" + File.separator + "temp_" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Quality 100 is the top of the 0-100 JPEG range.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

}
