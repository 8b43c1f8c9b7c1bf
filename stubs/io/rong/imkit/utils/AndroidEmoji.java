// Stand-in for the IM cloud UI kit helper io.rong.imkit.utils.AndroidEmoji (vendor SDK served by no registry).
// Emoji travel as plain Unicode; ensure() returns them as a Spannable (the platform font draws them).
package io.rong.imkit.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05", "\uD83D\uDE06",
            "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12",
            "\uD83D\uDE14", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE21", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF39", "\u2764", "\uD83C\uDF89"
    };

    public static String[] all() {
        return EMOJI.clone();
    }

    public static Spannable ensure(String input) {
        return new SpannableStringBuilder(input == null ? "" : input);
    }

    public static Spannable ensure(Spannable spannable) {
        return spannable;
    }

    /** True when the text holds an emoji (a code point outside the Basic Multilingual Plane or a symbol). */
    public static boolean isEmoji(String input) {
        if (input == null) {
            return false;
        }
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static int getEmojiCount(String input) {
        int n = 0;
        if (input == null) {
            return 0;
        }
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF)) {
                n++;
            }
            i += Character.charCount(cp);
        }
        return n;
    }
}
