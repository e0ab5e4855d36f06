package oracle.opensync.ose;

import java.io.PrintStream;
import java.util.Calendar;

import oracle.opensync.db.DBFactory;
import oracle.opensync.osp.Database;
import oracle.opensync.util.Files;
import oracle.opensync.util.Mutex;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.SecureString;
import oracle.opensync.util.StringList;

/**
 * Represents a synchronization session with an OpenSync server.
 * 
 * After initializing the synchronization session and specifying configuration parameters,
 * use the sync method to synchronize data between a client and server.
 **/
public class OSESession implements OSEExceptionConstants
{
								// These are the "valid" values to setSyncDirection()
	public static final int DIR_SENDRECEIVE	= 0; // synchronizes the local device with the server in both directions
	public static final int DIR_SEND		= 1; // synchronizes only local device changes to the server
	public static final int DIR_RECEIVE		= 2; // synchronizes only server changes to the local device

								// These are the "valid" values to setEncryptionType()
	public static final int ENC_AES			= 0;
	public static final int ENC_SSL			= 1;
	public static final int ENC_NONE		= 2;

								// These are the "valid" values to setSyncPriority()
	public static final int PRIO_DEFAULT	= 1;
	/**
	 * PRIO_DEFAULT shares the value 1 with PRIO_LOWEST, so setSyncPriority accepts exactly 0 and
	 * 1, and the default is the lowest priority.
	 */
	public static final int PRIO_HIGH		= 0;
	public static final int PRIO_LOWEST		= 1;

								// These are the transport types to functions getTransportType() and setTransportType()
	public static final int TR_HTTP			= 0;
	public static final int TR_USER			= 1;

	private static final String ERROR_LOG = "err";

	/**
	 * Resolved on the first logError call and then kept for the life of the process.
	 */
	private static String errorLogFileName;

	private Engine eng;	// The engine that does the real work

	private static void oseError(Exception e) throws OSEException
	{
		Engine.oseError(e);
	}

						/**
						 * Write the error to the default error log
						 * The format is timestamp newline stacktrace
						 */
	public static void logError(Exception e)
	{
		// Every failure, including building the path, is discarded, so logError never throws to
		// its caller.
		try
		{
			Files fh = PlatformFactory.getInstance().getFiles();
			if( errorLogFileName == null ) { errorLogFileName = fh.makePath(fh.getOpenSyncHome(), ERROR_LOG + fh.getLogExt()); }
			PrintStream bw = new PrintStream(fh.getOutputStream(errorLogFileName, true));

			// Each entry is a timestamp line, then "Exception:" followed by the platform's stack
			// trace text.
			StringBuffer sb = new StringBuffer(Calendar.getInstance().getTime().toString());
			StringBuffer st = new StringBuffer("Exception:\n");
			st = st.append(PlatformFactory.getInstance().getStackTrace(e));
			bw.println(sb.toString());
			bw.println(st.toString());
			bw.close();
		}
		catch( Exception e2 ) { ; } // discard if the logging fails
	}

						/**
						 * Sets the DBFactory used by OpenSync.
						 */
	public static void setDBFactory(DBFactory dbFactoryMgr)
	{
		DBFactory.setDBFactory(dbFactoryMgr);
	}

							/**
							 * Initializes a synchronization session without a user name or password.
							 */
	public OSESession() throws OSEException
	{
		this(null, null);
	}

							/**
							 * Initializes a synchronization session with the specified user name.
							 * @param user The user name for the session.
							 */
	public OSESession(String user) throws OSEException
	{
		this(user, null);
	}

							/**
							 * Initializes a synchronization session with the specified user name and password.
							 */
	public OSESession(String user, char[] pwd) throws OSEException
	{
		try
		{
			// A null password stays null instead of becoming an empty SecureString; an empty array
			// is still wrapped.
			eng = new Engine(user, pwd == null ? null : new SecureString(pwd));
		}
		catch(Exception e)
		{
			// Error -12003 from the engine is rethrown unchanged; any other failure is handed to
			// oseError.
			if( e instanceof  OSEException && ((OSEException) e).getErrorCode() == -12003 )
			{
				throw (OSEException) e;
			}
			oseError(e);
		}
	}

