package oracle.opensync.util;

public class LongList extends LongBuffer {
    public static final int DEFAULT_CAPACITY = 16;

    /**
     * Creates an empty long list.
     */
    public LongList() {
        super(DEFAULT_CAPACITY);
    }
    /**
     * Creates an empty long list with the indicated capacity.
     */
    public LongList(int capacity) {
        super(capacity);
    }

    /**
     * Grows the size by one first, then stores the value at the old end.
     */
    public void add(long i) {
        int index = this.size();
        this.setSize(index + 1);
        this.array()[index] = i;
    }
    /**
     * get and set index the backing array directly.
     */
    public long get(int index) {
        return this.array()[index];
    }
    public void set(int index, long value) {
        this.array()[index] = value;
    }
}
