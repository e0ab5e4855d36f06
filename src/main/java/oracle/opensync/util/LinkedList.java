package oracle.opensync.util;

import java.util.NoSuchElementException;

/**
 * A doubly linked list. Provides facilities to add and remove LinkedNode
 * objects between any two nodes that comprise the list as well as allowing
 * all added node objects to be iterated.
 */
public final class LinkedList implements UtilExceptionConstants {
    /**
     * Circular doubly linked list. head.prev is the last node, a single node links to itself, head
     * is null when the list is empty, and cnt holds the size.
     */
    private int cnt;
    private LinkedNode head;

    /**
     * Adds a linked node to the list after the specified node.
     *
     * @param priorNode the prior node to add the node after. If priorNode is
     * null, the node is added at the end of the list.
     * @param node the node to add to the list.
     * @throws IllegalArgumentException if the node is null or already
     * belongs to a list.
     */
    public void addAfter(LinkedNode priorNode, LinkedNode node) {
        // A node may belong to only one list at a time. Removal clears nxt, prev and list so the
        // node can be added again.
        if (node == null || node.nxt != null || node.prev != null || node.list != null) {
            throw new IllegalArgumentException("oracle.opensync.util.LinkedList.addAfter()");
        }
        if (this.head == null) {
            this.head = node;
            // The first node links to itself in both directions.
            node.nxt = node;
            node.prev = node;
        } else {
            if (priorNode == null) {
                // A null priorNode appends the node at the end.
                priorNode = this.last();
            }
            node.prev = priorNode;
            // priorNode.nxt must be read before it is overwritten on the next lines.
            node.nxt = priorNode.nxt;
            priorNode.nxt.prev = node;
            priorNode.nxt = node;
        }
        this.cnt += 1;
        node.list = this;
    }

    /**
     * Adds a linked node to the list before the specified node.
     *
     * @param nextNode the node to add the node before. If nextNode is null,
     * the node is added at the beginning of the list.
     * @param node the node to add to the list.
     * @throws IllegalArgumentException if the node is null or already
     * belongs to a list.
     */
    public void addBefore(LinkedNode nextNode, LinkedNode node) {
        if (node == null || node.nxt != null || node.prev != null || node.list != null) {
            throw new IllegalArgumentException("oracle.opensync.util.LinkedList.addBefore()");
        }
        if (this.head == null) {
            this.head = node;
            node.nxt = node;
            node.prev = node;
        } else {
            if (nextNode == null) {
                // A null nextNode inserts the node at the front.
                nextNode = this.head;
            }
            node.nxt = nextNode;
            node.prev = nextNode.prev;
            nextNode.prev.nxt = node;
            nextNode.prev = node;
            // Inserting before the head makes the new node the head. Otherwise the circular links
            // alone would place it last.
            if (nextNode == this.head) {
                this.head = node;
            }
        }
        this.cnt += 1;
        node.list = this;
    }

    /**
     * Adds a linked node to the front of the list.
     *
     * @param node the node to add to the list.
     * @throws IllegalArgumentException if the node is null or already
     * belongs to a list.
     */
    public void addFirst(LinkedNode node) {
        this.addBefore(this.head, node);
    }

    /**
     * Adds a linked node to the end of the list.
     *
     * @param node the node to add to the list.
     * @throws IllegalArgumentException if the node is null or already
     * belongs to a list.
     */
    public void addLast(LinkedNode node) {
        // On an empty list, last() returns null, and the head == null branch in addAfter handles
        // it.
        this.addAfter(this.last(), node);
    }

    /**
     * Removes all nodes in the list.
     */
    public void clear() {
        // Unlinks each node, so the nodes can join other lists afterwards.
        while (this.cnt != 0) {
            this.removeFirst();
        }
    }

    /**
     * Determines if the indicated node belongs to this list.
     */
    public boolean contains(LinkedNode node) {
        // Throws NullPointerException when node is null.
        return node.list == this;
    }

    /**
     * Creates a shallow copy of this list. The bodies of the LinkedNodes are not
     * copied.
     */
    public LinkedList copy() {
        LinkedList result = new LinkedList();
        LinkedIterator iter = this.iterator();
        while (iter.hasNext()) {
            // The new nodes share the same data objects as the originals.
            result.addLast(new LinkedNode(iter.next().data()));
        }
        return result;
    }

    /**
     * Retrieves the first node in the list.
     *
     * @return the first node in the list.  If the list is empty, null is
     * returned.
     */
    public LinkedNode first() {
        return this.head;
    }

    /**
     * Determines if this list contains any LinkedNode objects.
     */
    public boolean isEmpty() {
        return this.cnt == 0;
    }

    /**
     * Creates an iterator over this linked list.
     */
    public LinkedIterator iterator() {
        return new LinkedIterator(this);
    }

    /**
     * Retrieves the last node in the list.
     *
     * @return the last node in the list. If the list is empty, null is
     * returned.
     */
    public LinkedNode last() {
        return this.head != null ? this.head.prev : null;
    }

    /**
     * Removes the indicated node from the list.
     *
     * @param node the node to remove from the list.
     * @throws NoSuchElementException if the node does not belong to this list.
     */
    public void remove(LinkedNode node) {
        if (node == null || node.nxt == null || node.prev == null || node.list != this) {
            throw new NoSuchElementException("oracle.opensync.util.LinkedList.remove()");
        }
        node.nxt.prev = node.prev;
        node.prev.nxt = node.nxt;
        if (node == this.head) {
            // Removing the only node leaves the list empty.
            this.head = node.nxt == node ? null : node.nxt;
        }
        this.cnt -= 1;
        node.nxt = null;
        node.prev = null;
        node.list = null;
    }

    /**
     * Removes the first node in the list.
     */
    public LinkedNode removeFirst() {
        // On an empty list, first() returns null and remove throws NoSuchElementException.
        // removeLast behaves the same way.
        LinkedNode node = this.first();
        this.remove(node);
        return node;
    }

    /**
     * Removes the last node in the list.
     */
    public LinkedNode removeLast() {
        LinkedNode node = this.last();
        this.remove(node);
        return node;
    }

    /**
     * Returns the number of nodes in the list.
     */
    public int size() {
        return this.cnt;
    }

    /**
     * Moves a node to the front of the list.
     */
    public void toFront(LinkedNode node) {
        // Does nothing if the node is already the head. Otherwise the node must belong to this
        // list, or remove throws.
        if (node != this.head) {
            this.remove(node);
            this.addFirst(node);
        }
    }
}
