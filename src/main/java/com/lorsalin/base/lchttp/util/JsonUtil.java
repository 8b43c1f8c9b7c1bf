/*
 * Text helpers for logging JSON: formatJson re-indents a JSON string with newlines and tabs, and
 * decodeUnicode turns backslash escape sequences back into the characters they stand for.
 */
package com.lorsalin.base.lchttp.util;

public class JsonUtil {

    /**
     * A single pass that reacts only to brackets and commas; every other character, existing
     * whitespace included, is copied unchanged. Null or empty input gives an empty string.
     */
    public static String formatJson(String json) {
        if (json == null || "".equals(json)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // last holds the previous character, so a comma right after a backslash stays on the same
        // line.
        char last = '\0';
        char current = '\0';
        int indent = 0;
        for (int i = 0; i < json.length(); i++) {
            last = current;
            current = json.charAt(i);
            // Trace for {"a":1,"b":[2]}: { opens and indents one tab, "a":1 is copied, the comma
            // breaks the line at one tab, "b": is copied, [ opens at two tabs, 2 is copied, ]
            // closes back at one tab and } closes at zero.
            switch (current) {
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    addIndentBlank(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    // Closing brackets lower the indent before writing, so the bracket lines up
                    // with the line that opened it; a negative indent adds no tabs.
                    indent--;
                    addIndentBlank(sb, indent);
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    if (last != '\\') {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }

        return sb.toString();
    }

    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    /**
     * @return String 转成中文
     */
    public static String decodeUnicode(String unicodeStr) {

        // Reads left to right: a backslash followed by u takes exactly four hex digits of either
        // case. Any other backslash pair is an escape in which t, r, n and f become control
        // characters and any other character stands for itself, so a doubled backslash gives one
        // backslash. Other characters are copied as they are.
        int length = unicodeStr.length();
        StringBuffer outBuffer = new StringBuffer(length);

        int aChar;
        for (int x = 0; x < length; ) {
            aChar = unicodeStr.charAt(x++);
            if (aChar == '\\') {
                // Read the xxxx
                aChar = unicodeStr.charAt(x++);
                if (aChar == 'u') {
                    int value = 0;
                    // Each hex digit shifts the value left by four bits: the digits 1, 2, a, b
                    // build 0x1, 0x12, 0x12a and then 0x12ab, which is 4779. A character that is
                    // not a hex digit throws IllegalArgumentException.
                    for (int i = 0; i < 4; i++) {
                        aChar = unicodeStr.charAt(x++);
                        switch (aChar) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value = (value << 4) + aChar - '0';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + aChar - 'a';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + aChar - 'A';
                            break;
                        default:
                            throw new IllegalArgumentException(
                                    "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f') aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

}
