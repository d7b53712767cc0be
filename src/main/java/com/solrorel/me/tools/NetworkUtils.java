/*
 * Answers connectivity questions through the application context: whether an available active
 * network exists, whether it is Wi-Fi, and which name (wifi, 2G, 3G, 4G, no_network or unknown)
 * describes it. getActiveNetworkInfo is the shared lookup behind the first two and turns each
 * failure or unavailable network into null. getNetworkTypeName maps the private integer codes from
 * getNetworkGeneration to strings. getNetworkGeneration classifies a non-Wi-Fi network by its
 * telephony network type.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solrorel.me.MainApplication;

public class NetworkUtils {

    /**
     * Private codes produced by getNetworkGeneration and read only by getNetworkTypeName.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_UNKNOWN = 5;

    /**
     * 获取网络有效
     */
    public static boolean isNetworkAvailable() {
        // A non-null result already means the network is available, because getActiveNetworkInfo
        // filters out unavailable networks.
        NetworkInfo networkInfo = getActiveNetworkInfo();

        if (networkInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取网络是wifi
     */
    public static boolean isWifiConnected() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        // False both when there is no available network and when the active one is not Wi-Fi.
        if (activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }








    /**
     * 获取网络信息
     */
    public static NetworkInfo getActiveNetworkInfo() {
        // Returns null when the ConnectivityManager is missing, when the lookup throws, when there
        // is no active network, or when the active network is not available.
        NetworkInfo networkInfo = null;
        try {
            Context mContext = MainApplication.getAppContext();
            ConnectivityManager connectionManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectionManager) {
                return null;
            } else {
                networkInfo = connectionManager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // An active network that reports itself unavailable is turned into null here, so callers
        // need only a null check.
        if (networkInfo != null && networkInfo.isAvailable())
            return networkInfo;
        else
            networkInfo = null;
        return networkInfo;
    }


    public static String getNetworkTypeName() {
        // Example: an HSPA mobile network yields code 3 and so "3G". NETWORK_UNKNOWN and any
        // unmatched code keep this "unknown" default.
        String typeName = "unknown";
        int network_type = getNetworkGeneration();
        switch (network_type) {
            case NETWORK_2G:
                typeName = "2G";
                break;
            case NETWORK_3G:
                typeName = "3G";
                break;
            case NETWORK_4G:
                typeName = "4G";
                break;
            case NETWORK_WIFI:
                typeName = "wifi";
                break;
            case NETWORK_NONE:
                typeName = "no_network";
                break;
            case NETWORK_UNKNOWN:
            default:
                break;
        }
        return typeName;
    }

    private static int getNetworkGeneration() {
        // Stays NETWORK_NONE, which becomes "no_network", when there is no available active
        // network.
        int network_type = NETWORK_NONE;
        Context mContext = MainApplication.getAppContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // This unbraced if governs the whole if/else below, so the telephony lookup runs only for
        // an available non-Wi-Fi network.
        if (networkInfo != null && networkInfo.isAvailable())
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                network_type = NETWORK_WIFI;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) MainApplication
                        .getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Any network type not listed below falls through to NETWORK_UNKNOWN.
                switch (telephonyManager.getNetworkType()) {
                    //非公开的API，结果TelephonyManager为UNKNOWN
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case 19:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        network_type = NETWORK_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        network_type = NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        network_type = NETWORK_2G;
                        break;
                    default:
                        network_type = NETWORK_UNKNOWN;
                }
            }
        return network_type;
    }

}
