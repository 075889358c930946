package com.ak.download;

/**
 * The download database's file name and the channel its download tasks belong to, set by the
 * client at start.
 */
public final class DbConfig {

    public static String DATABASE_NAME;
    public static String CHANNEL_ID;

    public static void init(String databaseName, String channelId) {
        DATABASE_NAME = databaseName;
        CHANNEL_ID = channelId;
    }
}
