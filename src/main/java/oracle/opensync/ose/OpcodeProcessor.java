package oracle.opensync.ose;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.osp.Blob;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.SnapshotWriter;
import oracle.opensync.osp.Transaction;
import oracle.opensync.util.Debug;
import oracle.opensync.util.IntList;
import oracle.opensync.util.SecureString;

						/**
						 * Processes opcodes coming from server
						 */
class OpcodeProcessor extends OpcodeReader implements OSEExceptionConstants
{
								/** These are currently used for server messages */
	private static final int T_ERROR = 0;
	private static final int T_WARNING = 1;
	private static final int T_INFO = 2;

	/**
	 * The only server error code that triggers a retry, with the device id and public key cleared.
	 */
	private static final int E_AUTH = 2001;

	private Engine eng;			// Engine which instantiates this class
	private Meta meta;			// Shortcut to eng's meta
	private int snapId;			// Snapshot id
	private Meta.Snap snap;		// Snapshot being worked on
	private Meta.Pub pub;		// Pub being worked on
	private Transaction trans;	// Transaction being worked on
	private SnapshotWriter writer;	// SnapshotWriter being written to
	private OutputStream blobStream; // OutputStream being written to for current blob
	/**
	 * Collects ids across one transaction; processEndTrans copies them into the transaction and
	 * clears the list.
	 */
	private IntList snapIds = new IntList(32); // List of snapshot ids seen in this transaction
	private boolean toCreateBlobs; // Whether the writer creates the blobs of each record
	/**
	 * Set on 'Z' and settled only when the first snapshot is touched, because the publication is
	 * not known before then.
	 */
	private boolean toBeginTrans; // Is a transaction waiting on a table to know whether to begin
	private boolean beganTrans; // Was this transaction started

	OpcodeProcessor(Engine _eng, InputStream is)
	{
		super(is, _eng.buf);
		eng = _eng;
		meta = eng.m;
		// -1 means no current snapshot; a 'T' opcode must set it before records or purges.
		snapId = -1;
	}

						/**
						 * Begins the pending transaction unless the pub has already applied a later one.
						 * Otherwise the opcodes are skipped until the next transaction.
						 */
	private boolean beginTrans() throws Exception
	{
		// Decided once per transaction; later calls return the remembered outcome.
		if(!toBeginTrans) return beganTrans;
		boolean b = false;
		toBeginTrans = false;
		// A publication whose sequence is already past this transaction skips it. With trSeq 7,
		// trId 6 is skipped, while 7 or 8 is applied.
		if(pub.trSeq > trans.trId)
		{
			skipUntil(90); // 'Z', begin transaction
			// The matching 'z' is discarded along with the rest, so processEndTrans never sees
			// this null.
			trans = null;
		}
		else
		{
			// Recorded in memory and persisted before any snapshot data of the transaction is
			// written.
			pub.trSeq = trans.trId;
			meta.ospDB(pub).setPubTrSeq(pub.id, pub.trSeq);
			b = true;
		}
		beganTrans = b;
		return b;
	}

						/**
						 * Closes the snapshot
						 */
	private void closeSnap() throws Exception
	{
		if(writer != null)
		{
			writer.close();
			writer = null;
		}
		// Resetting both fields means the next record needs a fresh 'T'.
		snapId = -1;
		snap = null;
	}

						/**
						 * Retrieves the current snapshot
						 * @param op the current operation being performed.
						 */
	private boolean getSnap(int op) throws Exception
	{
		// A record or purge without an open transaction and a current snapshot fails with -12024,
		// naming the opcode.
		if(trans == null || snapId == -1) throw new OSEException(-12024, new Character((char) op));
		snap = meta.getSnap(snapId);
		if(snap == null)
		{
							/**
							 * This is ok for a purge ('P')
							 */
			if(op != 80) throw new OSEException(-12021, new Integer(snapId));
			return false;
		}
		pub = snap.pub;
		// The snapshot must belong to the publication of the open transaction.
		if(pub.id != trans.pubId) throw new OSEException(-12102, new Integer(pub.id), new Integer(snapId), new Integer(trans.pubId));
		return beginTrans();
	}

						/**
						 * Initialize the SnapshotWriter
						 */
	private void initWriter() throws Exception
	{
		// The writer is keyed by the negated transaction id, which is the same id processEndTrans
		// stores the transaction under.
		writer = meta.ospDB(pub).openWriter(-trans.trId, snap.id);
		// The writer creates blobs only when both the plugin asks for them and the writer expects
		// them.
		toCreateBlobs = meta.ospPlugin(pub).writePopulatedBlobs() && writer.expectBlobs();
		snapIds.add(snap.id);
	}

