/*
 * Receives integer tap coordinates; its boolean becomes GestureListener's tap result.
 */
package com.melteTec.www;

interface IGestureListener {
    boolean onListen(int x, int y);
}
