package oracle.opensync.ose;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import oracle.opensync.osp.Blob;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.Transaction;
import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.Debug;
import oracle.opensync.util.LimitInputStream;
import oracle.opensync.util.Utils;

						/**
						 * Reads opcodes
						 * <p>This class parses the opcode data.
						 * Each opcode is a 2 byte length, a 1 byte code and its data.
						 */

abstract class OpcodeReader implements Opcodes, OSEExceptionConstants
{
	private DataInputStream dataStream;	// Reads unencoded data
	private LimitInputStream limitStream;// Limits the input to the opcode size
	private int op;				// Current opcode
	/**
	 * While waiting, the whole data of each opcode is discarded; the awaited opcode itself is
	 * dispatched.
	 */
	private int sop;			// When non-zero, discard opcodes until this one is read
	/**
	 * Set by nextOpIs: the next readOp returns at once, and op and the limit already describe the
	 * peeked opcode.
	 */
	private boolean hasOp;		// Use current opcode stored in op (sometimes a look ahead is necessary)
	private boolean toExt;		// The current opcode's data continues in extension opcodes
	protected oracle.opensync.osp.Record rec; // Record being worked on
	private oracle.opensync.osp.Transaction trans; // Transaction worked on
	private ByteBuffer buf;		// Input buffer
	private ByteBuffer blobBuf;	// Blob input buffer

	OpcodeReader(InputStream is)
	{
		this(is, null);
	}

	OpcodeReader(InputStream is, ByteBuffer _buf)
	{
		limitStream = new LimitInputStream(is);
		dataStream = new DataInputStream(limitStream);
		// One Transaction and one Record are reused for every opcode; each read overwrites their
		// fields.
		trans = new Transaction();
		rec = new Record();
		buf = _buf;
		if(_buf == null) buf = new ByteBuffer();
	}

						/**
						 * Map a DML opcode ('D', 'I' or 'U') to its record type
						 */
	static int o2r(int op)
	{
		// Maps 'D' to 2, 'I' to 0 and 'U' to 1; any other opcode is a programming error.
		switch(op)
		{
			case 68: // 'D'
				return 2;
			case 73: // 'I'
				return 0;
			case 85: // 'U'
				return 1;
		}
		throw Debug.error("Invalid dml opcode: " + ((char) op));
	}

						/**
						 * The main opcode loop
						 * This method dispatches opcodes and performs the relevant processing (processXxxx method).
						 */
	void run() throws Exception
	{
		for(;;)
		{
			readOp();
			// 255 is the sentinel readOp sets for a zero length frame.
			if(op == 255) break;
							/**
							 * If we had a skip and we haven't been resumed then skip it
							 */
			if(sop != 0)
			{
				discard();
				continue;
			}
            
			switch(op)
			{
							/**
							 * Begin/End of a transaction
							 */
				case 90: // 'Z'
					readTrans();
					processBeginTrans(trans);
					break;
				case 122: // 'z'
					readTrans();
					processEndTrans(trans);
					break;
							/**
							 * DDL
							 */
				case 76: // 'L'
					doLoadPlugin();
					break;
				case 84: // 'T'
					doTable();
					break;
				case 80: // 'P'
					doPurge();
					break;
							/**
							 * DML
							 */
				case 68: // 'D'
				case 73: // 'I'
				case 85: // 'U'
					doRecord();
					break;
							/**
							 * Misc.
							 */
				case 66: // 'B'
					doHead();
					break;
				case 69: // 'E'
					doSvrMsg();
					break;
				case 75: // 'K'
					// Carries any number of 13-byte transaction entries back to back; 26 bytes of
					// data give two acknowledgements.
					while(limitStream.limit() != 0)
					{
						readTrans();
						processAckTrans(trans);
					}
					break;
				default:
					throw new OSEException(-12006, new Character((char) op));
			}
			// Each handler must consume exactly its opcode's data; any leftover raises -12008 with
			// the remaining count.
			if(!hasOp && limitStream.limit() != 0) throw new OSEException(-12008, new Integer((int) limitStream.limit()), new Character((char) op));
		}
	}

	abstract void processHead(char[] clientId, String pubKey) throws Exception;

	abstract void processLoadPlugin(int plugId, String fileName) throws Exception;

	abstract void processRecord() throws Exception;

	abstract void processAckTrans(oracle.opensync.osp.Transaction od) throws Exception;

	abstract void processCreateSnap(TData td) throws Exception;

	abstract void processPurge(boolean toDrop) throws Exception;

	abstract void processBeginSnap(int snapId) throws Exception;

