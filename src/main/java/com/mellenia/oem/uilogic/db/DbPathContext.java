/*
 * Redirects where SQLiteOpenHelper finds and opens its database file. Both lookup and open go
 * through getDatabasePath, which joins dbDirPath and the file name.
 */
package com.mellenia.oem.uilogic.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Context that places database files under a custom directory.
 */
class DbPathContext extends ContextWrapper {

    private String dbDirPath;

    public DbPathContext(Context base) {
        super(base);
    }

    public DbPathContext(Context base, String dbDirPath) {
        super(base);
        this.dbDirPath = dbDirPath;
    }

    @Override
    public File getDatabasePath(String name) {

        // Creates the parent directories on demand so the first open does not fail on a missing
        // folder; for example, .../db/bmtc.db gets its db folder made here.
        File dbFile = new File(dbDirPath + File.separator + name);

        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
        return dbFile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // mode is not used; the file always comes from getDatabasePath, so the custom directory
        // applies.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name)
                .getAbsolutePath(), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), factory);
    }
}
