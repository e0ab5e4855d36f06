/*
 * Growable Object list on top of Buffer. alloc and getLength tell the base class how to create and
 * measure the backing Object[]. add grows the logical size by one through setSize and writes into
 * the slot it just reserved. remove finds the entry with equals and shifts later entries left.
 */
package oracle.opensync.util;

public class ObjectList extends Buffer {
	public ObjectList() { this(DEFAULT_CAPACITY); }

	public ObjectList(int cap) { super(cap); }

	public void add(Object val)
	{
		int len = size();
		// The size is raised before the write so that index len lies within the list.
		setSize(len +1);
		array()[len] = val;
	}

	public void addAll(ObjectList o)
	{
		int len = o.size();
		for (int i = 0; i < len; ++i) {
			add(o.get(i));
		}
	}

	protected Object alloc(int len) { return new Object[len]; }

	public Object[] array() { return (Object[])b; }

	public Object get(int pos) { return array()[pos]; }

	protected int getLength(Object array) { return ((Object[])array).length; }

	public int indexOf(Object o)
	{
		int len = size();
		for (int i = 0; i < len; ++i) {
			Object x = get(i);
			if (x.equals(o)) return i;
		}
		return -1;
	}

	public boolean remove(Object o)
	{
		int idx = indexOf(o);
		if (idx == -1) return false;
		Debug.check(len != 0);
		// Example: for [a, b, c], remove(b) finds index 1, copies c into slot 1, and len becomes
		// 2.
		for (int i = idx; i < len -1; ++i) {
			set(i, get(i +1));
		}
		--len;
		return true;
	}

	public void set(int pos, Object val) { array()[pos] = val; }

	public Object[] toObjectArray() { return (Object[])toArray(); }

	public static final int DEFAULT_CAPACITY = 16;
}
