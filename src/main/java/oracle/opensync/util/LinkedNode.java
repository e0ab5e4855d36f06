package oracle.opensync.util;

/**
 * Its links are package-private and set only by LinkedList, which keeps them consistent with the
 * owning list.
 */
public class LinkedNode {
    LinkedList list;
    LinkedNode nxt;
    LinkedNode prev;
    Object obj;

    /**
     * Creates a LinkedNode whose body is the node itself.
     */
    public LinkedNode() {
        // The body is the node itself, which lets a subclass serve as its own data.
        this.obj = this;
    }

    /**
     * Creates a LinkedNode with the specified body.
     */
    public LinkedNode(Object obj) {
        this.obj = obj;
    }

    /**
     * Returns the body associated with this LinkedNode.
     */
    public final Object data() {
        return this.obj;
    }

    /**
     * Returns the list this node belongs to.  Returns null if this node does
     * not belong to a list.
     */
    public final LinkedList list() {
        return this.list;
    }

    /**
     * Returns the next LinkedNode after this node.
     */
    public final LinkedNode next() {
        // Because the list is circular, the last node's next is the first node.
        return this.nxt;
    }

    /**
     * Returns the prior LinkedNode before this node.
     */
    public final LinkedNode prior() {
        return this.prev;
    }

    /**
     * Removes this node from the list it belongs to.  Has no effect if this
     * node is a free floating node.
     */
    public final void removeList() {
        if (this.list != null) {
            this.list.remove(this);
        }
    }
}
