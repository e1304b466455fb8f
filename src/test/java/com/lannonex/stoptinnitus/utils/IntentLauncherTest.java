/*
 * Checks which activity IntentLauncher.launchUrl starts for a link. A Robolectric package manager
 * is told which activities answer a VIEW intent for each URL. Before each test, AppWrapper's
 * resolved activities are set to null and org.browser.Main is registered for both a sample URL and
 * the video link; a test may then add another handler.
 */
package com.lannonex.stoptinnitus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentLauncherTest {

    private static final String VIDEO = "http://video.test/watch";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppWrapper.setResolvedActivities(null);
        handles("http://abc.zxy", "org.browser.Main");
        handles(VIDEO, "org.browser.Main");
    }

    /**
     * The ResolveInfo carries this app's own applicationInfo, so the handlers differ only by
     * activity class name.
     */
    private void handles(String url, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void theOneAppBesideTheBrowsersGetsTheLink() {
        // Adds a second handler for the video link, so besides the browser there is exactly one
        // other activity.
        handles(VIDEO, "com.player.Watch");

        // The link is expected to go to that activity by explicit component, with
        // FLAG_ACTIVITY_NEW_TASK, since it is started from the application rather than from an
        // activity.
        assertTrue(IntentLauncher.launchUrl(VIDEO));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.player.Watch", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void browsersAloneAreLeftToTheSystemOnlyForTheStore() {
        // With the browser as the only handler, the plain call returns false and starts nothing.
        assertFalse(IntentLauncher.launchUrl(VIDEO));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With true as the second argument, an implicit VIEW intent without a component is started
        // for the link, leaving the choice to the system, yet the call still returns false.
        assertFalse(IntentLauncher.launchUrl(VIDEO, true));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(VIDEO, store.getDataString());
        assertNull(store.getComponent());
    }
}
