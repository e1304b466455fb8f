/*
 * Lists the feeds from the stored app configuration as menu entries. onCreate parses the config
 * JSON and binds its feeds to a MenuAdapter; an empty or unparsable config leaves the list empty.
 * A background thread only sends a message, so the handler rebuilds the adapter over the same list
 * on the UI thread. Entry and exit use slide animations.
 */
package com.lannonex.stoptinnitus;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.lannonex.stoptinnitus.adapter.MenuAdapter;
import com.lannonex.stoptinnitus.model.Feed;
import com.lannonex.stoptinnitus.share.AppConfig;
import com.lannonex.stoptinnitus.utils.AppWrapper;
import com.lannonex.stoptinnitus.utils.StringUtil;

import java.util.ArrayList;

public class MenuButtonActivity extends ListActivity {
    private MenuAdapter menuAdapter;
    private ArrayList<Feed> menuItems = new ArrayList<Feed>();
    private Runnable loadTask;

    /**
     * Bound to the creating thread's looper, so the rebuilt adapter is set on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            menuAdapter = new MenuAdapter(MenuButtonActivity.this, menuItems);
            setListAdapter(menuAdapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_button);

        String configJson = AppWrapper.getConfigJson();
        if (StringUtil.isNotEmpty(configJson)) {
            try {
                AppConfig appConfig = new AppConfig(configJson);
                // Replaces the initial empty list only after the config parses.
                menuItems = appConfig.getFeeds();
            } catch (Exception e) {
            }
        }

        menuAdapter = new MenuAdapter(this, menuItems);
        setListAdapter(menuAdapter);

        // rebuild the list adapter through the handler
        loadTask = new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        // The thread does nothing beyond sending message 0.
        new Thread(null, loadTask, "MagentoBackground").start();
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
}
