/*
 * Stores queued requests as rows of JSON text in a single SQLite table whose name is also the
 * database name. Rows get autoincrement ids, so getFirstRequest, which orders by id, returns the
 * oldest pending row, and deleteRequest removes a row by that id after it is sent. Each public
 * method locks the helper instance, which serializes the writer thread's inserts against the
 * sender thread's reads, counts and deletes.
 */
package com.pridalio.android.analytics.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pridalio.android.analytics.model.RequestData;

import java.util.ArrayList;
import java.util.List;

class SqlLiteHelper extends SQLiteOpenHelper {

    static final String TAG = SqlLiteHelper.class.getSimpleName();
    
    String mTableName = null;
    
    int mCount = 0;
    
    List<RequestData> mRequestDataList = new ArrayList<RequestData>();
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // regdate is declared but addRequest sets only data, so the column stays null.
        String sql = "create table " + mTableName +
                                "( id integer primary key autoincrement, " +
                                "  data text, " +
                                "  regdate datetime )";
        db.execSQL(sql);
        Log.d(TAG, mTableName + " db created...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        // Dropping the table discards every unsent request before onCreate builds an empty one.
        String sql = "drop table if exists " + mTableName;
        db.execSQL(sql);
        Log.d(TAG, mTableName + " db upgraded...");
        onCreate(db);
    }

    public SqlLiteHelper(Context context, String tableName, SQLiteDatabase.CursorFactory factory, int version) {
        // The table name doubles as the database file name, so each queue name gets its own
        // database.
        super(context, tableName, factory, version);
        mTableName = tableName;
    }
    
    public void addRequest(RequestData data) {
        synchronized (this) {
            
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Any id already on data is ignored; the table assigns a new one, which callers learn
            // only through getFirstRequest.
            values.put("data", data.getJsonData());
            db.insert(mTableName, null, values);
            
        }
    }
    
    public void deleteRequest(RequestData data) {
        synchronized (this) {
            
            SQLiteDatabase db = getWritableDatabase();
            // Matches on id alone, so data must carry an id read from this table.
            db.delete(mTableName, "id=?", new String[] { String.valueOf(data.getId()) });
            
        }
    }
    
    public RequestData getFirstRequest() {
        
        RequestData requestData = null;
        
        synchronized (this) {
            
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select id, data, regdate from " + mTableName + " order by id limit 1";
            Cursor c = db.rawQuery(sql, null);
    
            // An empty table leaves requestData null, which the sender thread skips.
            if (c.moveToFirst()) {
                int id = c.getInt(0);
                String data = c.getString(1);
                requestData = new RequestData();
                requestData.setId(id);
                requestData.setJsonData(data);
            }
            
            c.close();
        }
        
        return requestData;    
    }

    public int getCount() { 
        
        int rows = 0;
        
        synchronized (this) {
            
            SQLiteDatabase db = getReadableDatabase();
            
            // The sender thread waits on mLock only while this count is zero.
            Cursor c = db.rawQuery("select count(*) from " + mTableName, null);
            
            if (c.moveToFirst()) {
                rows = c.getInt(0);
            }
        
            c.close();
        }
        
        return rows;
    }
}
