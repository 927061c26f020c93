/*
 * Exercises ClawRegex masking on String and UTF-8 byte input, and emoji replacement before and
 * after lowering the reported API level.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ClawRegexTest
{
	@Test public void replaceMasksEveryMatchFromTheOffsetInBothForms()
	{
		ClawRegex regex = new ClawRegex("darn");
		// With offset 1 the first character of each match stays and the rest become the mask
		// character; matching ignores case.
		assertEquals("D*** it", regex.Replace("Darn it", 1, '*'));
		assertEquals("d*** Ärger D***", regex.Replace("darn Ärger DARN", 1, '*'));
		// "it" is no longer than the offset: it stays
		assertEquals("Da** it", new ClawRegex("darn|it").Replace("Darn it", 2, '*'));
		assertArrayEquals("D*** it, Ärger d***".getBytes(StandardCharsets.UTF_8),
				regex.Replace("Darn it, Ärger darn".getBytes(StandardCharsets.UTF_8), 1, '*'));
	}

	@Test public void replaceEmojisOnlyBelowApi16()
	{
		byte[] text = "a\u2603\u0301\u200db".getBytes(StandardCharsets.UTF_8);
		// On the default API level the very same array comes back unchanged.
		assertSame(text, new ClawRegex("x").ReplaceEmojis(text, 0, '?'));

		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		ClawRegex regex = new ClawRegex("x");
		// At API 15 the snowman, the combining accent and the zero-width joiner collapse into one
		// replacement: U+FFFD when '?' is passed, the given character otherwise.
		assertEquals("a\uFFFDb", new String(regex.ReplaceEmojis(text, 0, '?'), StandardCharsets.UTF_8));
		assertEquals("a#b", new String(regex.ReplaceEmojis(text, 0, '#'), StandardCharsets.UTF_8));
	}
}
