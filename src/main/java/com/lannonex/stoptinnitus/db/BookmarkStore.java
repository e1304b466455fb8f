package com.lannonex.stoptinnitus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lannonex.stoptinnitus.model.Bookmark;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class BookmarkStore extends BaseStore {

    //region Members

    private static final String CREATE_SQL = "" +
            "create table if not exists bookmarks " +
            "(_bmid integer primary key autoincrement, " +
            "bmurl text not null, bmtitle text, bmtype text, bmimage text, " +
            "bmcreated text not null)";
    private static final String DROP_SQL = "drop table if exists 'bookmarks';";

    public static final long BOOKMARK_ALREADY_EXISTS = -99887766;

    //endregion


    //region Inner Classes

    private final class ColumnIndexes {

        int idIndex;
        int urlIndex;
        int titleIndex;
        int typeIndex;
        int imageIndex;
        int createdIndex;

        /**
         * <pre>
         * Constructs an object that stores column indexes for the different columns in the db table in real-time.
         *
         * NOTE: This always needs to be called before reading any data from a Cursor object queried from this table.
         * </pre>
         */
        public ColumnIndexes (Cursor resultCursor) {
            if (null != resultCursor) {
                this.idIndex = resultCursor.getColumnIndex("_bmid");
                this.urlIndex = resultCursor.getColumnIndex("bmurl");
                this.titleIndex = resultCursor.getColumnIndex("bmtitle");
                this.typeIndex = resultCursor.getColumnIndex("bmtype");
                this.imageIndex = resultCursor.getColumnIndex("bmimage");
                this.createdIndex = resultCursor.getColumnIndex("bmcreated");
            }
        }
    }

    //endregion


    //region Constructor

    public BookmarkStore (Context context) {
        super(context, CREATE_SQL, DROP_SQL);
    }

    //endregion


    //region Methods

    /**
     * <pre>
     * Inserts a bookmark into the database, or updates it if it already has an ID.
     *
     * Returns:
     *      BOOKMARK_ALREADY_EXISTS bookmark item with the specified URL is already in the database
     *      OR ID of newly inserted bookmark item
     *      OR number of updated rows
     * </pre>
     */
    public final long save(Bookmark bookmark) throws Exception {
        long result = 0;

        if (null != bookmark) {
            // Check if item already exists.
            ArrayList<Bookmark> items = null;
            if (0 == bookmark.getId()) items = this.queryBookmarks(bookmark.getUrl(), false);

            if (null != items && items.size() > 0) {
                result = BookmarkStore.BOOKMARK_ALREADY_EXISTS;
            } else {
                String nowDateTime = bookmark.getCreated();
                if (!com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(nowDateTime)) {
                    nowDateTime = new SimpleDateFormat("EEE, MMM d yyyy @ h:mma").format(new Date());
                }

                ContentValues tableCols = new ContentValues();
                tableCols.put("bmurl", bookmark.getUrl());
                tableCols.put("bmtitle", bookmark.getTitle());
                tableCols.put("bmtype", bookmark.getType());
                tableCols.put("bmimage", bookmark.getImage());
                tableCols.put("bmcreated", nowDateTime);

                if (bookmark.getId() > 0) {
                    result = this.update("bookmarks", tableCols, "_bmid=" + bookmark.getId());
                } else {
                    result = this.insert("bookmarks", tableCols);
                }
            }
        }

        return result;
    }

    /**
     * <pre>
     * Deletes a bookmark from the database, based on the ID passed.
     *
     * Returns number of rows that were deleted (1 or 0).
     * </pre>
     */
    public final int deleteById(long bookmarkId) throws Exception { return this.delete("bookmarks", ((bookmarkId > 0) ? "_bmid=" + bookmarkId : "")); }

    /**
     * <pre>
     * Deletes all bookmarks from the database, if any.
     *
     * Returns number of rows that were deleted.
     * </pre>
     */
    public final int deleteAll() throws Exception { return this.delete("bookmarks", null); }

    /**
     * <pre>
     * Returns all saved bookmarks, newest first.
     * NULL if the query could not be run and error if data access fails.
     * </pre>
     */
    public final ArrayList<Bookmark> findAll() throws Exception { return this.queryBookmarks(null, true); }

    /**
     * <pre>
     * Generic bookmarks query
     * </pre>
     */
    private ArrayList<Bookmark> queryBookmarks(String bmUrl, boolean newestFirst) throws Exception {
        ArrayList<Bookmark> result = null;

        String whereClause = (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(bmUrl)) ? "bmurl=" + DatabaseUtils.sqlEscapeString(bmUrl) : null;
        String orderBy = (newestFirst) ? "_bmid DESC" : null;

        Cursor queryResults = this.query("bookmarks", new String[] { "_bmid", "bmurl", "bmtitle", "bmtype", "bmimage", "bmcreated" }, whereClause, orderBy);

        if (null != queryResults) {
            result = new ArrayList<Bookmark>();

            queryResults.moveToFirst();
            while (!queryResults.isAfterLast()) {
                Bookmark next = null;

                if (null != queryResults) {
                    ColumnIndexes columnIdx = new ColumnIndexes(queryResults);
                    next = new Bookmark(queryResults.getLong(columnIdx.idIndex),
                            queryResults.getString(columnIdx.urlIndex), queryResults.getString(columnIdx.titleIndex),
                            queryResults.getString(columnIdx.typeIndex), queryResults.getString(columnIdx.imageIndex),
                            queryResults.getString(columnIdx.createdIndex));
                }

                if (null != next) result.add(next);

                queryResults.moveToNext();
            }
            queryResults.close();
        }

        this.close();

        return result;
    }

    //endregion
}
