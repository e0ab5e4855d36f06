/*
 * Runs one sync session and the per-database compose and apply steps around it. sync() composes
 * outgoing data, gets device identity if it is missing (head), checks the user and publications
 * (initWrite), and sends metadata, auth, acks and transactions through OpcodeWriter. It then reads
 * the reply through OpcodeProcessor, saves the metadata and applies the received data. stage()
 * reports each step to the progress listener and the plugin databases and tracks the current stage
 * in stg. Unless a foreground sync is a retry or background (toRetry/isBG), it holds the fgMtx
 * mutex and pauses the background session. oseError maps every failure to an OSEException.
 */
package oracle.opensync.ose;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.opensync.osp.Database;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.SnapshotReader;
import oracle.opensync.osp.Transaction;
import oracle.opensync.syncagent.BGException;
import oracle.opensync.syncagent.BGSession;
import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.Mutex;
import oracle.opensync.util.ObjectList;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.PropertiesManager;
import oracle.opensync.util.SecureString;
import oracle.opensync.util.Transport;

class Engine implements OSEExceptionConstants {

    private static final int CHUNK = 4096;
    /**
     * stg value when no stage is running; stage() goes back to it after the end stages 5, 9 and
     * 11.
     */
    private static final int S_IDLE = -1;
    /**
     * Passed to stage() to report an error against whatever stage stg already holds, without
     * changing it.
     */
    private static final  int S_CUR = -2;

    /**
     * Volatile so that a cancel() from another thread is seen by chkCancel() in the record-writing
     * loop.
     */
    private volatile boolean isCanceled;
    private MetaStore metaStore;

    /**
     * Last stage set through stage(); used to pick the callback code sent to each database.
     */
    int stg;
    Meta m;
    Transports ts;
    OSEProgressListener _pl;
    ByteBuffer buf;
    BGSession bgSess;
    Mutex fgMtx;

    /**
     * When true, sync() skips the pause, lock and compose step, and the matching unlock and resume
     * on failure.
     */
    boolean toRetry;

    // generic sync option
    int syncDir;
    /**
     * 0 sends acks before auth, any other value sends auth first; 2 lets head() skip the identity
     * exchange, and HttpTransport uses https when it is 1.
     */
    int encType;
    int trType;
    /**
     * Passed to compose(); 0 also makes writeAll send the high-priority opcode.
     */
    int prio;
    boolean isBG;
    boolean syncApps;
    boolean syncNewPub;
    boolean forceRefresh;
    boolean pushOnly;

    // prop sync options
    boolean useFiles;
    boolean useResume;

    // internal options
    boolean setNetInfo;


    /**
     * Loads the stored metadata into m before anything reads it; initPropOptions then replaces the
     * default useFiles from the properties.
     */
    Engine(String path, SecureString pwd) throws Exception {
        stg = S_IDLE;
        m = new Meta(this);
        metaStore = new MetaStore();
        metaStore.load(m, path, pwd);
        buf = new ByteBuffer();
        fgMtx = Mutex.getMutex("ose_fg_mutex");
        bgSess = new BGSession();

        syncDir = 0;
        encType = 0;
        trType = 0;
        prio = 1;
        isBG = false;
        syncApps = false;
        syncNewPub = true;
        forceRefresh = false;
        pushOnly = false;

        useFiles = false;
        setNetInfo = true;
        initPropOptions();

        ts = new Transports(this);
    }

    
    /**
     * Each database is composed again with priority 1 before apply(), framed by stages 10 and 11.
     */
    private void applyAll() throws Exception {
        stage(10);
        ObjectList dbs = m.u.dbs;
        int s = dbs.size();
        for (int i = 0; i < s; i++) {
            Meta.DB db = (Meta.DB) dbs.get(i);
            m.ospDB(db).compose(1);
            m.ospDB(db).apply();
        }
        stage(11);
    }


    private void composeAll() throws Exception {
        stage(8);
        ObjectList dbs = m.u.dbs;
        int s = dbs.size();
        for (int i = 0; i < s; i++) {
            Meta.DB db = (Meta.DB) dbs.get(i);
            m.ospDB(db).compose(prio);
        }
        stage(9);
    }


