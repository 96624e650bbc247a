/*
 * Creates the upload-record database at version 1, with a single table keyed by file name.
 */
package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 上传记录表 t_lecture_uploads。SQLiteUtils 按列序号读取，列的顺序不能改。
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public SQLiteHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_name is the primary key, so a plain insert of a second row with an existing name is
        // rejected.
        db.execSQL("create table t_lecture_uploads (file_name text primary key, time text,"
                + " progress integer, url text, sender text, status integer, typestring text,"
                + " location integer, local_name text, complete integer)");
    }

    /**
     * onUpgrade is empty, so raising VERSION leaves an existing table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
