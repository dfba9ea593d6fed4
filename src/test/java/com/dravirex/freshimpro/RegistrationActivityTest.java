package com.dravirex.freshimpro;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    @Test
    public void launcherComesUp() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("register"));
    }
}
