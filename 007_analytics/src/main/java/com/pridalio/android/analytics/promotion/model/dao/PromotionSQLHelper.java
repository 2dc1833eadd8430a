/*
 * Keeps promotion data in a local SQLite database with three tables: a resource cache of blobs
 * keyed by an encoded id with an expiry text, a promotion table of JSON text, and a per-adspace
 * visibility table that records when a promotion was hidden. Each public method opens the
 * database, runs one insert, delete or query, and closes it in a finally block. Failures are
 * logged through Tracer instead of thrown, so callers see only a default result. Callers hide an
 * adspace with addPromotionVisivility, check it with isPromotionVisible and undo it with
 * deletePromotionVisivility. Resources are stored with setResource, read with getResource and
 * purged by expiry through cleanupExpiredResource.
 */
package com.pridalio.android.analytics.promotion.model.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridalio.android.analytics.common.utils.Tracer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PromotionSQLHelper extends SQLiteOpenHelper {
    // Each method opens and closes the one shared database, and the polling thread and the UI thread both
    // call them: the methods are synchronized so that one thread's close does not end another's query.
    private static final String TAG = "PromotionSQLHelper";

    // DB
	private final static String DATABASE_NAME = "PROMOTION_DATA.db";
    /**
     * Raising this makes onUpgrade drop and recreate every table, so all cached resources and
     * visibility records are lost.
     */
    private final static int DATABASE_VERSION = 1;
    
    /**
     * Formats the current time for the expiry comparison in cleanupExpiredResourceCache;
     * SimpleDateFormat keeps mutable state, and it is used only from there, under the instance
     * lock taken by cleanupExpiredResource.
     */
    SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // ***************************************************
	// Table: ResourceCache
    // ***************************************************
    private final static String RESOURCE_CACHE_TABLE = "ResourceCache";
    private final static String KEY_RESOURCE_ID = "seq_id";
    private final static String KEY_ID = "key";
    private final static String KEY_RESOURCE = "resource";
    private final static String KEY_EXPIRE = "expire";

    /**
     * seq_id gives each insert its own row, and key has no unique constraint, so storing the same
     * id twice leaves two rows.
     */
    private final static String CREATE_RESOURCE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + RESOURCE_CACHE_TABLE + "("
            + KEY_RESOURCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_ID + " TEXT NOT NULL, "
            + KEY_RESOURCE + " BLOB, "
            + KEY_EXPIRE + " DATE"
            + ")";
    
    private final static String DROP_TABLE_IF_RESOURCE_CACHE_EXIST = "DROP TABLE IF EXISTS "
            + RESOURCE_CACHE_TABLE;

    // ***************************************************
	// Table: PromotionCache
    // ***************************************************
	private final static String PROMOTION_CACHE_TABLE = "PromotionCache";
    private final static String KEY_PROMOTION_SEQ_ID = "seq_id";
    private final static String KEY_PROMOTION_ID = "promotion_id";
    private final static String KEY_PROMOTION_JSON = "json";
    private final static String KEY_PROMOTION_EXPIRE = "expire";

    private final static String CREATE_PROMOTION_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + PROMOTION_CACHE_TABLE + "("
            + KEY_PROMOTION_SEQ_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_PROMOTION_ID + " INTEGER NOT NULL, "
            + KEY_PROMOTION_JSON + " TEXT NOT NULL, "
            + KEY_PROMOTION_EXPIRE + " DATE"
            + ")";

    private final static String DROP_TABLE_IF_PROMOTION_CACHE_EXIST = "DROP TABLE IF EXISTS "
            + PROMOTION_CACHE_TABLE;
    
    
	/*-----------------------------------------------------------
	 ------ Table promotion_visivility
	 ------------------------------------------------------------*/
	private final static String PROMOTION_VISIVILITY_TABLE = "promotion_visivility";
	private final static String PROMOTION_NAME = "adspace_name";
	private final static String VISIVILITY_TYPE = "visible_type";
	private final static String REGISTER_DATE  = "regdate";
	
    /**
     * The adspace name is the primary key, so there is at most one row per adspace; regdate is
     * filled by SQLite with CURRENT_TIMESTAMP, which is UTC text in the same layout as the
     * datetime('now') used in isPromotionVisible.
     */
    private final static String CREATE_PROMOTION_VISIVILITY_TABLE = " create table if not exists " + PROMOTION_VISIVILITY_TABLE  + "  ( "
            + PROMOTION_NAME + " text not null primary key,    "
            + VISIVILITY_TYPE + " text not null,    "
            + REGISTER_DATE + "      datetime not null default CURRENT_TIMESTAMP )";
    
    private final static String DROP_PROMOTION_VISIVILITY_TABLE = "DROP TABLE IF EXISTS "
            + PROMOTION_VISIVILITY_TABLE;
	

    @SuppressLint("SimpleDateFormat")
    public PromotionSQLHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // UTC keeps the formatted time in the same zone as SQLite's own 'now' values; expire
        // strings passed to setResource must use the same layout and zone, since cleanup compares
        // them as text.
        mFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RESOURCE_CACHE_TABLE);
        db.execSQL(CREATE_PROMOTION_CACHE_TABLE);
        db.execSQL(CREATE_PROMOTION_VISIVILITY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: upgrading discards all three tables before onCreate rebuilds them empty.
        db.execSQL(DROP_TABLE_IF_RESOURCE_CACHE_EXIST);
        db.execSQL(DROP_TABLE_IF_PROMOTION_CACHE_EXIST);
        db.execSQL(DROP_PROMOTION_VISIVILITY_TABLE);

        // Create tables again
        onCreate(db);
    }

    /**
     * Records that an adspace is hidden with the given type, such as INVISIBLE_FOREVER or
     * INVISIBLE_24HR, the two values isPromotionVisible tests. Returns the new row id, or -1 when
     * the insert fails, including when a row for the same adspace already exists, because
     * SQLiteDatabase.insert reports a primary-key conflict by returning -1; the old regdate is
     * then kept, so hiding again needs deletePromotionVisivility first.
     */
    public synchronized long addPromotionVisivility(String adspaceName, String showType) {
        SQLiteDatabase database = null;
        long ret = -1;
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(PROMOTION_NAME, adspaceName);
            values.put(VISIVILITY_TYPE, showType);

            ret = database.insert(PROMOTION_VISIVILITY_TABLE, null, values);

        } catch (Exception e) {
            Tracer.error(TAG, "@addPromotionVisivility" + e.getMessage());
        } finally {
            if (null != database && database.isOpen()) {
                database.close();
            }
        }

        return ret;
    }


    /**
     * Removes the adspace's row so isPromotionVisible reports it visible again; a name with no row
     * is left as is.
     */
    public synchronized void deletePromotionVisivility(String adspaceName) {
        SQLiteDatabase database = null;

        try {
            database = getWritableDatabase();

            database.delete(PROMOTION_VISIVILITY_TABLE, "adspace_name = ?", new String[]{adspaceName});
        } catch (Exception e) {
            Tracer.error(TAG, "@deletePromotionVisivility" + e.getMessage());
        } finally {
            if (null != database) {
                database.close();
            }
        }
    }

    /**
     * Counts the rows for the adspace that still block it and reports visible only when the count
     * is zero, so an unknown adspace, another type value or a failed query all give true.
     */
    public synchronized boolean isPromotionVisible(String adspaceName) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        int cnt = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" select count(1) ");
            sb.append(" FROM ");
            sb.append(PROMOTION_VISIVILITY_TABLE).append(" ");
            sb.append(" where ");
            sb.append(PROMOTION_NAME);
            sb.append(" = ? ");
            sb.append(" and ");
            sb.append(" ( ");
            sb.append(VISIVILITY_TYPE);
            sb.append(" = 'INVISIBLE_FOREVER' or ");
            // An INVISIBLE_24HR row blocks only while regdate is within the last day: hidden 23
            // hours ago it counts and the method returns false; hidden 25 hours ago it does not
            // count and the method returns true, without deleting the row.
            sb.append("       (" + VISIVILITY_TYPE + " = 'INVISIBLE_24HR' and ").append(REGISTER_DATE)
              .append(" > datetime('now', '-1 day') ");
            sb.append(" ) ").append("    ");
            sb.append(" ) ");

            String selectQuery = sb.toString();

            database = getReadableDatabase();
            cursor = database.rawQuery(selectQuery, new String[]{adspaceName});
            if (null != cursor && cursor.moveToFirst()) {
                cnt = cursor.getInt(0);
            }

        } catch (Exception e) {
            Tracer.error(TAG, "@isPromotionVisible" + e.getMessage());
        } finally {
            if (null != database) {
                database.close();
            }
        }

        if (cnt > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns every row of the visibility table, each joined as name+type+regdate, for example
     * "main+INVISIBLE_24HR+" followed by the timestamp text. The list is empty when the table is
     * empty or the query fails.
     */
    public synchronized List<String> getBlockedPromotionList(String adspaceName) {
        Cursor cursor = null;
        SQLiteDatabase database = null;

        List<String> arrBlockList = new ArrayList<String>();

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" select ");
            sb.append(PROMOTION_NAME).append(", ");
            sb.append(VISIVILITY_TYPE).append(", ");
            sb.append(REGISTER_DATE);
            sb.append(" FROM ");
            sb.append(PROMOTION_VISIVILITY_TABLE).append(" ");


            String selectQuery = sb.toString();

            database = getReadableDatabase();
            cursor = database.rawQuery(selectQuery, null);
            StringBuffer strBuffer;
            while (cursor.moveToNext()) {
                strBuffer = new StringBuffer();
                strBuffer.append(cursor.getString(0)).append("+");
                strBuffer.append(cursor.getString(1)).append("+");
                strBuffer.append(cursor.getString(2));

                arrBlockList.add(strBuffer.toString());

            }
        } catch (Exception e) {
            Tracer.error(TAG, "@getBlockedPromotionList" + e.getMessage());
        } finally {
            if (null != database) {
                database.close();
            }
        }

        return arrBlockList;
    }

    
	// ***************************************************
	// Table: ResourceCache
	// ***************************************************
	
    public synchronized long setResource(byte[] resource, String id, String expire) {
        // Stores a blob under the URL-encoded id with the caller's expire text and returns the new
        // row id, or -1 when the encoding or the insert fails. The id is encoded with UTF-8 as in
        // getResource, so an id like "a b" is stored and looked up as "a+b".
        SQLiteDatabase database = null;
        long ret_val = -1;

        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, URLEncoder.encode(id, "UTF-8"));
            values.put(KEY_RESOURCE, resource);
            values.put(KEY_EXPIRE, expire);

            // Inserting Row
            ret_val = database.insert(RESOURCE_CACHE_TABLE, null, values);
        } catch (SQLException e) {
            Tracer.error(TAG, "@setResource" + e.getMessage());
        } catch (Exception e) {
            Tracer.error(TAG, "@setResource" + e.getMessage());
        } finally {
            if (null != database && database.isOpen()) {
                database.close();
            }
        }

        return ret_val;
    }
    
    public synchronized byte[] getResource(String id) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        byte[] resource = null;

        try {
            // The id is encoded exactly as in setResource so the text comparison finds the same
            // key.
            String selectQuery = "SELECT * FROM " + RESOURCE_CACHE_TABLE + " WHERE " + KEY_ID + "='" + URLEncoder.encode(id, "UTF-8") + "'";

            database = getReadableDatabase();
            cursor = database.rawQuery(selectQuery, null);
            if (null != cursor && cursor.moveToFirst()) {
                // SELECT * returns seq_id, key, resource and expire in table order, so index 2 is
                // the blob. Only the first matching row is read, and null is returned when none
                // matches or the query fails.
                resource = cursor.getBlob(2);
            }
        } catch (Exception e) {
            Tracer.error(TAG, "@getResource" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (null != database) {
                database.close();
            }
        }

        return resource;
    }
    
    /**
     * Public entry that runs the private cleanup while holding this object's lock.
     */
    public synchronized void cleanupExpiredResource() {
        cleanupExpiredResourceCache();
    }
    
    private void cleanupExpiredResourceCache() {
        SQLiteDatabase database = null;
        Date fcDate = Calendar.getInstance().getTime();

        try {
            // Deletes rows whose expire text sorts before now. With both in yyyy-MM-dd HH:mm:ss
            // form, text order equals time order, so an expire one second in the past is removed
            // and one a second ahead is kept. Rows with a null expire never match '<' and stay.
            database = getWritableDatabase();
            // Deleting Row
            database.delete(RESOURCE_CACHE_TABLE, KEY_EXPIRE + " < ?", new String[] {String.valueOf(mFormatter.format(fcDate))});
        } catch (SQLException e) {
            Tracer.error( TAG, e.getMessage() );
        } catch (Exception e) {
            Tracer.error( TAG, e.getMessage() );
        } finally {
            if (null != database) {
                database.close();
            }
        }
    }
}
