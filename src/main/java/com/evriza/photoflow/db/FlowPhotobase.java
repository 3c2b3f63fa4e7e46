/*
 * Stores a local list of feed photos in the flow_list table and hands rows back as maps for
 * display. Callers insert rows from maps whose keys mostly match the column names, and any pic_id
 * already stored is skipped. They then set praise and follow flags in place, delete by pic_id, or
 * clear the table. Readers rebuild each row as a map, passing take_time through
 * FormatterTime.GetDistance and left-padding sender_number to six characters. Creating this table
 * also runs FlowMessagebase's onCreate on the same handle.
 */
package com.evriza.photoflow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Table helper for "flow_list". Each helper here opens the same file "sketch_bsq.db" with the same
 * version, so only the first one to open the file gets its onCreate run; each helper's onOpen
 * makes its own tables too.
 */
public class FlowPhotobase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "flow_list";
    /**
     * onUpgrade is empty, so raising this shared version leaves existing tables as they are; only
     * the CREATE TABLE IF NOT EXISTS run by onOpen takes effect.
     */
    private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
    /**
     * Every method reaches columns by position (1 pic_id, 3 take_time, 4 collect_num, 7 praised, 8
     * followed, 9 sender_number, 10 pic_index, 11 money), so reordering this array changes every
     * query and insert.
     */
    private String[] colum_name = {
            "_id", "pic_id", "pic_url", "take_time",
            "collect_num", "message", "sender", "praised", "followed", "sender_number",
            "pic_index", "money"};
    /**
     * Read only in onCreate, to build the FlowMessagebase helper.
     */
    private Context mContext;

    public FlowPhotobase(Context context) {
        super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * The declared types set SQLite affinities: datetime and boolean give NUMERIC, so a digit
     * string in take_time is stored and sorted as a number. varchar gives TEXT, so sender_number
     * keeps exactly the characters inserted.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE_NAME);
        sql.append(" (");
        sql.append(colum_name[0] + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(colum_name[1] + " INTEGER not null,");
        sql.append(colum_name[2] + " text not null,");
        sql.append(colum_name[3] + " datetime not null,");
        sql.append(colum_name[4] + " INTEGER DEFAULT '0',");
        sql.append(colum_name[5] + " text DEFAULT '',");
        sql.append(colum_name[6] + " varchar(100) DEFAULT '',");
        sql.append(colum_name[7] + " boolean DEFAULT '0',");
        sql.append(colum_name[8] + " boolean DEFAULT '0',");
        sql.append(colum_name[9] + " varchar(100) DEFAULT '',");
        sql.append(colum_name[10] + " int DEFAULT '0',");
        sql.append(colum_name[11] + " int DEFAULT '0'");
        sql.append(")");
        sqLiteDatabase.execSQL(sql.toString());

        // FlowMessagebase's onCreate runs on this same open handle, so its schema step runs
        // whenever this table's does, on create and on every open.
        FlowMessagebase flowMessagebase = new FlowMessagebase(mContext);
        flowMessagebase.onCreate(sqLiteDatabase);
    }

    // The shared file runs only the first helper's onCreate, so each helper makes its own
    // tables when it opens the file.
    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Returns every row, newest take_time first, as maps of column name to value for columns 1 to
     * 11 (never _id), plus an extra key. An empty table gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> GetAllImageItem() {
        ArrayList<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();

        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " ORDER BY " + colum_name[3] + " DESC";
        Cursor cursor = sdb.rawQuery(sql, null);
        int count = cursor.getCount();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, Object> tmp = new HashMap<String, Object>();
                    int len = colum_name.length;
                    for (int i = 1; i < len; i++) {
                        // take_time must hold a decimal number string, because Long.valueOf parses
                        // it before GetDistance; a non-numeric value throws NumberFormatException
                        // and ends the read.
                        if (i == 3) {
                            String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                            String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
                            tmp.put(colum_name[i], p_time);
                        } else {
                            tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
                        }
                        // This runs after the generic put above, so the padded value replaces the
                        // raw one. sender_number must not be null, since its length is read.
                        if (i == 9) {
                            // Pad the sender number with leading zeros to six digits.
                            String sender_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                            // For example, "42" becomes "000042"; a value of six or more
                            // characters is kept as is.
                            while (sender_number.length() < 6) {
                                sender_number = "0" + sender_number;
                            }
                            tmp.put(colum_name[i], sender_number);
                        }
                    }
                    // This key is not a table column; every row gets the string "0".
                    tmp.put("expanded","0");
                    mlist.add(tmp);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // Closing the helper's database means the next get call opens the file again, which runs
        // onOpen and the create statements again.
        sdb.close();
        return mlist;
    }

    /**
     * Fills the map from the first row whose pic_id matches, with the same take_time and
     * sender_number handling as GetAllImageItem but without the expanded key. With no match the
     * map comes back empty.
     */
    public HashMap<String, String> GetItemByPicID(String pic_id) {
        HashMap<String, String> tmp = new HashMap<String, String>();

        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + colum_name[1] + "=?";
        // The text argument is compared against the INTEGER-affinity pic_id column and is
        // converted to a number first, so "123" matches a stored 123.
        Cursor cursor = sdb.rawQuery(sql, new String[]{String.valueOf(pic_id)});
        if (cursor.moveToFirst()) {
            int len = colum_name.length;
            for (int i = 1; i < len; i++) {
                if (i == 3) {
                    String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                    String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
                    tmp.put(colum_name[i], p_time);
                } else {
                    tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
                }
                if (i == 9) {
                    // Pad the sender number with leading zeros to six digits.
                    String sender_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                    while (sender_number.length() < 6) {
                        sender_number = "0" + sender_number;
                    }
                    tmp.put(colum_name[i], sender_number);
                    Log.e("sender_num_get", tmp.get(colum_name[9]));
                }
            }
        }
        cursor.close();
        return tmp;
    }

    /**
     * Works like GetItemByPicID but is keyed by sender_number. The match is on the stored text, so
     * "42" finds a row stored as "42", while the padded "000042" does not.
     */
    public HashMap<String, String> GetItemByUserNum(String sender_num) {
        HashMap<String, String> tmp = new HashMap<String, String>();

        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + colum_name[9] + "=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{String.valueOf(sender_num)});
        if (cursor.moveToFirst()) {
            int len = colum_name.length;
            for (int i = 1; i < len; i++) {
                if (i == 3) {
                    String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                    String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
                    tmp.put(colum_name[i], p_time);
                } else {
                    tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
                }
                if (i == 9) {
                    // Pad the sender number with leading zeros to six digits.
                    String sender_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                    while (sender_number.length() < 6) {
                        sender_number = "0" + sender_number;
                    }
                    tmp.put(colum_name[i], sender_number);
                    Log.e("sender_num_get", tmp.get(colum_name[9]));
                }
            }
        }
        cursor.close();
        return tmp;
    }

    /**
     * Inserts one row unless Has_Imported finds the pic_id already stored, in which case nothing
     * is written. pic_id, pic_url, take_time, z_num, message, sender, praised and followed must be
     * Strings, sender_number any non-null object, and Moneys an Integer. A null pic_url or
     * take_time breaks the not-null rule.
     */
    public void InsertFlowItem(HashMap<String, Object> hashMap, int index) {
        String pic_id = (String) hashMap.get("pic_id");
        if (!Has_Imported(pic_id)) {
            SQLiteDatabase sdb = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(colum_name[1], (String) hashMap.get("pic_id"));
            contentValues.put(colum_name[2], (String) hashMap.get("pic_url"));
            contentValues.put(colum_name[3], (String) hashMap.get("take_time"));
            // The caller's z_num key fills collect_num.
            contentValues.put(colum_name[4], (String) hashMap.get("z_num"));
            contentValues.put(colum_name[5], (String) hashMap.get("message"));
            contentValues.put(colum_name[6], (String) hashMap.get("sender"));
            String number = hashMap.get("sender_number").toString();
            contentValues.put(colum_name[9], number);
            int is_praised = 0;
            String praised = (String) hashMap.get("praised");
            // praised must be non-null. Any text other than "0" counts as set, so "2" and "true"
            // both store 1.
            if (!praised.equals("0")) {
                is_praised = 1;
            }
            int is_followed = 0;
            String followed = (String) hashMap.get("followed");
            if (!followed.equals("0")) {
                is_followed = 1;
            }
            contentValues.put(colum_name[7], is_praised);
            contentValues.put(colum_name[8], is_followed);
            // index is stored as pic_index; the readers order by take_time, not by this value.
            contentValues.put(colum_name[10], index);
            // A missing Moneys key makes intValue throw.
            contentValues.put(colum_name[11], ((Integer) hashMap.get("Moneys")).intValue());
            long insert_id = sdb.insert(TABLE_NAME, null, contentValues);
            // insert returns the new row id, or -1 when the insert fails.
            Logger.e("insert flow", String.valueOf(insert_id));
        }
    }

    /**
     * Counts the rows with this pic_id and returns true for one or more. getColumnIndex finds the
     * count by its expression text, which SQLite uses as the result column name.
     */
    private boolean Has_Imported(String pic_id) {
        boolean result = true;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select count(*) from " + TABLE_NAME + " where " + colum_name[1] + "=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pic_id)});
        if (cursor.moveToFirst()) {
            int Counts = cursor.getInt(cursor.getColumnIndex("count(*)"));
            if (Counts > 0)
                result = true;
            else
                result = false;
        } else
            result = false;

        cursor.close();
        return result;
    }

    /**
     * Sets collect_num to num and praised to 1 on every row with this pic_id; it never sets
     * praised back to 0. No match changes nothing.
     */
    public void UpdatePraiseNumber(String pic_id, int num) {
        SQLiteDatabase sdb = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(colum_name[4], num);
        contentValues.put(colum_name[7], 1);
        String whereClause = colum_name[1] + "=?";
        String[] whereArgs = {pic_id};
        sdb.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    /**
     * Android binds the Boolean as 1 or 0. The value is written to every row from this sender, so
     * one call updates all of that sender's photos.
     */
    public void UpdateFollowState(String sender_num, boolean is_followed) {
        SQLiteDatabase sdb = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(colum_name[8], is_followed);
        String whereClause = colum_name[9] + "=?";
        String[] whereArgs = {sender_num};
        sdb.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    /**
     * Removes every row with this pic_id.
     */
    public void DeleteRecord(String pic_id) {
        SQLiteDatabase sdb = getWritableDatabase();
        String whereClause = colum_name[1] + "=?";
        String[] whereArgs = {pic_id};
        sdb.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Deletes all rows but keeps the table. AUTOINCREMENT keeps its counter, so new _id values
     * continue above the highest one used before.
     */
    public void ClearTable() {
        SQLiteDatabase sdb = getWritableDatabase();
        String sql = "Delete from " + TABLE_NAME;
        sdb.execSQL(sql);
    }
}
