package com.galridex.reader.datamanagers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GalridexDbUtility extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "galridex.db";
    public static final String TABLE_NOTIFICATION = "notification";

    public GalridexDbUtility(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a push payload (JSON text) and returns its row id, or -1 when it was not saved.
     */
    public static long saveDataInNotificationTable(Context context, String json) {
        try (GalridexDbUtility helper = new GalridexDbUtility(context)) {
            ContentValues values = new ContentValues();
            values.put("data", json);
            return helper.getWritableDatabase().insert(TABLE_NOTIFICATION, null, values);
        }
    }
}
