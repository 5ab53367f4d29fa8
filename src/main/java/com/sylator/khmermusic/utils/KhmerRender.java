package com.sylator.khmermusic.utils;

/**
 * Puts Khmer text into the order in which a legacy font (before Lollipop) draws it: within each
 * cluster the pre-base vowels come first, then a subscript ro (coeng + ro), then the base and
 * its other marks.
 */
public class KhmerRender {
    private static final char COENG = '\u17D2';
    private static final char RO = '\u179A';

    public String renderKhmer(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char base = text.charAt(i);
            if (base < '\u1780' || base > '\u17B3') {
                out.append(base);
                i++;
                continue;
            }
            int end = i + 1;
            while (end < text.length() && isMark(text.charAt(end))) {
                end += text.charAt(end) == COENG ? 2 : 1;
            }
            end = Math.min(end, text.length());
            StringBuilder preBase = new StringBuilder();
            StringBuilder coengRo = new StringBuilder();
            StringBuilder rest = new StringBuilder().append(base);
            for (int j = i + 1; j < end; j++) {
                char mark = text.charAt(j);
                if (mark == COENG && j + 1 < end && text.charAt(j + 1) == RO) {
                    coengRo.append(COENG).append(RO);
                    j++;
                } else if (mark >= '\u17C1' && mark <= '\u17C3') {
                    preBase.append(mark);
                } else {
                    rest.append(mark);
                }
            }
            out.append(preBase).append(coengRo).append(rest);
            i = end;
        }
        return out.toString();
    }

    private static boolean isMark(char c) {
        return (c >= '\u17B4' && c <= '\u17D3') || c == '\u17DD';
    }
}
