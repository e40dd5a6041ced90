/*
 * Keeps pendingZips sorted in DownloadManager.addZipInfo. Both arguments are cast to
 * DownloadManager.DownloadInfo, so any other type throws ClassCastException.
 */
package com.xd.ro.download;

import java.util.Comparator;

/**
 * Orders by ascending zipPriority. Equal priorities compare as equal.
 */
public final class PriorityComparator implements Comparator<Object> {
	@Override
	public final int compare(Object object1, Object object2) {
		DownloadManager.DownloadInfo info1 = null;
		DownloadManager.DownloadInfo info2 = null;
		info1 = (DownloadManager.DownloadInfo) object1;
		info2 = (DownloadManager.DownloadInfo) object2;

		return info1.zipPriority < info2.zipPriority ? -1 : (info1.zipPriority == info2.zipPriority ? 0 : 1);
	}
}
