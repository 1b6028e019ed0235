package app.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Doubly linked list of key/value entries that can be iterated without a
 * {@link java.util.ConcurrentModificationException}.
 * <p>
 * Every iterator handed out by the map is registered in {@link #iterators}. The
 * {@link RemovalListener} is used to sync removals between the list and these iterators.
 * </p>
 *
 * @param <K> key
 * @param <V> value
 */
public class LinkedEntryMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * A {@link Map.Entry} that know it's next and previous entry.
     */
    public static final class Entry<K, V> implements Map.Entry<K, V> {
        /**
         * Key and value are final and setValue always throws, so an entry's pair never changes.
         */
        public final K key;
        public final V value;

        public Entry<K, V> next;
        public Entry<K, V> previous;

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final K getKey() {
            return key;
        }

        @Override
        public final V getValue() {
            return value;
        }

        /**
         * You cannot modify an entry this way!
         *
         * @param value The new value.
         * @throws UnsupportedOperationException always.
         */
        @Override
        public final V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Entry)) {
                return false;
            }

            Entry<K, V> e = (Entry<K, V>) o;
            // Pairs are compared with equals, so two distinct entries holding equal pairs are
            // equal.
            return !(!key.equals(e.key) || !value.equals(e.value));
        }

        @Override
        public final int hashCode() {
            // XOR of the two hashes, the combination Map.Entry specifies, so equal entries hash
            // alike.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public final String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Any object can implement this interface to observe element removals.
     *
     * @param <K> key
     * @param <V> value
     */
    public interface RemovalListener<K, V> {
        void onNodeRemoved(Entry<K, V> node);
    }

    /**
     * Walks from start to end inclusive; subclasses pick the direction through successor and
     * predecessor. As a removal listener it steps over a removed entry instead of losing its
     * place.
     */
    public abstract static class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {
        public Entry<K, V> end;
        public Entry<K, V> next;

        public BaseIterator(Entry<K, V> start, Entry<K, V> end) {
            this.end = end;
            this.next = start;
        }

        /**
         * Gets the successor of the entry. The entry will not be <code>null</code>.
         */
        public abstract Entry<K, V> successor(Entry<K, V> e);

        /**
         * Gets the predecessor of the entry. The entry will not be <code>null</code>.
         */
        public abstract Entry<K, V> predecessor(Entry<K, V> e);

        @Override
        public final boolean hasNext() {
            return next != null;
        }

        @Override
        public final Map.Entry<K, V> next() {
            Entry<K, V> e = next;
            // Stops after returning end; a null end, left when removals emptied the range, also
            // stops after this entry.
            next = (e == end || end == null) ? null : successor(e);

            return e;
        }

        /**
         * Called before the entry is unlinked, so predecessor and successor still reach its
         * neighbours. For example, ascending over A, B, C with next at B: removing C moves end to
         * B, so B is the last entry returned; removing B moves next to C.
         */
        @Override
        public final void onNodeRemoved(Entry<K, V> e) {

            // Patch start node. If end and start are now equals, the iterator ends now
            if (end == e && e == next) {
                next = end = null;
            }

            // Patch end node
            if (end == e) {
                end = predecessor(end);
            }

            // Patch next node. If next node is end node, we must end the iteration.
            if (next == e) {
                next = (next == end || end == null) ? null : successor(next);
            }
        }
    }

    public static final class AscendingIterator<K, V> extends BaseIterator<K, V> {

        public AscendingIterator(Entry<K, V> head, Entry<K, V> tail) {
            super(head, tail);
        }

        @Override
        public final Entry<K, V> successor(Entry<K, V> e) {
            return e.next;
        }

        @Override
        public final Entry<K, V> predecessor(Entry<K, V> e) {
            return e.previous;
        }
    }

    public static final class DescendingIterator<K, V> extends BaseIterator<K, V> {

        public DescendingIterator(Entry<K, V> tail, Entry<K, V> head) {
            super(tail, head);
        }

        @Override
        public final Entry<K, V> successor(Entry<K, V> e) {
            return e.previous;
        }

        @Override
        public final Entry<K, V> predecessor(Entry<K, V> e) {
            return e.next;
        }
    }

    /**
     * {@link Iterator} that do not cause a {@link java.util.ConcurrentModificationException}.
     */
    public final class ForwardIterator implements Iterator<Entry<K, V>>, RemovalListener<K, V> {
        /**
         * This holds the last entry returned, not the next one; next() steps through its next
         * link.
         */
        public Entry<K, V> nextNode;

        // First entry is a special case.
        public boolean atStart = true;

        @Override
        public final boolean hasNext() {
            if (atStart) {
                return head != null;
            }

            return nextNode != null && nextNode.next != null;
        }

        @Override
        public final Entry<K, V> next() {
            Entry<K, V> ret;

            if (atStart) {
                atStart = false;
                ret = head;
            } else {
                ret = nextNode != null ? nextNode.next : null;
            }

            nextNode = ret;
            return ret;
        }

        @Override
        public final void onNodeRemoved(Entry<K, V> e) {
            if (e == nextNode) {
                // Stepping back to the removed entry's predecessor makes the following next()
                // return the removed entry's old successor. If the head was removed, the
                // predecessor is null and the walk restarts at the new head.
                nextNode = nextNode.previous;
                atStart = nextNode == null;
            }
        }
    }


    /**
     * The head and tail entry of the list.
     */
    public Entry<K, V> head, tail;
    /**
     * The removal listeners.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();

    /**
     * Raised by add; lowered by remove only when the key was found.
     */
    public int size = 0;

    /**
     * Return an {@link LinkedEntryMap.Entry} by his key.
     *
     * @param key The not <code>null</code> key.
     * @return null or an entry.
     */
    public Entry<K, V> find(K key) {
        // Linear scan from head; with duplicate keys only the first match is found.
        for (Entry<K, V> e = head; e != null; e = e.next) {
            if (e.key.equals(key)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Remove an {@link LinkedEntryMap.Entry} by his key.
     *
     * @param key The not <code>null</code> key.
     * @return null or the removed entry's value.
     */
    public V remove(K key) {
        Entry<K, V> n = find(key);
        if (n == null) {
            return null;
        }

        size--;

        // Listeners are told before unlinking so their predecessor and successor calls still land
        // on the removed entry's neighbours.
        if (!iterators.isEmpty()) {
            for (RemovalListener<K, V> r : iterators.keySet()) {
                r.onNodeRemoved(n);
            }
        }

        Entry<K, V> prev = n.previous;
        Entry<K, V> next = n.next;

        // Removing the head or tail moves that field to the neighbour; removing the only entry
        // leaves both null.
        if (prev != null) {
            prev.next = next;
        } else {
            head = next;
        }

        if (n.next != null) {
            n.next.previous = prev;
        } else {
            tail = prev;
        }

        n.previous = n.next = null;
        return n.value;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LinkedEntryMap)) {
            return false;
        }

        LinkedEntryMap<K, V> m = (LinkedEntryMap<K, V>) o;
        // Different sizes fail at once; otherwise entries are compared pairwise in list order, so
        // the same pairs in another order are not equal.
        if (size != m.size) {
            return false;
        }

        Iterator<Map.Entry<K, V>> i = this.iterator();
        Iterator<Map.Entry<K, V>> j = m.iterator();

        while (i.hasNext() && j.hasNext()) {
            Map.Entry<K, V> e = i.next();
            Map.Entry<K, V> f = j.next();

            if (e == null && f != null) {
                return false;
            }
            if (e != null && !e.equals(f)) {
                return false;
            }
        }

        return !(i.hasNext() || j.hasNext());
    }

    @Override
    public final int hashCode() {
        // Sum of entry hashes; equal lists hold equal entries, so their sums match.
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        final AscendingIterator<K, V> e = new AscendingIterator<>(head, tail);
        // The map is weak-keyed, so an iterator nobody references any more drops out of the
        // listener set; the value is unused.
        iterators.put(e, Boolean.FALSE);
        return e;
    }

    /**
     * Adds an entry at the tail.
     */
    public void add(K key, V value) {
        Entry<K, V> e = new Entry<>(key, value);
        size++;
        if (tail == null) {
            head = e;
        } else {
            tail.next = e;
            e.previous = tail;
        }
        tail = e;
    }

    public final Iterator<Map.Entry<K, V>> descendingIterator() {
        final DescendingIterator<K, V> e = new DescendingIterator<>(tail, head);
        iterators.put(e, Boolean.FALSE);
        return e;
    }

    /**
     * Unlike {@link #iterator()}, this one also reaches entries added while it runs.
     */
    public final ForwardIterator forwardIterator() {
        final ForwardIterator e = new ForwardIterator();
        iterators.put(e, Boolean.FALSE);
        return e;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder("[");

        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            Map.Entry<K, V> e = i.next();
            b.append(e.toString());
            if (i.hasNext()) {
                b.append(", ");
            }
        }

        return b.append("]").toString();
    }
}