	abstract void processBeginBlob(Blob b) throws Exception;

	abstract void processBlob(byte valu[], int len) throws Exception;

	abstract void processEndBlob() throws Exception;

	abstract void processEndRecord() throws Exception;

	abstract void processBeginTrans(oracle.opensync.osp.Transaction od) throws Exception;

	abstract void processEndTrans(oracle.opensync.osp.Transaction od) throws Exception;

	abstract void processSvrMsg(int type, int id, String msg) throws Exception;

						/**
						 * HEAD opcode
						 */
	private void doHead() throws Exception
	{
							/**
							 * Read the Id
							 */
		char[] clientId = readChars();

							/**
							 * The public key is optional
							 */
		String pubKey = null;
		// The public key is present only if bytes remain in the opcode.
		if( limitStream.limit() != 0 ) { pubKey = readString(); }

		processHead(clientId, pubKey);
	}
            
						/**
						 * LOADPLUGIN opcode
						 * Allocate plugin.
						 */
	private void doLoadPlugin() throws Exception
	{
		int plugId = dataStream.readInt();
		String fileName = readString();
		processLoadPlugin(plugId, fileName);
	}

						/**
						 * PURGE opcode
						 * Delete or truncate a table.
						 */
	private void doPurge() throws Exception
	{
		boolean b = limitStream.limit() != 0;
		// A 'T' byte means drop the snapshot; no byte or any other byte means truncate it.
		if(b) b = dataStream.readUnsignedByte() == 'T';
		processPurge(b);
	}

						/**
						 * DML opcode
						 * Reads a record and its blobs.
						 */
	private void doRecord() throws Exception
	{
		rec.type = o2r(op);
		rec.svrVer = dataStream.readInt();
		rec.cliVer = dataStream.readInt();
		readBuf();
		// rec.buf shares the reader's buffer array, which may be longer than rec.length.
		rec.buf = buf.array();
		rec.length = buf.size();
		rec.blobs = null;
		rec.blobCnt = 0;
		processRecord();
		// blobCnt was reset to 0 above, so blob opcodes are expected only if processRecord set it.
		if( rec.blobCnt != 0 )
		{
			if( blobBuf == null) { blobBuf = new ByteBuffer(); }
			for( int i = 0; i < rec.blobCnt; ++i )
			{
							/**
							 * Get blob
							 */
				expectOp(98); // 'b'
				processBeginBlob(rec.blobs[i]);
				for(;;)
				{
					int cnt = (int) limitStream.limit();
					if(cnt <= 0 && !toExt) break;
					blobBuf.setSize(cnt);
					dataStream.readFully(blobBuf.array(), 0, cnt);
					processBlob(blobBuf.array(), cnt);
					expectOp((toExt ? 79 : 98));
				}
				processEndBlob();
			}
							/**
							 * Done with blobs
							 */
			processEndRecord();
		}
	}

						/**
						 * svr opcode
						 * Server message
						 */
	private void doSvrMsg() throws Exception
	{
			// Message type is one signed byte, followed by an int code and a string.
			int msgId = dataStream.readByte();
			int errCode = dataStream.readInt();
			String msg = readString();
			processSvrMsg(msgId, errCode, msg);
	}

						/**
						 * table opcode
						 * snapId, pubId, pubName, name, crId, flags, def
						 * Without anything after the snapId, it begins an existing snapshot.
						 */
	private void doTable() throws Exception
	{
		int snapId = dataStream.readInt();
		// Everything after snapId is present only when a new snapshot is created.
		if(limitStream.limit() != 0)
		{
			TData td = new TData();
			td.snapId = snapId;
			td.pubId = dataStream.readInt();
			td.pubName = readString();
			td.name = readString();
			td.crId = dataStream.readInt();
			td.flags = dataStream.readUnsignedByte();
			if(nextOpIs(67)) // 'C', definition
			{
				readOp();
				readBuf();
				// td.def refers to the shared buffer, so it must be used before the next readBuf.
				td.def = buf;
			}
			processCreateSnap(td);
		}
		else processBeginSnap(snapId);
	}

						/**
						 * Expect this opcode to be the specified value
						 * @throws OSEException if it isn't
						 */
	private void expectOp(int op) throws Exception
	{
		readOp();
		if(this.op != op) throw new OSEException(-12001, new Character((char) op), new Character((char) this.op));
	}

						/**
						 * Read the rest of the opcode into buf, following any extension opcodes
						 */
	private void readBuf() throws Exception
	{
		readBuf((int)limitStream.limit());
	}


