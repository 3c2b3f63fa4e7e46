/*
 * Keeps messages tied to a photo's pic_id in the message_sb_list table. Callers add one message at
 * a time, read one photo's messages oldest first, and remove them per photo. Its onCreate is run
 * by FlowSbPhotobase's onCreate, and its own onOpen makes the table whenever this helper opens the
 * file. Read rows come back as maps of column name to string, with create_time replaced by
 * FormatterTime.GetDistance's result.
 */
package com.evriza.photoflow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evriza.photoflow.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowSbMessagebase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "message_sb_list";
    private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
    /**
     * Positions carry meaning: 1 is pic_id and 3 is create_time. Readers start at index 1, so _id
     * is never returned.
     */
    private String[] colum_name = {
            "_id", "pic_id", "message", "create_time", "sender"
    };
    private Context mContext;

    public FlowSbMessagebase(Context context) {
        super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * varchar(11) gives sender TEXT affinity, and SQLite does not enforce the length. All four
     * data columns are not null.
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
        sql.append(colum_name[4] + " varchar(11) not null");
        sql.append(")");
        sqLiteDatabase.execSQL(sql.toString());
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
     * Returns this photo's messages ordered by create_time ascending. NUMERIC affinity makes digit
     * strings sort as numbers. Each create_time must parse with Long.valueOf, or the read throws
     * NumberFormatException.
     */
    public ArrayList<HashMap<String, Object>> GetMessageList(String pic_id) {
        ArrayList<HashMap<String, Object>> mList = new ArrayList<>();
        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "select * from " + TABLE_NAME + " where " + colum_name[1] + "=? ORDER BY " + colum_name[3] + " ASC";
        Cursor cursor = sdb.rawQuery(sql, new String[]{String.valueOf(pic_id)});
        int count = cursor.getCount();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, Object> tmp = new HashMap<String, Object>();
                    int len = colum_name.length;
                    for (int i = 1; i < len; i++) {
                        if (i == 3) {
                            String str_time = cursor.getString(cursor.getColumnIndex(colum_name[i]));
                            String p_time = new FormatterTime().GetDistance(Long.valueOf(str_time));
                            tmp.put(colum_name[i], p_time);
                        } else {
                            tmp.put(colum_name[i], cursor.getString(cursor.getColumnIndex(colum_name[i])));
                        }
                    }
                    mList.add(tmp);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        sdb.close();
        return mList;
    }


    /**
     * Inserts with no duplicate check, so the same message sent twice is stored twice. message,
     * create_time and sender must be present, since toString is called on each.
     */
    public void InsertItem(HashMap<String, Object> tmp, String pic_id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(colum_name[1], pic_id);
        values.put(colum_name[2], tmp.get("message").toString());
        values.put(colum_name[3], tmp.get("create_time").toString());
        values.put(colum_name[4], tmp.get("sender").toString());
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Deletes only the rows for this pic_id; other photos' messages stay.
     */
    public void ClearTable(String pic_id) {
        SQLiteDatabase sdb = getWritableDatabase();
        String whereClause = colum_name[1] + "=?";
        String[] whereArgs = {pic_id};
        sdb.delete(TABLE_NAME, whereClause, whereArgs);
    }
}
