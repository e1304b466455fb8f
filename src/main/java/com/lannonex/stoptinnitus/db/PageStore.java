package com.lannonex.stoptinnitus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lannonex.stoptinnitus.model.Page;

/**
 * <pre>
 * Handles all cached page access.
 * </pre>
 */
public final class PageStore extends BaseStore {

    //region Members

    private static final String CREATE_SQL = "" +
            "create table if not exists pages(" +
            "pagemod text primary key not null, " +
            "pagedata text, " +
            "pagecreated datetime default current_timestamp, " +
            "UNIQUE (pagemod) ON CONFLICT REPLACE" +
            ");";
    private static final String DROP_SQL = "drop table if exists 'pages';";

    //endregion


    //region Inner Classes

    /**
     * <pre>
     * Stores column indexes for the different columns in the db table in real-time.
     *
     * NOTE: This always needs to be called before reading any data from a Cursor object queried from this table.
     * </pre>
     */
    private final class PageColumns {

        int modIndex;
        int dataIndex;
        int createdIndex;

        public PageColumns (Cursor cursor) {
            if (null != cursor) {
                this.modIndex = cursor.getColumnIndex("pagemod");
                this.dataIndex = cursor.getColumnIndex("pagedata");
                this.createdIndex = cursor.getColumnIndex("pagecreated");
            }
        }

    }

    //endregion


    //region Constructor

    public PageStore (Context context) {
        super(context, CREATE_SQL, DROP_SQL);

        int dbVer = com.lannonex.stoptinnitus.utils.AppWrapper.getDatabaseVersion();
        if (dbVer != 1) {
            this.reset();
            com.lannonex.stoptinnitus.utils.AppWrapper.resetDatabaseVersion();
        }
    }

    //endregion


    //region Methods

    /**
     * <pre>
     * Saves the page's HTML or JSON data to the cache.
     *
     * Returns TRUE if page data was given, otherwise FALSE.
     * </pre>
     */
    public final boolean savePage(String pageData, String moduleName) throws Exception {
        boolean result = false;

        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(pageData)) {
            ContentValues tableCols = new ContentValues();

            tableCols.put("pagemod", moduleName);
            tableCols.put("pagedata", pageData);

            this.insert("pages", tableCols);
            result = true;
        }

        return result;
    }

    /**
     * <pre>
     * Returns the cached page for the given module, or the latest cached page if no module is given.
     * NULL if none found and error if data access fails.
     * </pre>
     */
    public final Page findPage(String moduleName) throws Exception {
        Page result = null;

        String sqlQuery = "select * from pages";

        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(moduleName)) sqlQuery += " where pagemod = " + DatabaseUtils.sqlEscapeString(moduleName);
        else sqlQuery += " order by pagecreated desc";
        sqlQuery += " limit 1;";

        Cursor queryResults = this.rawQuery(sqlQuery);

        if (null != queryResults) {
            queryResults.moveToFirst();
            while (!queryResults.isAfterLast()) {
                Page next = null;

                if (null != queryResults) {
                    PageColumns columnIdx = new PageColumns(queryResults);
                    next = new Page(queryResults.getString(columnIdx.modIndex),
                            queryResults.getString(columnIdx.dataIndex),
                            queryResults.getString(columnIdx.createdIndex));
                }

                if (null != next && com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(next.getModule())) {
                    result = next;

                    break;
                }

                queryResults.moveToNext();
            }
            queryResults.close();
        }

        this.close();

        return result;
    }

    //endregion
}
