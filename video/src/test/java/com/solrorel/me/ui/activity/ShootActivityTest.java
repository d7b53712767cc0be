package com.solrorel.me.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.solrorel.me.R;
import com.solrorel.me.tools.StoragePaths;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * V15 (E3): the main screen's shoot button opens the camera; each tap of the record button records
 * one part with the microphone on the engine's MagicRecorder, and the last part can be deleted.
 */
public class ShootActivityTest extends CreateScreenTest {

    @Test
    public void shootButtonRecordsPartsThatCanBeDeleted() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.btn_shoot).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShootActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ShootActivity> screen = Robolectric.buildActivity(ShootActivity.class, intent).setup();
        ShootActivity shoot = screen.get();
        assertEquals(1, ((android.view.ViewGroup) shoot.findViewById(R.id.fl_shoot_preview)).getChildCount());
        View delete = shoot.findViewById(R.id.ib_shoot_delete);

        shoot.findViewById(R.id.sb_shoot_record).performClick();
        Thread.sleep(300);
        shoot.findViewById(R.id.sb_shoot_record).performClick();
        idleUntil(() -> delete.getVisibility() == View.VISIBLE);
        File[] parts = new File(StoragePaths.recordCachePath).listFiles();
        assertEquals(1, parts.length);
        assertTrue(parts[0].getName().startsWith("part") && parts[0].length() > 2);

        shoot.findViewById(R.id.ib_shoot_next).performClick();
        assertEquals("Shoot at least 3 seconds", toast());
        assertFalse(shoot.isFinishing());
        delete.performClick();
        assertFalse(parts[0].exists());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // leaving the screen releases the camera and the microphone, which later tests use
        screen.pause().stop().destroy();
    }
}
