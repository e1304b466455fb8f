/*
 * Gives subclasses SQLite access for one table each, where every subclass supplies that table's
 * create and drop SQL. Every operation first calls open(), which builds the helper once, gets a
 * writable database and runs the create statement so the table exists before use. insert, update
 * and delete close the helper when they finish. query and rawQuery leave it open, because the
 * returned Cursor still reads from it, so callers call close() after reading the cursor. All
 * subclasses share one database name and version.
 */
package com.lannonex.stoptinnitus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseStore {

    //region Members

    private final Context context;
    private final String createSql;
    private final String dropSql;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    //endregion


    //region Constants

    private final static String DB_NAME = "lannonex_data";
    /**
     * onUpgrade does nothing, so a version change runs no migration; tables are created in open()
     * instead.
     */
    private final static int DB_VERSION = 1;

    //endregion


    //region Constructor

    protected BaseStore (Context context, String createSql, String dropSql) {
        this.context = context;
        this.createSql = createSql;
        this.dropSql = dropSql;
    }

    //endregion


    //region Methods

    protected final void reset() throws SQLException {
        // Nothing happens when no drop SQL was given; otherwise the database stays open after the
        // drop.
        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(this.dropSql)) {
            this.open();
            this.database.execSQL(this.dropSql);
        }
    }

    private BaseStore open() throws SQLException {

        // The helper is created here only, so close() needs at least one earlier open().
        if (null == this.helper) this.helper = new OpenHelper(this.context);

        this.database = this.helper.getWritableDatabase();
        try {
            // The create statement runs on every open; a failure is printed and swallowed, and the
            // caller's operation still goes ahead.
            this.database.execSQL(this.createSql);
        } catch (Exception ex) { ex.printStackTrace(); }

        return this;
    }

    protected final void close() throws SQLException {  this.helper.close(); }

    protected final long insert(String tableName, ContentValues values) {
        // Stays 0 when the table name is empty or values is null; SQLiteDatabase.insert itself
        // returns the new row id, or -1 if the insert fails.
        long result = 0;

        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(tableName) && null != values) {
            this.open();
            result = this.database.insert(tableName, null, values);
            this.helper.close();
        }

        return result;
    }

    protected final Cursor query(String tableName, String[] columns, String whereClause, String orderBy) throws SQLException {
        Cursor result = null;

        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(tableName) && null != columns) {
            this.open();

            // No selection args are passed, so whereClause must already hold escaped values; the
            // Cursor is returned with the database still open.
            result = this.database.query(tableName, columns, whereClause, null, null, null, orderBy);
        }

        return result;
    }

    protected final Cursor rawQuery(String query) throws SQLException {
        Cursor result = null;

        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(query)) {
            this.open();

            result = this.database.rawQuery(query, null);
        }

        return result;
    }

    protected final int update(String tableName, ContentValues values, String whereClause) {
        int result = 0;

        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(tableName) && null != values) {
            this.open();

            result = this.database.update(tableName, values, whereClause, null);
            this.helper.close();
        }

        return result;
    }

    protected final int delete(String tableName, String whereClause) throws SQLException {
        int result = 0;

        if (com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(tableName)) {
            // An empty clause becomes "1", which matches every row and makes SQLiteDatabase.delete
            // report how many rows it removed.
            if (!com.lannonex.stoptinnitus.utils.StringUtil.isNotEmpty(whereClause)) {
                whereClause = "1";
            }

            this.open();

            result = this.database.delete(tableName, whereClause, null);

            this.helper.close();
        }

        return result;
    }

    //endregion


    //region Inner Classes

    private final class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper (Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Left empty because each store creates its own table in open().
         */
        @Override public final void onCreate(SQLiteDatabase db) { /* Intentionally empty */ }
        @Override public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { /* Intentionally empty */ }
    }

    //endregion
}
