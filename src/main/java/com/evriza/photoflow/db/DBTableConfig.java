/*
 * File name and schema version that the SQLite helpers share.
 */
package com.evriza.photoflow.db;

public class DBTableConfig {
	public static final String DATABASE_NAME = "sketch_bsq.db";
	public static int TABLE_VERSION = 7;

}
