/*
 * Builds the fixed startup properties handed to the React Native side, mixing constants held in
 * the class with a few values read from the running device. initBaseAppProps calls isDebug,
 * isKindle and getSystemWebView, so each call repeats the device checks and returns a new Bundle.
 */
package com.library.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class AppUtils {
    /**
     * Every key is set on each call, so callers can overlay more keys with putAll and keep these
     * defaults; numeric settings such as the version code are stored as strings.
     */
    public static Bundle initBaseAppProps(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("pSetup", "coastaleveninggazette_rn_3508");
        bundle.putString("machine", "https://coastaleveninggazette-ca-app.example");
        bundle.putString("language", "en");
        bundle.putString("splashBgColor", "#FFFFFF");
        bundle.putString("loadingColor", "#000000");
        bundle.putString("androidVersionName", "");
        bundle.putString("appName", "Coastal Evening Gazette");
        bundle.putString("appVersionName", "3.5.08");
        bundle.putString("appVersionCode", "2021121564");
        bundle.putString("amazonIapDeveloperSecret", "");
        bundle.putString("iosIapSharedSecret", "");
        bundle.putString("androidAppId", "com.coastaleveninggazette.android");
        bundle.putString("pushService", "firebase");
        bundle.putString("pushChannel", "PUSH_NOTIFICATION_TECNAVIA_CHANNEL");
        bundle.putString("pushChannelSilent", "PUSH_NOTIFICATION_TECNAVIA_SILENT_CHANNEL");
        bundle.putString("oneSignalAppId", "");
        bundle.putString("facebookAppId", "");
        bundle.putBoolean("isTecnaviaHelperApp", false);
        bundle.putBoolean("debugMode", isDebug());
        bundle.putDouble("densityDPI", Utils.getDensityDpi(context));
        bundle.putBoolean("isKindle", isKindle());
        bundle.putString("webviewPackageName", getSystemWebView());
        return bundle;
    }

    public static boolean isKindle() {
        boolean is = false;
        // Build checks run first. A model such as KF123 matches the prefix test, while the second
        // test needs both Kindle and Fire in the model.
        if (Build.MANUFACTURER.contains("Amazon") || (Build.MODEL.contains("Kindle") && Build.MODEL.contains("Fire")) || Build.MODEL.startsWith("KF")) {
            is = true;
        } else {
            // Amazon Device Messaging is only present on Amazon devices
            try {
                // Reached only when the Build checks fail. LinkageError is caught as well, because
                // a class that is present but cannot be linked throws that instead.
                Class.forName("com.amazon.device.messaging.ADM");
                is = true;
            } catch (ClassNotFoundException | LinkageError e) {
                is = false;
            }
        }
        return is;
    }

    private static String getSystemWebView() {
        PackageInfo pInfo = null;
        String result = "";
        try {
            // API 26 and above offer a public call for the WebView provider; older versions only
            // have the hidden WebViewFactory method, reached by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pInfo = WebView.getCurrentWebViewPackage();
                result = pInfo.packageName;
            } else {
                Class c = Class.forName("android.webkit.WebViewFactory");
                Method m = c.getMethod("getLoadedPackageInfo");
                // getLoadedPackageInfo is static, so the receiver is null. A null PackageInfo
                // makes the next line throw, and the catch below absorbs it, leaving the default
                // result.
                pInfo = (PackageInfo) m.invoke(null, null);
                result = pInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getApplicationId() {
        return "com.coastaleveninggazette.android";
    }

    public static boolean isDebug() {
        return false;
    }
}
