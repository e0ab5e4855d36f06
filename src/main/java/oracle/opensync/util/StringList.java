/*
 * String-typed layer over ObjectList that casts on read and delegates everything else.
 * toStringArray copies the first len entries in order into a new array.
 */
package oracle.opensync.util;

public final class StringList extends ObjectList {
	
	public StringList() { super(); }
	
	public StringList(int cap) { super(cap); }

	public void addAllStrings(StringList sl) { addAll(sl); }
	
	public void addString(String val) { add(val); }

	public String getString(int pos) { return (String)get(pos); }

	public void setString(int pos, String val) { set(pos, val); }
	
	public String[] toStringArray()
	{
		String[] sa = new String[len];
		for (int i = 0; i < len; ++i) sa[i] = getString(i);
		return sa;
	}
}
