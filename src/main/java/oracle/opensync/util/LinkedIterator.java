package oracle.opensync.util;

import java.util.NoSuchElementException;

/**
 * An iterator over LinkedList elements.
 */
public final class LinkedIterator {
    /**
     * index counts the nodes returned so far. hasNext compares it with the list size because the
     * list is circular and next() would otherwise wrap back to the head.
     */
    private LinkedNode current;
    private int index;
    private boolean canRemove;
    private LinkedList list;

    LinkedIterator(LinkedList list) {
        this.list = list;
    }

    /**
     * Determines if this iterator has more elements to return.
     */
    public boolean hasNext() {
        return this.index < this.list.size();
    }

    /**
     * Retrieves the next LinkedNode from this iterator.
     *
     * @throws NoSuchElementException if no more elements exist.
     */
    public LinkedNode next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException("oracle.opensync.util.LinkedIterator.next()");
        }
        // The first call starts at the head, and later calls follow next().
        this.current = this.current != null ? this.current.next() : this.list.first();
        this.index += 1;
        this.canRemove = true;
        return this.current;
    }

    /**
     * Removes the last retrieved LinkedNode from this iterator.
     *
     * @throws IllegalStateException if next has not been called or remove has
     * been called after the last call to next.
     */
    public void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException("oracle.opensync.util.LinkedIterator.remove()");
        }
        Debug.check(this.index > 0);
        LinkedNode tmpCurrent = null;
        // After removal, current steps back to the prior node so next() returns the node that
        // followed. When the first node is removed, current becomes null and iteration restarts at
        // the new head.
        if (this.index > 1) {
            tmpCurrent = this.current.prior();
        }
        this.list.remove(this.current);
        this.index -= 1;
        this.current = tmpCurrent;
        this.canRemove = false;
    }
}
