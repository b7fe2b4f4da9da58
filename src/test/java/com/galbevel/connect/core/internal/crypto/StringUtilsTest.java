/*
 * Pins down how StringUtils treats null, empty and whitespace-only input and empty arrays,
 * collections and maps, with one assertion per helper in a single test.
 */
package com.galbevel.connect.core.internal.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void blankTextCountsAsPresentButNotAsText() {
        // A lone space counts as non-empty yet has no text, while " a " has text because it holds
        // a non-space character.
        assertTrue(StringUtils.isNotEmpty(" "));
        assertFalse(StringUtils.hasText(" "));
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.hasText(" a "));
        // Blank input hashes to "", while "a" gives the decimal string of "a".hashCode().
        assertEquals("", StringUtils.hashOf("  "));
        assertEquals(String.valueOf("a".hashCode()), StringUtils.hashOf("a"));
        assertEquals("", StringUtils.nullToEmpty(null));
        assertEquals(" ", StringUtils.nullToEmpty(" "));
        assertTrue(StringUtils.isEmpty(new Object[0]));
        assertFalse(StringUtils.hasItems(Collections.emptyList()));
        assertTrue(StringUtils.hasItems(Collections.singleton(1)));
        assertTrue(StringUtils.isEmpty(Collections.emptyMap()));
    }
}
