/*
 * Stand-in (not part of the app) for the ACRCloud music-recognition SDK's ACRCloudRecognizer. It
 * reaches no service: it "recognises" a file by the file's own ID3v2 tags (title, album, artist)
 * and answers in the service's JSON shape, or with the service's "No result" answer when the file
 * has no title tag.
 */
package com.acrcloud.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ACRCloudRecognizer {
    private static final Charset[] ID3_ENCODINGS = {
            Charset.forName("ISO-8859-1"), Charset.forName("UTF-16"), Charset.forName("UTF-16BE"), Charset.forName("UTF-8")};

    private final Map<String, Object> mConfig;

    public ACRCloudRecognizer(Map<String, Object> config) {
        mConfig = config;
    }

    /** startSeconds, where the service would start listening, makes no difference to the tags. */
    public String recognizeByFile(String filePath, int startSeconds) {
        Map<String, String> tags = readId3v2TextFrames(filePath);
        try {
            if (!tags.containsKey("TIT2")) {
                return new JSONObject().put("status", new JSONObject().put("msg", "No result").put("code", 1001)).toString();
            }
            JSONObject music = new JSONObject()
                    .put("title", tags.get("TIT2"))
                    .put("album", new JSONObject().put("name", tags.get("TALB")))
                    .put("artists", new JSONArray().put(new JSONObject().put("name", tags.get("TPE1"))));
            return new JSONObject()
                    .put("status", new JSONObject().put("msg", "Success").put("code", 0))
                    .put("metadata", new JSONObject().put("music", new JSONArray().put(music)))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readId3v2TextFrames(String filePath) {
        Map<String, String> frames = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(filePath))) {
            byte[] header = new byte[10];
            in.readFully(header);
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return frames;
            }
            byte[] tag = new byte[syncsafe(header, 6)];
            in.readFully(tag);
            for (int pos = 0; pos + 10 <= tag.length && tag[pos] != 0; ) {
                String id = new String(tag, pos, 4, ID3_ENCODINGS[0]);
                int size = header[3] >= 4 ? syncsafe(tag, pos + 4) : ByteBuffer.wrap(tag, pos + 4, 4).getInt();
                if (size <= 0 || pos + 10 + size > tag.length) {
                    break;
                }
                if (id.charAt(0) == 'T' && size > 1) {
                    frames.put(id, new String(tag, pos + 11, size - 1, ID3_ENCODINGS[tag[pos + 10] & 3]).replace("\u0000", "").trim());
                }
                pos += 10 + size;
            }
        } catch (IOException e) {
            // An unreadable file has no tags.
        }
        return frames;
    }

    private static int syncsafe(byte[] bytes, int at) {
        return (bytes[at] & 0x7f) << 21 | (bytes[at + 1] & 0x7f) << 14 | (bytes[at + 2] & 0x7f) << 7 | (bytes[at + 3] & 0x7f);
    }
}
