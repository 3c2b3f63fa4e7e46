/*
 * Caches the hot-photo feed in the hottest_list table of the shared SQLite file, one row per
 * pic_id, and returns rows as string maps. Creating this table also creates hottest_message on the
 * same handle through FlowHottestMessagebase. InsertFlowItem skips photos already present. The Get
 * methods pass take_time through FormatterTime and zero-pad sender_number, and the Update methods
 * change the praise and follow columns in place. GetAllImageList and GetAllImageItem build
 * identical rows and differ only in the map's declared value type.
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

public class FlowHottestPhotobase extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "hottest_list";
    private static final int DATABASE_VERSION = DBTableConfig.TABLE_VERSION;
    /**
     * Read loops rely on this order: index 0 (_id) is skipped, 3 is take_time and 9 is
     * sender_number.
     */
    private String[] colum_name = { "_id", "pic_id", "pic_url", "take_time", "collect_num", "message", "sender","praised","followed","sender_number","money" };
    private Context mContext;
    public FlowHottestPhotobase(Context context) {
        super(context, DBTableConfig.DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // praised and followed are stored as 0 or 1; the defaults apply to any column an insert
        // leaves out.
        String sql="CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
             	+"pic_id INTEGER not null,"
                +"pic_url text not null,"
             	+"take_time datetime not null,"
                +"collect_num INTEGER DEFAULT '0',"
                +"message text DEFAULT '',"
                +"sender varchar(100) DEFAULT '',"
                +"praised boolean DEFAULT '0',"
                +"followed boolean DEFAULT '0',"
                +"sender_number varchar(100) DEFAULT '',"
                +"money int DEFAULT '0'"
                +")";
        sqLiteDatabase.execSQL(sql);
        // Built only to run the message table's CREATE on this same handle, so both tables exist
        // after the first open.
        FlowHottestMessagebase flowHMessagebase=new FlowHottestMessagebase(this.mContext);
        flowHMessagebase.onCreate(sqLiteDatabase);
    }

    public ArrayList<HashMap<String, String>> GetAllImageList(){
    	ArrayList<HashMap<String, String>> mlist=new ArrayList<HashMap<String, String>>();
    	SQLiteDatabase sdb=this.getReadableDatabase();
    	// Sorts on the raw take_time values; the distance text is produced after the query, so it
    	// never affects order.
    	String sql = "select * from "+TABLE_NAME +" ORDER BY "+colum_name[3]+" DESC";
        Cursor cursor=sdb.rawQuery(sql,null);
        
        HashMap<String, String> tmp;
        int len= colum_name.length;
        int count= cursor.getCount();
        if(count>0){
        	 if(cursor.moveToFirst()){
        		 do{
        			tmp=new HashMap<String, String>();
        			// Each map gets ten table keys (no _id), plus the expanded flag added after
        			// the loop.
        			for(int i=1;i<len;i++){
        				
        				if(i==3){
        					String str_time=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					FormatterTime mformatter=new FormatterTime();
        					// take_time must parse as a long; otherwise Long.valueOf throws and no
        					// list is returned.
        					String p_time=mformatter.GetDistance(Long.valueOf(str_time));
        					tmp.put(colum_name[i], p_time);
        				 }else{
        					// For i==9 this puts the raw value, which the next block then replaces
        					// with the padded one.
        					tmp.put(colum_name[i], cursor.getString( cursor.getColumnIndex(colum_name[i]) ));
        				 }
        				// sender number is left-padded with zeros to six digits
        				if(i==9){
        					// Example: a stored 4271 reads back as 004271; values of six or more
        					// characters are left as they are.
        					String sender_number=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					while(sender_number.length()<6){
        						sender_number="0"+sender_number;
        					}
        					tmp.put(colum_name[i], sender_number);
        					 Log.e("sender_num_get", tmp.get(colum_name[9]));
        				 }
        				  
        			}
        			// expanded is not a table column; each row map gets it set to "0" here.
        			tmp.put("expanded", "0");
        				mlist.add(tmp);
        		 }while(cursor.moveToNext());
        	 }
        }
        cursor.close();
        sdb.close();
        
        return mlist;
    }

    /**
     * Same rows and padding as GetAllImageList, typed as Object maps even though every value put
     * is a String.
     */
    public ArrayList<HashMap<String, Object>> GetAllImageItem(){
    	ArrayList<HashMap<String, Object>> mlist=new ArrayList<HashMap<String, Object>>();
    	SQLiteDatabase sdb=this.getReadableDatabase();
    	String sql = "select * from "+TABLE_NAME +" ORDER BY "+colum_name[3]+" DESC";
        Cursor cursor=sdb.rawQuery(sql,null);
        
        HashMap<String, Object> tmp;
        int len= colum_name.length;
        int count= cursor.getCount();
        if(count>0){
        	 if(cursor.moveToFirst()){
        		 do{
        			tmp=new HashMap<String, Object>();
        			for(int i=1;i<len;i++){
        				
        				if(i==3){
        					String str_time=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					FormatterTime mformatter=new FormatterTime();
        					String p_time=mformatter.GetDistance(Long.valueOf(str_time));
        					tmp.put(colum_name[i], p_time);
        				 }else{
        					tmp.put(colum_name[i], cursor.getString( cursor.getColumnIndex(colum_name[i]) ));
        				 }
        				if(i==9){
        					String sender_number=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					while(sender_number.length()<6){
        						sender_number="0"+sender_number;
        					}
        					tmp.put(colum_name[i], sender_number);
        					 // The cast is needed because this map's values are typed Object.
        					 Log.e("sender_num_get", (String) tmp.get(colum_name[9]));
        				 }
        				  
        			}
        			tmp.put("expanded", "0");
        				mlist.add(tmp);
        		 }while(cursor.moveToNext());
        	 }
        }
        cursor.close();
        sdb.close();
        
        return mlist;
    }
    /**
     * Returns an empty map when no row matches; if several rows share the pic_id, only the first
     * one the cursor yields is read.
     */
    public HashMap<String, String> GetItemByPicID(String pic_id){
    	HashMap<String, String> tmp=new HashMap<String, String>();
    	SQLiteDatabase sdb=this.getReadableDatabase();
    	String sql = "select * from "+TABLE_NAME +" where pic_id=?";
        Cursor cursor=sdb.rawQuery(sql,new String[]{ String.valueOf(pic_id) });
        
        int len= colum_name.length;
        	 if(cursor.moveToFirst()){
        			for(int i=1;i<len;i++){
        				if(i==3){
        					String str_time=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					FormatterTime mformatter=new FormatterTime();
        					String p_time=mformatter.GetDistance(Long.valueOf(str_time));
        					tmp.put(colum_name[i], p_time);
        				 }else{
        					tmp.put(colum_name[i], cursor.getString( cursor.getColumnIndex(colum_name[i]) ));
        				 }
        				if(i==9){
        					String sender_number=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					while(sender_number.length()<6){
        						sender_number="0"+sender_number;
        					}
        					tmp.put(colum_name[i], sender_number);
        					 Log.e("sender_num_get", tmp.get(colum_name[9]));
        				 }
        			}
        	 }
        // Only the cursor is closed here; unlike the list readers, the connection is left open.
        cursor.close();
        
        return tmp;
    }
    
    public HashMap<String, String> GetItemByUserNum(String sender_num){
    	HashMap<String, String> tmp=new HashMap<String, String>();
    	SQLiteDatabase sdb=this.getReadableDatabase();
    	// The comparison is against the stored sender_number text, not the zero-padded form the
    	// readers return.
    	String sql = "select * from "+TABLE_NAME +" where sender_number=?";
        Cursor cursor=sdb.rawQuery(sql,new String[]{ String.valueOf(sender_num) });
        
        int len= colum_name.length;
        	 // There is no ORDER BY, so with several photos from one sender the row read is
        	 // whichever one SQLite returns first.
        	 if(cursor.moveToFirst()){
        			for(int i=1;i<len;i++){ 
        				if(i==3){
        					String str_time=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					FormatterTime mformatter=new FormatterTime();
        					String p_time=mformatter.GetDistance(Long.valueOf(str_time));
        					tmp.put(colum_name[i], p_time);
        				 }else{
        					tmp.put(colum_name[i], cursor.getString( cursor.getColumnIndex(colum_name[i]) ));
        				 }
        				if(i==9){
        					String sender_number=cursor.getString( cursor.getColumnIndex(colum_name[i]) );
        					while(sender_number.length()<6){
        						sender_number="0"+sender_number;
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
     * Inserts only when Has_Imported finds no row with this pic_id, so inserting the same item
     * twice leaves one row.
     */
    public void InsertFlowItem(HashMap<String, Object> hashMap) {
    	String pic_id=(String) hashMap.get("pic_id");
    	if(!Has_Imported(pic_id)){
    	 SQLiteDatabase sdb=this.getWritableDatabase();
         ContentValues contentValues=new ContentValues();
         contentValues.put("pic_id", (String)hashMap.get("pic_id"));
         contentValues.put("pic_url", (String)hashMap.get("pic_url"));
         contentValues.put("take_time", (String)hashMap.get("take_time"));
         // The feed map's z_num key fills the collect_num column.
         contentValues.put("collect_num", (String)hashMap.get("z_num"));
         contentValues.put("message", (String)hashMap.get("message"));
         contentValues.put("sender", (String)hashMap.get("sender"));
         // sender_number may be any object; toString stores it as text, unpadded.
         String number=hashMap.get("sender_number").toString();
         Log.e("sender_num_insert", number);
         contentValues.put("sender_number", number);
         String praised=(String) hashMap.get("praised");
         int is_praised=0;
         // praised and followed must be non-null strings; "0" maps to 0, and any other value, such
         // as "1" or "true", maps to 1.
         if(praised.equals("0"))
        	 is_praised=0;
         else
        	 is_praised=1;
         
         String followed=(String) hashMap.get("followed");
         int is_followed=0;
         if(followed.equals("0"))
        	 is_followed=0;
         else
        	 is_followed=1;
         
         contentValues.put("praised", is_praised);
         contentValues.put("followed", is_followed);
         // Moneys must hold an Integer; another type throws ClassCastException, and a missing key
         // throws NullPointerException on unboxing.
         contentValues.put("money",((Integer)hashMap.get("Moneys")).intValue());
         sdb.insert(TABLE_NAME, null, contentValues); 
    	}
        
}
    
    private boolean Has_Imported(String pic_id){
    	SQLiteDatabase db=this.getReadableDatabase();
    	// count(*) always returns one row, so the check reads that column by its literal name.
    	String sql="select count(*) from "+TABLE_NAME+" where pic_id=?";
    	Cursor cursor=db.rawQuery(sql, new String[]{ String.valueOf(pic_id) }); 
    	if(cursor.moveToFirst()){
    		int count=cursor.getInt(cursor.getColumnIndex("count(*)"));
    		if(count>0){
    			cursor.close();
    			return true;
    		}
    	}
    	cursor.close();
    	return false;
    }
    /**
     * Sets the new collect count and marks the photo praised in one update, for every row with
     * this pic_id.
     */
    public void UpdatePraiseNumber(String pic_id,int num){
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("collect_num", num);
		String whereClause = "pic_id=?";
		contentValues.put("praised", 1);
		String[] whereArgs = { pic_id };
		sdb.update(TABLE_NAME, contentValues, whereClause, whereArgs);
	}
    
    /**
     * Keyed on sender_number, so one call changes followed for every cached photo from that
     * sender.
     */
    public void UpdateFollowState(String sender_num,boolean is_followed){
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("followed", is_followed);
		String whereClause = "sender_number=?";
		String[] whereArgs = { sender_num };
		sdb.update(TABLE_NAME, contentValues, whereClause, whereArgs);
	}
    
    /**
     * Removes only the hottest_list row; the photo's messages in hottest_message stay.
     */
    public void DeleteRecord(String pic_id){
    	SQLiteDatabase sdb=this.getWritableDatabase();
    	String whereClause="pic_id=?" ;
		String[] whereArgs={pic_id};
		sdb.delete(TABLE_NAME, whereClause, whereArgs);
    }
    /**
     * Empties the photo cache for all pic_ids; hottest_message is untouched.
     */
    public void ClearTable(){
    	SQLiteDatabase sdb=this.getWritableDatabase();
    	String sql = "Delete from "+TABLE_NAME;
    	sdb.execSQL(sql);
    }
    
    // The shared file runs only the first helper's onCreate, so each helper makes its own
    // tables when it opens the file.
    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        onCreate(sqLiteDatabase);
    }

    /**
     * Left empty: a version change alters nothing, and onOpen's CREATE IF NOT EXISTS adds only
     * missing tables, not new columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
