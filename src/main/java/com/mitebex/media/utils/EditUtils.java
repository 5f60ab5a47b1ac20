/*
 * Builds InputFilters that strip characters from text entering an EditText: blanks, emoji and
 * pictographs, or characters barred from file names. Each rule is a CharFilter subclass that only
 * judges single code points, while the shared filter method walks the inserted text and rebuilds
 * it without the rejected ones.
 */
package com.mitebex.media.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input filters for file names typed by the user. Each filter drops the characters it rejects
 * from typed or pasted text and keeps the rest.
 */
public class EditUtils {

    /** Characters a file name cannot hold on Android's file systems. */
    private static final String SPECIAL_CHARS = "\\/:*?\"<>|";

    /**
     * Drops spaces, tabs and line breaks.
     */
    public static InputFilter blankFilter() {
        return new CharFilter() {
            @Override
            boolean reject(int codePoint) {
                // Both checks are needed: isWhitespace skips no-break spaces, and isSpaceChar
                // skips tabs and line breaks.
                return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
            }
        };
    }

    /**
     * Drops emoji and other pictographs: characters outside the basic plane and symbols such as
     * the dingbats and miscellaneous symbols.
     */
    public static InputFilter emojiFilter() {
        return new CharFilter() {
            @Override
            boolean reject(int codePoint) {
                // Supplementary code points hold most emoji, and with them any other character
                // above U+FFFF. OTHER_SYMBOL catches basic-plane symbols, and U+FE0F and U+200D
                // are the variation selector and zero-width joiner left over from emoji sequences.
                return Character.isSupplementaryCodePoint(codePoint)
                        || Character.getType(codePoint) == Character.OTHER_SYMBOL
                        || codePoint == 0xFE0F || codePoint == 0x200D;
            }
        };
    }

    /**
     * Drops the characters a file name cannot hold: \ / : * ? " &lt; &gt; |
     */
    public static InputFilter specialCharFilter() {
        return new CharFilter() {
            @Override
            boolean reject(int codePoint) {
                return SPECIAL_CHARS.indexOf(codePoint) >= 0;
            }
        };
    }

    /**
     * Replaces every filter the field had, including one set by a maxLength attribute in layout.
     */
    public static void setFilters(EditText editText, InputFilter[] filters) {
        editText.setFilters(filters);
    }

    /**
     * Removes every code point that reject accepts; returns null (keep the input as it is) when
     * nothing was removed.
     */
    private abstract static class CharFilter implements InputFilter {

        abstract boolean reject(int codePoint);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            StringBuilder kept = new StringBuilder(end - start);
            boolean removed = false;
            int i = start;
            while (i < end) {
                // Reading by code point keeps a surrogate pair together, so an emoji is dropped
                // whole and never split in half.
                int codePoint = Character.codePointAt(source, i);
                if (reject(codePoint)) {
                    removed = true;
                } else {
                    kept.appendCodePoint(codePoint);
                }
                i += Character.charCount(codePoint);
            }
            // Null tells Android to take the source unchanged, with its spans. The rebuilt text is
            // plain and carries no spans.
            return removed ? kept : null;
        }
    }
}