    /**
     * Does nothing when devId and pubKey are both known. Otherwise it runs one request and reply
     * on a separate transport, which is expected to fill them in. If either is still null
     * afterwards, it fails with -12104. With encType 2 the exchange is skipped and the values stay
     * missing.
     */
    private void head() throws Exception {
        Meta.Net net = m.u.net;
        if ((net.devId == null || net.pubKey == null)) {
            if (encType == 2) {
                return;
            }
            if (net.url == null) {
                throw new OSEException(-12033);
            }
            Transport t = ts.openForHead();
            OpcodeWriter ow = new OpcodeWriter(t.openOutputStream());
            ow.writeHead();
            ow.close(true);
            OpcodeProcessor op = new OpcodeProcessor(this, t.openInputStream());
            op.run();
            op.close();
            t.close();
            if (net.devId == null || net.pubKey == null) {
                throw new OSEException(-12104);
            }
        }
    }


    private void initPropOptions() throws Exception {
        PropertiesManager pm = PropertiesManager.getInstance();
        useResume = pm.getBoolean("OSE.RESUME");
        // OSE.RESUME implies useFiles even when OSE.FILES is false.
        useFiles = useResume || pm.getBoolean("OSE.FILES");
    }


    /**
     * Requires a user name and password, then loads each publication's trSeq from its plugin
     * database. Publications that return -1 are collected and deleted only after the loop, so the
     * list is not changed while it is walked.
     */
    private void initWrite() throws Exception {
        if (m.u.name == null) {
            throw new OSEException(-12003);
        }
        if (m.u.pwd == null) {
            throw new OSEException(-12004, m.u.name);
        }

        ObjectList pubs = m.u.pubs;
        int s = pubs.size();
        ObjectList bad = null;
        for (int i = 0; i < s; i++) {
            Meta.Pub pub = (Meta.Pub) pubs.get(i);
            pub.trSeq = m.ospDB(pub).getPubTrSeq(pub.id);
            if (pub.trSeq == -1) {
                if (bad == null) {
                    bad = new ObjectList(2);
                }
                bad.add(pub);
            }
            m.ospPlugin(pub).setBackground(isBG);
        }

        if (bad != null) {
            for (int i = 0; i < bad.size(); i++) {
                m.delPub((Meta.Pub)bad.get(i));
            }
        }
    }



    /**
     * Never returns normally: it logs e, then rethrows OSEException as is and wraps plugin errors
     * as -12011, HTTP errors as -12041 and anything else as -12039.
     */
    static void oseError(Exception e) throws OSEException {
        OSESession.logError(e);
        if (e instanceof OSEException) {
            throw (OSEException) e;
        } else if (e instanceof PluginException) {
            throw new OSEException(-12011, null, e);
        } else if (PlatformFactory.getInstance().isHttpError(e)) {
            throw new OSEException(-12041, null, e);
        } else {
            throw new OSEException(-12039, null, e);
        }
    }


    private void stage(int stage) throws OSEException {
        stage(stage, null);
    }


    /**
     * Maps the stage to a listener step and percent; for example stage 2 gives step 2 at 100
     * percent, and an unlisted code such as S_CUR reports step 0 at 0. It then notifies every
     * database with stg and e. A failing callback is only logged when an error is already being
     * reported; otherwise it is thrown through oseError.
     */
    private void stage(int stage, Exception e) throws OSEException {
        try {
            if (_pl != null) {
                int step = 0;
                int percent = 0;
                switch (stage) {
                    case 0:
                    case 8:
                        step = 1; percent = 0;
                        break;
                    case 1:
                        step = 2; percent = 0;
                        break;
                    case 2:
                        step = 2; percent = 100;
                        break;
                    case 3:
                        step = 3; percent = 0;
                        break;
                    case 4:
                        step = 3; percent = 100;
                        break;
                    case 5:
                        step = 0; percent = 100;
                        break;
                    case 9:
                        step = 1; percent = 100;
                        break;
                    case 10:
                        step = 4; percent = 0;
                        break;
                    case 11:
                        step = 4; percent = 100;
                        break;
                }
                _pl.progress(step, percent);
            }

            // S_CUR keeps stg, so the error callback names the stage that was running.
            if (stage != S_CUR) {
                stg = stage;
            }
            
            if (stg >= 0) {
                ObjectList dbs = m.u.dbs;
                int s = dbs.size();
                for (int i = 0; i < s; i++) {
                    Meta.DB db = (Meta.DB) dbs.get(i);
                    m.ospDB(db).callback(stg, e);
                }
                // 5, 9 and 11 end a sync, compose or apply run, so stg goes back to idle and a
                // later S_CUR call sends no callbacks.
                if (stg == 5 || stg == 9
                      || stg == 11) {
                    stg = S_IDLE;
                }
            }
        } catch (Exception e1) {
            if (e != null) {
                OSESession.logError(e1);
            } else {
                oseError(e1);
            }
        }
    }


