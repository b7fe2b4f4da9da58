/*
 * Walks a WeakList with its own iterator and checks removal during the walk, removal by value,
 * lookups past the end, and the iterator's refusals of remove before next and next past the end.
 */
package com.galbevel.connect.core.internal.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.Test;

public class WeakListTest {

    @Test
    public void removingThroughTheIteratorKeepsTheWalkInStep() {
        WeakList<String> list = new WeakList<>();
        String a = "a", b = "b", c = "c";
        list.add(a);
        list.add(b);
        list.add(c);
        StringBuilder seen = new StringBuilder();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String item = it.next();
            seen.append(item);
            if (item.equals(b)) {
                // Removing b through the iterator must not skip c: the walk still records "abc"
                // and the list ends with two items.
                it.remove();
            }
        }
        assertEquals("abc", seen.toString());
        assertEquals(2, list.size());
        assertFalse(list.contains(b));
        assertTrue(list.contains(c));
        list.remove(a);
        assertEquals(c, list.get(0));
        // Index 5 is past the end of a one-item list, and get answers null there rather than
        // throwing.
        assertEquals(null, list.get(5));
    }

    @Test(expected = IllegalStateException.class)
    public void removeBeforeNextIsRefused() {
        WeakList<String> list = new WeakList<>();
        list.add("a");
        // remove() on a fresh iterator, before any next(), has nothing to remove.
        list.iterator().remove();
    }

    @Test(expected = NoSuchElementException.class)
    public void nextPastTheEndIsRefused() {
        new WeakList<String>().iterator().next();
    }
}
