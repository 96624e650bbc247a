/*
 * Stores upload records in the SQLite table t_lecture_uploads through one writable connection
 * shared by the whole process. getInstance creates that connection once, and closeSQLiteDatabase
 * closes it and clears the instance so the next getInstance reopens it. Rows are inserted whole,
 * changed one column at a time by file name, and deleted or listed by sender. The two list methods
 * turn cursor rows into Upload objects by reading columns by their position.
 */
package com.peldetro.ideallecturer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldetro.ideallecturer.model.Upload;

import java.util.ArrayList;
import java.util.List;

public class SQLiteUtils {

    /**
     * The single shared instance, created lazily by getInstance. closeSQLiteDatabase sets it back
     * to null so that a new one can be built.
     */
    private static SQLiteUtils sSQLiteUtils = null;
    private SQLiteHelper mSQLiteHelper = null;
    private SQLiteDatabase mSQLiteDatabase = null;

    /**
     * The writable database is opened once here, and every query, insert, update and delete then
     * runs on this one handle.
     */
    private SQLiteUtils(Context context, String db){
        mSQLiteHelper = new SQLiteHelper(context, db);
        mSQLiteDatabase = mSQLiteHelper.getWritableDatabase();
    }

    /**
     * Double-checked creation inside a lock on the class. The context and db arguments only matter
     * on the first call, because once the instance exists it is returned unchanged.
     */
    public static SQLiteUtils getInstance(Context context, String db){
        if(sSQLiteUtils == null){
            synchronized (SQLiteUtils.class) {
                if (sSQLiteUtils == null) {
                    sSQLiteUtils = new SQLiteUtils(context, db);
                }
            }
        }
        return sSQLiteUtils;
    }

    /**
     * The null check on the helper makes a repeated call do nothing. Clearing sSQLiteUtils forces
     * the next getInstance to open a new connection.
     */
    public void closeSQLiteDatabase(){
        if(mSQLiteHelper != null) {
            mSQLiteHelper.close();
            mSQLiteHelper = null;
            sSQLiteUtils = null;
        }
    }

    /**
     * Deletes every upload row whose sender matches id. Other senders' rows stay.
     */
    public void clearUploadRecord(String id){
        mSQLiteDatabase.delete("t_lecture_uploads", "sender = ?",
                new String[]{id});
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or primary key
     * replaces it rather than failing the insert.
     */
    public void insertUploadRecord(Upload upload){
        ContentValues values = new ContentValues();
        values.put("file_name", upload.getName());
        values.put("time", upload.getTime());
        values.put("progress", upload.getProgress());
        values.put("url", upload.getUrl());
        values.put("sender", upload.getSender());
        values.put("status", upload.getStatus());
        values.put("typestring", upload.getTypeString());
        values.put("local_name", upload.getLocalName());
        values.put("complete", upload.getComplete());
        mSQLiteDatabase.insertWithOnConflict("t_lecture_uploads", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Each update method changes every row whose file_name equals fileName and leaves all other
     * columns as they are. If no row matches, nothing changes.
     */
    public void updateUploadStatus(String fileName, int status){
        ContentValues values = new ContentValues();
        values.put("status", status);
        mSQLiteDatabase.updateWithOnConflict("t_lecture_uploads", values,
                "file_name = ?", new String[]{fileName},SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateUploadType(String fileName, String type){
        ContentValues values = new ContentValues();
        values.put("typestring", type);
        mSQLiteDatabase.updateWithOnConflict("t_lecture_uploads", values,
                "file_name = ?", new String[]{fileName},SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateUploadLocation(String fileName, int location){
        ContentValues values = new ContentValues();
        values.put("location", location);
        mSQLiteDatabase.updateWithOnConflict("t_lecture_uploads", values,
                "file_name = ?", new String[]{fileName},SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateUploadProgress(String fileName, int progress){
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        mSQLiteDatabase.updateWithOnConflict("t_lecture_uploads", values,
                "file_name = ?", new String[]{fileName},SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateUploadComplete(String fileName, int complete){
        ContentValues values = new ContentValues();
        values.put("complete", complete);
        mSQLiteDatabase.updateWithOnConflict("t_lecture_uploads", values,
                "file_name = ?", new String[]{fileName},SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes every row with this file name, whatever its sender.
     */
    public void deleteUploadRecord(String fileName){
        mSQLiteDatabase.delete("t_lecture_uploads", "file_name = ?",
                new String[]{fileName});
    }

    /**
     * The projection is null, so all columns come back in table order and the fixed indexes below
     * depend on that order. Index 7 is not read, so the list objects carry no value from that
     * column.
     */
    public List<Upload> getUploadList(String id){
        List<Upload> list = new ArrayList<>();
        Cursor c = mSQLiteDatabase.query("t_lecture_uploads" , null,
                "sender = ?", new String[]{id},
                null, null, null, null);
        // moveToFirst returns false on an empty result, and the list then stays empty. The cursor
        // is closed on both paths.
        if (c.moveToFirst()){
            int count = c.getCount();
            for(int i = 0; i < count; i++){
                c.moveToPosition(i);
                Upload upload = new Upload();
                upload.setName(c.getString(0));
                upload.setTime(c.getString(1));
                upload.setProgress(c.getInt(2));
                upload.setUrl(c.getString(3));
                upload.setSender(c.getString(4));
                upload.setTypeString(c.getString(6));
                upload.setLocalName(c.getString(8));
                upload.setStatus(c.getInt(5));
                upload.setComplete(c.getInt(9));
                list.add(upload);
            }
        }
        c.close();
        return list;
    }

    /**
     * Same mapping as getUploadList, with extra filters: complete must equal 1 (passed as the
     * string "1") and typestring must equal type exactly.
     */
    public List<Upload> getCompleteList(String id, String type){
        List<Upload> list = new ArrayList<>();
        Cursor c = mSQLiteDatabase.query("t_lecture_uploads" , null,
                "sender = ? and complete = ? and typestring = ?",
                new String[]{id, "1", type}, null, null, null, null);
        if (c.moveToFirst()){
            int count = c.getCount();
            for(int i = 0; i < count; i++){
                c.moveToPosition(i);
                Upload upload = new Upload();
                upload.setName(c.getString(0));
                upload.setTime(c.getString(1));
                upload.setProgress(c.getInt(2));
                upload.setUrl(c.getString(3));
                upload.setSender(c.getString(4));
                upload.setTypeString(c.getString(6));
                upload.setLocalName(c.getString(8));
                upload.setStatus(c.getInt(5));
                upload.setComplete(c.getInt(9));
                list.add(upload);
            }
        }
        c.close();
        return list;
    }
}
