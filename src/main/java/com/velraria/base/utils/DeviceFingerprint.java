/*
 * Keeps one device fingerprint string in a static field and mirrors it in two stores: the system
 * settings key "sfp" and the file ".sfp/.sfp" under StoragePaths.getBaseDir(). initFingerprint
 * reconciles the stores by copying whichever one holds a value into the other. When both are empty
 * it creates a new value from DeviceInfo.getUniqueId, a random UUID and the current time.
 * getFingerprint returns the cached value, or reads the stores itself and prefers the settings
 * value, but it never writes to either store. Read failures in either store become empty strings
 * rather than exceptions.
 */
package com.velraria.base.utils;

import android.Manifest;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.store.FileIo;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * DeviceFingerprint: Cache the 2FPs and provide the best unique id.
 */
public final class DeviceFingerprint {

    /**
     * Null until initFingerprint or getFingerprint assigns it. When both stores already hold
     * values, none of the branches in initFingerprint match and this stays null, so getFingerprint
     * later reads the stores and takes the settings value.
     */
    private static String fingerprint;

    public static void initFingerprint() {
        String settingsFingerprint = readSettingsFingerprint();
        String fileFingerprint = readFingerprintFile();
        if (!TextUtils.isEmpty(settingsFingerprint) && TextUtils.isEmpty(fileFingerprint)) {
            fingerprint = settingsFingerprint;
            saveFingerprintFile(fingerprint);
        } else if (TextUtils.isEmpty(settingsFingerprint) && !TextUtils.isEmpty(fileFingerprint)) {
            fingerprint = fileFingerprint;
            saveSettingsFingerprint(fingerprint);
        } else if (TextUtils.isEmpty(settingsFingerprint) && TextUtils.isEmpty(fileFingerprint)) {
            // The generated value looks like "<uniqueId>_<random UUID>_<epoch millis>", so it
            // differs on each generation even on the same device.
            fingerprint = DeviceInfo.getUniqueId()
                    + "_" + UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            saveFingerprintFile(fingerprint);
            saveSettingsFingerprint(fingerprint);
        }
    }

    public static String getFingerprint() {
        if (fingerprint != null) {
            return fingerprint;
        }
        String settingsFingerprint = readSettingsFingerprint();
        String fileFingerprint = readFingerprintFile();
        if (!TextUtils.isEmpty(settingsFingerprint)) {
            fingerprint = settingsFingerprint;
        } else if (!TextUtils.isEmpty(fileFingerprint)) {
            fingerprint = fileFingerprint;
        } else {
            // The empty string is cached, so later calls return "" without rereading the stores
            // until initFingerprint assigns a value.
            fingerprint = "";
        }
        return fingerprint;
    }

    private static String readSettingsFingerprint() {
        try {
            return Settings.System.getString(AppContext.getContext().getContentResolver(), "sfp");
        } catch (Throwable e) {
            return "";
        }
    }

    private static void saveSettingsFingerprint(String fingerprint) {
        try {
            // Writes only when AppContext.hasPermission approves and the SDK is below M (API 23).
            // Otherwise nothing is stored in settings, so from M onward a new value lives only in
            // the file.
            if (AppContext.hasPermission("saveSettingsFp", Manifest.permission.WRITE_SETTINGS)
                    && DeviceInfo.getSdkVersion() < Build.VERSION_CODES.M) {
                Settings.System.putString(
                        AppContext.getContext().getContentResolver(), "sfp", fingerprint);
            }
        } catch (Throwable e) {
        }
    }

    private static void saveFingerprintFile(String fingerprint) {
        // The directory is created before the file because createNewFile needs an existing parent;
        // failures here are ignored and then surface as a swallowed IOException from FileIo.write.
        File sfpDir = new File(StoragePaths.getBaseDir() + ".sfp/");
        if (!sfpDir.exists()) {
            sfpDir.mkdirs();
        }
        File sfpFile = new File(StoragePaths.getBaseDir() + ".sfp/.sfp");
        if (!sfpFile.exists()) {
            try {
                sfpFile.createNewFile();
            } catch (IOException e) {
            }
        }
        try {
            FileIo.write(sfpFile, fingerprint);
        } catch (IOException e) {
        }
    }

    private static String readFingerprintFile() {
        try {
            File sfpFile = new File(StoragePaths.getBaseDir() + ".sfp/.sfp");
            // Any IOException, such as a missing file, yields "", which initFingerprint treats as
            // an empty store.
            return FileIo.read(sfpFile);
        } catch (IOException e) {
        }
        return "";
    }
}
