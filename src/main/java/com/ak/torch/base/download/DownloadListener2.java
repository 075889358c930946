package com.ak.torch.base.download;

import java.io.File;

/**
 * The outcome of a FileDownloader download, by its cache key.
 */
public interface DownloadListener2 {
	void onDownloadCompleted(String key, File file);

	void onDownloadFailed(String key, String error);
}
