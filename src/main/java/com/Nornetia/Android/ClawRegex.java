package com.Nornetia.Android;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies a case-insensitive pattern filter to text. Also substitutes emoji, but only on Android
 * API levels below 16.
 */
public class ClawRegex
{
    private static final String TAG = "ClawRegex";
    private Pattern m_pattern;
    /**
     * This field is static and is set only by the constructor, and only below API 16. It is shared
     * by all instances, so the most recent construction wins.
     */
    private static Rect missingCharBounds;
    private static final String missingCharacter = "\u0978"; // character assumed to be absent from device fonts
    /**
     * Emoji substitution runs only when the API level is below this value.
     */
    private static final int ANDROID_OS_VERSION = Build.VERSION_CODES.JELLY_BEAN;

    public ClawRegex(String filter)
    {
        m_pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);

        if (Build.VERSION.SDK_INT < ANDROID_OS_VERSION)
        {
            Paint painter = new Paint();
            missingCharBounds = new Rect();
            painter.getTextBounds(missingCharacter, 0, missingCharacter.length(), missingCharBounds);
        }
    }

    /**
     * Overwrites each match from offset to its end and keeps the total length, so match positions
     * stay valid. For example, "darn" at index 5 with offset 1 sets indexes 6 to 8, giving "d***".
     * If offset is at least the match length, that match is left untouched.
     */
    public String Replace(String input, int offset, char replaceCh)
    {
        /*
         PARAMETERS:
         IN: string - input text that needs to be filtered
         IN: int - offset inside each match from which characters are replaced
         IN: char - replacement character
        */

        char[] ret = input.toCharArray();

        Matcher matcher = m_pattern.matcher(input);

        // search whole string for matches
        while (matcher.find())
        {
            // replace the word with given character
            int i = matcher.start();
            for (int j = offset; j < matcher.end() - matcher.start(); j++)
            {
                ret[i + j] = replaceCh;
            }
        }
        return String.valueOf(ret);
    }

    /**
     * Round-trips the bytes through UTF-8. Replacing a multi-byte character with a one-byte
     * replaceCh can change the byte length. If encoding fails, an unchanged copy of input is
     * returned.
     */
    public byte[] Replace(byte[] input, int offset, char replaceCh)
    {
        byte[] ret = input.clone();

        try {
            ret = Replace(new String(input, "UTF-8"), offset, replaceCh).getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.d(TAG, "UnsupportedEncodingException");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A character counts as missing when its text bounds equal those measured for the placeholder
     * glyph. This needs missingCharBounds to have been set by the constructor.
     */
    private static boolean isEmojiMissingInFont(String emojiCh)
    {
        Paint painter = new Paint();
        Rect currentCharBounds = new Rect();
        painter.getTextBounds(emojiCh, 0, emojiCh.length(), currentCharBounds);
        return currentCharBounds.equals(missingCharBounds);
    }

    /**
     * On API 16 and above, the same array is returned without copying.
     */
    public byte[] ReplaceEmojis(byte[] input, int offset, char replaceCh)
    {
        byte[] ret = input;

        if (Build.VERSION.SDK_INT < ANDROID_OS_VERSION)
        {
            try {
                String utf8 = new String(input, "UTF-8");

                // Removing unwanted unicode characters from the string.
                StringBuilder filtered = new StringBuilder();
                boolean isMissing = false;

                /*
                 * Checking if an emoji/symbol is missing from font.
                 * If it is missing we draw U+FFFD or the given replacement character instead of it,
                 * and drop the non-spacing marks and zero width joiners that follow it.
                 */
                for(String currentChar: utf8.split(""))
                {
                    // Empty pieces are skipped so that charAt(0) below cannot throw.
                    if (currentChar.length() == 0) continue;

                    char currentCh = currentChar.charAt(0);
                    int currentCharType = Character.getType(currentCh);

                    // Marks and zero-width joiners that follow a missing glyph are dropped so they
                    // do not attach to the replacement.
                    if (isMissing && (currentCharType == Character.NON_SPACING_MARK || currentCh == '\u200d')) continue;

                    /*
                     * Character.class emoji related char categories:
                     * SURROGATE = 19
                     * OTHER_SYMBOL = 28
                     */
                    if (currentCharType == Character.SURROGATE || currentCharType == Character.OTHER_SYMBOL)
                    {
                        String toAppend = currentChar;
                        if (isEmojiMissingInFont(currentChar))
                        {
                            isMissing = true;
                            toAppend = "\uFFFD"; // Unicode replacement character (U+FFFD)
                            // '?' selects U+FFFD. Any other replaceCh is used as given.
                            if (replaceCh != '?')
                            {
                                toAppend = Character.toString(replaceCh);
                            }
                        }
                        else if (currentChar.length() == 2)
                        {
                            isMissing = false;
                        }
                        filtered.append(toAppend);
                    }
                    else
                    {
                        isMissing = false;
                        filtered.append(currentChar);
                    }
                }

                // Convert the filtered string back to a byte array
                ret = filtered.toString().getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Log.d(TAG, "UnsupportedEncodingException");
                e.printStackTrace();
            }
        }

        return ret;
    }
}