    /**
     * Publications marked -1 by initWrite are skipped, and no opcode is written when none remain.
     */
    private void writeAckTrans(OpcodeWriter ow) throws Exception {
        ObjectList pubs = m.u.pubs;
        int s = pubs.size();
        Vector trs = new Vector(s);

        for (int i = 0; i < s; i++) {
            Meta.Pub pub = (Meta.Pub) pubs.get(i);
            if (pub.trSeq != -1) {
                trs.addElement(new TransAck(pub.id, pub.trSeq));
            }
        }

        if (trs.size() != 0) {
            ow.writeAckTrans(trs);
        }
    }


    /**
     * Metadata always goes first. A forced refresh sends only metadata and auth, with no acks,
     * flags or data. Otherwise the order of acks and auth depends on encType.
     */
    private void writeAll(OpcodeWriter ow) throws Exception {
        ow.writeMData(m.m);
        if (!forceRefresh) {
            if (encType != 0) {
                ow.writeAuth(m.u.name, m.u.pwd, m.u.newPwd);
                writeAckTrans(ow);
            } else {
                writeAckTrans(ow);
                ow.writeAuth(m.u.name, m.u.pwd, m.u.newPwd);
            }
        } else {
            ow.writeAuth(m.u.name, m.u.pwd, m.u.newPwd);
        }
        if (forceRefresh) {
            return;
        }

        if (prio == 0) {
            ow.writePrioHigh();
        }

        if (!syncNewPub) {
            ow.writeNoNewPub();
        }

        // selPubs, set by selectPub, limits the data sent to those publications; null sends every
        // database.
        if (m.u.selPubs == null) {
            writeData(ow);
        } else {
            writeSelPubData(ow);
        }
    }


    private void writeData(OpcodeWriter ow) throws Exception {
        ObjectList dbs = m.u.dbs;
        int s = dbs.size();
        for (int i = 0; i < s; i++) {
            Meta.DB db = (Meta.DB) dbs.get(i);
            Transaction[] trs = m.ospDB(db).getTransactions(-1,
                  1, 0);
            int s0 = trs.length;

            for (int j = 0; j < s0; j++) {
                writeTrans(db, trs[j], ow);
            }
        }
    }


    /**
     * Blobs are copied in CHUNK-sized reads until read returns -1; each blob is closed and ends
     * with an end-blob opcode. A record with blobs fails with -12018 when the database plugin does
     * not support them.
     */
    private void writeRecord(Meta.DB db, OpcodeWriter ow, Record rec) throws Exception {
        chkCancel();
        ow.writeRecord(rec);
        if (rec.blobCnt != 0) {
            if (!db.p.supportsBlobs) {
                throw new OSEException(-12018);
            }
            // Grows buf so each read can fill up to CHUNK bytes.
            buf.setSize(CHUNK);
            for (int k = 0; k < rec.blobCnt; k++) {
                InputStream bin = rec.blobs[k].getInputStream();
                int c = 0;
                for (;;) {
                    c = bin.read(buf.array(), 0, CHUNK);
                    if (c != -1) {
                        ow.writeBlob(buf.array(), 0, c);
                    } else {
                        break;
                    }
                }
                bin.close();
                ow.writeEndBlob();
            }
        }
    }


    private void writeSelPubData(OpcodeWriter ow) throws Exception {
        ObjectList pubs = m.u.selPubs;
        int s = pubs.size();
        for (int i = 0; i < s; i++) {
            Meta.Pub pub = (Meta.Pub) pubs.get(i);
            Transaction[] trs = m.ospDB(pub).getTransactions(pub.id,
                  1, 0);
            int s0 = trs.length;

            for (int j = 0; j < s0; j++) {
                writeTrans(pub.db, trs[j], ow);
            }
        }
    }


    /**
     * Every snapshot gets a begin opcode, but rows are read only for snapshots that are not
     * read-only. An unknown snapshot id fails with -12021, and the reader is closed even if
     * writing fails.
     */
    private void writeTrans(Meta.DB db, Transaction tr, OpcodeWriter ow) throws Exception {
        ow.writeBeginTrans(tr);
        for (int i = 0; i < tr.snapIds.length; i++) {
            int sid = tr.snapIds[i];
            ow.writeBeginSnap(sid);
            Meta.Snap snap = m.getSnap(sid);
            if (snap == null) {
                throw new OSEException(-12021, new Integer(sid));
            }
            if (!snap.readOnly) {
                Record rec = new Record();
                SnapshotReader r = m.ospDB(db).openReader(tr.trId, sid);
                try {
                    while (r.read(rec)) {
                        writeRecord(db, ow, rec);
                    }
                } finally {
                    r.close();
                }
            }
        }
        ow.writeEndTrans(tr);
    }


