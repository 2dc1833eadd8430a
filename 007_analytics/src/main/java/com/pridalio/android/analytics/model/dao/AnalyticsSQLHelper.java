/*
 * Keeps a bounded, expiring queue of analytics request payloads in a local SQLite table. addLog
 * writes each payload's JSON with a timestamp 24 hours ahead. It then trims the table to at most
 * 100 rows by taking the oldest row through getFirstLog and removing it with deleteLog, until the
 * count is low enough. getFirstLog also purges: when the oldest row's timestamp has passed, it
 * deletes that row and returns null instead of returning it. Every method catches and logs its own
 * exceptions, so callers get 0, null or false rather than an error.
 */
package com.pridalio.android.analytics.model.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AnalyticsSQLHelper extends SQLiteOpenHelper {
    private static final String TAG = "AnalyticsSQLHelper";

    /**
     * Database Info.
     */
    private static final String DATABASE_NAME = "ANALYTICS_LOG_DATA";
    /**
     * Changing this makes onUpgrade drop the table, so stored logs are discarded rather than
     * migrated.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 로그 만료 시간(시간 단위).
     */
    private static final int EXPIRE_TIME = 24;

    /**
     * 로그데이터 최대 갯수.
     */
    private static final int MAX_LOG_SIZE = 100;

    /**
     * Used both to write the expire column and to parse it back in getFirstLog, so both sides read
     * the same local-time text pattern.
     */
    SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Logs Table Columns.
     */
    private static final String TABLE_LOGS = "analytics_logs";
    private static final String KEY_ID = "seq_id"; // 로그 고유  index
    private static final String KEY_DATA = "req_data"; // 로그데이터(JSON)
    private static final String KEY_EXIPIRE_DATE = "expire"; // 로그 만료일자

    /**
     * Constructor.
     */
    @SuppressLint("SimpleDateFormat")
    public AnalyticsSQLHelper(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Tracer.debug(TAG, "onCreate");

        // Column order matters because getFirstLog reads by position: id at 0, command at 1 (which
        // addLog never fills), JSON at 2 and expire at 3.
        String CREATE_ANALYTICS_LOG_TABLE = "CREATE TABLE " + TABLE_LOGS + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "command TEXT, "
                + KEY_DATA + " TEXT, "
                + KEY_EXIPIRE_DATE + " DATETIME)";
        sqLiteDatabase.execSQL(CREATE_ANALYTICS_LOG_TABLE);
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Tracer.debug(TAG, "onUpgrade");

        if (oldVersion != newVersion) {
            String DROP_TABLE_IF_EXIST = "DROP TABLE IF EXISTS " + TABLE_LOGS;
            sqLiteDatabase.execSQL(DROP_TABLE_IF_EXIST);
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * 전체 로그 데이터 갯수 내역
     *
     * @return 로그 데이터 전체 갯수
     */
    public int getLogCount() {
        int logCount = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            // Counts by loading every row into a cursor and reading its size; any error leaves the
            // result at 0.
            String countQuery = "SELECT * FROM " + TABLE_LOGS;

            db = this.getReadableDatabase();
            cursor = db.rawQuery(countQuery, null);
            logCount = cursor.getCount();
        } catch (SQLException e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());

        } catch (Exception e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return logCount;
    }

    /**
     * 로그 데이터 입력
     *
     * @param analyticsLogData : 등록하고자 하는 Log데이터
     */
    public void addLog(RequestData analyticsLogData) {
        Date expireDate = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // Expiry is fixed when the row is inserted and is not refreshed later.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, EXPIRE_TIME);
            expireDate = calendar.getTime();
            String expireDateStr = mFormatter.format(expireDate);

            ContentValues values = new ContentValues();

            values.put(KEY_DATA, analyticsLogData.getJsonData());
            values.put(KEY_EXIPIRE_DATE, expireDateStr);

            db.insert(TABLE_LOGS, null, values);

        } catch (SQLException e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());
        } catch (Exception e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());
        } finally {
            if (null != db && db.isOpen()) {
                db.close();
            }
        }

        // With 101 rows, the oldest unexpired row is deleted and the count falls to 100, which
        // ends the loop. If the oldest row has expired, getFirstLog deletes it itself and returns
        // null, but the count still drops and the loop goes on.
        int logCount;
        while ((logCount = getLogCount()) > MAX_LOG_SIZE) {
            RequestData data = getFirstLog();
            if (data != null) {
                deleteLog(data);
            }
            // Stops when a pass removes nothing, for example when the expire text fails to parse
            // and getFirstLog returns null without deleting, so the loop cannot spin forever.
            if (getLogCount() >= logCount) {
                break;
            }
        }
    }

    /**
     * 첫번째 로그 데이터 반환
     *
     * @return 첫번째 로그 데이터
     */
    public RequestData getFirstLog() {
        RequestData logData = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            // The lowest seq_id is the oldest row, because AUTOINCREMENT ids only grow.
            String selectQuery = "SELECT * FROM " + TABLE_LOGS + " ORDER BY " + KEY_ID + " ASC LIMIT 1";

            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            if (null != cursor && cursor.moveToFirst()) {
                logData = new RequestData();
                logData.setId(Integer.parseInt(cursor.getString(0)));  // ID
                logData.setJsonData(cursor.getString(2)); // REQ_DATA

                try {
                    String expireDateStr = cursor.getString(3);
                    Date expireDate = mFormatter.parse(expireDateStr);

                    Date currentDate = Calendar.getInstance().getTime();

                    // 로그 만료 여부 판단
                    if (expireDate.compareTo(currentDate) < 0) {
                        // Closed before deleteLog, which opens and closes the writable database.
                        if (null != cursor) {
                            cursor.close();
                        }

                        deleteLog(logData); // 만료될 경우 데이터 삭제
                        return null;
                    }
                } catch (ParseException e) {
                    Tracer.error("AnalyticsSQLHelper", e.getMessage());
                    return null;
                }


            } else {
                return null;
            }

        } catch (SQLException e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());
            return null;

        } catch (Exception e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return logData;
    }

    /**
     * 로그 데이터 삭제
     *
     * @param analyticsLogData : 삭제하고자 하는 로그 데이터
     * @return 로그데이터 삭제 성공 유무
     */
    public boolean deleteLog(RequestData analyticsLogData) {
        int result = -1;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            // Matches only on the id, so the JSON payload in analyticsLogData plays no part in the
            // delete.
            result = db.delete(TABLE_LOGS, KEY_ID + " = ?",
                    new String[]{String.valueOf(analyticsLogData.getId())});

        } catch (SQLException e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());

        } catch (Exception e) {
            Tracer.error("AnalyticsSQLHelper", e.getMessage());

        } finally {
            if (null != db) {
                db.close();
            }
        }

        // delete returns the number of rows removed, so a call that matches nothing still returns
        // true; only an exception keeps result at -1 and yields false.
        return (result >= 0);
    }
}
