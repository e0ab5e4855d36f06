/*
 * Holds the sync engine's metadata in a global descriptor (users, plugins) and a per-user
 * descriptor (databases, publications, snapshots). Mutators keep the linked lookup structures
 * consistent and set dirty flags that record which descriptor needs saving. The osp accessors load
 * plugin handlers and open database handles lazily on first use, passing the user's name and
 * password. Before opening, they may hand a pending shared connection to a plugin. clean() closes
 * loaded plugin handlers and leaves g and u null, so no lookup or mutator may run after it.
 */
package oracle.opensync.ose;

import java.util.Hashtable;

import oracle.opensync.osp.Database;
import oracle.opensync.osp.PluginException;
import oracle.opensync.util.LinkedIterator;
import oracle.opensync.util.LinkedList;
import oracle.opensync.util.LinkedNode;
import oracle.opensync.util.ObjectList;
import oracle.opensync.util.SecureString;
import oracle.opensync.util.StringList;
import oracle.opensync.util.Utils;

class Meta implements OSEExceptionConstants {
    boolean hasBGPubs = true;
    Engine eng;
    GlobalDesc g;
    UserDesc u;
    MData m;
    // database name -> connection to share (Boolean means share without a connection object)
    Hashtable sc;
    /**
     * Dirty flags: saveG covers the global descriptor and saveU the user descriptor. Mutators set
     * them; in the code shown only clean() resets them.
     */
    boolean saveG;
    boolean saveU;
    /**
     * Whether the password is kept with the user descriptor; it decides whether a password change
     * marks the user descriptor dirty.
     */
    boolean saveP;

    Meta(Engine eng) {
        this.eng = eng;
        g = new GlobalDesc();
        u = new UserDesc();
        m = new MData();
    }

    void addDB(DB db) {
        u.dbs.add(db);
        saveU = true;
    }

    void addPlugin(Plugin plugin) {
        g.plugins.add(plugin);
        saveG = true;
    }

    void addPub(Pub pub) {
        u.pubs.add(pub);
        saveU = true;
    }

    void addSnap(Snap snap) {
        Pub pub = snap.pub;
        pub.snaps.addLast(snap);
        pub.byName.put(snap.name, snap);
        // Keyed by the boxed id so getSnap(int) and delSnap find the same entry; a second snapshot
        // with an equal id replaces the first in this table.
        u.snaps.put(new Integer(snap.id), snap);
        saveU = true;
    }

    void addUser(User user) {
        // Tracks the highest file id seen, starting at -1; adding users with ids 3 then 1 leaves
        // it at 3.
        if (user.fileId > g.maxFileId) {
            g.maxFileId = user.fileId;
        }
        g.users.add(user);
        saveG = true;
    }

    void checkChangePwd() {
        // A pending new password replaces the current one, and the old secure string is cleared
        // first so its characters do not linger.
        if (u.newPwd != null) {
            if (u.pwd != null) {
                u.pwd.clear();
            }
            u.pwd = u.newPwd;
            u.newPwd = null;
            if (saveP) {
                saveU = true;
            }
        }
    }

    void clean() throws Exception {
        g.clean();
        g = null;
        u = null;
        saveG = false;
        saveU = false;
    }

    void delPub(Pub pub) {
        // Every snapshot of the publication is dropped from the user-wide id table, because the
        // table would otherwise still resolve ids of a removed publication.
        for (LinkedIterator i = pub.snaps.iterator(); i.hasNext();) {
            Snap snap = (Snap) i.next();
            u.snaps.remove(new Integer(snap.id));
        }
        u.pubs.remove(pub);
        if (u.selPubs != null) {
            u.selPubs.remove(pub);
        }
        saveU = true;
    }

    void delSnap(Snap snap) {
        Pub pub = snap.pub;
        pub.snaps.remove(snap);
        pub.byName.remove(snap.name);
        u.snaps.remove(new Integer(snap.id));
        saveU = true;
    }

    StringList getBGPubs(String dbName) {
        // Returns null for an unknown database name, otherwise the names of publications bound to
        // that exact DB object, which may be an empty list.
        DB db = getDB(dbName);
        if (db == null) {
            return null;
        }
        StringList names = new StringList(2);
        for (int i = 0; i < u.pubs.size(); i++) {
            Pub pub = (Pub) u.pubs.get(i);
            if (pub.db == db) {
                names.add(pub.name);
            }
        }
        return names;
    }

