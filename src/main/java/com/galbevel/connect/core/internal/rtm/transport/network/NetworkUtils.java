package com.galbevel.connect.core.internal.rtm.transport.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Provides really static utilities to work with network.
 */
public final class NetworkUtils {

    /**
     * Character table the obfuscated strings are decoded from.
     */
    private static final char[] ENCODED_CHARS = {};

    /**
     * Key mixed into every decoded character.
     */
    private static final long DECODE_KEY = 5288981276098491991L;

    /**
     * Indicates whether there is network connectivity.
     *
     * @param context
     *         Context
     * @return true if there is network connectivity, false otherwise
     */
    public static boolean isConnected(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(decode(0, '\0', 12).intern()))
                .getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Indicates whether there is network connectivity via Wi-Fi.
     *
     * @param context
     *         Context
     * @return true if there is network connectivity via Wi-Fi, false otherwise
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(decode(0, '\0', 12).intern()))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Indicates whether there is network connectivity via mobile network.
     *
     * @param context
     *         Context
     * @return true if there is network connectivity via mobile network, false otherwise
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(decode(0, '\0', 12).intern()))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Returns mobile network connection type.
     *
     * @param context
     *         Context
     * @return a label for the mobile network subtype, or an empty string
     */
    public static String getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(decode(0, '\0', 12).intern()))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    break;
                default:
                    return "";
            }
            switch (activeNetworkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return decode(35, '\0', 4).intern();
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return decode(21, '\0', 4).intern();
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return decode(53, '\0', 4).intern();
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return decode(17, '\ua189', 4).intern();
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return decode(25, '\0', 4).intern();
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return decode(29, '\u0b39', 6).intern();
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return decode(12, '\0', 5).intern();
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return decode(39, '\u4a12', 5).intern();
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return decode(48, '\0', 5).intern();
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return decode(44, '\0', 4).intern();
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return decode(73, '\0', 4).intern();
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return decode(62, '\uf217', 6).intern();
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return decode(77, '\u5d9a', 3).intern();
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return decode(57, '\u2953', 5).intern();
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return decode(68, '\u454a', 5).intern();
                default:
                    return "";
            }
        }
        return "";
    }

    /**
     * Returns MAC address of the given interface name.
     *
     * @param interfaceName
     *         eth0, wlan0 or NULL=use first interface
     * @return mac address or empty string
     */
    public static String getMacAddress(String interfaceName) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (interfaceName == null || networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    final StringBuilder macAddressBuilder = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        macAddressBuilder.append(String.format(decode(80, '\ud1c8', 5).intern(), mac[i]));
                    }
                    if (macAddressBuilder.length() > 0) {
                        macAddressBuilder.deleteCharAt(macAddressBuilder.length() - 1);
                    }
                    return macAddressBuilder.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Returns the IP address of the device.
     *
     * @return the first non-loopback IPv4 address of the device, or an empty string
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        final String address = inetAddress.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(address)) {
                            return address;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Decodes an obfuscated string from the character table.
     *
     * @param offset
     *         start index in the character table
     * @param key
     *         per-string key
     * @param length
     *         number of characters to decode
     * @return the decoded string
     */
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (ENCODED_CHARS[offset + i] ^ i * DECODE_KEY ^ key);
        }
        return new String(chars);
    }
}
