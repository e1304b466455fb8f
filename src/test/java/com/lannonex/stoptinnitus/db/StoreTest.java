/*
 * Exercises BookmarkStore and PageStore on the Robolectric application context. Bookmarks are
 * saved, found and deleted, with the results of each call checked. Pages are kept one per module,
 * with lookup by module giving the latest one. Some values include an apostrophe, so that saves
 * and lookups by such values are exercised as well.
 */
package com.lannonex.stoptinnitus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannonex.stoptinnitus.model.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookmarkUrlIsSavedOnceAndDeletesCount() throws Exception {
        BookmarkStore store = new BookmarkStore(context);
        // Id 0 asks for an insert; the returned row ids are positive and increasing, and saving
        // the same URL again with id 0 gives BOOKMARK_ALREADY_EXISTS instead of a new row.
        long first = store.save(new Bookmark(0, "http://a.test/it's", "A", "page", "", ""));
        long second = store.save(new Bookmark(0, "http://b.test/", "B", "page", "", ""));

        assertTrue(first > 0 && second > first);
        assertEquals(BookmarkStore.BOOKMARK_ALREADY_EXISTS, store.save(new Bookmark(0, "http://a.test/it's", "A again", "page", "", "")));
        // A non-zero id updates that row and returns the number of rows changed, here 1.
        assertEquals(1, store.save(new Bookmark(second, "http://b.test/", "B renamed", "page", "", "")));
        assertEquals("B renamed", store.findAll().get(0).getTitle());

        // Deletes return the rows removed: 1, then 0 for the same id, then 1 from deleteAll,
        // because only B is left.
        assertEquals(1, store.deleteById(first));
        assertEquals(0, store.deleteById(first));
        assertEquals(1, store.deleteAll());
        assertTrue(store.findAll().isEmpty());
    }

    @Test
    public void pagesAreKeptOnePerModuleAndTheLatestIsFound() throws Exception {
        PageStore store = new PageStore(context);
        // A null module finds nothing, and empty content is refused with false.
        assertNull(store.findPage(null));
        assertFalse(store.savePage("", "about"));

        assertTrue(store.savePage("<p>old</p>", "about"));
        store.savePage("<p>tips</p>", "tips");
        Thread.sleep(1100);
        // Saved more than a second after the first about page; findPage is then expected to give
        // this newer one.
        store.savePage("<p>new</p>", "about");

        assertEquals("<p>new</p>", store.findPage("about").getContent());
        assertEquals("<p>tips</p>", store.findPage("tips").getContent());
        // An empty module name is expected to give the latest page of any module, here about,
        // which was saved last.
        assertEquals("about", store.findPage("").getModule());
        assertNull(store.findPage("it's"));
    }
}
