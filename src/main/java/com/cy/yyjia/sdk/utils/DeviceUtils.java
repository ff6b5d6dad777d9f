/*
 * Reads hardware and network identifiers from the platform and turns every miss into an empty
 * string, so callers never see null. Lookups that can fail catch the exception locally instead of
 * throwing; of these, only the IP lookup logs the error.
 */
package com.cy.yyjia.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备信息, 取不到时返回 ""
 */
public class DeviceUtils {

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static String getManufacturer() {
        return nonNull(Build.MANUFACTURER);
    }

    public static String getSDKVersionName() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static String getAndroidID(Context context) {
        // Catches everything, including a null context, and returns "".
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /** 第一个非回环的 IPv4 地址 */
    public static String getIPAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers getNetworkInterfaces returning null when the device has no
            // interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first match wins in interface enumeration order, so with both Wi-Fi and
                    // mobile data up the result depends on that order; IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.E("getIPAddress: " + e);
        }
        return "";
    }

    public static String getIMSI(Context context) {
        // Checked first, so a missing permission returns "" without calling TelephonyManager; the
        // catch below still covers any exception the call raises.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    /** wlan0 的硬件地址 */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface and a null hardware address both give "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking to 0–255 gives exactly two hex digits per byte; for example, bytes 0x0A
                // and 0xFF give "0a:ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
