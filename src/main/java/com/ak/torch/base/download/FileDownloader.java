/*
 * Downloads a URL into a directory on a shared pool of five threads and reuses files already saved
 * there. download builds a cache key, rejects non-network URLs, ignores a key that is already
 * running and reports a cached file at once. Otherwise it registers a DownloadTask in runningTasks
 * and queues it. The task streams the body into a ".tmp" file beside the target and renames it on
 * success. notifyCompleted and notifyFailed both drop the key before calling the listener, so the
 * same key can be requested again afterwards.
 */
package com.ak.torch.base.download;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.model.DownloadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * desc: 文件下载器
 */
public class FileDownloader {

	private static volatile FileDownloader instance;
	private ThreadPoolExecutor executor = null;
	private ConcurrentHashMap<String, DownloadTask> runningTasks = null;

	public static FileDownloader getInstance() {
		if (instance == null) {
			synchronized (FileDownloader.class) {
				if (instance == null) {
					instance = new FileDownloader();
				}
			}
		}
		return instance;
	}

	private FileDownloader() {
		// Core threads may time out, so after 10 idle seconds the pool holds no threads until the
		// next task arrives.
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		executor.setKeepAliveTime(10, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
		runningTasks = new ConcurrentHashMap<>();
	}

	/**
	 * 下载文件
	 *
	 * @param url      资源地址
	 * @param saveDir  资源目录
	 * @param fileName 文件名
	 * @param cacheKey 下载任务缓存key
	 * @param listener 下载回调
	 */
	public final synchronized void download(String url, String saveDir, String fileName,
	                                        String cacheKey, DownloadListener2 listener) {
		//构造缓存key
		if (TextUtils.isEmpty(cacheKey)) {
			cacheKey = url + saveDir;
		}
		if (!URLUtil.isNetworkUrl(url)) {
			notifyFailed(cacheKey, "url invalid", listener);
			return;
		}
		//任务是否已经在下载
		if (runningTasks.containsKey(cacheKey)) {
			// A second request for a running key returns without calling its listener; only the
			// first caller's listener hears the outcome.
			return;
		}
		//查找本地缓存文件
		DownloadResult result = findCachedFile(saveDir, url);
		// The lookup matches by URL hash, not by the fileName argument. A file saved under a
		// caller-chosen name is caught instead by the task's own exists() check.
		if (result.status == DownloadResult.Status.FOUND) {
			notifyCompleted(cacheKey, (File) result.data, listener);
			return;
		}
		//新建下载任务
		DownloadTask downloader = new DownloadTask(url, cacheKey, saveDir, fileName, listener);
		runningTasks.put(cacheKey, downloader);
		executor.execute(downloader);
	}

	/**
	 * 获取缓存文件
	 *
	 * @param saveDir 文件保存文件夹路径
	 * @param url     文件原路径
	 * @return 下载结果
	 */
	private static DownloadResult<File> findCachedFile(String saveDir, String url) {
		File dir = new File(saveDir);
		// listFiles returns null for a missing or unreadable directory, which counts as not found.
		File[] files = dir.listFiles();
		DownloadResult result = new DownloadResult<>();
		result.status = DownloadResult.Status.NOT_FOUND;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (matchesFileName(files[i].getName(), url)) {
					result.status = DownloadResult.Status.FOUND;
					result.data = files[i];
					return result;
				}
			}
		}
		return result;
	}

	public static boolean matchesFileName(String fileName, String url) {
		// A name counts as a cached copy of url when it contains HashUtils.hash(url) and does not
		// end in ".tmp", so partly written temp files are skipped. Names of four characters or
		// fewer never match.
		return fileName.length() > 4 && !fileName.substring(fileName.length() - 4, fileName.length())
				.equals(".tmp") && fileName.contains(HashUtils.hash(url));
	}

	private void notifyFailed(String cacheKey, String error, DownloadListener2 listener) {
		runningTasks.remove(cacheKey);
		if (listener != null) {
			listener.onDownloadFailed(cacheKey, error);
		}
		ErrorLogger.log("sdownload failed:" + cacheKey + "\n" + error);
	}

	private void notifyCompleted(String cacheKey, File file, DownloadListener2 listener) {
		runningTasks.remove(cacheKey);
		if (listener != null) {
			listener.onDownloadCompleted(cacheKey, file);
		}
		ErrorLogger.log("sdownload completed:" + cacheKey);
	}

	/**
	 * 解析文件名
	 *
	 * @param url  地址
	 * @param conn fileHttpConnection
	 * @return fileName
	 */
	private static String resolveFileName(String url, HttpURLConnection conn) {
		// The name is hash(url), a dot and an extension. The extension comes from Content-Type via
		// MimeTypeMap, with image/webp handled separately. Failing that it comes from a
		// Content-Disposition filename, and failing that from the URL; an empty extension leaves a
		// trailing dot.
		StringBuilder fileNameBuilder = new StringBuilder().append(HashUtils.hash(url)).append(".");
		String extension = "";
		String contentType = conn.getHeaderField("Content-Type");
		if (!TextUtils.isEmpty(contentType)) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
			if (!TextUtils.isEmpty(extension)) {
				fileNameBuilder.append(extension);
				return fileNameBuilder.toString();
			} else if (contentType.equals("image/webp")) {
				extension = "webp";
				fileNameBuilder.append(extension);
				return fileNameBuilder.toString();

			}
		}
		String disposition = conn.getHeaderField("Content-Disposition");
		if (!TextUtils.isEmpty(disposition)) {
			// Example: attachment; filename="a.mp4" loses its quotes. The name runs from just
			// after the nine characters of "filename=" to the next ';' or the end, giving a.mp4
			// and extension mp4.
			disposition = disposition.replace("\"", "");
			int indexFileName = disposition.indexOf("filename=");
			int end = disposition.indexOf(';', indexFileName);
			end = end > 0 ? end : disposition.length();
			String fileName = disposition.substring(indexFileName + 9, end);
			// i is one past the last dot, or 0 when there is no dot. A dotless "clip" therefore
			// yields "clip" as its extension, while "a." leaves i equal to the length and falls
			// back to the URL.
			int i = fileName.lastIndexOf(".") + 1;
			if (fileName.length() > i) {
				extension = fileName.substring(i);
				if (TextUtils.isEmpty(extension)) {
					extension = MimeTypeMap.getFileExtensionFromUrl(url);
				}
			} else {
				extension = MimeTypeMap.getFileExtensionFromUrl(url);
			}
		} else {
			extension = MimeTypeMap.getFileExtensionFromUrl(url);
		}
		fileNameBuilder.append(extension);
		return fileNameBuilder.toString();
	}

	private final class DownloadTask implements Runnable {
		private String url;
		private String saveDir;
		private String fileName;
		private String cacheKey;
		private DownloadListener2 listener;
		private InputStream inputStream;
		private FileOutputStream outputStream;
		private File tempFile;
		private File targetFile;
		private FileDownloader owner;

		public DownloadTask(String url, String cacheKey, String saveDir, String fileName,
		                    DownloadListener2 listener) {
			this.owner = FileDownloader.this;
			this.url = url;
			this.cacheKey = cacheKey;
			this.saveDir = saveDir;
			this.fileName = fileName;
			this.listener = listener;

		}

		@Override
		public final void run() {
			try {
				//连接文件地址
				HttpURLConnection conn;
				URL mUrl = new URL(url);
				if (mUrl.getProtocol().equalsIgnoreCase("HTTPS")) {
					conn = (HttpsURLConnection) mUrl.openConnection();
				} else {
					conn = (HttpURLConnection) mUrl.openConnection();
				}
				conn.setRequestMethod("GET");
				conn.setInstanceFollowRedirects(true);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				//构建文件名，保存文件
				if (TextUtils.isEmpty(fileName)) {
					fileName = resolveFileName(url, conn);
				}

				// The two parts are joined without a separator, so saveDir must end with one for
				// the file to land inside that directory.
				targetFile = new File(saveDir + fileName);
				if (!targetFile.getParentFile().exists()) {
					targetFile.getParentFile().mkdirs();
					// Success is judged by exists() rather than mkdirs' return value, which is
					// false when another thread created the directory first.
					if (!targetFile.getParentFile().exists()) {
						owner.notifyFailed(cacheKey
								, "mkdir fail:" + targetFile.getParentFile().getAbsolutePath(),
								listener);
						return;
					}
				}
				// An existing target, for example one written by a task under another cache key,
				// is reported as completed without downloading.
				if (targetFile.exists()) {
					owner.notifyCompleted(cacheKey, targetFile, listener);
					return;
				}
				tempFile = new File(targetFile.getPath() + ".tmp");
				// A leftover from an earlier attempt is discarded so the new data starts from an
				// empty file.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();
				//接受数据
				inputStream = conn.getInputStream();
				//保存文件
				outputStream = new FileOutputStream(tempFile);
				byte[] buffer = new byte[1024];
				int readLength;
				while ((readLength = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, readLength);
				}
				outputStream.flush();

				// Checked again because another task may have produced the target while this one
				// was transferring.
				if (targetFile.exists()) {
					owner.notifyCompleted(cacheKey, targetFile, listener);
					return;
				}
				// The target name appears only after the whole body is written, so directory scans
				// never match a partly written file under its final name.
				if (tempFile.renameTo(targetFile)) {
					owner.notifyCompleted(cacheKey, targetFile, listener);
				} else {
					owner.notifyFailed(cacheKey, "rename fail:" + targetFile.getAbsolutePath(),
							listener);
				}
			} catch (Throwable e) {
				// Catching Throwable means any failure, not only IOException, deletes the partial
				// temp file and sends the stack trace to the listener.
				if (tempFile != null) {
					tempFile.delete();
				}
				owner.notifyFailed(cacheKey, "exception:" + Log.getStackTraceString(e), listener);
			} finally {
				// The streams are closed only after the listener has been notified; errors while
				// closing are ignored.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
