package com.mellevan.withsea.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Korean search helpers. Hangul syllables are split into their jamo (Hangul Compatibility Jamo,
 * U+3131..U+3163), so that a partly typed syllable or initial consonants alone ("ㅎㄱ" for
 * "한글") find a name.
 */
public class JamoUtils {

    private static final int SYLLABLE_FIRST = 0xAC00;
    private static final int SYLLABLE_LAST = 0xD7A3;
    private static final int JUNG_COUNT = 21;
    private static final int JONG_COUNT = 28;
    /** the compatibility vowels U+314F..U+3163 are in the same order as the 21 medials */
    private static final char JUNG_FIRST = 0x314F;

    private static final char[] CHO = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    /** index 0 is "no final consonant" */
    private static final char[] JONG = {
            0, 'ㄱ', 'ㄲ', 'ㄳ', 'ㄴ', 'ㄵ', 'ㄶ', 'ㄷ', 'ㄹ', 'ㄺ',
            'ㄻ', 'ㄼ', 'ㄽ', 'ㄾ', 'ㄿ', 'ㅀ', 'ㅁ', 'ㅂ', 'ㅄ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    /**
     * Splits each Hangul syllable into initial, medial and (if any) final jamo; other characters
     * are kept as they are. "한a" gives ㅎ ㅏ ㄴ a.
     */
    public static char[] getJaMoArray(char[] src) {
        StringBuilder sb = new StringBuilder();
        for (char ch : src) {
            if (ch >= SYLLABLE_FIRST && ch <= SYLLABLE_LAST) {
                int code = ch - SYLLABLE_FIRST;
                sb.append(CHO[code / (JUNG_COUNT * JONG_COUNT)]);
                sb.append((char) (JUNG_FIRST + (code % (JUNG_COUNT * JONG_COUNT)) / JONG_COUNT));
                int jong = code % JONG_COUNT;
                if (jong != 0) {
                    sb.append(JONG[jong]);
                }
            } else {
                sb.append(ch);
            }
        }
        return sb.toString().toCharArray();
    }

    /**
     * True when oristr matches the typed filter: it contains the filter (ignoring case), or the
     * filter is only initial consonants found in a row among oristr's initials, or the filter's
     * jamo (filterbox, from getJaMoArray) appear in a row among oristr's jamo.
     */
    public static boolean isFilterContain(char[] filterarr, Character[] filterbox, String oristr) {
        if (oristr == null) {
            return false;
        }
        String filter = new String(filterarr).toLowerCase(Locale.ENGLISH);
        String ori = oristr.toLowerCase(Locale.ENGLISH);
        if (ori.contains(filter)) {
            return true;
        }
        if (isChoseongOnly(filterarr) && getChoseong(ori).contains(filter)) {
            return true;
        }
        List<Character> oriJamo = new ArrayList<Character>();
        for (char ch : getJaMoArray(oristr.toCharArray())) {
            oriJamo.add(ch);
        }
        List<Character> filterJamo = new ArrayList<Character>();
        Collections.addAll(filterJamo, filterbox);
        return !filterJamo.isEmpty() && Collections.indexOfSubList(oriJamo, filterJamo) > -1;
    }

    private static boolean isChoseongOnly(char[] arr) {
        for (char ch : arr) {
            if (ch < 'ㄱ' || ch > 'ㅎ') {
                return false;
            }
        }
        return arr.length > 0;
    }

    /** each syllable replaced by its initial consonant; other characters kept */
    private static String getChoseong(String str) {
        StringBuilder sb = new StringBuilder();
        for (char ch : str.toCharArray()) {
            if (ch >= SYLLABLE_FIRST && ch <= SYLLABLE_LAST) {
                sb.append(CHO[(ch - SYLLABLE_FIRST) / (JUNG_COUNT * JONG_COUNT)]);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
