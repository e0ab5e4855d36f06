/*
 * Adds a resumable-session layer, marked by the X-OLite-Resume header, over another transport. The
 * first openOutputStream calls getResumeInfo, which sends GET_SESS_ID and keeps the server's
 * session id, timeout and maximum send size. Later sends are prefixed with an opcode and that
 * session id and are capped at maxSend. resumeWrite asks the server for the upload offset and
 * resumeRead sends the offset to read from; both retry until the timeOut window started in
 * getResumeInfo has passed.
 */
package oracle.opensync.ose;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.LinkedTransport;
import oracle.opensync.util.Transport;

class ResumeTransport extends LinkedTransport implements OSEExceptionConstants
{
	private static final String HDR_NAME = "X-OLite-Resume";
	private static final String HDR_VER = "1.1";
	private static final String HDR_OK = "ok";
	private static final String HDR_NORESUME = "noresume";
	private static final String HDR_COMPLETE = "complete";

	private static final int S_OP = 4;
	private static final int S_MAX_FULL_SIZE = 8192;

	private static final int GET_SESS_ID = 1;
	private static final int LAST_SEND = 2;
	private static final int SET_OFFSET = 2;
	private static final int GET_OFFSET = 16;
	private static final int SESS_ID_SIZE = 20;
	private static final int MAX_INFO_SIZE = SESS_ID_SIZE + 2 * 4;

	private byte[] sessId = new byte[SESS_ID_SIZE];//session id
	private boolean canResume;
	private Engine eng;
	private int timeOut;
	private int maxSend;
	private long startTime;
	private long cLen;
	private OutputStream os;
	private InputStream is;

	ResumeTransport(Engine eng,Transport in) throws Exception
	{
		super(in);
		this.eng = eng;
		init();
	}

	/**
	 * True while no more than timeOut milliseconds have passed since getResumeInfo started the
	 * clock.
	 */
	private boolean chkTimeOut()
	{
		return System.currentTimeMillis() <= startTime + timeOut;
	}

	private void getResumeInfo() throws Exception
	{
		DataOutputStream dos;
		DataInputStream dis;
		String stat;
		int sessTimeOut = 0;

		in.setHeader(HDR_NAME,HDR_VER);
		in.setContentLength(S_OP);
		dos = new DataOutputStream(in.openOutputStream());
		dos.writeInt(GET_SESS_ID);
		dos.flush();
		dos.close();
		stat = in.getHeader(HDR_NAME);
		canResume = stat.equals(HDR_OK);

		// Both "ok" and "complete" allow resuming; any other status switches resume off for the
		// engine.
		if(!(canResume = canResume || stat.equals(HDR_COMPLETE)))
			eng.useResume = false;

		// With "noresume" the session values are still read, but canResume stays false.
		if(canResume || stat.equals(HDR_NORESUME))
		{
			dis = new DataInputStream(in.openInputStream());
			dis.readFully(sessId);
			sessTimeOut = dis.readInt();
			timeOut = dis.readInt();
			maxSend     = dis.readInt();
			dis.close();
		}

		// The inner transport is reset after this exchange, before any data request is opened on
		// it.
		in.reset();

		if(canResume)
		{
			// The inner transport gets the session timeout, while the separate timeOut value
			// bounds the retries of resumeWrite and resumeRead.
			in.setTimeout(sessTimeOut);
			startTime = System.currentTimeMillis();

		}
	}

	void init()
	{
		maxSend = 0;
		cLen = 0;
		canResume = false;
		startTime = 0;
		timeOut = 0;
	}

	public InputStream openInputStream() throws Exception
	{
		String eot;
		boolean fin;

		if(!canResume)
			return in.openInputStream();

		eot = in.getHeader(HDR_NAME);
		// A "complete" status is passed to ResumeInputStream as fin; any status other than ok or
		// complete ends resuming with -12049.
		fin = eot.equals(HDR_COMPLETE);

		if(!fin && !eot.equals(HDR_OK))
		{
			canResume = false;
			throw new OSEException(-12049);
		}

		return new ResumeInputStream(in.openInputStream(),fin);
	}

