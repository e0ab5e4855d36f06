/*
 * Growable storage over an array whose element type a subclass picks through alloc and getLength;
 * len counts used elements and may be below the array's capacity, and growth doubles capacity
 * while keeping the used part.
 */
package oracle.opensync.util;

public abstract class Buffer
{
	public static final int DEFAULT_CAPACITY = 256;

	protected Object b;
	protected int len;

	public Buffer()
	{
		this(DEFAULT_CAPACITY);
	}

	public Buffer(int aCapacity)
	{
		b = alloc(aCapacity);
		len = 0;
	}

	protected Buffer(Object aStorage)
	{
		b = aStorage;
		len = getLength(b);
	}

	protected abstract Object alloc(int size);

	public void clear()
	{
		setSize(0);
	}

	public void ensureCapacity(int capac)
	{
		int cap = getLength(b);
		if (cap < capac)
		{
			// An empty storage cannot grow by doubling, so start from 1
			while (cap < capac)
				cap = (cap == 0) ? 1 : cap << 1;
			// Example: capacity 16 and a request for 40 gives 32, then 64.
			Object newStorage = alloc(cap);
			System.arraycopy(b, 0, newStorage, 0, len);
			b = newStorage;
		}
	}

	protected abstract int getLength(Object array);

	public void setSize(int size)
	{
		ensureCapacity(size);
		// setSize never shrinks storage, so growing len again exposes whatever the array still
		// holds.
		len = size;
	}

	public int size()
	{
		return len;
	}

	public Object toArray()
	{
		Object res = alloc(len);
		System.arraycopy(b, 0, res, 0, len);
		return res;
	}
}
