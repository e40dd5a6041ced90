/*
 * Extracts every file entry of a zip archive into a target directory and reports the work through
 * a ProcessHandler. The constructor first scans the archive and totals the uncompressed sizes.
 * startProcess then writes each entry via prepareUnzipFilePath and writeFile. Percent, speed and
 * the final success test all compare the bytes of finished entries with that total. The inherited
 * stopFlag ends the loops early, and the zip is deleted only when extraction completes.
 */
package com.zenlelix.Download;

import android.util.Log;

import app.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipTask extends AsyncTask {
    private String zipFilePath;
    private String unzipFileDirPath;
    private ProcessHandler unZipHandler;
    /**
     * totalUnzipFileSize sums the sizes of the file entries found at construction, and
     * unzipedFileSize sums the sizes of entries that have been fully written.
     */
    private long zipFileSize = 0, totalUnzipFileSize = 0, totalFileCountInZip = 0, unzipedFileSize = 0;
    /**
     * Stays -1 on success; 3 marks an I/O error, and 4 a finish in which fewer bytes were
     * extracted than were counted.
     */
    private int errorCode = -1;
    private long lastUnzipedSize = 0;

    private String errorMsg;

    public UnzipTask(String zipFilePath, String unzipFileDirPath, ProcessHandler handler) {
        init(zipFilePath, unzipFileDirPath, handler);
    }

    private void init(String zipFilePath, String unzipFileDirPath, ProcessHandler handler) {
        this.zipFilePath = zipFilePath;
        this.unzipFileDirPath = unzipFileDirPath;
        this.unZipHandler = handler;
        this.stopFlag = false;
        retrieveZipInfos();
    }

    /**
     * Runs from the constructor, so the totals are fixed before extraction starts; a missing zip
     * leaves them at 0.
     */
    public void retrieveZipInfos() {
        File file = new File(zipFilePath);
        if (!file.exists()) {
            Log.e(TAG, String.format("the zip file of %s not exists!", zipFilePath));
            return;
        }
        ZipFile zipFile = null;
        try {
            zipFileSize = file.length();
            zipFile = new ZipFile(file);
            totalFileCountInZip = zipFile.size();
            Enumeration entries = zipFile.entries();
            ZipEntry entry;
            List<ZipEntry> entryList = new ArrayList<ZipEntry>();
            while (entries.hasMoreElements() && !stopFlag) {
                entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }else {
                    entryList.add(entry);
                    totalUnzipFileSize += entry.getSize();
                }
            }
            zipFile.close();
        } catch (Exception e) {
            Log.d(TAG, "retrieveZipInfos failure!");
        }

    }

    /**
     * A missing zip is reported as complete, not as a failure. handleStart is sent only after the
     * zip opens, so an error on opening yields a failure with no start.
     */
    @Override
    public void startProcess() {
        File file = new File(zipFilePath);
        if (!file.exists()) {
            Log.e(TAG, String.format("the zip file of %s not exists!", zipFilePath));
            this.complete();
            return;
        }
        ZipFile zipFile = null;
        InputStream is = null;
        try {
            zipFile = new ZipFile(file);
            totalFileCountInZip = zipFile.size();
            Enumeration entries = zipFile.entries();
            ZipEntry entry;
            unzipStart();
            while (entries.hasMoreElements() && !stopFlag) {
                entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                File entryFile = prepareUnzipFilePath(entry);
                if (entryFile == null) {
                    continue;
                }

                is = zipFile.getInputStream(entry);
                if (is == null) {
                    Log.d(TAG, String.format("\n unzip failure stream is null for %s", entryFile));
                    continue;
                }
                boolean success = writeFile(is, entryFile);
                if (!success) {
                    Log.d(TAG, "unzip result falure! msg:" + errorMsg);
                }
                // A stop during writeFile breaks out before the interrupted entry is counted, so
                // the totals differ and the finally block reports failure.
                if (stopFlag) {
                    break;
                }
                unzipedFileSize += entry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorCode = 3;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
                errorCode = 3;
            }
            // Entries of 100 and 200 bytes, with the second refused as outside the target, give
            // 100 against 300, so code 4 and a failure.
            if (errorMsg == null && unzipedFileSize != totalUnzipFileSize) {
                errorCode = 4;
            }
            if (errorMsg == null && unzipedFileSize == totalUnzipFileSize) {
                complete();
            } else {
                errorMsg = String.format("unzip terminate or %s!", errorMsg);
                unzipFailure();
            }
        }
    }

    /**
     * A null result makes the caller skip the entry. For example, with target /data/out, "../x"
     * resolves to /data/x and is refused, as is /data/outer/a.
     */
    private File prepareUnzipFilePath(ZipEntry entry) {
        String entryName = entry.getName();
        File entryFile = new File(unzipFileDirPath, entryName);
        try {
            String canonicalPath = entryFile.getCanonicalPath();
            // The comparison is against the canonical form of unzipFileDirPath followed by a
            // separator.
            String dirPath = new File(unzipFileDirPath).getCanonicalPath() + File.separator;
            if (!canonicalPath.startsWith(dirPath)) {
                return null;//不在解压目录内
            }
            if (!entryFile.getParentFile().exists()) {
                entryFile.getParentFile().mkdirs();
            }
            // writeFile opens files in append mode, so an old file must be removed or the new
            // bytes would follow its contents.
            if(entryFile.exists()){
                entryFile.delete();
            }
            return entryFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result is false whenever errorMsg is set, even by an earlier entry, so after one I/O
     * error every later entry also reports failure.
     */
    private boolean writeFile(InputStream is, File entryFile) {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(entryFile, true);
            bos = new BufferedOutputStream(fos);
            byte[] b = new byte[1024 * 8];
            int i = bis.read(b);
            while (i > 0 && !stopFlag) {
                bos.write(b, 0, i);
                // unzipedFileSize grows only per finished entry, so inside one large entry these
                // calls repeat the same percent.
                progress();
                i = bis.read(b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorCode = 3;
        } finally {
            tryCloseFileStream(bis, fos, bos);
        }
        boolean success = errorMsg == null;
        return success;
    }

    @Override
    public long getProcessSpeed(long time) {
        if ((long) 0 == time)
            return (long) 0;
        long mCurrentUnzipFileSize = unzipedFileSize;
        long speed = (mCurrentUnzipFileSize - lastUnzipedSize) * 1000 / time;
        lastUnzipedSize = mCurrentUnzipFileSize;
        return speed;
    }
    /**
     * Closes the buffered stream first so its pending bytes are flushed into fos; each close has
     * its own try, so one failure does not skip the rest.
     */
    private void tryCloseFileStream(BufferedInputStream bis, FileOutputStream fos, BufferedOutputStream bos) {
        try {
            if (bos != null) {
                bos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
        }
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
        }
        try {
            if (bis != null) {
                bis.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
        }
    }

    @Override
    public int getPercent() {
        if ((long) 0 == totalUnzipFileSize) {
            return 0;
        }
        // Long division already truncates: 150 of 400 bytes gives 15000 / 400 = 37.
        return (int) Math.floor((unzipedFileSize * 100 / totalUnzipFileSize));
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    private void progress() {
        unZipHandler.progress(this);
    }

    /**
     * The progress call goes first so the listener sees the final percent before the zip is
     * deleted and completion is reported.
     */
    private void complete() {
        progress();
        FileUtil.deleteFile(zipFilePath);
        unZipHandler.complete(this);
    }

    private void unzipStart() {
        unZipHandler.handleStart(this);
    }

    private void unzipFailure() {
        unZipHandler.failure(this, errorCode, errorMsg, errorCode);
    }
}