	public OutputStream openOutputStream() throws Exception
	{
		int op;
		DataOutputStream dos;
		ResumeOutputStream ros;

		if(!canResume)
			getResumeInfo();

		// Without resume, the length stored by setContentLength is forwarded unchanged.
		if(!canResume)
		{
			in.setContentLength(cLen);
			return in.openOutputStream();
		}
		else
		{
			// cLen grows by the 24-byte header. If that exceeds maxSend, the send is capped at
			// maxSend with op 0; otherwise 4 more bytes hold a trailing zero and op is LAST_SEND.
			// With 1000 payload bytes and a maxSend of 8192 the total is 1028; with 9000 it is
			// capped at 8192, which leaves 8168 for payload, beyond which ResumeOutputStream
			// throws EOFException.
			cLen += SESS_ID_SIZE + S_OP;

			if(cLen > maxSend)
			{
				op = 0;
				cLen = maxSend;
			}
			else
			{
				cLen += S_OP;
				op = LAST_SEND;
			}

			in.setHeader(HDR_NAME,HDR_VER);
			in.setContentLength(cLen);
			// The returned stream counts the header too, so its cap equals cLen.
			ros = new ResumeOutputStream(in.openOutputStream(),cLen);
			dos = new DataOutputStream(ros);
			dos.writeInt(op);
			dos.write(sessId);

			if((op & LAST_SEND) != 0)
				dos.writeInt(0);

			dos.flush();
			return ros;
		}
	}

	public boolean resumeRead(long offset) throws Exception
	{
		DataOutputStream dos;

		if(!canResume)
			return false;

		// Exceptions other than -12049 are swallowed and the request is retried until the timeout
		// check fails.
		while(true)
		{
			try
			{
				if(!chkTimeOut())
					throw new OSEException(-12049);

				in.reset();
				in.setHeader(HDR_NAME,HDR_VER);
				in.setContentLength(SESS_ID_SIZE + S_OP + S_OP);//sess id op and offset
				dos = new DataOutputStream(in.openOutputStream());
				dos.writeInt(SET_OFFSET);
				dos.write(sessId);
				// The offset goes out as a 4-byte int after the SET_OFFSET opcode and the session
				// id.
				dos.writeInt((int) offset);
				dos.flush();
				dos.close();
				break;
			}
			catch(Exception e)
			{
				if(e instanceof OSEException && ((OSEException) e).getErrorCode() == -12049)
				{
					throw e;
				}
			}
		}

		return true;
	}

	public long resumeWrite() throws Exception
	{
		DataOutputStream dos;
		DataInputStream dis;
		String stat;
		int off;

		// Returns -1 when resuming is off; otherwise returns the offset read from the server,
		// retrying failed requests until -12048 is raised by a timeout or an unexpected status.
		if(!canResume)
			return -1;

		while(true)
		{
			try
			{
				if(!chkTimeOut())
				{
					canResume = false;
					throw new OSEException(-12048);
				}

				in.reset();
				in.setHeader(HDR_NAME,HDR_VER);
				in.setContentLength(SESS_ID_SIZE + S_OP);//sess id op
				dos = new DataOutputStream(in.openOutputStream());
				dos.writeInt(GET_OFFSET);
				dos.write(sessId);
				dos.flush();
				dos.close();
				stat = in.getHeader(HDR_NAME);

				if(!stat.equals(HDR_OK) && !stat.equals(HDR_COMPLETE))
				{
					canResume = false;
					throw new OSEException(-12048);
				}

				dis = new DataInputStream(in.openInputStream());
				off = dis.readInt();
				dis.close();
				in.reset();
				return off;
			}
			catch(Exception e)
			{
				if(e instanceof OSEException && ((OSEException) e).getErrorCode() == -12048)
				{
					throw e;
				}
			}
		}
	}

	public void setContentLength(long value) throws Exception
	{
		// The length is only stored here; openOutputStream adds the resume header and forwards the
		// final length.
		cLen = value;
	}

	public boolean supportsContentLength()
	{
		return true;
	}

	public boolean supportsResume()
	{
		return true;
	}
}