							/**
							 * Cancels the synchronization.
							 */
	public void cancelSync() throws OSEException
	{
		try { eng.cancel(); }
		catch(Exception e) { oseError(e); }
	}

							/**
							 * Closes the session.
							 */
	public void close() throws OSEException
	{
		try { eng.close(); }
		catch(Exception e) { oseError(e); }
	}

	public String getAppRoot()
	{
		return eng.m.u.appRoot;
	}

	protected StringList getBGPubs(String netName)
	{
		return eng.m.getBGPubs(netName);
	}

	public boolean getBackground() { return eng.isBG; }

	/**
	 * An unknown publication raises -12019 instead of returning null; the result is the name
	 * recorded on the publication.
	 */
	protected String getDBName(String pub_name) throws OSEException
	{
		Meta.Pub p = eng.m.getPub(pub_name);
		if(p == null) throw new OSEException(-12019, pub_name);
		return p.name;
	}

	public int getEncryptionType() { return eng.encType; }

	protected Mutex getFGMutex() { return eng.fgMtx; }

	public boolean getForceRefresh() { return eng.forceRefresh; }

	protected Database[] getOspDBs() throws Exception
	{
		return eng.m.ospDBs();
	}

	public String getProxy() { return eng.m.u.net.proxy; }

	public boolean getSavePassword() { return eng.m.saveP; }

	public boolean getSyncApps() { return eng.syncApps; }

						/**
						 * Returns the synchronization direction.
						 */
	public int getSyncDirection() { return eng.syncDir; }

	public boolean getSyncNewPub() { return eng.syncNewPub; }

	public int getSyncPriority() { return eng.prio; }

	public int getTransportType() { return eng.trType; }

	public String getURL() { return eng.m.u.net.url; }

	public boolean getUseFiles() { return eng.useFiles; }

	public boolean getUseResume() { return eng.useResume; }

	public String getUser() { return eng.m.u.name; }

						/**
						 * Persist the users information
						 */
	public void saveUser() throws OSEException
	{
		try { eng.save(); }
		catch(Exception e) { oseError(e); }
	}

						/**
						 * Select a publication to sync
						 */
	public void selectPub(String pubName) throws OSEException
	{
		try
		{
			eng.selectPub(pubName);
		}
		catch(Exception e)
		{
			oseError(e);
		}
	}

						/**
						 * Set the application root location.
						 */
	public void setAppRoot(String s) { eng.m.u.appRoot = s; }

	public void setBackground(boolean b) { eng.isBG = b; }

						/**
						 * Set the type of data encryption: ENC_AES, ENC_SSL or ENC_NONE.
						 */
	public void setEncryptionType(int t) throws OSEException
	{
		// Any value other than the three ENC_ constants throws -12034 and leaves the current type
		// unchanged.
		if( t != ENC_AES && t != ENC_SSL && t != ENC_NONE )
		{
			throw new OSEException(-12034, new Integer(t));
		}
		eng.encType = t;
	}

						/**
						 * Forces a refresh on the next synchronization.
						 */
	public void setForceRefresh(boolean b) { eng.forceRefresh = b; }

						/**
						 * Sets a new password for the user.
						 */
	public void setNewPassword(char[] newPwd) throws OSEException
	{
		try
		{
			// This OSEException is caught just below and passed through oseError like any other
			// failure.
			if( newPwd == null || newPwd.length == 0) { throw new OSEException(-12101); }
			// Only the new password is replaced; the current one set by setPassword is kept.
			eng.m.u.newPwd = new SecureString(newPwd);
		}
		catch(Exception e) { oseError(e); }
	}

