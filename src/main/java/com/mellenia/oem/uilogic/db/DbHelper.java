/*
 * Opens the account database in a directory chosen by storage type instead of the default
 * databases folder. It does this by giving SQLiteOpenHelper a DbPathContext that redirects the
 * file path. The table is created when the file is first made.
 */
package com.mellenia.oem.uilogic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(new DbPathContext(context, resolveDbPath(context,
                DBCommonDef.STORAGE_INTERNAL)), DBCommonDef.DB_FILE_NAME,
                null, DBCommonDef.DB_VERSION);
    }

    public DbHelper(Context context, int storageType) {
        super(new DbPathContext(context, resolveDbPath(context, storageType)),
                DBCommonDef.DB_FILE_NAME, null, DBCommonDef.DB_VERSION);
    }

    /**
     * Internal storage gives the app-private directory from getDir(DIR_NAME, 0) plus a db
     * subfolder. External storage gives DIR_NAME/db under the external storage root. Any other
     * type gives an empty string.
     */
    private static String resolveDbPath(Context activity, int storageType) {
        String dbPath = "";
        if (storageType == DBCommonDef.STORAGE_INTERNAL) {
            File installFiles = activity.getDir(DBCommonDef.DIR_NAME, 0);
            dbPath = installFiles.getAbsolutePath() + File.separator
                    + DBCommonDef.SUB_DIR_NAME;
        } else if (storageType == DBCommonDef.STORAGE_EXTERNAL) {
            dbPath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + DBCommonDef.DIR_NAME + File.separator
                    + DBCommonDef.SUB_DIR_NAME;
        }
        return dbPath;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The table has no key or unique constraint, so DBCenter's lookups before update or insert are
     * what keep one row per account.
     */
    private void createTable(SQLiteDatabase db) {

        String account = "CREATE TABLE IF NOT EXISTS "
                + DBCommonDef.TABLE_ACCOUNT
                + " (" + DBCommonDef.COLUMN_EMAIL + " TEXT,"
                + DBCommonDef.COLUMN_LAST_LOGIN_TIME + " LONG,"
                + DBCommonDef.COLUMN_STATUS + " INTEGER,"
                + DBCommonDef.COLUMN_EXTRA
                + " TEXT"
                + ")";
        db.execSQL(account);
    }
}
