/*
 * Reads and writes the account table of the app's SQLite database through one shared instance,
 * turning each row into an AccountInfo. init must run first: it stores the Context and builds a
 * DbHelper on internal storage. Every other method calls context.getFilesDir() as a guard, and
 * that call throws if init was skipped. Public methods build their SQL from DBCommonDef names, go
 * through the private query, update, delete and insert helpers, and close each cursor on every
 * path they take.
 */
package com.mellenia.oem.uilogic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.mellenia.oem.data.UserAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBCenter {


    private static DBCenter instance;

    private DbHelper dbHelper;

    private Context context;

    /**
     * Caps how many AccountInfo objects getAllAccounts returns; rows that are skipped do not count
     * toward it.
     */
    private static final int MAX_LIST_SIZE = 10;

    public static DBCenter getInstance() {
        if (instance == null) {
            instance = new DBCenter();
        }
        return instance;
    }

    /**
     * Must run before any other method; calling it again replaces the helper. The helper opens the
     * database file only on the first read or write.
     */
    public void init(Context context) {
        this.context = context;
        dbHelper = new DbHelper(context, DBCommonDef.STORAGE_INTERNAL);
    }

    public AccountInfo getLatestAccount() {
        File file = context.getFilesDir();
        if (file == null) {
            return null;
        }
        // Sorting by last_login_time descending puts the most recent login first. Only that first
        // row is read, so if its email and extra are both empty the method returns null even when
        // older rows hold data.
        Cursor cursor = query(DBCommonDef.TABLE_ACCOUNT, new String[]{"*"}, null, null, DBCommonDef.COLUMN_LAST_LOGIN_TIME + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            String email = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EMAIL));
            int status = cursor.getInt(cursor.getColumnIndex(DBCommonDef.COLUMN_STATUS));
            long lastLoginTime = cursor.getLong(cursor.getColumnIndex(DBCommonDef.COLUMN_LAST_LOGIN_TIME));
            String extra = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EXTRA));
            AccountInfo accountInfo = null;
            if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(extra)) {
                accountInfo = new AccountInfo(email, status, lastLoginTime);
                accountInfo.setExtra(extra);
            }
            cursor.close();
            return accountInfo;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public AccountInfo findAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        File file = context.getFilesDir();
        if (file == null) {
            return null;
        }
        // An exact match on the email column is tried first; when several rows share the email,
        // the first row returned wins.
        Cursor cursor = query(DBCommonDef.TABLE_ACCOUNT, new String[]{"*"}, DBCommonDef.COLUMN_EMAIL + "=?" , new String[]{account}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String email = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EMAIL));
            int status = cursor.getInt(cursor.getColumnIndex(DBCommonDef.COLUMN_STATUS));
            long lastLoginTime = cursor.getLong(cursor.getColumnIndex(DBCommonDef.COLUMN_LAST_LOGIN_TIME));
            String extra = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EXTRA));
            AccountInfo accountInfo = null;
            if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(extra)) {
                accountInfo = new AccountInfo(email, status, lastLoginTime);
                accountInfo.setExtra(extra);
            }
            cursor.close();
            return accountInfo;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Fallback substring match on extra: account "555" matches any row whose extra
            // contains 555 anywhere. A % or _ inside account also acts as a LIKE wildcard.
            cursor = query(DBCommonDef.TABLE_ACCOUNT, new String[]{"*"}, DBCommonDef.COLUMN_EXTRA + " like ?" , new String[]{"%" + account + "%"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String email = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EMAIL));
                int status = cursor.getInt(cursor.getColumnIndex(DBCommonDef.COLUMN_STATUS));
                long lastLoginTime = cursor.getLong(cursor.getColumnIndex(DBCommonDef.COLUMN_LAST_LOGIN_TIME));
                String extra = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EXTRA));
                AccountInfo accountInfo = null;
                if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(extra)) {
                    accountInfo = new AccountInfo(email, status, lastLoginTime);
                    accountInfo.setExtra(extra);
                }
                cursor.close();
                return accountInfo;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Removes rows rather than only reading them: every row whose email equals account and every
     * row whose extra contains it. A row matching both is removed by the first delete, so it is
     * counted once. Returns true when at least one row was deleted.
     */
    public boolean hasAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        File file = context.getFilesDir();
        if (file == null) {
            return false;
        }
        int count = 0;
        count += delete(DBCommonDef.TABLE_ACCOUNT, DBCommonDef.COLUMN_EMAIL + "=?" , new String[]{account});
        count += delete(DBCommonDef.TABLE_ACCOUNT, DBCommonDef.COLUMN_EXTRA + " like ?" , new String[]{"%" + account + "%"});
        return count == 0 ? false : true;
    }

    public List<AccountInfo> getAllAccounts() {
        List<AccountInfo> accountList = new ArrayList<>();
        File file = context.getFilesDir();
        if (file == null) {
            return accountList;
        }
        Cursor cursor = query(DBCommonDef.TABLE_ACCOUNT, new String[]{"*"}, null, null, DBCommonDef.COLUMN_LAST_LOGIN_TIME + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String email = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EMAIL));
                int status = cursor.getInt(cursor.getColumnIndex(DBCommonDef.COLUMN_STATUS));
                long lastLoginTime = cursor.getLong(cursor.getColumnIndex(DBCommonDef.COLUMN_LAST_LOGIN_TIME));
                String extra = cursor.getString(cursor.getColumnIndex(DBCommonDef.COLUMN_EXTRA));
                AccountInfo accountInfo = null;
                if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(extra)) {
                    accountInfo = new AccountInfo(email, status, lastLoginTime);
                    accountInfo.setExtra(extra);
                    accountList.add(accountInfo);
                }
            } while (cursor.moveToNext() && accountList.size() < MAX_LIST_SIZE);
            cursor.close();
            return accountList;
        }
        if (cursor != null) {
            cursor.close();
        }
        return accountList;
    }

    /**
     * 添加一个账号，如果已经存在，则更新
     */
    public boolean saveAccount(AccountInfo accountInfo) {
        // At least one of email and extra must be non-empty, otherwise nothing is written;
        // accountInfo itself must not be null.
        if (TextUtils.isEmpty(accountInfo.getEmail()) && TextUtils.isEmpty(accountInfo.getExtra())) {
            return false;
        }
        File file = context.getFilesDir();
        if (file == null) {
            return false;
        }
        // The same values overwrite all four columns of whichever row is matched, so a matched row
        // also takes the new email. Matching tries email equality, then extra containing the
        // email, then an email equal to the phone found in extra, and it inserts only when all
        // three miss.
        ContentValues values = new ContentValues();
        values.put(DBCommonDef.COLUMN_EMAIL, accountInfo.getEmail());
        values.put(DBCommonDef.COLUMN_STATUS, accountInfo.getStatus());
        values.put(DBCommonDef.COLUMN_LAST_LOGIN_TIME, accountInfo.getLastLoginTime());
        values.put(DBCommonDef.COLUMN_EXTRA, accountInfo.getExtra());
        //update or insert
        Cursor cursor = query(DBCommonDef.TABLE_ACCOUNT, new String[]{"*"}, DBCommonDef.COLUMN_EMAIL + "=?", new String[]{accountInfo.getEmail() == null ? "" : accountInfo.getEmail()}, null);
        // A null email is searched as "", which matches rows storing an empty string but not rows
        // whose email is NULL. Every row with this email is updated.
        if (cursor != null && cursor.moveToFirst()) {
            update(DBCommonDef.TABLE_ACCOUNT, values, DBCommonDef.COLUMN_EMAIL + "=?", new String[]{accountInfo.getEmail() == null ? "" : accountInfo.getEmail()});
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
            // Without this check the pattern would be "%%", which matches every non-null extra.
            if (!TextUtils.isEmpty(accountInfo.getEmail())) {
                cursor = query(DBCommonDef.TABLE_ACCOUNT, new String[]{"*"}, DBCommonDef.COLUMN_EXTRA + " like ?", new String[]{"%" + accountInfo.getEmail() + "%"}, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                // Updates every row whose extra contains the email, not just the first one found.
                update(DBCommonDef.TABLE_ACCOUNT, values, DBCommonDef.COLUMN_EXTRA + " like ?", new String[]{"%" + accountInfo.getEmail() + "%"});
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
                String phone = "";
                // extra is parsed as local JSON by UserAccount. When it carries a phone, a row
                // stored with that phone as its email is taken over. For example, saving email a@b
                // with phone 555 in extra, when a stored row has email 555, rewrites that row so
                // its email becomes a@b.
                if (!TextUtils.isEmpty(accountInfo.getExtra())) {
                    UserAccount userAccount = new UserAccount();
                    userAccount.fromLocalJson(accountInfo.getExtra());
                    if (!TextUtils.isEmpty(userAccount.getPhone())) {
                        phone = userAccount.getPhone();
                        cursor = query(DBCommonDef.TABLE_ACCOUNT, new String[]{"*"}, DBCommonDef.COLUMN_EMAIL + "=?", new String[]{userAccount.getPhone()}, null);
                    }
                }
                if (cursor != null && cursor.moveToFirst()) {
                    update(DBCommonDef.TABLE_ACCOUNT, values, DBCommonDef.COLUMN_EMAIL + "=?", new String[]{phone});
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Nothing matched, so a new row is added. The method returns true below
                    // whatever update or insert report.
                    insert(DBCommonDef.TABLE_ACCOUNT, values);
                }
            }
        }
        return true;
    }

    /**
     * Re-checks getFilesDir like the public methods and returns null when it is missing or no
     * database is available; callers must close the returned cursor. Projection, selection and
     * order pass straight to SQLiteQueryBuilder with no grouping.
     */
    private Cursor query(String table, String[] project, String selection, String[] args, String order) {
        File file = context.getFilesDir();
        if (file == null) {
            return null;
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            return queryBuilder.query(db, project, selection, args, null, null, order);
        }
        return null;
    }

    /**
     * Returns the number of rows changed, or 0 when skipped.
     */
    private int update(String table, ContentValues contentValues, String where, String[] args) {
        File file = context.getFilesDir();
        if (file == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            return db.update(table, contentValues, where, args);
        }
        return 0;
    }

    /**
     * Returns the number of rows deleted, which hasAccount adds up; returns 0 when skipped.
     */
    private int delete(String table, String selection, String[] args) {
        File file = context.getFilesDir();
        if (file == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            return db.delete(table, selection, args);
        }
        return 0;
    }

    /**
     * Returns the new row id, or -1 from SQLiteDatabase on failure, or 0 when the files directory
     * is missing.
     */
    private long insert(String table, ContentValues contentValues) {
        File file = context.getFilesDir();
        if (file == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            return db.insert(table, null, contentValues);
        }
        return 0;
    }
}
