/*
 * Robolectric tests that drive BookmarksActivity the way the app reaches it. Each test saves
 * Bookmark records, taps the bookmarks button on a running MainActivity, and builds
 * BookmarksActivity from the intent that tap started. The checks then read the list rows, the
 * store through BookmarkStore, the dialogs and the intents the screen starts. Results are passed
 * back to MainActivity with receiveResult so the test can see what it loads. setUp starts the
 * server and MainActivity and consumes the intent MainActivity starts on launch, so later
 * getNextStartedActivity calls return only intents from the test itself.
 */
package com.lannonex.stoptinnitus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lannonex.stoptinnitus.db.BookmarkStore;
import com.lannonex.stoptinnitus.model.Bookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    /**
     * A fresh MainActivity for each test; every bookmarks screen is opened from its button.
     */
    private MainActivity main;
    /**
     * The intent from the last open() call, kept so that BookmarksActivity's result can be handed
     * back to main as the reply to that same request.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.startMain();
        // Drains the activity that MainActivity starts by itself on launch, so that open() reads
        // the bookmarks intent and not that one.
        TestSupport.nextStarted(main);
    }

    /**
     * Building the screen from the intent that the button actually started gives it the same
     * extras that a real launch would.
     */
    private BookmarksActivity open() {
        main.findViewById(R.id.buttonBookmarks).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BookmarksActivity.class, opened).setup().get();
    }

    /**
     * Idles the main looper first so that pending list layout has run; position is a child index
     * of the ListView, so it only reaches rows that have been laid out.
     */
    private View row(BookmarksActivity screen, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getListView().getChildAt(position);
    }

    /**
     * A wrong id gives a null view and a NullPointerException, or a ClassCastException if the view
     * is not a TextView, rather than an empty string.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndOpensOrReturnsTheTappedBookmark() throws Exception {
        // The page bookmark with an image is saved first and the int bookmark second, yet the int
        // bookmark is expected in row 0, which shows the list puts the newest first.
        new Bookmark("{url:'http://stoptinnitus-stub.test:18731/stoptinnitus/about',ttl:'About tinnitus',typ:'page',"
                + "img:'http://stoptinnitus-stub.test:18731/stoptinnitus/bell.png'}").save();
        new Bookmark("{url:'tips',ttl:'Relief tips',typ:'int',img:''}").save();

        BookmarksActivity screen = open();

        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bmNoData).getVisibility());
        assertEquals(2, screen.getListView().getAdapter().getCount());
        assertEquals("Relief tips", text(row(screen, 0), R.id.firstLine));
        assertEquals("About tinnitus", text(row(screen, 1), R.id.firstLine));
        // The second line is the save time: a three-letter day and month, the day number, a
        // four-digit year, "@", and a 12-hour time ending in AM or PM.
        assertTrue(text(row(screen, 1), R.id.secondLine).matches("\\w{3}, \\w{3} \\d+ \\d{4} @ \\d+:\\d\\d[AP]M"));

        ImageView image = row(screen, 1).findViewById(R.id.bmImage);
        // Waits until the row's image is a bitmap that did not come from the default bookmark
        // icon, meaning the img URL has been fetched; the width check of 24 then depends on the
        // served bell.png.
        TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_action_bookmark);
        assertEquals(24, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Tapping a page bookmark opens WebBrowser with its url in BROWSE2URL and leaves the list
        // open.
        row(screen, 1).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://stoptinnitus-stub.test:18731/stoptinnitus/about", browser.getStringExtra("BROWSE2URL"));

        // Tapping an int bookmark finishes the screen with a result instead; once that result is
        // fed back, main loads the module, so the mod parameter equals the bookmark url "tips".
        row(screen, 0).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        WebView web = main.findViewById(R.id.webViewerMain);
        assertEquals("tips", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("mod"));
    }

    @Test
    public void longPressDeletesOneAndTheMenuSharesOrDeletesAll() throws Exception {
        new Bookmark("{url:'http://stoptinnitus-stub.test:18731/stoptinnitus/about',ttl:'About tinnitus',typ:'page',img:''}").save();
        new Bookmark("{url:'http://stoptinnitus-stub.test:18731/stoptinnitus/therapy',ttl:'Sound therapy',typ:'page',img:''}").save();
        new Bookmark("{url:'tips',ttl:'Relief tips',typ:'int',img:''}").save();
        BookmarksActivity screen = open();

        // once the banner is in, press and hold the interstitial bookmark, then let go: only the long press acts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View first = row(screen, 0);
        // The down and up events share a down time and are 1000 ms apart, with the clock advanced
        // a second between them, so the long-press timeout fires first and no tap reaches the row.
        long down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals("Bookmark Options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The positive button of "Bookmark Options" deletes that one bookmark, so both the adapter
        // and the store go from three to two.
        TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, screen.getListView().getAdapter().getCount());
        assertEquals(2, new BookmarkStore(screen).findAll().size());

        // Share all builds a single chooser text that gives each title and then its URL, separates
        // entries with a blank line, and lists the newest first.
        shadowOf(screen).clickMenuItem(R.id.bookmarks_menu_share_all);
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(
                "Sound therapy\nhttp://stoptinnitus-stub.test:18731/stoptinnitus/therapy\n\n"
                        + "About tinnitus\nhttp://stoptinnitus-stub.test:18731/stoptinnitus/about"));

        // Delete all asks for confirmation first; confirming empties both the list and the store.
        shadowOf(screen).clickMenuItem(R.id.bookmarks_menu_delete_all);
        assertEquals("Confirm Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, screen.getListView().getAdapter().getCount());
        assertEquals(0, new BookmarkStore(screen).findAll().size());
    }

    @Test
    public void withoutBookmarksShowsItsNoDataTextAndABanner() throws Exception {
        // With no saved bookmarks the bmNoData text is visible, and the banner container ends up
        // with exactly one child, an AdView, once the looper has run.
        BookmarksActivity screen = open();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.bmNoData).getVisibility());
        ViewGroup banner = screen.findViewById(R.id.adBookmarksBanner);
        TestSupport.await(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
