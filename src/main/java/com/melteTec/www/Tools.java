package com.melteTec.www;

import android.os.Build;

/**
 * Device information for RecordTools' model checks.
 */
class Tools {
    static String getDeviceName() {
        // An empty string instead of null lets callers compare the model without a null check.
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
