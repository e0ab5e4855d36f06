/*
 * Plain data holder for ids, names, flags and a definition buffer, with READONLY and CLIENT_WINS
 * as flag values.
 */
package oracle.opensync.ose;

import oracle.opensync.util.ByteBuffer;

class TData
{
	static final int READONLY = 1;
	static final int CLIENT_WINS = 2;

	int pubId;
	int snapId;
	String pubName;
	int flags;
	int crId;
	String name;
	ByteBuffer def;
}
