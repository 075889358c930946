/*
 * Drives the runtime permission flow for an activity on Android 6.0 and above. requestPermissions
 * builds a list of wanted permissions, drops those already granted and asks the system for the
 * rest under one request code. The activity forwards the system callbacks to
 * onRequestPermissionsResult and onActivityResult. These re-filter the same list, held by a lazily
 * created singleton, and then ask again, send the user to the app's settings page, or report
 * success. The list is rebuilt on each requestPermissions call, so that call must come first;
 * onDestroy drops the singleton.
 */
package com.android.sdk.ad.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.android.sdk.ad.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionMgr {
    private static final String TAG = "App#PermissionMgr";
    /**
     * Shared by the permission dialog and the settings-page launch, so both results route back
     * into this class.
     */
    private static final int REQUEST_CODE_PERMISSION = 1000;
    /**
     * Created lazily by createInstance and cleared by onDestroy; while it is null,
     * onRequestPermissionsResult ignores callbacks and returns false.
     */
    private static PermissionMgr sInstance = null;
    /**
     * Permissions still to be obtained; it shrinks as filterAuthPermission removes granted
     * entries.
     */
    private List<PermissionInfo> mPermissionList;


    private PermissionMgr() {
    }

    private static synchronized void createInstance() {
        if (sInstance == null) {
            synchronized (PermissionMgr.class) {
                if (sInstance == null) {
                    sInstance = new PermissionMgr();
                }
            }
        }
    }

    /**
     * Returns true when nothing needs asking and false when a request dialog was launched. Before
     * API 23 permissions are granted at install time, so it returns true at once.
     */
    public static boolean requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            createInstance();
            sInstance.initPermission();
            return sInstance.checkPermission(activity);
        } else {
            return true;
        }
    }

    /**
     * Returns true only when every listed permission is now granted. For another request code, a
     * null singleton, or permissions still missing, it returns false. The second filter pass also
     * drops entries not marked required.
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION && sInstance != null) {
            sInstance.filterAuthPermission(activity.getApplicationContext(), true);
            List<PermissionInfo> permissionList = sInstance.mPermissionList;
            if (permissionList != null && !permissionList.isEmpty()) {
                sInstance.confirmPermission(activity, permissions, grantResults);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the list from scratch, discarding the previous call's filtered state. Both entries
     * are marked required, so neither is dropped by the showMissing filter.
     */
    private void initPermission() {
        mPermissionList = new ArrayList<>();
        PermissionInfo permissionInfo = new PermissionInfo();
        permissionInfo.name = "存储空间";
        permissionInfo.isRequired = true;
        permissionInfo.permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        mPermissionList.add(permissionInfo);

        permissionInfo = new PermissionInfo();
        permissionInfo.name = "电话";
        permissionInfo.isRequired = true;
        permissionInfo.permission = Manifest.permission.READ_PHONE_STATE;
        mPermissionList.add(permissionInfo);
    }

    /**
     * Returns false even when the request throws, so the caller treats the permissions as still
     * pending.
     */
    private boolean checkPermission(Activity activity) {
        filterAuthPermission(activity.getApplicationContext(), false);
        List<PermissionInfo> permissionList = this.mPermissionList;
        if (permissionList != null && !permissionList.isEmpty()) {
            try {
                String[] strings = new String[this.mPermissionList.size()];

                for (int i = 0; i < this.mPermissionList.size(); ++i) {
                    strings[i] = this.mPermissionList.get(i).permission;
                }

                ActivityCompat.requestPermissions(activity, strings, REQUEST_CODE_PERMISSION);
            } catch (Throwable e) {
                LogUtils.error("<权限>checkPermission: {}, {}", activity, e);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Splits the missing permissions by shouldShowRequestPermissionRationale. A false result, for
     * example after the user chose not to be asked again, goes to showMsg; a true result goes to
     * dontCancel. If any can still be asked, only those are requested again; otherwise the app
     * settings page is opened and a toast is shown.
     */
    private void confirmPermission(Activity activity, String[] permissions, int[] grantResults) {
        List<String> showMsg = new ArrayList();
        List<String> dontCancel = new ArrayList();
        Iterator<PermissionInfo> iterator = this.mPermissionList.iterator();

        while (iterator.hasNext()) {
            PermissionInfo permissionInfo = iterator.next();
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionInfo.permission)) {
                showMsg.add(permissionInfo.permission);
            } else {
                dontCancel.add(permissionInfo.permission);
            }
        }

        List<String> cancelHint = dontCancel.isEmpty() ? showMsg : dontCancel;
        // Empty only when both lists are, that is when nothing is missing.
        if (cancelHint.isEmpty()) {
            return;
        }

        if (dontCancel.isEmpty()) {
            gotoPermissionPage(activity, REQUEST_CODE_PERMISSION);
            Toast.makeText(activity.getApplicationContext(), "请开启权限再使用.", Toast.LENGTH_LONG).show();
        } else {
            String[] strings = new String[cancelHint.size()];

            for (int i = 0; i < cancelHint.size(); ++i) {
                strings[i] = cancelHint.get(i);
            }

            ActivityCompat.requestPermissions(activity, strings, REQUEST_CODE_PERMISSION);
        }

    }

    /**
     * Walks from the end so that remove(i) does not shift entries not yet visited. With [storage,
     * phone] and only phone granted, i=1 removes phone and i=0 keeps storage. A failed check is
     * logged and that entry is kept.
     */
    private void filterAuthPermission(Context context, boolean showMissing) {
        if (this.mPermissionList != null && !this.mPermissionList.isEmpty()) {
            for (int i = this.mPermissionList.size() - 1; i >= 0; --i) {
                try {
                    PermissionInfo permissionInfo = this.mPermissionList.get(i);
                    int selfPermission =
                            ActivityCompat.checkSelfPermission(context, permissionInfo.permission);
                    if (selfPermission == PackageManager.PERMISSION_GRANTED) {
                        this.mPermissionList.remove(i);
                    } else if (showMissing && !permissionInfo.isRequired) {
                        this.mPermissionList.remove(i);
                    }
                } catch (Throwable e) {
                    LogUtils.error("<权限>filterAuthPermission: {}, {}", showMissing, e);
                }
            }
        }

    }

    /**
     * The settings result comes back to onActivityResult with the given request code.
     */
    public static void gotoPermissionPage(Activity activity, int requestCode) {
        Intent intent = null;

        try {
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
        } catch (Throwable e) {
            LogUtils.error("<权限>gotoPermissionPage: default: {}", e);
        }

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            LogUtils.error("<权限>gotoPermissionPage: {}, {}", intent, e);
        }
    }


    /**
     * On return from the settings page the flow restarts. It returns true when all permissions are
     * granted; otherwise requestPermissions has asked again and the activity is finished.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                           Intent data) {
        if (requestCode == PermissionMgr.REQUEST_CODE_PERMISSION) {
            if (requestPermissions(activity)) {
                return true;
            } else if (activity != null) {
                activity.finish();
            }
        }

        return false;
    }

    /**
     * Stateless check of a single permission; any exception counts as not granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean hasPermission = true;
        try {
            int result = ContextCompat.checkSelfPermission(context, permission);
            hasPermission = result == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            hasPermission = false;
            LogUtils.error("<权限>checkPermission: {}, {}", permission, e);
        }
        return hasPermission;
    }


    public static void onDestroy() {
        if (sInstance == null) {
            return;
        }

        sInstance = null;
    }

    /**
     * One permission entry: the manifest permission string, a display label, and whether it
     * survives the showMissing filter.
     */
    private class PermissionInfo {
        boolean isRequired;
        String name;
        String permission;

        private PermissionInfo() {
        }
    }
}
