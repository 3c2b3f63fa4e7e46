/*
 * Stores messages for hot photos in the hottest_message table of the shared SQLite file and reads
 * them back per photo. onCreate and onOpen both run CREATE TABLE IF NOT EXISTS, so the table
 * appears whichever helper opened the file first. Rows go in through InsertItem. GetMessageList
 * returns them ordered by create_time, with that value passed through FormatterTime.GetDistance.
 * ClearTable removes one photo's messages or every row.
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

public class FlowHottestMessagebase extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "hottest_message";
    private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
    /**
     * Column order matters: the read loop skips index 0 (_id) and treats index 3 as the time
     * column.
     */
    private String[] colum_name = { "_id", "pic_id", "message", "create_time", "sender" };
    private Context mContext;
    public FlowHottestMessagebase(Context context) {
        super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Runs when the database file is first created or this helper opens it; FlowHottestPhotobase
     * calls it too, so this table exists alongside hottest_list.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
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
    	SQLiteDatabase sdb=this.getReadableDatabase();
    	// Ordering uses the raw stored create_time, before any formatting happens.
    	String sql=" select * from " + TABLE_NAME + " where pic_id=? ORDER BY create_time ASC"; 
        Cursor cursor=sdb.rawQuery(sql, new String[]{ String.valueOf(pic_id) });
    	HashMap<String, Object> tmp;
    	int len= colum_name.length;
    	int count= cursor.getCount();
        if(count>0){
        	 if(cursor.moveToFirst()){
        		 do{
        			 tmp=new HashMap<String, Object>();
        			 // Starting at 1 leaves _id out, so each map has four keys: pic_id, message,
        			 // create_time and sender.
        			 for(int i=1;i<len;i++){
        				 if(i==3){
        					 String str_time=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					 FormatterTime mformatter=new FormatterTime();
        					 // create_time must hold a whole number that Long.valueOf can parse; a
        					 // non-numeric or null value throws here and ends the whole read.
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
        // Closing here shuts the helper's cached connection, so the next call on this helper
        // reopens it.
        sdb.close();
        
        return mList;
        
    }
    
    /**
     * Every value in tmp must be non-null, since each goes through toString; create_time is stored
     * as given and must later parse as a long.
     */
    public void InsertItem(HashMap<String, Object> tmp,String pic_id){
    	SQLiteDatabase db=this.getWritableDatabase();
    	ContentValues values=new ContentValues();
    	values.put("pic_id", pic_id);
    	values.put("message", tmp.get("message").toString());
    	values.put("create_time", tmp.get("create_time").toString());
    	values.put("sender", tmp.get("sender").toString());
    	db.insert(TABLE_NAME, null, values);
    }
    public void ClearTable(String pic_id){
    	SQLiteDatabase sdb=this.getWritableDatabase();
    	String whereClause="pic_id=?" ;
		String[] whereArgs={pic_id};
		sdb.delete(TABLE_NAME, whereClause, whereArgs);
    }
    /**
     * Deletes every message row for all photos; with AUTOINCREMENT the old _id values are still
     * not reused.
     */
    public void ClearTable(){
    	SQLiteDatabase sdb=this.getWritableDatabase();
    	String sql = "Delete from "+TABLE_NAME;
    	sdb.execSQL(sql);
    }
    
}
