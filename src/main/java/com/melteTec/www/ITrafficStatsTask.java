/*
 * Listener that receives transmit and receive rates as two longs.
 */
package com.melteTec.www;

interface ITrafficStatsTask
{
    public void trafficStats (long txRate, long rxRate);
}
