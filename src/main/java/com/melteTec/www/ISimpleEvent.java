/*
 * Single-method listener that receives an integer status code.
 */
package com.melteTec.www;

interface ISimpleEvent
{
    public void onEvent (int status);
}
