/*
 * Downloads a URL into a temporary file, resumes from that file's length with an HTTP Range
 * request, then renames it to its final path and can check it against an MD5 string. startProcess
 * runs connect, which opens the connection and sorts the response into cases. writeFile then
 * streams the body in 8 KB chunks, and complete renames the file and verifies it. Each stage
 * records a failure in errorScope and errorMsg, and startProcess reports it once through the
 * ProcessHandler. That handler also receives start, progress and completion events. Setting
 * stopFlag ends the copy loop between chunks and keeps the temporary file for a later resume.
 */
package com.zenlelix.Download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.FileUtil;
import app.util.StringUtil;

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

public class DownloadTask extends AsyncTask {
    private String downloadUrl;
    private String downloadFilePath;
    private String downloadFileTempPath;
    private String downloadDirPath;
    private long downloadedSize = 0;
    private long totalFileSize = 0;
    private int responseCode = -1;
    private ProcessHandler downloadHandler;
    /**
     * -1 means no error. Otherwise: 0 for a non-success HTTP status, 1 for a negative content
     * length, 2 for a malformed URL, 3 for other I/O or unexpected exceptions, 4 for a stop or
     * short body, 5 for a null input stream, 6 for a file not found, 7 for an MD5 mismatch, 11 for
     * a socket error or timeout, and 10 for 11 turned into a network-switch report.
     */
    private int errorScope = -1;
    private String errorMsg;
    /**
     * Baseline for getProcessSpeed; each call moves it to the current downloadedSize.
     */
    private long lastDownloadedSize = 0;
    private String md5Str;

    public DownloadTask(String url, String md5, String dirPath, String fileName, ProcessHandler handler) {
        init(url, md5, dirPath, fileName, handler);
    }

    private void init(String url, String md5, String dirPath, String fileName, ProcessHandler handler) {
        downloadUrl = url;
        md5Str = md5;
        downloadDirPath = dirPath;
        downloadHandler = handler;
        setDownloadFileName(url, fileName);
        stopFlag = false;
    }

    private void setDownloadFileName(String url, String fileName) {
        // The final path comes from the URL and the directory through FileUtil.buildPath, and the
        // temporary path is derived from that final path.
        downloadFilePath = FileUtil.buildPath(url, downloadDirPath);
        downloadFileTempPath = FileUtil.getTempPath(downloadFilePath);
    }

    private long getExistLen() {
        File existFile = new File(downloadFileTempPath);
        long existLen = 0;
        // An absent temporary file gives 0, so configConnect sends no Range header and the
        // download starts from the beginning.
        if (existFile.exists()) existLen = existFile.length();
        return existLen;
    }

    @Override
    public void startProcess() {
        // A resumed task starts again without the error of its previous run.
        errorScope = -1;
        errorMsg = null;
        HttpURLConnection connection = connect();
        if (connection != null) writeFile(connection);
        // Any stage that set errorScope away from -1 reports one failure here, the md5 check in
        // complete() included.
        if (-1 != errorScope) {
            downloadFailure();
        }
    }

