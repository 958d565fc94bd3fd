package com.mellenia.oem.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The index letters of a name, used to sort and group area lists: for each Chinese character the
 * first letter of its pinyin, for any other character the character itself, in upper case.
 */
public class FirstLetterUtil {

    public static String getFirstLetter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] spellings = PinyinHelper.toHanyuPinyinStringArray(c);
            if (spellings != null && spellings.length > 0 && spellings[0].length() > 0) {
                sb.append(spellings[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().toUpperCase();
    }
}
