/*
 * Handles package-added broadcasts by matching the new package against ad app records in
 * AdAppInfoTable. The receiver strips the "package:" prefix from the intent data. On a background
 * thread it then picks the record whose stored APK MD5 matches the installed app, falling back to
 * the first record. If that record has no install time yet, it stamps one, reports the install,
 * removes the download task and the APK directory, and passes the package to AppOpenListener.
 * Other actions are only logged.
 */
package com.android.sdk.ad.dsp.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.database.model.AdAppInfoModel;
import com.android.sdk.ad.dsp.core.common.database.table.AdAppInfoTable;
import com.android.sdk.ad.dsp.core.common.download.DownloadFileManager;
import com.android.sdk.ad.dsp.core.common.openlistener.AppOpenListener;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.AppUtils;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.List;

public class AppBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		String packageName = intent.getDataString();
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		// Data such as "package:com.example.app" becomes "com.example.app"; a string without the
		// prefix is used as is.
		int index = packageName.indexOf("package:");
		if (index >= 0) {
			packageName = packageName.substring(index + "package:".length());
		}
		final String appPkg = packageName;
		LogUtils.v("DSP", "AppBroadcastReceiver.onReceive("
				+ intent.getAction() + ", " + appPkg + ")");
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			try {
				// The database queries, hashing and file deletion run off the thread that calls
				// onReceive.
				ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
					@Override
					public void run() {
						AdAppInfoModel adAppInfoModel = new AdAppInfoModel();
						adAppInfoModel.setPackageName(appPkg);
						List<AdAppInfoModel> adAppInfoModelList = AdAppInfoTable
								.getInstance().queryAdAppInfo(adAppInfoModel);
						if (adAppInfoModelList == null
								|| adAppInfoModelList.isEmpty()) {
							return;
						}
						String apkFileMD5 = AppUtils.getAppMD5(context, appPkg);
						AdAppInfoModel curModel = null;
						for (AdAppInfoModel appInfoModel : adAppInfoModelList) {
							if (appInfoModel != null) {
								// When the installed app's MD5 can't be read, the first non-null
								// record counts as the match.
								if (TextUtils.isEmpty(apkFileMD5)
										|| apkFileMD5.equals(appInfoModel
												.getApkFileMD5())) {
									curModel = appInfoModel;
									break;
								}
							}
						}
						// With no MD5 match, the first record is used; it may itself be null,
						// which the next check catches.
						if (curModel == null) {
							curModel = adAppInfoModelList.get(0);
						}
						// A positive install time means this record was already handled, so a
						// repeated broadcast reports nothing twice.
						if (curModel == null
								|| curModel.getInstallTime() > 0) {
							return;
						}
						// A fresh model carrying only the id and the new install time is passed to
						// the update.
						AdAppInfoModel appInfoModel = new AdAppInfoModel();
						appInfoModel.setId(curModel.getId());
						appInfoModel
								.setInstallTime(System.currentTimeMillis());
						AdAppInfoTable.getInstance().updateAdAppInfo(
								appInfoModel);
						StatisticsUtils.uploadAdInstallSuccess(context, curModel.getZZAdEntity());
						DownloadFileManager.removeDownloadTask(curModel.getDownloadId(),
								curModel.getDownloadMethod() != AdAppInfoModel.DOWNLOAD_METHOD_APP);
						FileUtils.deleteFile(curModel.getApkFileDir());
						AppOpenListener.getInstance(context).addToList(curModel.getPackageName());
					}
				});
			} catch (Throwable e) {
				LogUtils.printStackTrace(e);
			}
		}
	}

}
