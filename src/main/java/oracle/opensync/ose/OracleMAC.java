/*
 * Builds the authentication message and session key for an encrypted sync. The constructor takes
 * the user's password, optional new password, device id and base64 public key from the engine.
 * makeOracleMAC then writes '$', a base64 mix of a random value, the name, the device id and a
 * timestamp, then ':', and then a base64 RSA encryption of a second mix that holds a fresh 16-byte
 * salt and the passwords. That salt is what getKey returns, while getMsg returns the whole
 * message.
 */
package oracle.opensync.ose;

import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.ByteBufferOutputStream;
import oracle.opensync.util.CryptoRandom;
import oracle.opensync.util.Debug;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.SecureBinary;
import oracle.opensync.util.Utils;

class OracleMAC
{
	private static final byte[] SIG = { 'o','r','c','l' };
	private static final String APP = "mSync";
	private static final String SEQ = "s0001000000000";
	private static final String NO_PWD_MAC = "*:*";

	private SecureBinary key;
	private ByteBufferOutputStream out = new ByteBufferOutputStream();

	OracleMAC(Engine eng) throws Exception
	{
		Meta.UserDesc ud = eng.m.u;
		char[] pwd;
		char[] newPwd;
		char[] devId;
		byte[] pubKey;

		Debug.check(ud.pwd != null);
		Debug.check(ud.net.devId != null);

		pwd = ud.pwd.getChars();
		newPwd = ud.newPwd != null ? ud.newPwd.getChars() : null;
		devId = ud.net.devId.getChars();

		Debug.check(ud.net.pubKey != null);

		pubKey = Utils.decodeBase64(ud.net.pubKey);

		makeOracleMAC(ud.name,pwd,newPwd,devId,pubKey);

		Utils.clear(pwd);

		if(newPwd != null)
			Utils.clear(newPwd);

		Utils.clear(devId);
		Utils.clear(pubKey);
	}

	private static byte[] getRandom()
	{
		CryptoRandom cr = PlatformFactory.getInstance().getCryptoRandom(null);
		byte[] ret = new byte[16];
		cr.getBytes(ret);
		return ret;
	}

	private void makeBasicMac(String name,char[] devId) throws Exception
	{
		byte[] n = Utils.unicodeToAscii(name);
		byte[] di = Utils.getBytes(devId);
		// The timestamp is appended to APP as decimal text, so each call mixes in time-dependent
		// bytes.
		long t = System.currentTimeMillis();
		String ret;
		byte[] buf;
		byte[] act;
		ByteBuffer bb;

		ret = APP + t;
		buf = ret.getBytes();

		out.write('$');
		bb = mix(new byte[][] { getRandom(),n,di,buf },false);
		act =  Utils.encodeBase64AsBytes(bb.array(),0,bb.size());
		out.write(act);
		out.write(':');
		Utils.clear(act);
	}

	private static ByteBuffer makeContext(char[] pwd,char[] newPwd,byte[] salt) throws Exception
	{
		// A null or empty new password is sent as a single '*'.
		char[] nPwd = newPwd != null && newPwd.length > 0 ? newPwd : new char[] { '*' };
		byte[] p,np;
		ByteBuffer bb;
		
		p = Utils.getBytes(pwd);		
		np = Utils.getBytes(nPwd);
		
		bb = mix(new byte[][]{ salt,p,SEQ.getBytes(),np },true);
		
		Utils.clear(p);		
		Utils.clear(np);
		
		return bb;
	}

	private void makeOracleMAC(String name,char[] pwd,char[] newPwd,char[] devId,byte[] pubKey) throws Exception
	{
		Debug.check(pwd != null && pwd.length > 0);

		makeBasicMac(name,devId);
		// The same 16 random bytes serve as the salt inside the encrypted context and as the key
		// that getKey returns.
		byte[] b = getRandom(), e;
		ByteBuffer c = makeContext(pwd,newPwd,b);
		ByteBuffer bb = Utils.encryptRSA(pubKey,c.array(),0,c.size());
		key = new SecureBinary(b);
		Utils.clear(b);
		Utils.clear(c);
		e = Utils.encodeBase64AsBytes(bb.array(),0,bb.size());
		out.write(e);
		Utils.clear(e);
		Utils.clear(bb);
	}

	/**
	 * Packs exactly four inputs into one buffer: the optional signature, then one write of each
	 * input's length, then the interleaved bytes, and finally a chained XOR over the body.
	 */
	private static ByteBuffer mix(byte[][] data,boolean includeSig)
	{
		Debug.check(data.length == 4);

		ByteBuffer first = new ByteBuffer(64);
		ByteBufferOutputStream out = new ByteBufferOutputStream(first);
		int p[] = new int[4];
		boolean b;
		int currentOffset;//highest offset

		if(includeSig)
			out.write(SIG);

		for(int i = 0;i < data.length;i++)
			out.write(data[i].length);//hope this is limited to log 256

		//interleave the inputs byte by byte
		for(b = true;b;)
		{
			b = false;

			// Round robin until every input is used up: the inputs {a1,a2}, {b1} and {c1,c2,c3}
			// give a1 b1 c1 a2 c2 c3.
			for(int i = 0;i < data.length;i++)
				if(p[i] < data[i].length)
				{
					out.write(data[i][p[i]++]);
					b = true;
				}
		}

		currentOffset = first.size();

		byte[] buffer = first.array();
		byte[] key = new byte[] { 0, 0, 0, 0 };

		// Each full 4-byte group after the signature is XORed with the already transformed group
		// before it, with the key starting at zero, so groups G0, G1, G2 become G0, G1^G0,
		// G2^G1^G0. A tail of one to three bytes stays unchanged, and so does the signature.
		for(int i = includeSig ? 4 : 0;i < currentOffset - 3;)
		{
			buffer[i++] ^= key[0];
			buffer[i++] ^= key[1];
			buffer[i++] ^= key[2];
			buffer[i++] ^= key[3];

			// The key becomes the group just transformed, which is what chains each group to the
			// next.
			Utils.copy(key,0,buffer,i - 4,4);
		}

		return first;
	}

	SecureBinary getKey()
	{
		return key;
	}

	ByteBuffer getMsg()
	{
		return out.buffer();
	}
}
