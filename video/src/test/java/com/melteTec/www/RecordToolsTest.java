/*
 * Sets the device model and SDK level through runAs, then checks RecordTools' answers; the SDK
 * level read at construction is put back after each test.
 */
package com.melteTec.www;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The device checks that choose hardware recording and encoding. */
@RunWith(RobolectricTestRunner.class)
public class RecordToolsTest {
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private void runAs(String model, int sdkInt) {
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    @Test
    public void hardwareRecordingIsRefusedOnlyToTheG531HOnAndroid51AndBeforeAndroid43() {
        // Lowercase sm-g531h at level 22 is refused recording though encoding is still allowed;
        // uppercase at 23 is accepted.
        runAs("sm-g531h", 22);
        assertFalse(RecordTools.canHardRecord());
        assertTrue(RecordTools.canHardEncode());
        runAs("SM-G531H", 23);
        assertTrue(RecordTools.canHardRecord());
        // Level 17 refuses both recording and encoding on an unlisted model.
        runAs("Nexus 5", 17);
        assertFalse(RecordTools.canHardRecord());
        assertFalse(RecordTools.canHardEncode());
    }

    @Test
    public void highResolutionIsRefusedToListedModelsOnAndroid44Only() {
        // A11w is refused at level 19 only; Pixel at 19 is accepted.
        runAs("A11w", 19);
        assertFalse(RecordTools.deviceSupportHighResolution());
        runAs("A11w", 21);
        assertTrue(RecordTools.deviceSupportHighResolution());
        runAs("Pixel", 19);
        assertTrue(RecordTools.deviceSupportHighResolution());
    }
}