						/**
						 * Set the user password for authentication.
						 * Call this method before using this session to synchronize.
						 */
	public void setPassword(char[] pwd) throws OSEException
	{
		try
		{
			if( pwd == null || pwd.length == 0) { throw new OSEException(-12101); }
			eng.m.u.pwd = new SecureString(pwd);
		}
		catch(Exception e) { oseError(e); }
	}

							/**
							 * Implement this listener to display synchronization progress messages.
							 *  {@link OSEProgressListener}
							 */
	public void setProgress(OSEProgressListener plistener)
	{
		eng.setProgress(plistener);
	}

							/**
							 *  Specify the proxy to use.
							 */
	public void setProxy(String proxy) { eng.m.u.net.proxy = proxy; }

	/**
	 * Goes through setSaveP on the meta object, unlike the other setters, which assign fields
	 * directly.
	 */
	public void setSavePassword(boolean b) { eng.m.setSaveP(b); }

	public void setSyncApps(boolean b) { eng.syncApps = b; }

							/**
							 * Valid values for this property are DIR_SEND (synchronizes only client changes), 
							 * DIR_RECEIVE (synchronizes only server changes), and DIR_SENDRECEIVE 
							 * (synchronizes both client and server changes).
							 * <pre class=example>
							 *	session.setSyncDirection(OSESession.DIR_SEND);
							 * </pre>
							 */
	public void setSyncDirection(int direction) throws OSEException
	{
		switch(direction)
		{
			case DIR_SENDRECEIVE:
			case DIR_SEND:
			case DIR_RECEIVE: eng.syncDir = direction; break;
			// An invalid direction throws and leaves the previous direction in place.
			default: throw new OSEException(-12012, new Integer(direction));
		}
	}

	public void setSyncNewPub(boolean b)
	{
		eng.syncNewPub = b;
	}

	public void setSyncPriority(int p) throws OSEException
	{
		// The range check depends on PRIO_HIGH (0) being below PRIO_LOWEST (1); adding a priority
		// means keeping both bounds in order.
		if(p < PRIO_HIGH || p > PRIO_LOWEST) throw new OSEException(-12047, new Integer(p));
		eng.prio = p;
	}

							/**
							 * Set the type of transport layer used to communicate to the server.
							 */
	public void setTransportType(int t) throws OSEException
	{
		if(t != TR_HTTP && t != TR_USER) throw new OSEException(-12016, new Integer(t));
		eng.trType = t;
	}

							/** 
							 * Set the URL for the user 
							 */
	public void setURL(String url)
	{
		Meta.Net n = eng.m.u.net;
		n.url = url;
		// fullUrl is built from the encryption type at the time of this call, so call
		// setEncryptionType first for the SSL choice to take effect.
		n.fullUrl = HttpTransport.makeUrl(url, (eng.encType == ENC_SSL));
	}

							/**
							 * Specify true to store synchronization data in files.
							 */
	public void setUseFiles(boolean b) { eng.useFiles = b; }

							/**
							 * Resume a failed synchronization from the point of failure.
							 * Turning this on also turns on the use of files.
							 */
	public void setUseResume(boolean b)
	{
		// Enabling resume forces files on; disabling it leaves useFiles as it was.
		if( b ) { setUseFiles(true); }
		eng.useResume = b;
	}

							/**
							 * Sets a user-defined transport. This currently does nothing.
							 */
	public void setUserTransport(OSETransport trans)
	{
	}

	public void shareConnection(String name, Object conn)
	{
		eng.shareConn(name, conn);
	}

							/**
							 * Start the synchronization with the server.
							 * If the server asks for a retry, the synchronization is run once more.
							 */
	public void sync() throws OSEException
	{
		try
		{
			// Cleared so that a flag left by an earlier run cannot trigger a retry; the processor
			// sets it on a server authentication error.
			eng.toRetry = false;
			eng.sync();
		}
		catch(OSEException e)
		{
			// Retries only once, and only for an OSEException; an exception from the second run
			// propagates unchanged.
			if(!eng.toRetry) throw e;
			eng.sync(); // Retry
		}
	}
}
