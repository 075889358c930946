package com.ak.download;

/**
 * The download database's file name, the channel its download tasks belong to (both set by the
 * client at start) and how many tasks download at once.
 */
public final class DbConfig {

    public static String DATABASE_NAME;
    public static String CHANNEL_ID;
    public static int MAX_TASKS = 3;

    public static void init(String databaseName, String channelId) {
        DATABASE_NAME = databaseName;
        CHANNEL_ID = channelId;
    }
}
