/*
 * Downloads one DownloadInfo's URL over HTTP into info.unzipPath, resuming with a Range header
 * when bytes are already held, then moves the file to info.filePath and checks its MD5. run drives
 * the flow: configureConnection sets the range and timeouts, then the response code and length
 * decide whether to verify, fail or stream. The streaming loop grows info.loadedSize through
 * addProgress. Outcomes are written into the shared info object as errorMsg and errorScope, and
 * the listener is notified at each stage. Socket errors after a 200 or 206 reply are retried later
 * on the main looper.
 */
package com.xd.ro.download;

import app.download.DownloadListener;

import app.util.FileUtil;
import app.util.StringUtil;
import app.util.SystemUtil;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class DownloadTask extends BaseTask {
	public DownloadListener listener;

	public String url;
	public String md5;

	/**
	 * url and md5 are copied from info, so info must be filled in before the task is built.
	 */
	public DownloadTask(DownloadManager.DownloadInfo info, DownloadListener listener) {
		this.info = info;
		init(info.url, info.md5, listener);
	}

	/**
	 * Closes buffered wrappers before the streams under them, logging and swallowing each failure
	 * so one bad close does not skip the rest. Null arguments are skipped, so it may be given
	 * streams that were never opened. A successful stream reaches it twice, once directly and once
	 * in finally.
	 */
	public final void closeStreams(InputStream inputStream, BufferedInputStream bufferedInputStream, FileOutputStream fos, BufferedOutputStream bufferedOutputStream) {
		if (bufferedOutputStream != null) {
			try {
				bufferedOutputStream.close();
			} catch (Exception e) {
				SystemUtil.logError(logTag, "tryCloseFileStream Exception:" + e.toString());
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception e) {
				SystemUtil.logError(logTag, "tryCloseFileStream Exception:" + e.toString());
			}
		}
		if (bufferedInputStream != null) {
			try {
				bufferedInputStream.close();
			} catch (Exception e) {
				SystemUtil.logError(logTag, "tryCloseFileStream Exception:" + e.toString());
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				SystemUtil.logError(logTag, "tryCloseFileStream Exception:" + e.toString());
			}
		}
	}

	/**
	 * initLoadedSize refreshes info.loadedSize before it is read. For example, 1000 bytes already
	 * held yields the header Range: bytes=1000-, while 0 sends no Range, so the full body is
	 * requested. Both timeouts are 10 seconds.
	 */
	public final void configureConnection(final HttpURLConnection conn) {
		info.initLoadedSize();
		long loadSize = info.loadedSize;
		// resume from the already downloaded size
		if (0 != loadSize) {
			conn.addRequestProperty("Range", String.format("bytes=%d-", loadSize));
		}
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
	}

	/**
	 * Resetting stopped lets the streaming loop in run read until end of stream unless stopped is
	 * set again.
	 */
	public final void init(String url, String md5, DownloadListener listener) {
		this.url = url;
		SystemUtil.logDebug(logTag, url);
		this.md5 = md5;
		this.listener = listener;
		stopped = false;
	}

	/**
	 * Every call notifies listener.onPaused, including the zero-byte calls that run and verifyFile
	 * make only to send a notification.
	 */
	public final void addProgress(int count){
		info.loadedSize += count;
		listener.onPaused(this);
	}

	/**
	 * A missing source or failed rename is only logged, and the MD5 check still runs on filePath.
	 * On a mismatch the file is deleted, errorScope 7 is set and onStarted is not called. With no
	 * md5 or a match, onStarted is called.
	 */
	public final void verifyFile(){
		addProgress(0);

		File srcFile = new File(info.unzipPath);
		if(srcFile.exists()){
			File destFile = new File(info.filePath);
			File destFileParent = destFile.getParentFile();
			if(!destFileParent.exists()){
				destFileParent.mkdirs();
			}
			if(!srcFile.renameTo(destFile)) {
				SystemUtil.logError(logTag, info.unzipPath + " rename to "+info.filePath+" failure!");
			}
		} else {
			SystemUtil.logError(logTag, info.unzipPath+" not exists!");
		}

		String filePath = info.filePath;
		if(!StringUtil.isNullOrEmpty(md5)){
			String fileMd5 = FileUtil.computeMd5(new File(filePath));
			if(!fileMd5.equals(md5)) {
				SystemUtil.logError(logTag, String.format("verify md5 failure!!url:%s,server:%s,local:%s", url, md5, fileMd5));
				FileUtil.deleteFile(filePath);
				String errMsg = String.format("%s md5 verify failure!!!", url);
				info.errorMsg = errMsg;
				info.errorScope = 7;
				return;
			}
		}
		listener.onStarted(this);
	}

	@Override
	public final void run() {
		addProgress(0);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			configureConnection(conn);
			conn.connect();
			int responseCode = conn.getResponseCode();
			info.responseCode = responseCode;
			// A 200 reply carries the whole body, so earlier partial progress is dropped and
			// counting restarts at zero.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				info.loadedSize = 0;
			}
			int fileSize = conn.getContentLength();
			// For example, a 206 reply of 500 bytes after 1000 already held gives fileSize 1500.
			info.fileSize = fileSize + info.loadedSize;
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				// An empty body goes straight to verifyFile. A negative length, which
				// HttpURLConnection returns when the length is unknown, becomes error scope 1.
				// Nulling conn in either case skips the streaming block below.
				if(fileSize == 0) {
					verifyFile();
					conn.disconnect();
					conn = null;
				} else {
					if(fileSize < 0){
						info.errorMsg = "response Content len is zero";
						conn.disconnect();
						info.errorScope = 1;
						conn = null;
					}
				}
			} else {
				// Any other status becomes error scope 0; the error stream is only checked for
				// presence and closed, never read.
				InputStream inputStream = conn.getErrorStream();
				if (inputStream != null) {
					info.errorMsg = "unkown parseConnectErrorStream failure!";
					inputStream.close();
				} else {
					info.errorMsg = "unkown responseCode!";
				}
				info.errorScope = 0;
				conn.disconnect();
				conn = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(conn != null) {
				conn.disconnect();
			}
			conn = null;
			info.errorMsg = e.toString();
			info.errorScope = 2;
		} catch (IOException e) {
			e.printStackTrace();
			if(conn != null) {
				conn.disconnect();
			}
			conn = null;
			info.errorMsg = e.toString();
			info.errorScope = 3;
		} catch (Exception e) {
			e.printStackTrace();
			if(conn != null) {
				conn.disconnect();
			}
			conn = null;
			info.errorMsg = e.toString();
			info.errorScope = 3;
		}
		// conn is still non-null only for a 200 or 206 reply with a positive content length.
		if(conn != null) {
			// When positive, this value is slept in milliseconds after each chunk, throttling the
			// transfer.
			int interVal = DownloadManager.getInstance().lastErrorCode;
			BufferedInputStream bis = null;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try {
				is = conn.getInputStream();
				if (is == null) {
					info.errorMsg = "download input stream is null";
					info.errorScope = 5;
				} else {
					bis = new BufferedInputStream(is);
					File localFile = new File(info.unzipPath);
					// Appends only for a 206 reply; a 200 reply overwrites the file, matching the
					// loadedSize reset above.
					fos = new FileOutputStream(localFile, info.responseCode == HttpURLConnection.HTTP_PARTIAL);
					bos = new BufferedOutputStream(fos);
					byte buf[] = new byte[8192];
					int len = bis.read(buf);
					// onFinished fires once, after the first read and before any bytes are
					// written.
					listener.onFinished(this);
					// A stop leaves loadedSize below fileSize, which the check after the loop
					// reports as error scope 4.
					while (len > 0 && !stopped) {
						bos.write(buf, 0, len);
						addProgress(len);
						len = bis.read(buf);
						if (interVal > 0) {
							Thread.sleep(interVal);
						}
					}

					closeStreams(is, bis, fos, bos);
					conn.disconnect();

					if (info.fileSize != info.loadedSize) {
						info.errorMsg = "terminate or download size not equal!";
						info.errorScope = 4;
					} else {
						verifyFile();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				info.errorMsg = e.toString();
				info.errorScope = 6;
			} catch (SocketException e) {
				e.printStackTrace();
				info.errorMsg = e.toString();
				info.errorScope = 11;
			} catch (SocketTimeoutException e){
				e.printStackTrace();
				info.errorMsg = e.toString();
				info.errorScope = 11;
			} catch (IOException e) {
				e.printStackTrace();
				info.errorMsg = e.toString();
				info.errorScope = 3;
			} catch (Exception e) {
				e.printStackTrace();
				info.errorMsg = e.toString();
				info.errorScope = 3;
			} finally {
				closeStreams(is, bis, fos, bos);
				conn.disconnect();
			}
		}
		// Errors other than the retried case reach listener.onAdded. A successful run leaves
		// errorMsg as it was and relies on verifyFile's onStarted call.
		if(info.errorMsg != null) {
			// network errors after a successful response are retried after a delay
			if(info.errorScope == 11 && (info.responseCode == HttpURLConnection.HTTP_OK || info.responseCode == HttpURLConnection.HTTP_PARTIAL)){
				new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this), 5000L);
			} else {
				listener.onAdded(this);
			}
		}
	}
}
