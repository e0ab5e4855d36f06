/*
 * Gives Buffer long[] storage, created by alloc and measured by getLength.
 */
package oracle.opensync.util;

public class LongBuffer extends Buffer {
    public LongBuffer() {
        super();
    }
    public LongBuffer(int capacity) {
        super(capacity);
    }

    protected Object alloc(int capacity) {
        return new long[capacity];
    }

    /**
     * Casts the base class's current storage to long[].
     */
    public long[] array() {
        return (long[]) this.b;
    }

    protected int getLength(Object storage) {
        return ((long[]) storage).length;
    }
}
