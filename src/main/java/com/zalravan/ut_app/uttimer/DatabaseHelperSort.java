/*
 * Opens or creates a second SQLite file, kitchenTimerSort.db. Its kitchenTimerSort table has the
 * same columns as the kitchenTimer table in DatabaseHelper, so rows can move between the two
 * unchanged. The table is created only on first open. At version 1 onUpgrade does nothing.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 데이터를 sort할 때만 필요한 데이터베이스 헬퍼.
 * @see DatabaseHelper
 */
public class DatabaseHelperSort extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kitchenTimerSort.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelperSort(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The column list must stay the same as DatabaseHelper's table, or rows will no longer map
        // one-to-one between the two tables.
        String createAlarmTable = "CREATE TABLE kitchenTimerSort ("
                + "_id INTEGER PRIMARY KEY," + "position INTEGER," + "name TEXT," + "second INTEGER" + ");";
        sqLiteDatabase.execSQL(createAlarmTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