						/**
						 * Splits the name of the table
						 * @param plug Plugin to load meta data if necessary
						 */
	private String[] splitName(Meta.Plugin plug, String name) throws Exception
	{
		String sa[] = new String[2];
		// Splits at the first dot: "db.t" gives ["db", "t"], and "a.b.c" gives ["a", "b.c"]. With
		// no dot, the plugin's default database is used, and a missing default throws -12040.
		int i = name.indexOf('.');
		if(i == -1)
		{
			meta.load(plug); // Load the plugin to get the default database name
			if(plug.defDB == null) throw new OSEException(-12040, name);
			sa[0] = plug.defDB;
			sa[1] = name;
		}
		else
		{
			sa[0] = name.substring(0, i);
			sa[1] = name.substring(i + 1);
		}
		return sa;
	}

						/**
						 * Close OpcodeProcessor object
						 */
	@Override
	void close() throws Exception
	{
		if(blobStream != null)
		{
			blobStream.close();
			blobStream = null;
		}
		super.close();
		closeSnap();
	}

						/**
						 * Acknowledge a transaction
						 */
	@Override
	void processAckTrans(Transaction t) throws Exception
	{
		eng.chkCancel();
		Meta.Pub p = meta.getPub(t.pubId);
		if(p == null) throw new OSEException(-12043, new Integer(t.pubId));
		meta.ospDB(p).removeTransaction(t.trId);
	}

						/**
						 * Begins writing a BLOB
						 */
	@Override
	void processBeginBlob(Blob b) throws Exception
	{
		eng.chkCancel();
		blobStream = b.getOutputStream();
	}

						/**
						 * Begins a snapshot
						 */
	@Override
	void processBeginSnap(int snapId) throws Exception
	{
		eng.chkCancel();
							/**
							 * Close the snapshot writer because the snapshot has changed
							 */
		closeSnap();
		// These checks run after the writer is closed, so a failing 'T' still leaves no writer
		// open.
		if(trans == null) throw new OSEException(-12024, new Character('T'));
		if(meta.getSnap(snapId) == null) throw new OSEException(-12021, new Integer(snapId));
		this.snapId = snapId;
	}

						/**
						 * Begins a transaction
						 */
	@Override
	void processBeginTrans(Transaction t) throws Exception
	{
		eng.chkCancel();
		trans = t;
		pub = null;
							/**
							 * Clear any old snapIds if this is a new transaction
							 */
		trans.snapIds = null;
		toBeginTrans = true;
	}

						/**
						 * Writes a BLOB
						 */
	@Override
	void processBlob(byte ab[], int cnt) throws Exception
	{
		eng.chkCancel();
		blobStream.write(ab, 0, cnt);
	}

						/**
						 * Creates a snapshot
						 */
	@Override
	void processCreateSnap(TData td) throws Exception
	{
		eng.chkCancel();
							/**
							 * Close the snapshot writer because the snapshot has changed
							 */
		closeSnap();
		// A new table must arrive inside an open transaction of the same publication.
		if(trans == null || trans.pubId != td.pubId) throw new OSEException(-12024, new Character('T'));
		Meta.Plugin plug = meta.getPlugin(td.crId);
		if(plug == null) throw new OSEException(-12017, new Integer(td.crId));
		String sa[] = splitName(plug, td.name);
		pub = meta.getPub(td.pubName);
		if(pub == null)
		{
			// An unknown publication is created on the fly, reusing a database entry of that name
			// if one exists.
			Meta.DB db = meta.getDB(sa[0]);
			if(db == null)
			{
				db = new Meta.DB(plug, sa[0]);
				meta.addDB(db);
			}
			pub = new Meta.Pub(db, td.pubId, td.pubName);
			meta.addPub(pub);
		}
		else
		{
							/**
							 * Drop an existing snapshot with the same name
							 */
			Meta.Snap s = pub.getSnap(sa[1]);
			if(s != null)
			{
				// processPurge finds the snapshot through snapId, because closeSnap has just
				// cleared snap.
				snapId = s.id;
				processPurge(true);
				// A skipped transaction leaves nothing to create.
				if(trans == null) return;
			}
		}
							/**
							 * Create the snapshot
							 */
		if(meta.getSnap(td.snapId) != null) throw new OSEException(-12023, new Integer(td.snapId));
		if(pub.id != trans.pubId) throw new OSEException(-12102, new Integer(pub.id), new Integer(td.snapId), new Integer(trans.pubId));
		// Nothing is created when the transaction is being skipped.
		if(beginTrans())
		{
			meta.ospDB(pub).createSnapshot(sa[1], td.pubId, td.snapId, td.flags, td.def.toByteArray());
			snap = new Meta.Snap(pub, td.snapId, sa[1]);
			// Flag bit 1 means read-only and bit 2 means client wins; all the flags also go to
			// createSnapshot.
			if((td.flags & 1) != 0) snap.readOnly = true;
			if((td.flags & 2) != 0) snap.clientWins = true;
			meta.addSnap(snap);
		}
	}

