package com.mellevan.withsea.util;

/**
 * Name ordering: Korean first, then English, then numbers, then special characters. Strings
 * are compared character by character; at the first difference a character of an earlier group
 * goes first, and within a group English ignores case.
 */
public class OrderingByKoreanEnglishNumbuerSpecial {

    private static final int KOREAN = 0;
    private static final int ENGLISH = 1;
    private static final int NUMBER = 2;
    private static final int SPECIAL = 3;

    public static int compare(String left, String right) {
        int len = Math.min(left.length(), right.length());
        for (int i = 0; i < len; i++) {
            char l = left.charAt(i);
            char r = right.charAt(i);
            if (l == r) {
                continue;
            }
            int lGroup = group(l);
            int rGroup = group(r);
            if (lGroup != rGroup) {
                return lGroup - rGroup;
            }
            if (lGroup == ENGLISH) {
                int diff = Character.toLowerCase(l) - Character.toLowerCase(r);
                if (diff != 0) {
                    return diff;
                }
            }
            return l - r;
        }
        return left.length() - right.length();
    }

    private static int group(char ch) {
        if ((ch >= 0xAC00 && ch <= 0xD7A3) || (ch >= 0x3131 && ch <= 0x318E) || (ch >= 0x1100 && ch <= 0x11FF)) {
            return KOREAN;
        }
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return ENGLISH;
        }
        if (ch >= '0' && ch <= '9') {
            return NUMBER;
        }
        return SPECIAL;
    }
}
