package com.solrorel.me;

import com.solrorel.me.tools.AppSettings;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests of the system jobs (push, broadcasts, account, crash screen). Each test has a new
 * application, as a new process would: AppSettings, which keeps the application it was made with,
 * is made again with this one, so that it and the services read the same preferences.
 */
public abstract class SystemTest extends VideoAppTest {

    @Before
    public void settingsOfThisApplication() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }
}
