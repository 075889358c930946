package com.ak.torch.base.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad's third-party tracking links: per event ("tracks", each {t: event, url: [...]}) and per
 * second of its video ("video_tracks", each {t: second, url: [...]}).
 */
public final class AdParams {

	private final List<TrackUrls> tracks;
	private final List<TrackUrls> videoTracks;

	public AdParams(JSONObject config) {
		tracks = parse(config.optJSONArray("tracks"));
		videoTracks = parse(config.optJSONArray("video_tracks"));
	}

	private static List<TrackUrls> parse(JSONArray array) {
		List<TrackUrls> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					list.add(new TrackUrls(json));
				}
			}
		}
		return list;
	}

	/**
	 * The links to call when the event (10 show, 21 click, 31 close, 8x video...) happens.
	 */
	public final List<String> getUrls(int event) {
		List<String> urls = new ArrayList<>();
		for (TrackUrls track : tracks) {
			if (track.type == event) {
				urls.addAll(track.urls);
			}
		}
		return urls;
	}

	public final List<String> getClickTracks() {
		return getUrls(21);
	}

	/**
	 * The links for a deep link that opened (61) and one whose app is missing (72).
	 */
	public final List<String> getDeepLinkInTracks() {
		return getUrls(61);
	}

	public final List<String> getDeepLinkOutTracks() {
		return getUrls(72);
	}

	public final List<TrackUrls> getVideoTracks() {
		return videoTracks;
	}
}
