package com.evnelia.maker.Utils;

public class Constants {
    /** The saved ringtone's preference key, and the type its tones are stored under (MusicType.RINGTONE). */
    public static final String RINGTONE_KEY = "RINGTONE";
    public static final String KEY_REC_CHECK = "rec_check";
    public static final String KEY_SAVED_RINGTONE_PATH = "saved_ringtone_path";
    public static final String KEY_TONE_DURATION = "tone_duration";
    public static final String Displayed_Check_key = "displayed_check";
}
