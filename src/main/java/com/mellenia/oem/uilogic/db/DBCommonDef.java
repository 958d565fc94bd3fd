/*
 * Holds shared names for the account database: the storage choices DbHelper reads, the directory
 * and file names that make up its path, the schema version, and the account table and column names
 * DBCenter uses.
 */
package com.mellenia.oem.uilogic.db;

import android.net.Uri;

public class DBCommonDef {

    public static final int STORAGE_INTERNAL = 0;
    public static final int STORAGE_EXTERNAL = 1;

    public static final String DIR_NAME = "bmtc";
    public static final String SUB_DIR_NAME = "db";

    public static final String DB_FILE_NAME = "bmtc.db";
    public static final int DB_VERSION = 1;

    /**
     * Built from DIR_NAME, so renaming the directory also changes this authority and
     * CONTENT_URI_ACCOUNT.
     */
    private static final String AUTHORITY = "com.bbx." + DIR_NAME;

    /*account table*/
    public static final String TABLE_ACCOUNT = "account";
    public static final String COLUMN_EMAIL = "email";//text
    public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";//long
    public static final String COLUMN_STATUS = "status";//int
    public static final String COLUMN_EXTRA = "extra";//text

    public static final int MATCH_CODE_1 = 1;
    public static final int MATCH_CODE_2 = 2;
    public static final int MATCH_CODE_3 = 3;
    public static final int MATCH_CODE_4 = 4;

    public static final Uri CONTENT_URI_ACCOUNT = Uri.parse("content://" + AUTHORITY + "/account");

}
