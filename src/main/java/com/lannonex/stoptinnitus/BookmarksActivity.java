/*
 * Shows the saved bookmarks as a list, with options to share all of them as one text or to delete
 * all of them after a confirmation. onCreate reads every bookmark from BookmarkStore into the
 * bookmarks list, binds that list to a BookmarkAdapter, and hides the empty-list message when at
 * least one entry exists. A background thread then only sends a message, so the handler builds a
 * fresh adapter over the same list on the UI thread. A banner ad is placed 250 ms after creation,
 * and slide animations run on entry and in onPause.
 */
package com.lannonex.stoptinnitus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonex.stoptinnitus.adapter.BookmarkAdapter;
import com.lannonex.stoptinnitus.ads.AdManager;
import com.lannonex.stoptinnitus.model.Bookmark;
import com.lannonex.stoptinnitus.share.ShareHelper;
import com.lannonex.stoptinnitus.db.BookmarkStore;

import java.util.ArrayList;

public class BookmarksActivity extends ListActivity {

    private BookmarkAdapter bookmarkAdapter;
    /**
     * Starts empty so the size checks below still work if the store read fails; on success it is
     * replaced by the store's result.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
    private Runnable loadTask;

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * the list view; each message swaps in a new adapter over the current bookmarks list.
     */
    private final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            bookmarkAdapter = new BookmarkAdapter(BookmarksActivity.this, bookmarks);
            setListAdapter(bookmarkAdapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmarks_viewer);

        try {
            BookmarkStore bookmarkStore = new BookmarkStore(this);
            bookmarks = bookmarkStore.findAll();
        } catch (Exception e) {
        }

        bookmarkAdapter = new BookmarkAdapter(this, bookmarks);

        // The empty-list message stays visible only when no bookmark was read.
        if (bookmarks.size() > 0) {
            TextView msg = (TextView) findViewById(R.id.bmNoData);
            msg.setVisibility(View.INVISIBLE);
        }

        setListAdapter(bookmarkAdapter);

        // rebuild the list adapter through the handler
        loadTask = new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        // The thread loads nothing itself: it only sends message 0, so the adapter is rebuilt on
        // the handler's thread shortly after onCreate.
        new Thread(null, loadTask, "MagentoBackground").start();

        // show app banner
        Handler handler = new Handler();
        Runnable showBanner = new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager bannerAdManager = new AdManager(BookmarksActivity.this);
                    bannerAdManager.showBanner((RelativeLayout) (findViewById(R.id.adBookmarksBanner)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The banner is added 250 ms later on the UI thread; any failure while creating or showing
        // it is only printed.
        handler.postDelayed(showBanner, 250);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_left);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The share and delete entries appear only when bookmarks were loaded at the time the menu
        // is built.
        if (bookmarks != null && bookmarks.size() > 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.bookmarks_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookmarks_menu_share_all:
                if (bookmarks != null && bookmarks.size() > 0) {
                    String sharedText = "";
                    // Interstitial bookmarks are left out, and each remaining entry becomes its
                    // title, a newline and its URL, with a blank line between entries; if every
                    // entry is interstitial the text stays empty and nothing is shared.
                    for (Bookmark bookmark : bookmarks) {
                        if (!bookmark.isInterstitial()) {
                            if (sharedText.length() > 0) {
                                sharedText += "\n\n";
                            }
                            sharedText += bookmark.getTitle() + "\n" + bookmark.getUrl();
                        }
                    }
                    if (sharedText.length() > 0) {
                        ShareHelper.share(this, sharedText, "Saved Bookmarks");
                    }
                } else {
                    Toast.makeText(this, "Nothing to share", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bookmarks_menu_delete_all:
                // Copied into a final local because the dialog listener runs later, once the user
                // confirms.
                final BookmarkAdapter bAdapter = bookmarkAdapter;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm Delete");
                builder.setMessage("Are you sure you want to\ndelete ALL bookmarks?");
                builder.setIcon(R.drawable.alert);
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        try {
                            BookmarkStore bookmarkStore = new BookmarkStore(BookmarksActivity.this);
                            // Rows are removed from the store first; errors from the store or the
                            // adapter are dropped, and the dialog just closes.
                            bookmarkStore.deleteAll();
                            bAdapter.notifyDataSetChanged();
                            bAdapter.clear();
                        } catch (Exception e) {
                        }
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
