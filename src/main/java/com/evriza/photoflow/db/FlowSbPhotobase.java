/*
 * Keeps a second photo list in flow_sb_list with the same read, insert, update and delete flow as
 * FlowPhotobase, minus the pic_index and money columns. Its onCreate also runs FlowSbMessagebase's
 * onCreate on the same handle, so this photo table and that message table are created in one pass.
 * Callers pass maps of strings, and inserts skip any pic_id already stored. Reads return take_time
 * through FormatterTime.GetDistance, sender_number padded to six characters, and an expanded key
 * of "0".
 */
package com.evriza.photoflow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evriza.photoflow.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowSbPhotobase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "flow_sb_list";
    private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
    /**
     * Methods reach columns by position (1 pic_id, 3 take_time, 4 collect_num, 7 praised, 8
     * followed, 9 sender_number), so reordering the array changes every query.
     */
    private String[] colum_name = {
            "_id", "pic_id", "pic_url", "take_time",
            "collect_num", "message", "sender", "praised", "followed", "sender_number"};
    private Context mContext;

    public FlowSbPhotobase(Context context) {
        super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * datetime and boolean declare NUMERIC affinity, so take_time digit strings sort as numbers.
     * varchar keeps sender_number as the exact text inserted.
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
        sql.append(colum_name[9] + " varchar(100) DEFAULT ''");
        sql.append(")");
        sqLiteDatabase.execSQL(sql.toString());

        // Runs the message table's onCreate on this open handle, so both tables exist after either
        // helper opens the file.
        FlowSbMessagebase flowSbMessagebase = new FlowSbMessagebase(mContext);
        flowSbMessagebase.onCreate(sqLiteDatabase);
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
     * Returns all rows, newest take_time first, as string maps of columns 1 to 9 plus expanded. An
     * empty table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> GetAllImageList() {
        ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " ORDER BY " + colum_name[3] + " DESC";
        Cursor cursor = sdb.rawQuery(sql, null);
        int count = cursor.getCount();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> tmp = new HashMap<String, String>();
                    int len = colum_name.length;
                    for (int i = 1; i < len; i++) {
                        if (i == 3) {
                            String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                            // take_time must be a decimal number string, or Long.valueOf throws
                            // NumberFormatException and the read stops.
                            String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
                            tmp.put(colum_name[i], p_time);
                        } else {
                            tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
                        }
                        // Replaces the raw value put just above. A null sender_number throws here,
                        // since its length is read.
                        if (i == 9) {
                            // Pad the sender number with leading zeros to six digits.
                            String sender_number = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                            // For example, "7" becomes "000007"; values of six or more characters
                            // stay unchanged.
                            while (sender_number.length() < 6) {
                                sender_number = "0" + sender_number;
                            }
                            tmp.put(colum_name[i], sender_number);
                            Log.e("sender_num_get", tmp.get(colum_name[9]));
                        }
                    }
                    tmp.put("expanded","0");
                    mlist.add(tmp);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // Closing the helper's database makes the next get call open the file again, which runs
        // onOpen and the create statements once more.
        sdb.close();
        return mlist;
    }

    /**
     * Writes one row unless the pic_id is already stored; a duplicate is dropped without notice.
     * z_num fills collect_num, and its text is stored as a number under INTEGER affinity when it
     * parses as one.
     */
    public void InsertFlowItem(HashMap<String, String> hashMap) {
        String pic_id = hashMap.get("pic_id");
        if (!Has_Imported(pic_id)) {
            SQLiteDatabase sdb = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(colum_name[1], hashMap.get("pic_id"));
            contentValues.put(colum_name[2], hashMap.get("pic_url"));
            contentValues.put(colum_name[3], hashMap.get("take_time"));
            contentValues.put(colum_name[4], hashMap.get("z_num"));
            contentValues.put(colum_name[5], hashMap.get("message"));
            contentValues.put(colum_name[6], hashMap.get("sender"));
            // sender_number must be present, since toString is called on it.
            String number = hashMap.get("sender_number").toString();
            Log.e("sender_num_insert", number);
            contentValues.put(colum_name[9], number);
            int is_praised = 0;
            String praised = hashMap.get("praised");
            // praised and followed must be non-null. Any text other than "0" stores 1.
            if (!praised.equals("0")) {
                is_praised = 1;
            }
            int is_followed = 0;
            String followed = hashMap.get("followed");
            if (!followed.equals("0")) {
                is_followed = 1;
            }
            contentValues.put(colum_name[7], is_praised);
            contentValues.put(colum_name[8], is_followed);
            sdb.insert(TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Counts rows with this pic_id; one or more gives true. The result column is found by its
     * expression text, count(*).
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
     * Sets collect_num to num and praised to 1 on every row with this pic_id. No matching row
     * means no change.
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
     * Updates every row from this sender, matching the stored text exactly, and writes the Boolean
     * as 1 or 0.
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
     * Empties the table but keeps its schema and its AUTOINCREMENT counter.
     */
    public void ClearTable() {
        SQLiteDatabase sdb = getWritableDatabase();
        String sql = "Delete from " + TABLE_NAME;
        sdb.execSQL(sql);
    }
}
