/*
 * Converts Chinese numeral text into an int by turning it into pinyin and then testing fixed
 * syllables in a set order.
 */
package com.calvivik.view.xunfei;

import com.calvivik.view.util.ActivityUtil;

public class XunFeiUtil {

    /**
     * Maps Chinese number text (one to ten) to its value by matching its pinyin; returns 0 if nothing matches.
     */
    public static int textToArabicNum(String chiNumText) {
        // The syllable checks below run on this pinyin string, not on the original characters.
        String chiNumPinyin = ActivityUtil.hanZiPinYin(chiNumText);

        // The first matching syllable wins, so pinyin "shisan" returns 3 at the "san" test before
        // "shi" is reached, and "shiyi" returns 1.
        if (chiNumPinyin.contains("yi"))
            return 1;
        else if (chiNumPinyin.contains("er"))
            return 2;
        else if (chiNumPinyin.contains("san") || chiNumPinyin.contains("shan"))
            return 3;
        else if (chiNumPinyin.contains("si"))
            return 4;
        else if (chiNumPinyin.contains("wu"))
            return 5;
        else if (chiNumPinyin.contains("liu") || chiNumPinyin.contains("niu"))
            return 6;
        else if (chiNumPinyin.contains("qi"))
            return 7;
        else if (chiNumPinyin.contains("ba"))
            return 8;
        else if (chiNumPinyin.contains("jiu"))
            return 9;
        else if (chiNumPinyin.contains("shi"))
            return 10;
        else
            return 0;
    }
}
