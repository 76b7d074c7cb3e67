/*
 * Stores named timers, each a name and a length in seconds, in the kitchenTimer table, keyed by a
 * position from 0 upward. Reordering goes through a second table, kitchenTimerSort: createSortDB
 * copies the current rows into it, and sortTimer then replaces kitchenTimer with whatever that
 * table holds, in position order. Each method opens its own database connection and closes it
 * before returning, so calls share no connection.
 */
package com.zalravan.ut_app.uttimer.alarms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalravan.ut_app.uttimer.DatabaseHelper;
import com.zalravan.ut_app.uttimer.DatabaseHelperSort;

public class AlarmStorage {
    private Context selectedContext;

    public AlarmStorage(Context context) {
        this.selectedContext = context;
    }

    /**
     * If no row has this position, an Alarm with an empty name and 0 seconds is returned; if
     * several rows match, the last one read wins.
     */
    public Alarm getAlarm(int position) {
        int second = 0;
        String name = "";

        SQLiteDatabase db = new DatabaseHelper(selectedContext).getReadableDatabase();
        try {
            String[] columns = {
                    "position",
                    "name",
                    "second",
            };
            String where = "position = ?";
            String[] whereArgs = {
                    String.valueOf(position),
            };
            String sortOrder = "position ASC";

            Cursor cursor = db.query(
                    "kitchenTimer",
                    columns,
                    where,
                    whereArgs,
                    null,
                    null,
                    sortOrder
            );

            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                second = cursor.getInt(cursor.getColumnIndex("second"));
            }

            cursor.close();
        } finally {
            db.close();
        }

        return new Alarm(name, second, position);
    }

    /**
     * With isEdit, the row at the alarm's position is overwritten; otherwise a new row is added
     * with that position.
     */
    public void addEditTimer(Alarm alarm, boolean isEdit) {
        SQLiteDatabase db = new DatabaseHelper(selectedContext).getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("position", alarm.getPosition());
        values.put("name", alarm.getName());
        values.put("second", alarm.getSecond());

        if (isEdit) {
            String where = "position = ?";
            String[] whereArgs = {
                    String.valueOf(alarm.getPosition()),
            };
            db.update("kitchenTimer", values, where, whereArgs);
        } else {
            db.insert("kitchenTimer", null, values);
        }
        db.close();
    }

    public void deleteTimer(int position) {
        SQLiteDatabase db = new DatabaseHelper(selectedContext).getWritableDatabase();
        String where = "position = ?";
        String[] whereArgs = {
                String.valueOf(position),
        };
        // The row is removed first, so getTimerCount in the loop already counts one fewer. With
        // positions 0 to 4 and position 2 deleted, the count is 4 and i runs over 3 and 4, moving
        // 3 to 2 and then 4 to 3.
        db.delete("kitchenTimer", where, whereArgs);

        // Shift the positions of the following timers down by one
        for (int i = position + 1; i <= getTimerCount(); i++) {
            ContentValues values = new ContentValues();
            values.put("position", i - 1);
            String[] whereArg = {
                    String.valueOf(i),
            };
            db.update("kitchenTimer", values, where, whereArg);
            values.clear();
        }
        db.close();
    }

    /**
     * kitchenTimer is emptied before the sort table is read, so during the copy it holds only the
     * rows inserted so far.
     */
    public void sortTimer() {
        SQLiteDatabase dbStorage = new DatabaseHelper(selectedContext).getWritableDatabase();
        SQLiteDatabase dbSort = new DatabaseHelperSort(selectedContext).getWritableDatabase();

        dbStorage.delete("kitchenTimer", null, null);

        ContentValues values = new ContentValues();

        try {
            String[] columns = {
                    "position",
                    "name",
                    "second",
            };
            String sortOrder = "position ASC";
            Cursor cursor = dbSort.query(
                    "kitchenTimerSort",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );
            while (cursor.moveToNext()) {
                values.put("position", cursor.getInt(cursor.getColumnIndex("position")));
                values.put("name", cursor.getString(cursor.getColumnIndex("name")));
                values.put("second", cursor.getInt(cursor.getColumnIndex("second")));
                dbStorage.insert("kitchenTimer", null, values);
                values.clear();
            }
            cursor.close();
            // The sort table is emptied only after every row has been copied back.
            dbSort.delete("kitchenTimerSort", null, null);
        } finally {
            dbSort.close();
        }
        dbStorage.close();
    }

    /**
     * Clears the sort table and refills it from kitchenTimer with positions 0 to count − 1. Each
     * row is read through getAlarm, which opens its own connection, and the loop bound calls
     * getTimerCount on every pass.
     */
    public void createSortDB() {
        SQLiteDatabase db = new DatabaseHelperSort(selectedContext).getWritableDatabase();
        db.delete("kitchenTimerSort", null, null);
        for (int i = 0; i < getTimerCount(); i++) {
            ContentValues values = new ContentValues();
            values.put("position", i);
            values.put("name", getAlarm(i).getName());
            values.put("second", getAlarm(i).getSecond());
            db.insert("kitchenTimerSort", null, values);
        }
        db.close();
    }

    /**
     * Counts by stepping through every row rather than asking the database for a count; an empty
     * table gives 0.
     */
    public int getTimerCount() {
        int num = 0;
        SQLiteDatabase db = new DatabaseHelper(selectedContext).getReadableDatabase();
        try {
            String[] columns = {
                    "position",
                    "name",
                    "second",
            };
            String sortOrder = "position ASC";
            Cursor cursor = db.query(
                    "kitchenTimer",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );
            while (cursor.moveToNext()) {
                num++;
            }
            cursor.close();
        } finally {
            db.close();
        }

        return num;
    }
}
