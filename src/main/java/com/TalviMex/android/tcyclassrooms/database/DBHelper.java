/*
 * Keeps one SQLite table of answer sheets, keyed by test, user and sheet number. Each row holds
 * the image_url, lot, order, product and upload status. updateSheetUploadStatus writes a whole
 * row, replacing any row with the same key. isSheetUploaded asks whether that key is stored with
 * status "1". updatePaperLotId sets chosen columns on all sheets of one test and user.
 */
package com.TalviMex.android.tcyclassrooms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalviMex.android.tcyclassrooms.model.UploadSheetBean;

/** The app's database: one row a sheet, with its upload status. */
public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context) {
        super(context, "tcyclassrooms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE key is what lets the replace in updateSheetUploadStatus overwrite a sheet's
        // earlier row instead of adding a second one.
        db.execSQL("CREATE TABLE sheets (test_id TEXT, user_id TEXT, sheet_no TEXT, image_url TEXT,"
                + " lot_id TEXT, order_id TEXT, product_id TEXT, upload_status TEXT, UNIQUE (test_id, user_id, sheet_no))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isSheetUploaded(String testId, String userId, String sheetNo) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM sheets WHERE test_id = ? AND user_id = ? AND sheet_no = ? AND upload_status = '1'",
                new String[]{testId, userId, sheetNo})) {
            // True only when a matching row has status "1"; a stored row with any other status
            // gives false.
            return cursor.moveToFirst();
        }
    }

    /** Stores the sheet's row as it is now, its upload status included. */
    public void updateSheetUploadStatus(UploadSheetBean sheet) {
        ContentValues values = new ContentValues();
        values.put("test_id", sheet.getTestId());
        values.put("user_id", sheet.getUser_id());
        values.put("sheet_no", sheet.getSheetNumber());
        values.put("image_url", sheet.getImage_url());
        values.put("lot_id", sheet.getPaper_lot_id());
        values.put("order_id", sheet.getOrder_id());
        values.put("product_id", sheet.getProduct_id());
        values.put("upload_status", sheet.getUpload_status());
        // CONFLICT_REPLACE removes the row with the same test, user and sheet number and inserts
        // this one, so no column keeps its old value.
        getWritableDatabase().insertWithOnConflict("sheets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePaperLotId(String testId, String userId, ContentValues values) {
        // Applies to every sheet of that test and user, whatever its sheet number; values names
        // the columns to set.
        getWritableDatabase().update("sheets", values, "test_id = ? AND user_id = ?", new String[]{testId, userId});
    }
}
