/*
 * Shared wire constants for the opcode frames: field sizes, frame limits, and the one-byte opcodes
 * that OpcodeWriter writes after each length.
 */
package oracle.opensync.ose;

interface Opcodes
{
	static final String ENC = "UTF-8";

	static final int S_LEN = 2;
	static final int S_OP = 1;
	static final int S_PREFIX = S_LEN + S_OP;
	static final int S_TOTAL = 0xFFFF;
	static final int S_RESERVED = 0xFF;
	/**
	 * 65535 - 3 - 255 = 65277 payload bytes per frame; S_EXT, 65278, is the declared length that
	 * marks a frame continued in O_EXT frames.
	 */
	static final int S_MAX = S_TOTAL - S_PREFIX - S_RESERVED;
	static final int S_EXT = S_MAX + 1;
	/**
	 * Overhead of one string field: two length bytes plus the zero terminator.
	 */
	static final int S_SLEN = S_OP + S_LEN;
	static final int S_BLOBCHUNK = 2048 * 4;
	static final int S_BEGINSNAP = 4;
	/**
	 * int + long + byte = 13 bytes for each ack and for each transaction begin or end.
	 */
	static final int S_ACKTRANS = 13;
	static final int S_BEGINTRANS = 13;
	static final int S_ENDTRANS = 13;

	static final int O_TERM = 0xff;
	static final int O_DELETE = 'D';
	static final int O_EXT = 'O';
	static final int O_INSERT = 'I';
	static final int O_AUTH = 'A';
	static final int O_BLOB = 'b';
	static final int O_BEGINTRANS = 'Z';
	static final int O_SNAP = 'T';
	static final int O_SENDONLY = 'S';
	static final int O_PRIO_HIGH= 'H';
	static final int O_PURGE = 'P';
	static final int O_MEM   = 'M';
	static final int O_NONEWPUB = 'N';
	static final int O_PLUGIN   = 'L';
	static final int O_ACKTRANS = 'K';
	static final int O_SVRMSG = 'E';
	static final int O_ENDTRANS = 'z';
	static final int O_HEAD = 'B';
	static final int O_SNAPDEF  = 'C';
	static final int O_UPDATE   = 'U';

	static final int SUB_DROP   = 'T';
}
