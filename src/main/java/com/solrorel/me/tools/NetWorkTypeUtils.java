/*
 * Classifies the device's current connectivity by querying ConnectivityManager and
 * TelephonyManager through the application context from MainApplication. Availability checks go
 * through getAvailableNetWorkInfo, which filters out an active network that reports itself
 * unavailable. getNetType turns the active network into one of the NETTYPE_ codes, and
 * getNetworkType and getNetName render the result as strings. Each call queries the system
 * services afresh, so nothing is cached and results reflect the moment of the call.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solrorel.me.MainApplication;

public class NetWorkTypeUtils {

    /**
     * Codes returned by getNetType and mapped to text labels in getNetworkType.
     */
    public static final int NETTYPE_NO = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_2G = 2;
    public static final int NETTYPE_3G = 3;
    public static final int NETTYPE_4G = 4;
    public static final int NETTYPE_UNKNOWEN = 5;


    public static boolean isNetAvailable() {
        return getAvailableNetWorkInfo() != null;
    }

    /**
     * Reads the radio type directly, without checking that any network is active. Only GPRS, EDGE
     * and CDMA give false, so an unknown type, LTE or any unlisted type gives true.
     */
    public static boolean isThirdGeneration() {
        TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getAppContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return false;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
            return true;
        }
    }

    public static boolean isWifi() {
        NetworkInfo info = getAvailableNetWorkInfo();
        if (info != null)
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        else
            return false;
    }

    /**
     * Returns null when the service is missing, no network is active, the active one reports
     * isAvailable as false, or any exception is thrown, so callers need only a null check.
     */
    public static NetworkInfo getAvailableNetWorkInfo() {
        NetworkInfo info = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return null;
            }
            info = manager.getActiveNetworkInfo();
            if (info != null && !info.isAvailable()) {
                info = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * For example, an active cellular network of type HSPA makes getNetType return NETTYPE_3G, and
     * this method returns "3G"; NETTYPE_UNKNOWEN falls to the default and keeps "unknown".
     */
    public static String getNetworkType() {
        String networkType = "unknown";
        switch (NetWorkTypeUtils.getNetType()) {
        case NetWorkTypeUtils.NETTYPE_WIFI:
            networkType = "wifi";
            break;
        case NetWorkTypeUtils.NETTYPE_2G:
            networkType = "2G";
            break;
        case NetWorkTypeUtils.NETTYPE_3G:
            networkType = "3G";
            break;
        case NetWorkTypeUtils.NETTYPE_4G:
            networkType = "4G";
            break;
        case NetWorkTypeUtils.NETTYPE_NO:
            networkType = "no_network";
            break;
        default:
            break;
        }
        return networkType;
    }

    private static int getNetType() {
        int netType = NETTYPE_NO; // 没有网络
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

        // Same availability rule as getAvailableNetWorkInfo: a network that exists but is not
        // available counts as none.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            netType = NETTYPE_NO;
        } else {
            int nType = networkinfo.getType();
            if (ConnectivityManager.TYPE_WIFI == nType) {
                netType = NETTYPE_WIFI;
            } else {
                // Any active network that is not Wi-Fi, such as ethernet, is classified by the
                // telephony radio type, so the result reflects the cellular radio rather than that
                // network.
                TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getAppContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                // Radio types are grouped into generations; anything not listed, including types
                // added in later platform releases, becomes NETTYPE_UNKNOWEN.
                switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    netType = NETTYPE_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    netType = NETTYPE_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN is grouped with LTE here, so a call routed over Wi-Fi calling still
                // reports as 4G.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19: // LTE_CA
                    netType = NETTYPE_4G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    netType = NETTYPE_UNKNOWEN;
                    break;
                }
            }
        }
        return netType;
    }

    /**
     * Gives a coarser label than getNetworkType: any available non-Wi-Fi network, LTE included,
     * reads "2G/3G". "NULL" means there is no application context or no available network.
     */
    public static String getNetName() {
        String netName = "NULL";
        if (MainApplication.getAppContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

            if (networkinfo != null && networkinfo.isAvailable()) {
                int nType = networkinfo.getType();
                if (ConnectivityManager.TYPE_WIFI == nType) {
                    netName = "WIFI";
                } else {
                    netName = "2G/3G";
                }
            }
        }
        return netName;
    }
}