	/**
	 * Appends each 'O' extension after the bytes already read, relying on setSize to keep them.
	 * For example, 65274 bytes followed by an 'O' of 100 gives 65374.
	 */
	private void readBuf(int pos) throws Exception
	{
		int len = pos;
		int cnt = 0;
		buf.setSize(len);
		dataStream.readFully(buf.array(), 0, len);
		if(toExt) for(;;)
		{
			if(!toExt) break;
			cnt += len;
			expectOp(79); // 'O', extension
			len = (int) limitStream.limit();
			buf.setSize(buf.size() + len);
			dataStream.readFully(buf.array(), cnt, len);
		}
	}

						/**
						 * Read the next opcode
						 */
	private void readOp() throws Exception
	{
		if(hasOp)
		{
			hasOp = false;
			return;
		}
							/**
							 * Reset extended flag.
							 */
		toExt = false;
		// The header is read under a 3-byte limit: a 2-byte length, then the opcode.
		limitStream.setLimit(3);
		int len = dataStream.readUnsignedShort();
		if(len == 0)
		{
							/**
							 * A zero length marks the end of the opcodes
							 */
			op = 255;
			return;
		}
		// When this is the awaited opcode, skipping ends here, so the opcode itself is dispatched.
		op = dataStream.readUnsignedByte();
							/**
							 * Stop skipping once the awaited opcode arrives
							 */
		if(sop == op) sop = 0;

		// The length counts the 3 header bytes, so 10 gives 7 data bytes. 0xfefe marks a frame
		// continued by 'O' opcodes and is read as 0xfefd, giving 65274 data bytes.
		if(len == 0xfefe)
		{
			len = 0xfefd;
			toExt = true;
		}
							/**
							 * The length includes the 3 header bytes
							 */
		limitStream.setLimit(len - 3);
	}

						/**
						 * Read and return a string from the opcode buffer
						 * @return the bytes of the UTF-8 string including the terminating zero byte
						 */
	private byte[] readStringBytes() throws Exception
	{
		// The length counts its own 2 bytes and a trailing 0; "ab" arrives as 5, and 3 bytes are
		// returned.
		int len = dataStream.readUnsignedShort();
							/**
							 * An empty string still carries its single 0 byte terminator
							 */
		if(len < 3) throw new OSEException(-12103, new Integer(len), new Character((char) op));
		// An empty string is length 3, so anything shorter is rejected.
		len -= 2;
		byte[] ab = new byte[len];

		dataStream.readFully(ab);
		return ab;
	}

						/**
						 * Read and return transaction elements from the message
						 * the next long is the transaction Id
						 */
	private void readTrans() throws Exception
	{
		// Each entry is 13 bytes: int pubId, long trId and an unsigned byte priority.
		trans.pubId = dataStream.readInt();
		trans.trId = dataStream.readLong();
		trans.prio = dataStream.readUnsignedByte();
		trans.type = 1;
		trans.snapIds = null;
	}

						/**
						 * Closes dataStream
						 */
	void close() throws Exception
	{
		dataStream.close();
	}

						/**
						 * Discard the current opcode
						 */
	void discard() throws Exception
	{
		int limit = (int)limitStream.limit();
		// skipBytes may skip fewer bytes than asked, so loop until the opcode's data is used up.
		while(limit > 0)
		{
			int cnt = dataStream.skipBytes(limit);
			if(cnt <= 0)
			{
				if(dataStream.read() == -1) throw new EOFException();
				cnt = 1;
			}
			limit -= cnt;
		}
	}

						/**
						 * Returns true if the next opcode is the specified one
						 */
	private boolean nextOpIs(int opc) throws Exception
	{
		readOp();
		// Leaves the peeked opcode for the next readOp instead of reading past it.
		hasOp = true;
		return op == opc;
	}

						/**
						 * Read a string from the message as chars
						 */
	char[] readChars() throws Exception
	{
		byte[] ab = readStringBytes();
		// Drops the trailing 0 and returns chars, so the device id reaches SecureString without a
		// String.
		char acb[] = Utils.getChars(ab, 0, ab.length - 1, "UTF-8");
		return acb;
	}

						/**
						 * Read and return all the elements of a string from a message
						 */
	String readString() throws Exception
	{
		byte[] ab = readStringBytes();
		String s = new String(ab, 0, ab.length - 1, "UTF-8");
		return s;
	}

						/**
						 * Skip opcodes until the given one is read
						 */
	void skipUntil(int opc)
	{
		// Takes effect from the next readOp; the current opcode is still finished by its handler.
		sop = opc;
	}
}