    DB getDB(String name) {
        int n = u.dbs.size();
        for (int i = 0; i < n; i++) {
            DB db = (DB) u.dbs.get(i);
            // Case-insensitive, and the first match wins; a null name throws NullPointerException.
            if (name.equalsIgnoreCase(db.name)) {
                return db;
            }
        }
        return null;
    }

    Plugin getPlugin(int id) {
        int n = g.plugins.size();
        for (int i = 0; i < n; i++) {
            Plugin plugin = (Plugin) g.plugins.get(i);
            if (id == plugin.id) {
                return plugin;
            }
        }
        return null;
    }

    Pub getPub(int id) {
        int n = u.pubs.size();
        for (int i = 0; i < n; i++) {
            Pub pub = (Pub) u.pubs.get(i);
            if (id == pub.id) {
                return pub;
            }
        }
        return null;
    }

    Pub getPub(String name) {
        int n = u.pubs.size();
        for (int i = 0; i < n; i++) {
            Pub pub = (Pub) u.pubs.get(i);
            if (name.equalsIgnoreCase(pub.name)) {
                return pub;
            }
        }
        return null;
    }

    Snap getSnap(int id) {
        return (Snap) u.snaps.get(new Integer(id));
    }

    User getUser(String name) {
        int n = g.users.size();
        for (int i = 0; i < n; i++) {
            User user = (User) g.users.get(i);
            if (name.equalsIgnoreCase(user.name)) {
                return user;
            }
        }
        return null;
    }

    void load(Plugin plugin) throws Exception {
        if (plugin.h == null) {
            plugin.load(u);
        }
    }

    Database ospDB(DB db) throws Exception {
        // A sharing entry is consumed once per database name. The plugin is loaded before its
        // capability is checked because supportsConnSharing is only filled in by Plugin.load.
        if (sc != null && sc.size() != 0) {
            Object connInfo = sc.get(db.name);
            if (connInfo != null) {
                oracle.opensync.osp.Plugin ospPlugin = ospPlugin(db);
                if (!db.p.supportsConnSharing) {
                    throw new OSEException(-12011,
                            null, new Exception("Plugin " + db.p.cls + " does not support connection sharing"));
                }
                if (connInfo instanceof Boolean) {
                    ospPlugin.shareConnection(db.name, null);
                } else {
                    ospPlugin.shareConnection(db.name, connInfo);
                }
                sc.remove(db.name);
                // Dropping the handle forces the open below, so the database is reopened over the
                // shared connection.
                db.h = null;
            }
        }
        if (db.h == null) {
            db.open(u);
            // The handle gets callback(0, null) only while the engine stage is from 1 to 5.
            if (eng.stg > 0 && eng.stg <= 5) {
                db.h.callback(0, null);
            }
        }
        return db.h;
    }

    Database ospDB(Pub pub) throws Exception {
        return ospDB(pub.db);
    }

    Database[] ospDBs() throws Exception {
        int n = u.dbs.size();
        // Databases are opened in list order; an exception from any of them ends the call with no
        // array returned.
        Database[] dbs = new Database[n];
        for (int i = 0; i < n; i++) {
            dbs[i] = ospDB((DB) u.dbs.get(i));
        }
        return dbs;
    }

    oracle.opensync.osp.Plugin ospPlugin(DB db) throws Exception {
        return ospPlugin(db.p);
    }

    oracle.opensync.osp.Plugin ospPlugin(Plugin plugin) throws Exception {
        if (plugin.h == null) {
            plugin.load(u);
        }
        return plugin.h;
    }

    oracle.opensync.osp.Plugin ospPlugin(Pub pub) throws Exception {
        return ospPlugin(pub.db.p);
    }

    void setSaveP(boolean saveP) {
        // Toggling the flag marks the user descriptor dirty, because the stored password must then
        // be added or removed.
        if (saveP != this.saveP) {
            saveU = true;
        }
        this.saveP = saveP;
    }

