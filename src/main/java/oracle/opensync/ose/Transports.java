/*
 * Assembles the chain of transports for a head request or a sync session, where each layer wraps
 * the one built before it and the last one built is returned. clear drops the previous chain's
 * references before each build. For a sync, the order from the wire outward is HTTP, optional
 * resume and file layers, optional AES with an OracleMAC, an optional dump of compressed traffic,
 * zlib compression, and an optional dump of uncompressed traffic.
 */
package oracle.opensync.ose;

import oracle.opensync.util.DumpTransport;
import oracle.opensync.util.FileTransport;
import oracle.opensync.util.Files;
import oracle.opensync.util.LinkedTransport;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.Transport;

class Transports
{
	private static final String OUT_FILE =  "ose$out.bin";
	private static final String IN_FILE =  "ose$in.bin";
	private static final String DEBUG_FILES_PROP = "DEBUG_F";
	private static final String DEBUG_OUT_RAW_FILE =  "ose$rout.dat";
	private static final String DEBUG_IN_RAW_FILE =  "ose$rin.dat";
	
	private static final String DEBUG_OUT_COMPRESSED_FILE = "ose$cout.dat";
	private static final String DEBUG_IN_COMPRESSED_FILE =  "ose$cin.dat";
	
	private HttpTransport http;
	private FileTransport ft;
	private AESTransport aes;
	private ZLibTransport zl;
	private ResumeTransport rt;
	private Engine eng;

	Transports(Engine eng)
	{
		this.eng = eng;
	}

	void cancel() throws Exception{}

	void clear()
	{
		http = null;
		aes = null;
		zl = null;
		ft = null;
		rt = null;
	}

	Transport openForHead() throws Exception
	{
		Transport trans;

		clear();
		trans = http = new HttpTransport(eng);

		if(eng.useFiles)
		{
			Files fl = PlatformFactory.getInstance().getFiles();
			String out = fl.makePath(fl.getOpenSyncHome(),OUT_FILE);
			String in = fl.makePath(fl.getOpenSyncHome(),IN_FILE);
			trans = ft = new FileTransport(trans,out,in);
		}

		return trans;
	}

	Transport openForSync() throws Exception
	{
		Transport trans;

		clear();
		trans = http = new HttpTransport(eng);

		if(eng.useFiles)
		{
			// Resume is layered in only when the file transport is also used, and it sits below
			// the file layer.
			if(eng.useResume)
				trans = rt = new ResumeTransport(eng,trans);

			Files fl = PlatformFactory.getInstance().getFiles();
			String out = fl.makePath(fl.getOpenSyncHome(),OUT_FILE);
			String in = fl.makePath(fl.getOpenSyncHome(),IN_FILE);
			trans = ft = new FileTransport(trans,out,in);
		}

		// AES is added only for encType 0; building the OracleMAC here reads the user's
		// credentials from the engine.
		if(eng.encType == 0)
			trans = aes = new AESTransport(trans,new OracleMAC(eng));
			
		Files fl = PlatformFactory.getInstance().getFiles();		
		
		// Only the first character of DEBUG_F counts, in either case: Y or T dump both layers, C
		// only the traffic below zlib, and R only the traffic above it; an empty value or any
		// other character dumps nothing.
		String debugFiles = PlatformFactory.getInstance().getProperties().getProperty(DEBUG_FILES_PROP,"N").toUpperCase();
		boolean transportRaw = false;
		boolean transportFormed = false;
				
		char d = debugFiles.length() > 0 ? debugFiles.charAt(0) : 'N';
		//Formed Files
		if( (d == 'Y' || d == 'T' || d == 'C'))
			transportFormed = true;
		
		//Transport files
		if(( d == 'Y' || d == 'T' || d == 'R'))
			transportRaw = true;		
		
		if(transportFormed)
		{	
			String out = fl.makePath(fl.getOpenSyncHome(),DEBUG_OUT_COMPRESSED_FILE);
			String in = fl.makePath(fl.getOpenSyncHome(),DEBUG_IN_COMPRESSED_FILE);	
			// This dump sits inside ZLibTransport, so its files capture compressed bytes.
			trans = new DumpTransport(trans,out,in); 
		}
		
		trans = zl = new ZLibTransport(trans);
		
		if(transportRaw)
		{
			String out = fl.makePath(fl.getOpenSyncHome(),DEBUG_OUT_RAW_FILE);
			String in = fl.makePath(fl.getOpenSyncHome(),DEBUG_IN_RAW_FILE);			
			// This dump is the outermost layer, so it sees data before compression and after
			// decompression.
			trans = new DumpTransport(trans,out,in);
		}

		return trans;
	}
}
