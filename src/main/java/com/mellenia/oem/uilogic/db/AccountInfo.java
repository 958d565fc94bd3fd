/*
 * Holds one row of the account table as a plain value object: DBCenter builds it from a cursor,
 * and saveAccount writes its four fields back as column values.
 */
package com.mellenia.oem.uilogic.db;

public class AccountInfo {

    private String email;

    private String extra;

    private int status;

    /**
     * DBCenter sorts accounts by this value in descending order, so the highest value counts as
     * the most recent login.
     */
    private long lastLoginTime;

    public AccountInfo() {
    }

    public String getEmail() {
        return email;
    }

    public String getExtra() {
        return extra;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Leaves extra null; DBCenter sets it afterwards with setExtra.
     */
    public AccountInfo(String email, int status, long lastLoginTime) {
        this.email = email;
        this.status = status;
        this.lastLoginTime = lastLoginTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