    static class DB {
        String name;
        String opt;
        Plugin p;
        Database h;

        DB(Plugin p, String name) {
            this.p = p;
            this.name = name;
        }

        void open(UserDesc userDesc) throws Exception {
            // Loads the plugin handler first if needed, passing this user's credentials.
            if (p.h == null) {
                p.load(userDesc);
            }
            h = p.h.openDatabase(name);
        }
    }

    static class GlobalDesc {
        int maxFileId = -1;
        String lastUser;
        ObjectList users;
        ObjectList plugins;

        GlobalDesc() {
            users = new ObjectList(1);
            plugins = new ObjectList(1);
        }

        /**
         * Closes each loaded handler but leaves the h fields set.
         */
        public void clean() throws PluginException {
            int n = plugins.size();
            for (int i = 0; i < n; i++) {
                Plugin plugin = (Plugin) plugins.get(i);
                if (plugin.h != null) {
                    plugin.h.close();
                }
            }
        }
    }

    static class Net {
        String url;
        String fullUrl;
        String proxy;
        String pubKey;
        SecureString devId;
    }

    /**
     * Describes one plugin by id and implementation class name. h is the loaded handler, and the
     * capability flags hold meaningful values only after load().
     */
    static class Plugin {
        int id;
        String cls;
        String defDB;
        oracle.opensync.osp.Plugin h;
        boolean supportsBlobs;
        boolean supportsQueues;
        boolean supportsConnSharing;

        Plugin(int id, String cls) {
            this.id = id;
            this.cls = cls;
        }

        /**
         * Instantiates the class by name through its no-argument constructor. It passes init the
         * user name and a character copy of the password, then wipes that copy. The default
         * database name and the capability flags are cached from the handler.
         */
        void load(UserDesc userDesc) throws Exception {
            try {
                h = (oracle.opensync.osp.Plugin) Class.forName(cls).newInstance();
                char[] chars = null;
                if (userDesc.pwd != null) {
                    chars = userDesc.pwd.getChars();
                }
                h.init(userDesc.name, chars);
                if (chars != null) {
                    Utils.clear(chars);
                }
                defDB = h.defaultDBName();
                supportsBlobs = h.supportsBlobs();
                supportsQueues = h.supportsQueues();
                supportsConnSharing = h.supportsConnSharing();
            } catch (ClassNotFoundException ex) {
                // A missing class fails before h is assigned; any other failure resets h to null,
                // so the next access tries to load again.
                throw new OSEException(-12044, cls, ex);
            } catch (Exception ex) {
                h = null;
                throw new OSEException(-12100, cls, ex);
            }
        }
    }

    static class Pub {
        int id;
        String name;
        DB db;
        long trSeq;
        LinkedList snaps;
        Hashtable byName;

        Pub(DB db, int id, String name) {
            this.db = db;
            this.id = id;
            this.name = name;
            // -1 is the starting transaction sequence value.
            trSeq = -1;
            snaps = new LinkedList();
            byName = new Hashtable();
        }

        Snap getSnap(String name) {
            // Unlike Meta.getPub(String), this lookup is case-sensitive because it is a plain
            // Hashtable key match.
            return (Snap) byName.get(name);
        }
    }

    /**
     * Extends LinkedNode so a snapshot can sit in its publication's snaps linked list.
     */
    static class Snap extends LinkedNode {
        int id;
        Pub pub;
        String name;
        boolean readOnly;
        boolean clientWins;

        Snap(Pub pub, int id, String name) {
            this.pub = pub;
            this.id = id;
            this.name = name;
        }
    }

    static class User {
        String name;
        int fileId;

        User(String name, int fileId) {
            this.name = name;
            this.fileId = fileId;
        }
    }

    static class UserDesc {
        int fileId;
        String name;
        String appRoot;
        SecureString pwd;
        SecureString newPwd;
        Net net;
        ObjectList dbs;
        ObjectList pubs;
        ObjectList selPubs;
        Hashtable snaps;

        UserDesc() {
            // -1 until a file id is assigned.
            fileId = -1;
            dbs = new ObjectList(4);
            pubs = new ObjectList(4);
            snaps = new Hashtable();
            net = new Net();
        }
    }
}
