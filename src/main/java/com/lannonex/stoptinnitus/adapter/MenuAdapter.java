/*
 * Shows feeds as a list of menu rows and returns the tapped feed to the activity that started the
 * current one. A tap puts a value into a result bundle together with a flag that tells whether the
 * value names a module, then sets RESULT_OK and finishes. The value is the feed's id, or its URL
 * when the id ends in ".url" and a URL is set. Each row's left margin gets a colour drawn at
 * random from a fixed palette built once per adapter. Row views are cached in a holder on the
 * view's tag, and the listener is set again on every bind so it captures the feed now shown.
 */
package com.lannonex.stoptinnitus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannonex.stoptinnitus.R;
import com.lannonex.stoptinnitus.model.Feed;
import com.lannonex.stoptinnitus.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class MenuAdapter extends ArrayAdapter<Feed> {

    /**
     * Holds the title view and the margin view of one row, found once when the row is inflated.
     */
    private final class MenuViewHolder {

        public final TextView titleView;
        public final TextView colorMargin;

        public MenuViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.menuTitle);
            colorMargin = (TextView) view.findViewById(R.id.leftColourMargin);
        }
    }

    private final Context context;
    /**
     * Palette of "#rrggbb" strings fixed in the constructor; each one is later parsed with
     * Color.parseColor, so every entry must keep that format or binding a row throws.
     */
    private final String[] colors;
    private final int layoutResId;

    public MenuAdapter(Context context, ArrayList<Feed> items) {
        super(context, R.layout.menubutton_item, items);
        this.context = context;
        this.layoutResId = R.layout.menubutton_item;

        // colours picked at random for the left margin of each item
        List<String> colors = new ArrayList<String>();
        colors.add("#f379ad");
        colors.add("#7979f3");
        colors.add("#9079f3");
        colors.add("#79e5f3");
        colors.add("#8979f3");
        colors.add("#79f396");
        colors.add("#79cff3");
        colors.add("#79b1f3");
        colors.add("#7979f3");
        colors.add("#799ef3");
        colors.add("#ecf379");
        colors.add("#80f379");
        colors.add("#797cf3");
        colors.add("#79f3f0");
        colors.add("#9af379");
        colors.add("#79f37a");
        colors.add("#f3ad79");
        colors.add("#f3e179");
        colors.add("#79b9f3");
        colors.add("#e8f379");
        colors.add("#f3b379");
        colors.add("#f379c9");
        colors.add("#79b8f3");
        colors.add("#f379dc");
        colors.add("#79f37b");
        colors.add("#8e79f3");
        colors.add("#024bfd");
        colors.add("#94fd02");
        colors.add("#fd02de");
        colors.add("#02fdd3");
        colors.add("#fd8a02");
        colors.add("#4102fd");
        colors.add("#0dfd02");
        colors.add("#fd0256");
        colors.add("#029ffd");
        colors.add("#e8fd02");
        colors.add("#c802fd");
        colors.add("#02fd7f");
        colors.add("#fd3602");
        colors.add("#0217fd");
        colors.add("#61fd02");
        colors.add("#fd02aa");
        colors.add("#02f3fd");
        colors.add("#fdbe02");
        colors.add("#7402fd");
        colors.add("#02fd2b");
        colors.add("#fd0222");
        colors.add("#026bfd");
        colors.add("#b5fd02");
        colors.add("#fc02fd");
        colors.add("#02fdb3");
        colors.add("#fd6a02");
        // Copying the list to an array fixes the palette size, which is used as the bound for the
        // random index.
        this.colors = colors.toArray(new String[colors.size()]);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Feed feed = getItem(position);
        MenuViewHolder vh = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, null);
            convertView.setClickable(true);
            // Rows react to taps only, because long presses are switched off here, unlike bookmark
            // rows.
            convertView.setLongClickable(false);
            convertView.setFocusable(true);
            vh = new MenuViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            // Recycled rows always have a holder, because the tag is set in the branch above when
            // each row is created.
            vh = (MenuViewHolder) convertView.getTag();
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                v.getFocusables(View.FOCUS_BACKWARD);
                v.setSelected(true);
                if (feed != null) {
                    String selectedItemVal = feed.getId();
                    // Starts out returning the feed id as a module name, and the branch below may
                    // switch to the URL. Example: id "news.url" with an empty URL keeps "news.url"
                    // and true; the same id with a URL set returns the URL and false; an id
                    // without the suffix always returns the id and true.
                    boolean isModule = true;

                    // if an additional url exists, use it instead of the module
                    if (selectedItemVal.endsWith(".url") && StringUtil.isNotEmpty(feed.getUrl())) {
                        selectedItemVal = feed.getUrl();
                        isModule = false;
                    }
                    // The receiving activity reads "SELECTED_MENU_ITEM_VALUE" and
                    // "SELECTED_MENU_ITEM_IS_MODULE" from the result extras; the cast below
                    // requires the adapter's context to be an Activity.
                    Bundle b = new Bundle();
                    b.putString("SELECTED_MENU_ITEM_VALUE", selectedItemVal);
                    b.putBoolean("SELECTED_MENU_ITEM_IS_MODULE", isModule);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
            }

        });

        // The title text comes from the feed's description, not from its id.
        vh.titleView.setText(feed.getDescription());
        // A colour is drawn on every bind, so a row's margin changes whenever it is redrawn; any
        // of the entries can be picked.
        vh.colorMargin.setBackgroundColor(Color.parseColor(this.colors[new Random().nextInt(this.colors.length)])); // try picking random colour

        return convertView;
    }
}
