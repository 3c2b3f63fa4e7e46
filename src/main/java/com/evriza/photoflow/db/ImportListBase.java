/*
 * Stores the user's friends in "friend_list", one row per friend, inside a database file shared
 * with other table helpers. The table is created when the file is first made and again, if it is
 * missing, each time the database opens. insertNewFriend adds rows, IsExistFriend checks for a
 * number and GetFriendList reads all of them back in the order they were added.
 */
package com.evriza.photoflow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Table helper for "friend_list", the user's friends, in the shared "sketch_bsq.db".
 */
public class ImportListBase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "friend_list";
    /**
     * Shares the version with the other helpers of the same file, so they all open it at the same
     * version.
     */
    private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
    /**
     * Columns are picked by index throughout, so this order must match the uses below: 1 name, 2
     * number, 3 state, 4 remark.
     */
    private String[] colum_name = {"_id", "user_name", "user_number", "state", "remark"};

    public ImportListBase(Context context) {
        super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE_NAME);
        sql.append(" (");
        sql.append(colum_name[0] + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(colum_name[1] + " varchar(100) DEFAULT '',");
        sql.append(colum_name[2] + " varchar(100) not null,");
        // A friend inserted without a state gets '0'.
        sql.append(colum_name[3] + " varchar(10) DEFAULT '0',");
        sql.append(colum_name[4] + " text DEFAULT ''");
        sql.append(")");
        sqLiteDatabase.execSQL(sql.toString());
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        // onCreate runs only when the database file is first made, so if another helper made the
        // file first, this table would be missing; re-running the IF NOT EXISTS statement on each
        // open creates it then.
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void insertNewFriend(String name, String number, String state, String remark) {
        SQLiteDatabase sdb = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(colum_name[1], name);
        contentValues.put(colum_name[2], number);
        contentValues.put(colum_name[3], state);
        contentValues.put(colum_name[4], remark);
        // The number is not unique in the table, so callers use IsExistFriend to avoid inserting
        // the same friend twice.
        sdb.insert(TABLE_NAME, null, contentValues);
    }

    public boolean IsExistFriend(String number) {
        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "select count(*) from " + TABLE_NAME + " where " + colum_name[2] + "=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{number});
        // count(*) always yields one row; the result is true when that count is above zero.
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * Every friend in the order added, as maps with "user_name" and "user_number".
     */
    public ArrayList<HashMap<String, Object>> GetFriendList() {
        ArrayList<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
        SQLiteDatabase sdb = getReadableDatabase();
        // Ascending _id gives insertion order, since the key autoincrements.
        Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " ORDER BY " + colum_name[0] + " ASC", null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> tmp = new HashMap<String, Object>();
            // Only name and number are read; state and remark stay in the table.
            tmp.put(colum_name[1], cursor.getString(cursor.getColumnIndex(colum_name[1])));
            tmp.put(colum_name[2], cursor.getString(cursor.getColumnIndex(colum_name[2])));
            mlist.add(tmp);
        }
        cursor.close();
        return mlist;
    }
}
