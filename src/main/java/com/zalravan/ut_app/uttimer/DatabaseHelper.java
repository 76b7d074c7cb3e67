/*
 * Opens or creates the SQLite file kitchenTimer.db. Its single kitchenTimer table holds one row
 * per timer, with an ordering position, a name and a length in seconds. The table is created only
 * when the file does not exist yet. At version 1 no upgrade step runs.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 타이머의 정보를 저장하는 db.
 */
public class DatabaseHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "kitchenTimer.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _id is INTEGER PRIMARY KEY, so SQLite fills it in when an insert leaves it out.
        String createAlarmTable = "CREATE TABLE kitchenTimer ("
                + "_id INTEGER PRIMARY KEY," + "position INTEGER," + "name TEXT," + "second INTEGER" + ");";
        sqLiteDatabase.execSQL(createAlarmTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
