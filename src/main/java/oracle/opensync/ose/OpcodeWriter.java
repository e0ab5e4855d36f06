/*
 * Serializes sync protocol messages as length-prefixed frames onto one output stream. Every write
 * method opens a frame with startOp, which writes a two-byte total length and a one-byte opcode
 * and arms the LimitOutputStream with the frame size, then writes the payload. Most methods then
 * call checkDone to assert that the payload matched the declared size. Strings use writeString's
 * own length-plus-terminator layout. Records larger than S_MAX are split into a first frame
 * followed by O_EXT continuation frames, and close(true) ends the stream with a two-byte zero
 * length.
 */
package oracle.opensync.ose;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.opensync.osp.Record;
import oracle.opensync.osp.Transaction;
import oracle.opensync.util.Debug;
import oracle.opensync.util.LimitOutputStream;
import oracle.opensync.util.SecureString;
import oracle.opensync.util.UtilException;
import oracle.opensync.util.Utils;

class OpcodeWriter
	implements Opcodes, OSEExceptionConstants
{
	private LimitOutputStream lo;
	private DataOutputStream dos;

	OpcodeWriter(OutputStream os)
	{
		lo = new LimitOutputStream(os);
		dos = new DataOutputStream(lo);
	}

	/**
	 * Asserts that the limit armed by startOp is used up, so the payload that was written agreed
	 * with the length that was declared.
	 */
	private void checkDone()
	{
		Debug.check(lo.limit() == 0);
	}

	/**
	 * Maps record type 0, 1 or 2 to the insert, update or delete opcode; any other type raises
	 * OSEException -12005 carrying that type.
	 */
	static int r2o(int op) throws Exception
	{
		switch(op)
		{
		case 0 :
			return O_INSERT;
		case 1 :
			return O_UPDATE;
		case 2 :
			return O_DELETE;
		}

		throw new OSEException(-12005,new Integer(op));
	}

	private void startOp(int op,int len) throws IOException
	{
		// The declared length also counts the two length bytes and the opcode byte: writeBeginSnap
		// passes 4, so its frame goes out as length 7, then 'T', then the 4-byte id.
		lo.setLimit(len + S_OP + S_LEN);

		dos.writeShort(len + S_LEN + S_OP);
		dos.writeByte(op);
	}

	static void writeString(DataOutputStream dos,String str) throws IOException
	{
		byte[] b = str.getBytes(ENC);
		writeString(dos,b,0,b.length);
	}
	
	static void writeString(DataOutputStream dos,byte[] v) throws IOException
	{
		writeString(dos,v,0,v.length);
	}
	
	/**
	 * A string field is a two-byte length, the bytes and a zero terminator, and the length covers
	 * all of it: the two bytes "ab" go out as 5, 'a', 'b', 0. Callers therefore budget len +
	 * S_SLEN for each string.
	 */
	static void writeString(DataOutputStream dos,byte[] v,int off,int len) throws IOException
	{
		dos.writeShort(len + S_SLEN);
		dos.write(v,off,len);
		dos.write(0);
	}

	/**
	 * The byte copy of the password is cleared once it has been written.
	 */
	static void writeString(DataOutputStream dos,char[] pwd) throws IOException
	{
		byte[] v = Utils.getBytes(pwd);
		writeString(dos,v);
		Utils.clear(v);
	}

	void close() throws IOException
	{
		close(false);
	}

	void close(boolean br) throws IOException
	{
		// The end marker is a frame header with length zero, and the limit is set to exactly its
		// two bytes.
		if(br)
		{
			lo.setLimit(S_LEN);
			dos.write(0);
			dos.write(0);
		}

		dos.flush();

		dos.close();
	}

	void writeAckTrans(Vector v) throws IOException
	{
		int n = v.size();
		// Each ack is a 4-byte pubId, an 8-byte trId and one byte, 13 bytes in all, so three acks
		// declare 39.
		startOp(O_ACKTRANS,n * S_ACKTRANS);

		for(int i = 0;i < n;i++)
		{
			TransAck ta = (TransAck) v.elementAt(i);
			dos.writeInt(ta.pubId);
			dos.writeLong(ta.trId);
			// Every ack entry carries the constant flag value 1.
			dos.writeByte(1);
		}

		checkDone();
	}

	void writeAuth(String name,SecureString pwd,SecureString newPwd) throws IOException,UtilException
	{
		char[] pwdChars = pwd.getChars();
		char[] newPwdChars = newPwd != null ? newPwd.getChars() : null;
		Debug.check(pwdChars != null && pwdChars.length > 0);

		// The lengths count the UTF-8 bytes that are written, not the characters.
		byte[] pwdBytes = Utils.getBytes(pwdChars);
		byte[] newPwdBytes = newPwdChars != null ? Utils.getBytes(newPwdChars) : null;
		// Each string field carries S_SLEN of overhead: a 4-byte name and a 6-byte password give 4
		// + 3 + 3 + 6 = 16.
		int len = name.getBytes(ENC).length + S_SLEN + S_SLEN + pwdBytes.length;

		if(newPwdChars != null)
			len += newPwdBytes.length + S_SLEN;

		startOp(O_AUTH,len);
		writeString(dos,name);
		writeString(dos,pwdBytes);

		if(newPwdChars != null)
			writeString(dos,newPwdBytes);

		// The char and byte copies of both passwords are wiped after writing.
		Utils.clear(pwdChars);
		Utils.clear(pwdBytes);

		if(newPwdChars != null)
		{
			Utils.clear(newPwdChars);
			Utils.clear(newPwdBytes);
		}
	}

	void writeBeginSnap(int pubId) throws IOException
	{
		startOp(O_SNAP,S_BEGINSNAP);
		dos.writeInt(pubId);
		checkDone();
	}

	void writeBeginTrans(Transaction t) throws IOException
	{
		// The 13 bytes are pubId (4), trId (8) and priority (1), the same layout that
		// writeEndTrans uses.
		startOp(O_BEGINTRANS,S_BEGINTRANS);
		dos.writeInt(t.pubId);
		dos.writeLong(t.trId);
		dos.writeByte(t.prio);
		checkDone();
	}

	void writeBlob(byte[] buf,int off,int len) throws IOException
	{
		startOp(O_BLOB,len);
		dos.write(buf,off,len);
		checkDone();
	}

	void writeEndBlob() throws IOException
	{
		// A zero-length blob frame follows the chunks written by writeBlob.
		startOp(O_BLOB,0);
		checkDone();
	}

	void writeEndTrans(Transaction t) throws IOException
	{
		startOp(O_ENDTRANS,S_ENDTRANS);
		dos.writeInt(t.pubId);
		dos.writeLong(t.trId);
		dos.writeByte(t.prio);
		checkDone();
	}

	void writeHead() throws IOException
	{
		startOp(O_HEAD,0);
		checkDone();
	}

	void writeMData(MData md) throws IOException
	{
		// md.length() must equal the three string fields with their S_SLEN overhead plus 8 bytes
		// for phase and flags, or checkDone fails.
		startOp(O_MEM,md.length());
		writeString(dos,md.ver);
		writeString(dos,md.cpuId);
		writeString(dos,md.devTag);
		dos.writeInt(md.phase);
		dos.writeInt(md.flags);
		checkDone();
	}

	void writeNoNewPub() throws IOException
	{
		startOp(O_NONEWPUB,0);
		checkDone();
	}

	void writePrioHigh() throws IOException
	{
		startOp(O_PRIO_HIGH,0);
		checkDone();
	}

	void writeRecord(Record r) throws Exception
	{
		int op;
		int l;
		int off;

		op = r2o(r.type);
		//record data plus server and client versions
		l = r.length + 8;

		if(l <= S_MAX)
		{
			startOp(op,l);
			dos.writeInt(r.svrVer);
			dos.writeInt(r.cliVer);
			dos.write(r.buf,0,r.length);
		}
		else
		{
			// With r.length 100000, l is 100008. The first frame declares S_EXT and carries the
			// versions plus 65269 record bytes, 65277 in total. The second, an O_EXT frame,
			// declares and carries the remaining 34731 bytes. The versions appear only in the
			// first frame, because op becomes O_EXT after it.
			for(off = 0;l > 0;)
			{
				int l1 = l > S_MAX ? S_MAX : l;
				startOp(op,l > S_MAX ? S_EXT : l);
				// A continued frame is marked by declaring S_EXT, but it carries S_MAX bytes.
				if(l > S_MAX)
					lo.setLimit(S_MAX);

				if(op != O_EXT)
				{
					dos.writeInt(r.svrVer);
					dos.writeInt(r.cliVer);
					l -= 8;
					l1 -= 8;
				}

				dos.write(r.buf,off,l1);
				checkDone();
				l -= l1;
				off += l1;
				op = O_EXT;
			}
		}
	}
}
