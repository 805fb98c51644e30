package com.jalromex.web;

import static com.jalromex.web.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.jalromex.web.activity.MyActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void grantedStartLoadsTheHomePage() {
        MyActivity activity = start(true).get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        assertFalse(onMainPage(activity));
        waitFor(() -> onMainPage(activity));
        assertEquals(server() + "web/info_showWebInfo.do?tenantid=1", lastUrl(activity));
    }
}
