/*
 * Checks that LinkedEntryMap keeps insertion order through removals: toString, order-sensitive
 * equality and hash code, and remove and find on an absent key. It also checks which entries its
 * three iterators still yield after entries are removed and added. A last test checks a call on
 * x_2$h with a host and with null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import androidx.fragment.app.n_2;
import androidx.fragment.app.x_2$h;

import app.cache.LinkedEntryMap;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class LinkedEntryMapTest {
    private static LinkedEntryMap<String, Integer> map(String keys) {
        LinkedEntryMap<String, Integer> map = new LinkedEntryMap<>();
        for (char key : keys.toCharArray()) {
            // (int) key - 'a' maps a to 0, b to 1 and so on, so each value is the key's position
            // in "abcd".
            map.add(String.valueOf(key), (int) key - 'a');
        }
        return map;
    }

    private static String rest(Iterator<? extends Map.Entry<String, Integer>> iterator) {
        StringBuilder keys = new StringBuilder();
        iterator.forEachRemaining(e -> keys.append(e.getKey()));
        return keys.toString();
    }

    @Test
    public void keepsOrderThroughChanges() {
        LinkedEntryMap<String, Integer> map = map("abcd");
        assertEquals("[a=0, b=1, c=2, d=3]", map.toString());
        assertEquals(map("abcd"), map);
        assertEquals(map("abcd").hashCode(), map.hashCode());
        // The same entries in another order compare unequal.
        assertNotEquals(map("abdc"), map);
        assertEquals(Integer.valueOf(2), map.remove("c"));
        // Removing a key that is already gone returns null.
        assertNull(map.remove("c"));
        assertEquals(map("abd"), map);
        assertNull(map.find("c"));
    }

    @Test
    public void iteratorsStepOverRemovals() {
        LinkedEntryMap<String, Integer> map = map("abcde");
        Iterator<Map.Entry<String, Integer>> ascending = map.iterator();
        Iterator<Map.Entry<String, Integer>> descending = map.descendingIterator();
        LinkedEntryMap<String, Integer>.ForwardIterator forward = map.forwardIterator();
        ascending.next();
        descending.next();
        forward.next();
        // Trace: ascending and forward have yielded a, and descending has yielded e. ascending
        // still yields c and e but not the added f. descending yields only c. forward also yields
        // f.
        map.remove("b");
        map.remove("d");
        map.remove("a");
        map.add("f", 5);
        assertEquals("ce", rest(ascending));
        assertEquals("c", rest(descending));
        assertEquals("cef", rest(forward));
    }

    @Test
    public void hostCallFailsForNullHostOnly() {
        // With an n_2 host, a completes. A null host makes it throw NullPointerException.
        new x_2$h(new n_2()).a();
        assertThrows(NullPointerException.class, () -> new x_2$h(null).a());
    }
}
