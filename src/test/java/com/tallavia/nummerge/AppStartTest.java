/*
 * Launches AppActivity through GameHost with Robolectric's log sent to System.out. It then lets
 * the main looper run ten seconds of posted and delayed work and asserts that the window's decor
 * view is shown.
 */
package com.tallavia.nummerge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The start: brings AppActivity up as the launcher does, runs what it posts and prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> controller = GameHost.launch();
        // idleFor moves the looper clock forward, so tasks delayed by up to ten seconds run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(controller.get().getWindow().getDecorView().isShown());
    }
}
