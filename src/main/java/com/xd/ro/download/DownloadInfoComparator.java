/*
 * Orders DownloadManager.DownloadInfo objects by ascending downloadPriority, so smaller values
 * sort first.
 */
package com.xd.ro.download;

import java.util.Comparator;

public final class DownloadInfoComparator  implements Comparator {
	@Override
	public final int compare(Object d1, Object d2) {
		// Both arguments must be DownloadInfo instances; any other type throws ClassCastException
		// here.
		DownloadManager.DownloadInfo downInfo1 = (DownloadManager.DownloadInfo)d1;
		DownloadManager.DownloadInfo downInfo2 = (DownloadManager.DownloadInfo)d2;
		// Returns 0 when both priorities are equal.
		return downInfo1.downloadPriority < downInfo2.downloadPriority ? -1
				: (downInfo1.downloadPriority > downInfo2.downloadPriority ? 1 : 0);
	}
}
