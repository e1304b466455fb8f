/*
 * Checks the subject that ShareHelper puts on a shared link. It calls share on a bare Robolectric
 * activity, takes the chooser intent that was started, and reads EXTRA_SUBJECT from the intent
 * wrapped inside that chooser.
 */
package com.lannonex.stoptinnitus.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannonex.stoptinnitus.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private String subjectFor(String title) {
        ShareHelper.share(activity, "http://a.test/", title);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void titlesOver35CharactersAreCutTo30() throws Exception {
        // the store caption is kept for the process: let it come from the app's own config
        TestSupport.startServer();
        TestSupport.launch();
        // A 35-character title is kept whole. One of 36 is cut to its first 30 characters plus
        // three dots, and an empty title leaves the caption alone, without the dash.
        assertEquals("Stop Tinnitus - 12345678901234567890123456789012345", subjectFor("12345678901234567890123456789012345"));
        assertEquals("Stop Tinnitus - 123456789012345678901234567890...", subjectFor("123456789012345678901234567890123456"));
        assertEquals("Stop Tinnitus", subjectFor(""));
    }
}
