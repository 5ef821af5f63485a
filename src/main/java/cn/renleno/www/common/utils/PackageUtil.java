/*
 * Asks the system package manager and activity manager about an app by package name: its version
 * name and code, whether it is installed, and whether a process with that name is running. Lookup
 * failures are printed and turned into a fallback return value instead of being thrown.
 */
package cn.renleno.www.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {

    /**
     * 获取指定应用的VersionName
     */
    public static String getVersionName(Context context, String pkgName) {
        // A failed lookup, such as an unknown package, returns this initial value, while an
        // installed package with no version name yields null.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            if (info == null) {
                return versionName;
            }
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取versionCode
     */
    public static int getVersionCode(Context context, String pkgName) {
        // An unknown package and a failed lookup both give 0, so callers cannot tell these cases
        // apart from a real version code of 0.
        int code = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            if (info != null)
                code = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo == null ? false : true;
    }

    /**
     * Each running process name must equal packageName exactly, so a process such as "pkg:remote"
     * does not count. Any exception, including a null ActivityManager, yields false.
     */
    public static boolean isRunningApp(Context context, String packageName) {
        boolean isAppRunning = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (null == list) {
                return isAppRunning;
            }
            for (ActivityManager.RunningAppProcessInfo proInfo : list) {
                if (proInfo.processName != null) {
                    if (proInfo.processName.equals(packageName)) {
                        isAppRunning = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAppRunning;
    }
}
