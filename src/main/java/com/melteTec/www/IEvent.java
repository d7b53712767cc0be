/*
 * Public callback taking an Android Bundle; HPRecorder sends "event" and "info" keys through it.
 */
package com.melteTec.www;

import android.os.Bundle;

public interface IEvent {
    public void onEvent(Bundle bundle);
}
