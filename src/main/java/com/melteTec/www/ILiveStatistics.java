/*
 * Callback that receives statistics as one string.
 */
package com.melteTec.www;

interface ILiveStatistics {
    void onStatistics(String info);
}
