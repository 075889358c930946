package com.ak.torch.base.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.JsonHelper;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.FileDownloader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 广告素材
 */
public final class AdMaterial {
	private JSONObject originalJson;
	private JSONObject materialJson;

	public AdMaterial(@NonNull JSONObject json) {
		originalJson = json;
		try {
			// Round-tripping through a string makes a deep copy, so replacing URLs in materialJson
			// leaves originalJson untouched. If parsing fails, materialJson starts empty.
			materialJson = new JSONObject(json.toString());
		} catch (JSONException e) {
			materialJson = new JSONObject();
		}
		//已缓存到本地的图片、视频替换为本地文件地址
		cacheLocalFile(materialJson, "contentimg");
		cacheLocalFile(materialJson, "logo");
		cacheLocalFile(materialJson, "linkedimg");
		cacheLocalFile(materialJson, "video");
		cacheLocalFile(materialJson, "icon");
	}

	public AdMaterial() {
		originalJson = new JSONObject();
		materialJson = new JSONObject();
	}

	public final void setTitle(String title) {
		putValue("title", title);
	}

	public final String getTitle() {
		return materialJson.optString("title");
	}

	public final void setDesc(String desc) {
		putValue("desc", desc);
	}

	public final void setBtnText(String text) {
		putValue("btntext", text);
	}

	public final void setContentImg(String url) {
		putValue("contentimg", url);
		cacheLocalFile(materialJson, "contentimg");
	}

	public final String getContentImg() {
		return materialJson.optString("contentimg");
	}

	public final void setImgs(JSONArray toJsonArray) {
		putValue("imgs", toJsonArray);
		cacheLocalFile(materialJson, "imgs");
	}

	public final void setDuration(int duration) {
		putValue("duration", duration);
	}

	public final int getDuration() {
		return materialJson.optInt("duration", 0);
	}

	public final void setLogo(String url) {
		putValue("logo", url);
		cacheLocalFile(materialJson, "logo");
	}

	public final void setWidth(int width) {
		// A width of -1 is skipped, so the "w" key stays absent and getWidth returns optInt's
		// default of 0.
		if (width != -1) {
			putValue("w", width);
		}
	}

	public final int getWidth() {
		return materialJson.optInt("w");
	}

	public final void setHeight(int height) {
		if (height != -1) {
			putValue("h", height);
		}
	}

	public final int getHeight() {
		return materialJson.optInt("h");
	}

	public final void setPlid(int plid) {
		putValue("plid", plid);
	}

	public final void setVideo(String video) {
		putValue("video", video);
		cacheLocalFile(materialJson, "video");
	}

	public final void setExtText(String val) {
		putValue("ext_text", val);
	}

	public final void setIcon(String icon) {
		putValue("icon", icon);
	}

	/**
	 * Writing to both objects keeps them in step. For cached fields, the remote URL sits in
	 * materialJson until cacheLocalFile swaps it.
	 */
	private void putValue(String name, Object value) {
		JsonHelper.put(originalJson, name, value);
		JsonHelper.put(materialJson, name, value);
	}

	@NonNull
	public final JSONObject getJson(boolean isOriginal) {
		if (isOriginal) {
			return originalJson;
		} else {
			return materialJson;
		}
	}

	private static void cacheLocalFile(JSONObject jsonObject, String name) {
		try {
			String remoteUrl = jsonObject.optString(name, "");
			if (!TextUtils.isEmpty(remoteUrl)) {
				if (remoteUrl.startsWith("file://")) {
					return;
				}
				File dir = new File(StoragePaths.getCacheDir());
				File[] files = dir.listFiles();
				if (files != null) {
					String tmpPath = "";
					for (File file : files) {
						FileDownloader.getInstance();
						if (FileDownloader.matchesFileName(file.getName(), remoteUrl)) {
							tmpPath = "file://" + file.getAbsolutePath();
							break;
						}
					}
					if (!TextUtils.isEmpty(tmpPath)) {
						jsonObject.put(name, tmpPath);
					}
				}
			}
		} catch (JSONException e) {
			ErrorLogger.logError(e);
		}
	}
}