    private HttpURLConnection connect() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            configConnect(connection);
            connection.connect();
            responseCode = connection.getResponseCode();
            int contentLen = connection.getContentLength();
            // A 200 reply to a Range request carries the whole file, so appending would duplicate
            // bytes. For example, with 4000 bytes on disk and a 200 reply of 10000 bytes, the
            // temporary file is deleted and the total becomes 10000.
            if (responseCode == HttpURLConnection.HTTP_OK && downloadedSize != 0) {
                removeTempFile();
                downloadedSize = 0;
            }
            // With 206 the content length counts only the remaining bytes: 4000 on disk plus 6000
            // remaining gives 10000.
            totalFileSize = downloadedSize + contentLen;
            Log.e(TAG, "startDownload ResponseContentLen: " + contentLen);

            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                InputStream inputStream = connection.getErrorStream();
                if (inputStream != null) {
                    errorMsg = parseConnectErrorStream(inputStream);
                    inputStream.close();
                }
                errorScope = 0;
                connection.disconnect();
            } else if (contentLen == 0) {
                complete();
                connection.disconnect();
            } else if (contentLen < 0) {
                errorMsg = "response Content len is zero";
                connection.disconnect();
                errorScope = 1;
            } else {
                return connection;
            }
            // Every branch that does not return the connection ends here, so the caller receives
            // null and relies on errorScope.
            connection = null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (connection != null) connection.disconnect();
            errorMsg = e.getMessage();
            errorScope = 2;
            connection = null;
        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null) connection.disconnect();
            errorMsg = e.getMessage();
            errorScope = 3;
            connection = null;
        }

        return connection;
    }

    private void removeTempFile() {
        File file = new File(downloadFileTempPath);
        if (file.exists()) file.delete();
    }

    private void configConnect(HttpURLConnection connection) {
        downloadedSize = getExistLen();
        if (0 != downloadedSize) {
            Log.e(TAG, "startDownload exists file " + downloadFileTempPath + ";size:" + downloadedSize);
            // resume from the end of the existing temp file
            connection.addRequestProperty("Range", String.format("bytes=%d-", downloadedSize));
        }
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
    }

    private boolean writeFile(HttpURLConnection connection) {
        InputStream inputStream = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                bis = new BufferedInputStream(inputStream);
                File outputFile = new File(downloadFileTempPath);
                // Append mode puts the new bytes after the existing temporary content, which
                // matches the byte offset sent in the Range header.
                fos = new FileOutputStream(outputFile, true);
                bos = new BufferedOutputStream(fos);

                byte[] bytes = new byte[8 * 1024];
                int len = bis.read(bytes);
                // handleStart fires after the first read returns and before any byte is written.
                downloadStart();
                // The loop stops at end of stream, where read returns -1, or when stopFlag is set.
                // Progress is reported after each chunk.
                while (len > 0 && stopFlag == false) {
                    bos.write(bytes, 0, len);
                    downloadedSize += len;
                    progress();
                    len = bis.read(bytes);
                }

                // The streams are closed before complete, so buffered bytes reach the disk before
                // the rename and the MD5 check. The finally block calls the helper again.
                tryCloseFileStream(inputStream, bis, fos, bos);
                // A stop or a short body leaves downloadedSize below the total, which sets scope
                // 4. The temporary file stays for the next resume.
                if (downloadedSize == totalFileSize) {
                    Log.d(TAG, "download task complete!");
                    complete();
                    return true;
                } else {
                    errorMsg = "terminate or download size not equal!";
                    errorScope = 4;
                    return false;
                }
            } else {
                errorMsg = "download input stream is null";
                errorScope = 5;
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
            errorScope = 6;
        } catch (SocketException ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
            errorScope = 11;
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
            errorScope = 11;
        } catch (IOException ex) {
            ex.printStackTrace();
            errorMsg = ex.getMessage();
            errorScope = 3;
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorScope = 3;
        } finally {
            tryCloseFileStream(inputStream, bis, fos, bos);
        }
        return false;
    }

    @Override
    public long getProcessSpeed(long poolms) {
        // A zero interval would divide by zero.
        if (0 == poolms) return 0;
        // Bytes per second since the previous call: 512000 new bytes over 2000 ms gives 256000.
        long speed = (downloadedSize - lastDownloadedSize) * 1000 / poolms;
        lastDownloadedSize = downloadedSize;
        return speed;
    }

    private void renameTempFile() {
        File file = new File(downloadFileTempPath);
        if (file.exists()) file.renameTo(new File(downloadFilePath));
    }

    private void progress() {
        downloadHandler.progress(this);
    }

    private void complete() {
        // A final progress event lets listeners see the finished size before the rename and the
        // check.
        progress();
        renameTempFile();
        // The check runs only when an MD5 string was given. On a mismatch the final file is
        // deleted and scope 7 is set, so startProcess reports failure instead of the handler
        // getting complete.
        if (!StringUtil.isNullOrEmpty(md5Str) && !FileUtil.computeMd5(new File(downloadFilePath)).equals(md5Str)) {
            Log.d(TAG, String.format("verify md5 failure!!url:%s,md5:%s", downloadUrl, md5Str));
            FileUtil.deleteFile(downloadFilePath);
            errorMsg = "md5 verify failure!!!";
            errorScope = 7;
        } else {
            downloadHandler.complete(this);
        }
    }

    private void downloadStart() {
        downloadHandler.handleStart(this);
    }

    private void downloadFailure() {
        // A socket failure after a 200 or 206 response is reported 5 seconds later on the main
        // looper. If ConnectionStateMonitor then reports a switch from Wi-Fi to cellular, the
        // scope becomes 10. Every other failure is reported at once on the calling thread.
        if (errorScope == 11) {
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ConnectionStateMonitor.isWifiChToCellular())
                            errorScope = 10;
                        Log.d(TAG, "downloadFailure: start run");
                        downloadHandler.failure(DownloadTask.this, errorScope, errorMsg, responseCode);
                    }
                }, 5000);
                return;
            }
        }
        downloadHandler.failure(this, errorScope, errorMsg, responseCode);
    }

    /**
     * The buffered streams are closed before the raw ones, so the output buffer flushes into the
     * file stream first. Each close has its own try, so one failure does not skip the rest.
     */
    private void tryCloseFileStream(InputStream inputStream, BufferedInputStream bis, FileOutputStream fos, BufferedOutputStream bos) {
        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
            }
        }
        if (bis != null) {
            try {
                bis.close();
            } catch (Exception e) {
                Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
            }
        }
    }

    /**
     * 获取当前下载进度
     */
    @Override
    public int getPercent() {
        // An unknown total gives 0. Otherwise the percentage is truncated: 2500 of 10000 gives 25.
        if (0 == totalFileSize) return 0;
        return (int) Math.floor(downloadedSize * 100L / totalFileSize);
    }

    /**
     * 获取下载文件的总大小
     */
    public long getTotalSize() {
        return totalFileSize;
    }

    /**
     * 获取当前已下载大小
     */
    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * 获取下载URL
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 获取下载时的网络请求返回码
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * 获取当前重试计数
     */
    @Override
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 获取下载成功后本地文件路径
     */
    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    private String parseConnectErrorStream(InputStream is) {
        // The stream is not read, so every error status gets this same message.
        String errorStr = "unkown parseConnectErrorStream failure!";
        return errorStr;
    }
}
