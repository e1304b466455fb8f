/*
 * Binds bookmark objects to rows of a list and turns each row into a control. A tap either hands
 * the bookmark's URL back to the activity that started the current one, or opens it in the in-app
 * browser. A long press offers sharing and deleting. Row widgets are looked up once per inflated
 * row and kept in a holder on the view's tag, so recycled rows skip the lookups. Listeners are set
 * again on every bind, so they act on the bookmark now shown in the row and not on one bound
 * earlier.
 */
package com.lannonex.stoptinnitus.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.lannonex.stoptinnitus.R;
import com.lannonex.stoptinnitus.WebBrowser;
import com.lannonex.stoptinnitus.model.Bookmark;
import com.lannonex.stoptinnitus.share.ShareHelper;
import com.lannonex.stoptinnitus.utils.StringUtil;

import java.util.ArrayList;

public final class BookmarkAdapter extends ArrayAdapter<Bookmark> {

    /**
     * Caches the three child views of a row, so a recycled row does not search its view tree
     * again.
     */
    private final class BookmarkViewHolder {

        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView icon;

        public BookmarkViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.bmImage);
            titleView = (TextView) view.findViewById(R.id.firstLine);
            subtitleView = (TextView) view.findViewById(R.id.secondLine);
        }
    }

    /**
     * Used to inflate rows and, through casts to Activity, to return results and finish; those
     * casts hold only when the adapter is built with an Activity.
     */
    final Context context;
    private final int layoutResId;

    public BookmarkAdapter(Context context, ArrayList<Bookmark> items) {
        super(context, R.layout.bookmark_item, items);
        this.context = context;
        this.layoutResId = R.layout.bookmark_item;
    }

    /**
     * Reuses convertView when the list offers one, otherwise inflates a fresh row and attaches a
     * holder; either way the row gets new listeners and content for the item at position.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Bookmark bookmark = getItem(position);
        BookmarkViewHolder vh = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, null);
            convertView.setClickable(true);
            convertView.setLongClickable(true);
            convertView.setFocusable(true);
            vh = new BookmarkViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            // A recycled row always carries a holder, because rows are only created in the branch
            // above, which sets the tag.
            vh = (BookmarkViewHolder) convertView.getTag();
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                v.getFocusables(View.FOCUS_BACKWARD);
                v.setSelected(true);
                if (bookmark != null) {
                    // Interstitial bookmarks act as a picker result: the URL goes back under
                    // "BOOKMARK_SELECTED" with RESULT_OK and the current activity closes. Any
                    // other bookmark opens WebBrowser with the URL under "BROWSE2URL", and the
                    // current activity stays open.
                    if (bookmark.isInterstitial()) {
                        Intent intent = new Intent();
                        intent.putExtra("BOOKMARK_SELECTED", bookmark.getUrl());
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    } else {
                        Intent intent = new Intent(context, WebBrowser.class);
                        intent.putExtra("BROWSE2URL", bookmark.getUrl());
                        context.startActivity(intent);
                    }
                }
            }

        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder contentBox = new AlertDialog.Builder(context);
                contentBox.setTitle("Bookmark Options");
                contentBox.setMessage(null);
                contentBox.setCancelable(true);
                // Share is offered only for non-interstitial bookmarks, so for interstitial ones
                // the dialog shows Delete alone; the check inside the handler repeats the same
                // rule.
                if (!bookmark.isInterstitial()) {
                    contentBox.setNegativeButton("Share", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (bookmark != null && !bookmark.isInterstitial()) {
                                // The shared text is the title, a newline, then the URL, and the
                                // title is also passed separately.
                                ShareHelper.share(context, bookmark.getTitle() + "\n" + bookmark.getUrl(), bookmark.getTitle());
                            }
                        }
                    });
                }

                contentBox.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (bookmark != null) {
                            // delete bookmark and refresh list
                            long result = bookmark.deleteFrom(context);
                            // Only a positive count from deleteFrom removes the row;
                            // ArrayAdapter.remove also notifies the list, so the row disappears
                            // without a manual refresh, while zero or a negative result leaves the
                            // list unchanged.
                            if (result > 0) {
                                remove(bookmark);
                            }
                        }
                    }
                });
                contentBox.show();
                // Returning true consumes the long press, so the tap listener does not also run
                // for it.
                return true;
            }
        });

        vh.titleView.setText(bookmark.getTitle());
        vh.subtitleView.setText(bookmark.getCreated());
        // The default icon is set first so a recycled row never keeps the previous bookmark's
        // picture when this one has no image URL; a non-empty URL then replaces it through
        // UrlImageViewHelper.
        vh.icon.setImageResource(R.drawable.ic_action_bookmark);
        String imageUrl = bookmark.getImage();
        if (StringUtil.isNotEmpty(imageUrl)) {
            UrlImageViewHelper.setUrlDrawable(vh.icon, imageUrl);
        }
        vh.icon.setBackgroundResource(R.drawable.button_border);

        return convertView;
    }
}
