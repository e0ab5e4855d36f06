package oracle.opensync.util;

public class IntList extends IntBuffer {
    public static final int DEFAULT_CAPACITY = 16;

    /**
     * Creates an empty int list.
     */
    public IntList() {
        super(DEFAULT_CAPACITY);
    }
    /**
     * Creates an empty int list with the indicated capacity.
     */
    public IntList(int capacity) {
        super(capacity);
    }

    /**
     * Grows the size by one first, then stores the value at the old end.
     */
    public void add(int i) {
        int index = this.size();
        this.setSize(index + 1);
        this.array()[index] = i;
    }
    /**
     * get and set index the backing array directly.
     */
    public int get(int index) {
        return this.array()[index];
    }
    public void set(int index, int value) {
        this.array()[index] = value;
    }
}
