/*
 * Unpacks a downloaded zip archive into outputDir in two passes over its entries: the first sums
 * the sizes of the entries to extract and, when info.extra is 1, refuses to go on if any is in the
 * set from loadUsingFiles. The second checks free space, then copies each entry through
 * resolveTargetFile and writeEntry and records it via recordEntry. Entry names lose every
 * "Android/" before matching. Results land in info.errorMsg and info.errorScope, with
 * callback.onAdded on failure and finish on a complete copy. The inherited cancelled flag stops
 * both passes and the byte copy.
 */
package com.xd.ro.download;

import app.download.DownloadListener;
import app.download.KeyValueStore;
import app.util.FileUtil;
import app.util.SystemUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FileUnzipTask extends BaseTask {
	/**
	 * Sum of getSize over the entries chosen in the first pass; finish runs only if unzippedBytes
	 * ends up exactly equal to it.
	 */
	public long totalBytes = 0;
	public long unzippedBytes = 0;
	public long skippedBytes = 0;
	public String outputDir;
	public DownloadListener callback;
	public FileUnzipTask(DownloadManager.DownloadInfo info,String outputDir,DownloadListener callback) {
		super();
		this.info = info;
		setup(outputDir,callback);
	}

	@Override
	public final void execute() {
		// When extra is 1, onFinished fires before any work, and execution still continues into
		// both passes.
		if (info.extra == 1)
			callback.onFinished(this);
		callback.onPaused(this);
		boolean result = true;
		File zipFile = new File(info.filePath);
		if (!zipFile.exists()) {
			SystemUtil.logError(logTag, String.format("the zip file of %s not exists!", info.filePath));
		} else {
			ZipFile zip = null;
			try {
				zip = new ZipFile(zipFile);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				ArrayList<String> infos = new ArrayList<String>();
				while (entries.hasMoreElements() && !cancelled) {
					ZipEntry zipEntry = entries.nextElement();
					String name = zipEntry.getName();
					// String.replace removes every occurrence, not only a prefix:
					// "Android/data/a.bin" becomes "data/a.bin", and this stripped name is what
					// isExcluded, the in-use check and recordEntry see.
					name = name.replace("Android/", "");
					if (!zipEntry.isDirectory() && !isExcluded(name)) {
						infos.add(name);
						totalBytes += zipEntry.getSize();
					}
				}
				zip.close();
				// files that are currently in use must not be overwritten
				if (info.extra == 1) {
					// A null set skips the check, leaving result true.
					Set<String> usingFiles = DownloadManager.getInstance().loadUsingFiles();
					if (usingFiles != null) {
						for (String key : infos) {
							if (usingFiles.contains(key)) {
								result = false;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception here is only logged; result stays true, so the second pass still
				// runs, with totalBytes covering just the entries counted before the failure.
				SystemUtil.logError(logTag, "retrieveZipInfos failure!" + e.toString());
			}
		}

		String destZipPath = info.filePath;
		if (result) {
			File zip = new File(destZipPath);
			if (!zip.exists()) {
				SystemUtil.logError(logTag, String.format("the zip file of %s not exists!", destZipPath));
				info.errorMsg = String.format("the zip file of %s not exists!", destZipPath);
				// Error scopes set by this method: 6 missing archive, -5 too little space, 12
				// entry in use, 3 exceptions, 4 incomplete copy.
				info.errorScope = 6;
				callback.onAdded(this);
			} else {
				// keep 300 MB free beyond the unpacked size
				long reserveBytes = 300 * 1024 * 1024;
				// Strict comparison: with totalBytes of 200 MB, more than 500 MB (524,288,000
				// bytes) must be free, otherwise scope -5 is reported.
				if (totalBytes + reserveBytes < SystemUtil.getExternalFreeSpace()) {
					InputStream inputStream = null;
					ZipFile zfile = null;
					Enumeration<? extends ZipEntry> zList = null;
					ZipEntry zipEntry = null;
					try {
						zfile = new ZipFile(zip);
						zList = zfile.entries();
						zipEntry = null;
						while ((zList.hasMoreElements()) && (!cancelled)) {
							zipEntry = zList.nextElement();
							String name = zipEntry.getName();
							name = name.replace("Android/", "");
							if (zipEntry.isDirectory() || isExcluded(name)) {
								continue;
							}
							// Path resolution uses the raw entry name, "Android/" included, while
							// recordEntry gets the stripped name.
							File destFile = resolveTargetFile(zipEntry);
							if (destFile == null) {
								// Unlike paths from resolveTargetFile, this fallback is not
								// deleted first, so writeEntry appends to whatever it already
								// holds.
								destFile = new File(outputDir, "Unzip_Default");
							}
							inputStream = zfile.getInputStream(zipEntry);
							if (inputStream == null) {
								SystemUtil.logError(logTag, String.format("\n unzip failure stream is null for %s", destFile));
							} else {
								// writeEntry also returns false on cancellation with errorMsg
								// still null; the break leaves unzippedBytes short, which the
								// finally block turns into scope 4.
								if (!writeEntry(inputStream, destFile)) {
									String error = info.errorMsg;
									SystemUtil.logError(logTag, "unzip result falure! msg:" + error);
									break;
								}
								unzippedBytes += zipEntry.getSize();
								inputStream.close();
							}
							// Runs even when the entry stream was null and nothing was written.
							recordEntry(name);
						}
						zfile.close();
					} catch (IOException e) {
						e.printStackTrace();
						info.errorMsg = e.toString();
						info.errorScope = 3;
					} catch (NullPointerException e1) {
						String str = "read NullPointException:";
						if (zfile == null) {
							str = str + "zipFile is null;";
						}
						if (zList == null) {
							str = str + "entries is null;";
						}
						if (zipEntry == null) {
							str = str + "zipEntry is null;";
						}
						if (inputStream == null) {
							str = str + "inputStream is null;";
						}
						e1.printStackTrace();
						info.errorMsg = (str + e1.toString());
						info.errorScope = 3;
					} catch (Exception e) {
						e.printStackTrace();
						info.errorMsg = e.toString();
						info.errorScope = 3;
					} finally {
						try {
							if (inputStream != null)
								inputStream.close();
							if (zfile != null) {
								zfile.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							info.errorMsg = e1.toString();
							info.errorScope = 3;
						}
						String curError = info.errorMsg;
						// Both sums use the same filter and getSize values, so they match only
						// when every selected entry was written; a cancelled or broken loop leaves
						// them unequal.
						if (curError == null && unzippedBytes != totalBytes) {
							info.errorScope = 4;
						}
						if (curError == null && unzippedBytes == totalBytes) {
							// The store is saved before finish deletes the archive.
							KeyValueStore.getInstance().saveToFile();
							finish();
						} else {
							// A null curError formats as "unzip terminate or null!".
							curError = String.format("unzip terminate or %s!", new Object[] { curError });
							info.errorMsg = curError;
							callback.onAdded(this);
						}
					}
				} else {
					SystemUtil.logError(logTag, String.format("no enough free space for %s!", destZipPath));
					info.errorMsg = "no enough free space!";
					info.errorScope = -5;
					callback.onAdded(this);
				}
			}
		} else {
			SystemUtil.logError(logTag, String.format("the file in zip:%s is using!", destZipPath));
			info.errorMsg = String.format("the file in zip:%s is using!", destZipPath);
			info.errorScope = 12;
			callback.onAdded(this);
		}
	}

	/**
	 * Adds name to removedKeys once, only if KeyValueStore.entries holds it; does nothing when
	 * either collection is null.
	 */
	public final void recordEntry(String name) {
		KeyValueStore kvStore = KeyValueStore.getInstance();
		if ((kvStore.removedKeys == null) || (kvStore.entries == null))
			return;
		if (kvStore.entries.containsKey(name)) {
			if (!kvStore.removedKeys.contains(name)) {
				kvStore.removedKeys.add(name);
			}
		}
	}

	/**
	 * True only when extra is 1 and the key is absent from KeyValueStore.entries, so in that mode
	 * just the store's known entries are extracted; with any other extra value nothing is
	 * excluded.
	 */
	public final boolean isExcluded(String key) {
		boolean known = KeyValueStore.getInstance().entries.containsKey(key);
		boolean removalEnabled = info.extra == 1;
		return removalEnabled && !known;
	}

	/**
	 * The archive file is deleted before onStarted (unzip complete) fires.
	 */
	public final void finish() {
		callback.onPaused(this);
		FileUtil.deleteFile(info.filePath);
		callback.onStarted(this);
	}

	/**
	 * Expects info.errorMsg to be null on entry; a message left from earlier makes it return false
	 * even after a full copy.
	 */
	public final boolean writeEntry(InputStream inputStream, File destFile) {
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(inputStream);
			// Append mode; resolveTargetFile deletes an existing target, so on that path the file
			// starts empty.
			fos = new FileOutputStream(destFile, true);
			bos = new BufferedOutputStream(fos);
			byte[] tempBuf = new byte[8192];
			int readCount = bis.read(tempBuf);
			// read returns -1 at end of stream, ending the loop; onPaused is called after each
			// chunk of up to 8192 bytes.
			while ((readCount > 0) && (!cancelled)) {
				bos.write(tempBuf, 0, readCount);
				callback.onPaused(this);
				readCount = bis.read(tempBuf);
			}
		} catch (IOException e) {
			e.printStackTrace();
			info.errorMsg = e.toString();
			info.errorScope = 3;
		} catch (NullPointerException e1) {
			String str = "write NullPointException:";
			if (destFile == null) {
				str = str + "destFile is null;";
			}
			if (inputStream == null) {
				str = str + "inputStream is null;";
			}
			if (bis == null) {
				str = str + "bis is null;";
			}
			if (fos == null) {
				str = str + "fos is null;";
			}
			if (bos == null) {
				str = str + "bos is null;";
			}
			e1.printStackTrace();
			info.errorMsg = (str + e1.toString());
			info.errorScope = 3;
		} catch (Exception e) {
			e.printStackTrace();
			info.errorMsg = e.toString();
			info.errorScope = 3;
		} finally {
			closeStreams(bis, fos, bos);
		}
		// Success needs errorMsg still being null and no cancellation, so a cancelled copy that
		// stopped early returns false.
		return info.errorMsg == null && !cancelled;
	}

	public final File resolveTargetFile(ZipEntry zentry) {
		String fileName = zentry.getName();
		File file = null;
		try {
			file = new File(outputDir, fileName);
			// With outputDir "/data/out", an entry "../x" canonicalizes to "/data/x", which lacks
			// the "/data/out/" prefix and yields null.
			String path = file.getCanonicalPath();
			// reject entries that would end up outside the output directory
			if (outputDir != null && !path.startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
				file = null;
				return null;
			}
			// Also reached when outputDir is null, where no containment check applies; missing
			// parent directories are created and an existing file removed.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (file.exists()) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// The return in finally swallows any exception, so on failure the method returns
			// whatever file held, possibly a non-null File whose parent was never created.
			return file;
		}
	}

	/**
	 * Closes the buffered output first so its buffered bytes are flushed into fout before fout
	 * closes; each close failure is only logged, so the remaining streams still get closed.
	 */
	public final void closeStreams(BufferedInputStream bis, FileOutputStream fout, BufferedOutputStream bout) {
		if (bout != null) {
			try {
				bout.close();
			} catch (Exception e) {
				SystemUtil.logError(logTag, "tryCloseFileStream Exception:" + e.toString());
			}
		}
		if (fout != null) {
			try {
				fout.close();
			} catch (Exception e) {
				SystemUtil.logError(logTag, "tryCloseFileStream Exception:" + e.toString());
			}
		}
		if (bis != null)
			try {
				bis.close();
			} catch (Exception e) {
				SystemUtil.logError(logTag, "tryCloseFileStream Exception:" + e.toString());
			}
	}
	/**
	 * Also clears the inherited cancelled flag, so the task starts uncancelled.
	 */
	public final void setup(String outputDir,DownloadListener callback) {
		this.outputDir = outputDir;
		this.callback = callback;
		this.cancelled = false;
	}
}
