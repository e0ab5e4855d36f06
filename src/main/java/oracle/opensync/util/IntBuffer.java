/*
 * Gives Buffer int[] storage: alloc and getLength let the base class create and measure arrays,
 * and array and toIntArray cast the base storage back to int[].
 */
package oracle.opensync.util;

public class IntBuffer extends Buffer {
    public IntBuffer() {
        super();
    }

    public IntBuffer(int capacity) {
        super(capacity);
    }

    protected Object alloc(int capacity) {
        return new int[capacity];
    }

    public int[] array() {
        return (int[])this.b;
    }

    protected int getLength(Object storage) {
        return ((int[])storage).length;
    }

    public int[] toIntArray() {
        return (int[])this.toArray();
    }
}
