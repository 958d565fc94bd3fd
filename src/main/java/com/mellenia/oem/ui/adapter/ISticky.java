/*
 * Marks which positions stay pinned at the top, and gives each position's group title.
 */
package com.mellenia.oem.ui.adapter;

/**
 * 要吸顶的条目实现此接口
 */
public interface ISticky {
    boolean isSticky(int position);
    String getGroupTitle(int position);
}