						/**
						 * Stop writing a blob
						 */
	@Override
	void processEndBlob() throws Exception
	{
		eng.chkCancel();
		blobStream.flush();
		blobStream.close();
		blobStream = null;
	}

						/**
						 * Stop writing this record
						 */
	@Override
	void processEndRecord() throws Exception
	{
		eng.chkCancel();
		// Reached only for records with blobs, after their data; records without blobs are written
		// in processRecord.
		Debug.check(writer != null);
		Record.write(writer, rec);
	}

						/**
						 * End this transaction
						 */
	@Override
	void processEndTrans(Transaction t) throws Exception
	{
		eng.chkCancel();
		// The end must match the open transaction's id and publication, otherwise -12024 is raised
		// for 'z'.
		if(trans == null || trans.trId != t.trId || trans.pubId != t.pubId) throw new OSEException(-12024, new Character('z'));
							/**
							 * Close the snapshot writer because the snapshot has changed
							 */
		closeSnap();
		// Stored only when pub is set, under the negated id and with the snapshot ids touched.
		if(pub != null)
		{
			trans.trId = -trans.trId;
			trans.snapIds = snapIds.toIntArray();
			snapIds.clear();
			meta.ospDB(pub).addTransaction(trans);
		}
		toBeginTrans = false;
		trans = null;
		pub = null;
	}

						/**
						 * Process HEAD opcode
						 */
	@Override
	void processHead(char[] devId, String pubKey) throws Exception
	{
		// The device id must be non-empty; without a key in the opcode, the previous public key is
		// kept.
		Debug.check(devId != null && devId.length != 0);
		meta.u.net.devId = new SecureString(devId);
		if(pubKey != null) meta.u.net.pubKey = pubKey;
	}

						/**
						 * Allocate plugin
						 */
	@Override
	void processLoadPlugin(int id, String fileName) throws Exception
	{
		eng.chkCancel();
		// A duplicate plugin id is ignored, so the first file name wins.
		if(meta.getPlugin(id) == null) meta.addPlugin(new Meta.Plugin(id, fileName));
	}

						/**
						 * Delete or truncate snapshot
						 */
	@Override
	void processPurge(boolean toDel) throws Exception
	{
		eng.chkCancel();
		// With no current snapshot, it is looked up by snapId; an unknown one or a skipped
		// transaction leaves nothing to purge.
		if(snap == null && !getSnap(80)) return;
		if(toDel)
		{
							/**
							 * Close the snapshot writer because the snapshot has changed
							 */
			if(writer != null)
			{
				// The writer is closed before its snapshot is dropped.
				writer.close();
				writer = null;
			}
			meta.ospDB(pub).dropSnapshot(snap.id);
			meta.delSnap(snap);
			snap = null;
		}
		else
		{
			// Truncating needs a writer, and opening one also records the snapshot in this
			// transaction.
			if(writer == null) initWriter();
			writer.truncate();
		}
	}

						/**
						 * Start writing to record
						 */
	@Override
	void processRecord() throws Exception
	{
		eng.chkCancel();
		// The writer opens lazily on the first record of a snapshot; records of a skipped
		// transaction are ignored.
		if(writer == null)
		{
			if(snap == null && !getSnap(OpcodeWriter.r2o(rec.type))) return;
			initWriter();
		}
		if(toCreateBlobs) writer.createBlobs(rec);
		// Records with blobs are written later, in processEndRecord, once all blob data has
		// arrived.
		if(rec.blobCnt == 0) Record.write(writer, rec);
	}

						/**
						 * Process server message
						 */
	@Override
	void processSvrMsg(int type, int code, String text) throws Exception
	{
		switch(type)
		{
			case T_ERROR:
				// Every error throws -12038; only E_AUTH also requests the retry and clears the
				// device id and key, so the retry starts without them.
				if(code == E_AUTH)
				{
							/**
							 * Retry
							 */
					eng.toRetry = true;
					Meta.Net n = eng.m.u.net;
					n.devId = null;
					n.pubKey = null;
				}
				throw new OSEException(-12038, new Integer(code), text);
			// Warnings, info and unknown message types are ignored.
			case T_WARNING: break;
			case T_INFO: break;
		}
	}
}