    /**
     * On failure the database gets callback 10 with the error, the same code the start used, and
     * the exception goes on to the caller.
     */
    void apply(String dbName) throws Exception {
        Meta.DB db = m.getDB(dbName);
        if (db == null) {
            throw new OSEException(-12002, dbName);
        }
        Database database = m.ospDB(db);
        try {
            database.callback(10, null);
            database.apply();
            database.callback(11, null);
        } catch (Exception e) {
            database.callback(10, e);
            throw e;
        }
    }


    /**
     * Sets the flag checked by chkCancel before cancelling open transports.
     */
    void cancel() throws Exception {
        isCanceled = true;
        ts.cancel();
    }


    void chkCancel() throws OSEException {
        if (isCanceled) {
            throw new OSEException(-12000);
        }
    }


    void close() throws Exception {
        m.clean();
    }


    void compose(String dbName) throws Exception {
        Meta.DB db = m.getDB(dbName);
        if (db == null) {
            throw new OSEException(-12002, dbName);
        }
        Database database = m.ospDB(db);
        try {
            database.callback(8, null);
            database.compose(prio);
            database.callback(9, null);
        } catch (Exception e) {
            database.callback(8, e);
            throw e;
        }
    }


    /**
     * Forces saveU on for this save only, then restores its earlier value.
     */
    void save() throws Exception {
        boolean toSaveU = m.saveU;
        m.saveU = true;
        metaStore.save(m);
        m.saveU = toSaveU;
    }


    /**
     * null clears the selection and makes the next sync send all publications. Each other name is
     * appended, and naming the same publication twice adds it twice.
     */
    void selectPub(String pubName) throws Exception {
        if (pubName == null) {
            m.u.selPubs = null;
            return;
        }
        Meta.Pub pub = m.getPub(pubName);
        if (pub == null) {
            throw new OSEException(-12019, pubName);
        }
        if (m.u.selPubs == null) {
            m.u.selPubs = new ObjectList(2);
        }
        m.u.selPubs.add(pub);
    }


    void setProgress(OSEProgressListener pl) {
        _pl = pl;
    }


    void setUserTransport(OSETransport transport) {
    }


    void shareConn(String alias, Object connObj) {
        if (m.sc == null) {
            m.sc = new Hashtable(4);
        }
        // Hashtable rejects null values, so a null connection is stored as Boolean false.
        m.sc.put(alias, (connObj != null) ? connObj : new Boolean(false));       
    }


    /**
     * Each step must run in this order. Compose comes before the stage 0 report. head and
     * initWrite must pass before the sync transport is opened. The request is fully written and
     * closed before the reply is read. Metadata is saved before stage 4. A foreground sync then
     * applies the data, unlocks fgMtx and starts the background session when any publication uses
     * it.
     */
    void sync() throws OSEException {
        try {
            isCanceled = false;
            if (!isBG && !toRetry) {
                try {
                    // A failure to pause the background session is ignored, and the sync goes on.
                    bgSess.pause();
                } catch (BGException e) {
                }
                fgMtx.lock();
                composeAll();
            }
            stage(0);

            head();
            initWrite();

            Transport t = ts.openForSync();

            stage(1);

            OpcodeWriter ow = new OpcodeWriter(t.openOutputStream());
            writeAll(ow);
            ow.close(true);

            stage(2);

            OpcodeProcessor opl = new OpcodeProcessor(this, t.openInputStream());
            try {
                stage(3);
                opl.run();
            } finally {
                opl.close();
            }
            t.close();

            m.checkChangePwd();
            metaStore.save(m);
            stage(4);
            stage(5);

            if (!isBG) {
                applyAll();
                fgMtx.unlock();
                if (m.hasBGPubs) {
                    try {
                        bgSess.start();
                    } catch (BGException e) {
                    }
                }
            }
        } catch (Exception e) {
            // Reports the error to the databases against the current stage before any unlock.
            // oseError then rethrows it as an OSEException.
            stage(S_CUR, e);
            if (!isBG && !toRetry) {
                fgMtx.unlock();
                if (m.hasBGPubs) {
                    try {
                        bgSess.resume();
                    } catch (BGException ee) {
                    }
                }
            }
            oseError(e);
        }
    }
    
}
