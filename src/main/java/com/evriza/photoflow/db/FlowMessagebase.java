/*
 * Keeps per-photo messages in the message_list table of the shared SQLite file, with the same
 * columns as hottest_message. Reads and inserts get their connection through helpers that retry
 * while another thread holds the database and rethrow once the retries run out. onCreate and
 * onOpen both issue CREATE TABLE IF NOT EXISTS, so the table exists whichever helper opened the
 * file first. GetMessageList returns messages ordered by create_time, with that value passed
 * through FormatterTime.GetDistance.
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

public class FlowMessagebase extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "message_list";
    private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
    private String[] colum_name = { "_id", "pic_id", "message", "create_time", "sender" };
    private Context mContext;
    public FlowMessagebase(Context context) {
        super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;       
    }

    // Retries opening the database while another thread holds the lock
    private SQLiteDatabase getReadDBThread() {
		SQLiteDatabase sdb = null;
		int retries = 0;
		// Up to 20 attempts: each failure sleeps 10 ms and bumps retries; failures 1 to 19 loop
		// again, and the 20th rethrows after about 200 ms of sleeping.
		while (true) {
			try {
				sdb = this.getReadableDatabase();
			} catch (Exception exc) {
				Log.e("dblock", "db is locked by other threads!");
				try {
					// An interrupted sleep is only logged, and the loop still counts the attempt
					// and goes on.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				retries++;
				if (retries < 20) {
					continue;
				}
				throw exc;
			}
			// Reached only after getReadableDatabase returns without throwing.
			break;
		}
		return sdb;
	}
	
	
	/**
	 * Write-side twin of getReadDBThread, with the same retry limit.
	 */
	private SQLiteDatabase getWriteDBThread() {
		SQLiteDatabase sdb = null;
		int retries = 0;
		// Same counting as the read side: 20 failed attempts in a row end with the last exception
		// being rethrown.
		while (true) {
			try {
				sdb = this.getWritableDatabase();
			} catch (Exception exc) {
				Log.e("dblock", "db is locked by other threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				retries++;
				if (retries < 20) {
					continue;
				}
				throw exc;
			}
			break;
		}
		return sdb;
	}
    
    /**
     * Runs when this helper creates or opens the shared file, and from FlowPhotobase's onCreate.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // varchar(11) is not a length limit in SQLite, so longer sender strings are kept whole.
        String sql="CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
             	+"pic_id INTEGER not null,"
                +"message text not null,"
             	+"create_time datetime not null,"
                +"sender varchar(11) not null"
                +")";
        sqLiteDatabase.execSQL(sql);
       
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
    
    public ArrayList<HashMap<String, Object>> GetMessageList(String pic_id){
    	ArrayList<HashMap<String, Object>> mList=new ArrayList<HashMap<String, Object>>();
    	// Uses the retrying opener, so a lock held by another thread delays this read instead of
    	// failing it at once.
    	SQLiteDatabase sdb=this.getReadDBThread();
    	String sql=" select * from " + TABLE_NAME + " where pic_id=? ORDER BY create_time ASC"; 
        Cursor cursor=sdb.rawQuery(sql, new String[]{ String.valueOf(pic_id) });
    	HashMap<String, Object> tmp;
    	int len= colum_name.length;
    	int count= cursor.getCount();
        if(count>0){
        	 if(cursor.moveToFirst()){
        		 do{
        			 tmp=new HashMap<String, Object>();
        			 // Skips _id, so each message map holds pic_id, message, create_time and
        			 // sender.
        			 for(int i=1;i<len;i++){
        				 if(i==3){
        					 String str_time=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					 FormatterTime mformatter=new FormatterTime();
        					 // create_time must parse as a long, or Long.valueOf throws and the
        					 // list is lost.
        					 String p_time=mformatter.GetDistance(Long.valueOf(str_time));
        					 tmp.put(colum_name[i], p_time);
        				 }else{
        					 tmp.put(colum_name[i], cursor.getString( cursor.getColumnIndex(colum_name[i]) ));
        				 }
        				 
        			 }
        				 mList.add(tmp);
        		 }while(cursor.moveToNext());
        	 }
        }
        cursor.close();
        sdb.close();
        return mList;
    }
    
    public void InsertItem(HashMap<String, Object> tmp,String pic_id){
    	// message, create_time and sender must be present and non-null, since each is read through
    	// toString.
    	SQLiteDatabase db=this.getWriteDBThread();
    	ContentValues values=new ContentValues();
    	values.put("pic_id", pic_id);
    	values.put("message", tmp.get("message").toString());
    	values.put("create_time", tmp.get("create_time").toString());
    	values.put("sender", tmp.get("sender").toString());
    	db.insert(TABLE_NAME, null, values);
    }
    public void ClearTable(String pic_id){
    	// Deletes only this photo's messages, and opens its connection without the retry loop.
    	SQLiteDatabase sdb=this.getWritableDatabase();
    	String whereClause="pic_id=?" ;
		String[] whereArgs={pic_id};
		sdb.delete(TABLE_NAME, whereClause, whereArgs);
    }
    
    
}
