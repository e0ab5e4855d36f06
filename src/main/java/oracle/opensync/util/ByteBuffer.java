/*
 * Byte-array form of Buffer: array returns the live backing array, which may be longer than size,
 * while toByteArray returns a copy trimmed to size.
 */
package oracle.opensync.util;

public class ByteBuffer extends Buffer
{
	public ByteBuffer()
	{
		super();
	}

	public ByteBuffer(int aCapacity)
	{
		super(aCapacity);
	}

	public ByteBuffer(byte[] bytes)
	{
		super(bytes);
	}

	protected Object alloc(int size)
	{
		return new byte[size];
	}

	public byte[] array()
	{
		return (byte[]) b;
	}

	protected int getLength(Object array)
	{
		return ((byte[]) array).length;
	}

	public byte[] toByteArray()
	{
		return (byte[]) toArray();
	}
}
