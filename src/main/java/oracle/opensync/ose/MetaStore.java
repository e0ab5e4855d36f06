/*
 * Stores sync metadata as XML files in an "oseconf" directory under the OpenSync home. There is
 * one global file listing users and plugins, one file holding the last user's name, and one file
 * per user holding password, databases, publications with their snapshots, and network settings.
 * load parses the global and last-user files first, then picks a user and parses that user's file
 * into the same Meta object. The user handler resolves database creators and publication databases
 * against what is already loaded, so the global file must be read before the user file. save
 * writes back the global and user files when Meta's dirty flags ask for it, and the last-user file
 * when the name changed, redirecting one XMLWriter to each stream in turn.
 */
package oracle.opensync.ose;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import oracle.opensync.util.Files;
import oracle.opensync.util.LinkedIterator;
import oracle.opensync.util.LinkedList;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.SecureString;
import oracle.opensync.util.UtilException;
import oracle.opensync.util.Utils;
import oracle.opensync.util.XMLException;
import oracle.opensync.util.XMLExceptionConstants;
import oracle.opensync.util.XMLWriter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class MetaStore implements OSEExceptionConstants, XMLExceptionConstants
{
    /**
     * Each user file is named "user" plus its numeric file id plus ".xml" (see f_user).
     */
    private static final String META_DIR = "oseconf";
    private static final String F_GLOBAL = "global.xml";
    private static final String F_LASTUSER = "lastuser.xml";
    private static final String F_USER = "user";

    /**
     * The handlers and save methods below spell these element and attribute names as literals, so
     * changing a constant alone does not change the file format.
     */
    private static final String E_ROOT = "OSE";
    private static final String E_USERS = "USERS";
    private static final String E_USER = "USER";
    private static final String E_PLUGINS = "PLUGINS";
    private static final String E_PLUGIN = "PLUGIN";
    private static final String E_LASTUSER = "LASTUSER";

    private static final String E_PWD = "PASSWORD";
    private static final String E_DBS = "DATABASES";
    private static final String E_DB = "DATABASE";
    private static final String E_PUBS = "PUBLICATIONS";
    private static final String E_PUB = "PUBLICATION";
    private static final String E_SNAP = "SNAPSHOT";
    private static final String E_RDONLY = "READONLY";

    private static final String E_NET = "NETWORK";
    private static final String E_URL = "URL";
    private static final String E_PROXY = "PROXY";
    private static final String E_DEVID = "DEVICEID";
    private static final String E_PUBKEY = "PUBKEY";

    private static final String A_NAME = "name";
    private static final String A_FILEID = "file_id";
    private static final String A_CLS = "CLASS";
    private static final String A_ID = "id";
    private static final String A_CRID = "creator_id";
    private static final String A_DB = "db";

    private String dir;
    private String globalFile;
    private String userFileBase;
    private String lastUserFile;
    /**
     * One reader is reused for every parse; loadXML replaces its content and error handler before
     * each file.
     */
    private XMLReader xmlReader = PlatformFactory.getInstance().getXMLReader();
    /**
     * One writer is shared by all save methods; save points it at a fresh output stream before
     * calling each one, and the save methods assume that was done.
     */
    private XMLWriter xmlWriter = new XMLWriter();

    /**
     * Parses the global file and adds each USER and PLUGIN element to meta. Only element names are
     * checked here, not how they nest. No element may carry text.
     */
    private static class GlobalHandler extends DefaultHandler
    {
        Meta meta;
        Stack tagStack;

        GlobalHandler(Meta meta)
        {
            this.meta = meta;
            tagStack = new Stack();
        }

        @Override
        public void characters(char ch[], int start, int length)
            throws SAXException
        {
            // Whitespace between tags is ignored. Any other text raises an error naming the
            // innermost open element.
            String text = new String(ch, start, length).trim();
            if(text.length() != 0)
                throw new SAXException(new XMLException(-10221, tagStack.peek()));
            else
                return;
        }

        @Override
        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            // prefer the qualified name when the parser supplies one
            if(!qName.equals(""))
                localName = qName;
            // The stack pairs each end tag with the most recent start tag; a mismatch reports both
            // the found and the expected name.
            String tag = (String)tagStack.pop();
            if(!tag.equals(localName))
                throw new SAXException(new XMLException(-10206, localName, tag));
            else
                return;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
        {
            if(!qName.equals(""))
                localName = qName;
            tagStack.push(localName);
            // USER needs a name and an integer file_id, and PLUGIN needs an integer id and a
            // CLASS. A missing or non-numeric attribute fails through getStrAttr or getIntAttr.
            if(localName.equals("USER"))
                meta.addUser(new Meta.User(MetaStore.getStrAttr(attributes, localName, "name"), MetaStore.getIntAttr(attributes, localName, "file_id")));
            else
            if(localName.equals("PLUGIN"))
                meta.addPlugin(new Meta.Plugin(MetaStore.getIntAttr(attributes, localName, "id"), MetaStore.getStrAttr(attributes, localName, "CLASS")));
            else
            if(!localName.equals("OSE") && !localName.equals("USERS") && !localName.equals("PLUGINS"))
                throw new SAXException(new XMLException(-10222, localName));
        }
    }

    /**
     * Parses one user's file into meta.u. A publication and a snapshot are built as their elements
     * open and handed to meta when they close.
     */
    private static class UserHandler extends DefaultHandler
    {
        Meta meta;
        Stack tagStack;
        StringBuffer textBuffer;
        /**
         * The currently open snapshot and publication. They are null outside those elements, which
         * is how SNAPSHOT outside PUBLICATION and READONLY outside SNAPSHOT are rejected.
         */
        Meta.Snap snap;
        Meta.Pub pub;

        UserHandler(Meta meta)
        {
            this.meta = meta;
            tagStack = new Stack();
            textBuffer = new StringBuffer(256);
        }

        @Override
        public void characters(char ch[], int start, int length)
            throws SAXException
        {
            // SAX may split one text node into several calls, so text is collected here and
            // interpreted only at the next end tag.
            textBuffer.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            if(!qName.equals(""))
                localName = qName;
            String tag = (String)tagStack.pop();
            // Buffered text is attributed to whichever element closes next. Whitespace between
            // child elements therefore reaches handleText for that element and trims to empty,
            // while stray text is reported under the closing element.
            if(textBuffer.length() != 0)
                handleText(tag);
            if(!tag.equals(localName))
            {
                throw new SAXException(new XMLException(-10206, localName, tag));
            } else
            {
                if(tag.equals("SNAPSHOT"))
                {
                    // Clearing snap after handing it over makes a later READONLY outside any
                    // SNAPSHOT fail.
                    meta.addSnap(snap);
                    snap = null;
                    return;
                }
                if(tag.equals("PUBLICATION"))
                {
                    // Clearing pub likewise rejects a SNAPSHOT that follows a closed PUBLICATION.
                    meta.addPub(pub);
                    pub = null;
                    return;
                }
            }
        }

        public void handleText(String tag)
            throws SAXException
        {
            // The buffer is emptied first so the next element starts with no leftover text.
            String text = textBuffer.toString().trim();
            textBuffer.setLength(0);
            try
            {
                // PASSWORD and DEVICEID hold Base64 of the SecureString encoded bytes, the reverse
                // of what saveUser writes. These branches assume meta.u and meta.u.net already
                // exist.
                if(tag.equals("PASSWORD"))
                    meta.u.pwd = SecureString.fromEncoded(Utils.decodeBase64(text));
                else
                if(tag.equals("URL"))
                    meta.u.net.url = text;
                else
                if(tag.equals("PROXY"))
                    meta.u.net.proxy = text;
                else
                if(tag.equals("DEVICEID"))
                    meta.u.net.devId = SecureString.fromEncoded(Utils.decodeBase64(text));
                else
                if(tag.equals("PUBKEY"))
                    meta.u.net.pubKey = text;
                else
                if(text.length() != 0)
                    throw new SAXException(new XMLException(-10221, tag));
            }
            catch(UtilException e)
            {
                // A Base64 or SecureString decoding failure surfaces as a SAX parse error.
                throw new SAXException(e);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
        {
            if(!qName.equals(""))
                localName = qName;
            tagStack.push(localName);
            if(localName.equals("USER"))
                meta.u.name = MetaStore.getStrAttr(attributes, localName, "name");
            else
            if(localName.equals("DATABASE"))
            {
                // creator_id must match a plugin id loaded from the global file, otherwise the
                // parse fails with -12017; this is why load reads the global file first.
                int creatorId = MetaStore.getIntAttr(attributes, localName, "creator_id");
                Meta.Plugin plugin = meta.getPlugin(creatorId);
                if(plugin == null)
                    throw new SAXException(new OSEException(-12017, new Integer(creatorId)));
                meta.addDB(new Meta.DB(plugin, MetaStore.getStrAttr(attributes, localName, "name")));
            } else
            if(localName.equals("PUBLICATION"))
            {
                String dbName = MetaStore.getStrAttr(attributes, localName, "db");
                // The named database must already have been added, so DATABASES has to come before
                // PUBLICATIONS in the file, which is the order saveUser writes.
                Meta.DB db = meta.getDB(dbName);
                if(db == null)
                {
                    throw new SAXException(new OSEException(-12002, dbName));
                } else
                {
                    int id = MetaStore.getIntAttr(attributes, localName, "id");
                    String name = MetaStore.getStrAttr(attributes, localName, "name");
                    pub = new Meta.Pub(db, id, name);
                }
            } else
            if(localName.equals("SNAPSHOT"))
            {
                if(pub == null)
                {
                    throw new SAXException(new XMLException(-10210, localName, "PUBLICATION"));
                } else
                {
                    int id = MetaStore.getIntAttr(attributes, localName, "id");
                    String name = MetaStore.getStrAttr(attributes, localName, "name");
                    snap = new Meta.Snap(pub, id, name);
                }
            } else
            if(localName.equals("READONLY"))
            {
                // READONLY is a marker element; its presence alone sets the flag.
                if(snap == null)
                    throw new SAXException(new XMLException(-10210, localName, "SNAPSHOT"));
                else
                    snap.readOnly = true;
            } else
            if(!localName.equals("PASSWORD") && !localName.equals("DATABASES") && !localName.equals("PUBLICATIONS") && !localName.equals("NETWORK") && !localName.equals("URL") && !localName.equals("PROXY") && !localName.equals("PUBKEY") && !localName.equals("DEVICEID"))
                throw new SAXException(new XMLException(-10222, localName));
        }
    }

    /**
     * Reads a file whose only element is LASTUSER and stores its trimmed text as meta.g.lastUser.
     * Any other element is rejected.
     */
    private static class LastUserHandler extends DefaultHandler
    {
        Meta meta;
        StringBuffer textBuffer;

        LastUserHandler(Meta meta)
        {
            this.meta = meta;
            textBuffer = new StringBuffer(32);
        }

        @Override
        public void characters(char ch[], int start, int length)
        {
            textBuffer.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            if(!qName.equals(""))
                localName = qName;
            if(!localName.equals("LASTUSER"))
            {
                throw new SAXException(new XMLException(-10222, localName));
            } else
            {
                // Reading at the end tag uses the complete buffered text; an empty element yields
                // an empty string, not null.
                meta.g.lastUser = textBuffer.toString().trim();
                return;
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
        {
            if(!qName.equals(""))
                localName = qName;
            if(!localName.equals("LASTUSER"))
                throw new SAXException(new XMLException(-10222, localName));
            else
                return;
        }
    }


    /**
     * Only resolves paths and creates the configuration directory if it is missing; no file is
     * read here.
     */
    MetaStore()
        throws Exception
    {
        PlatformFactory factory = PlatformFactory.getInstance();
        Files files = factory.getFiles();
        dir = files.getOpenSyncHome();
        dir = files.makePath(dir, "oseconf");
        if(!files.exists(dir))
            files.mkdir(dir);
        globalFile = files.makePath(dir, "global.xml");
        userFileBase = files.makePath(dir, "user");
        lastUserFile = files.makePath(dir, "lastuser.xml");
    }

    /**
     * For example, file id 3 gives "<dir>/user3.xml".
     */
    private String f_user(int fileId)
    {
        return userFileBase + fileId + ".xml";
    }

    /**
     * A missing attribute fails in getStrAttr with -10200. A non-integer such as "abc" fails with
     * -10220, carrying the value, attribute, element and the NumberFormatException.
     */
    private static int getIntAttr(Attributes attributes, String element, String attr)
        throws SAXException
    {
        String value = getStrAttr(attributes, element, attr);
        int result;
        try
        {
            result = Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            throw new SAXException(new XMLException(-10220, new Object[] {
                value, attr, element
            }, e));
        }
        return result;
    }

    private static String getStrAttr(Attributes attributes, String element, String attr)
        throws SAXException
    {
        // SAX returns null for an absent attribute, which is turned into an error rather than
        // passed on.
        String value = attributes.getValue(attr);
        if(value == null)
            throw new SAXException(new XMLException(-10200, attr, element));
        else
            return value;
    }

    /**
     * Load XML data
     */
    private void loadXML(String path, DefaultHandler handler)
        throws Exception
    {
        // The handler serves as both content and error handler. Both the buffered and the raw
        // stream are closed in finally blocks, inner first, even when parsing throws.
        PlatformFactory factory = PlatformFactory.getInstance();
        xmlReader.setContentHandler(handler);
        xmlReader.setErrorHandler(handler);
        InputStream in = factory.getFiles().getInputStream(path);
        try
        {
            InputStream bufferedIn = factory.getBufferedInputStream(in);
            try
            {
                xmlReader.parse(new InputSource(bufferedIn));
            }
            finally
            {
                bufferedIn.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    /**
     * USERS and PLUGINS wrappers are omitted when their lists are empty, which GlobalHandler
     * accepts. The last user is not written here.
     */
    private void saveGlobal(Meta.GlobalDesc desc)
        throws Exception
    {
        xmlWriter.writeStartDocument();
        xmlWriter.writeStartElement("OSE");
        int i = desc.users.size();
        if(i != 0)
        {
            xmlWriter.writeStartElement("USERS");
            for(int j = 0; j < i; j++)
            {
                Meta.User user = (Meta.User)desc.users.get(j);
                xmlWriter.writeStartElement("USER");
                xmlWriter.writeAttribute("name", user.name);
                xmlWriter.writeAttribute("file_id", Integer.toString(user.fileId));
                xmlWriter.writeEndElement();
            }

            xmlWriter.writeEndElement();
        }
        int k = desc.plugins.size();
        if(k != 0)
        {
            xmlWriter.writeStartElement("PLUGINS");
            for(int l = 0; l < k; l++)
            {
                Meta.Plugin plugin = (Meta.Plugin)desc.plugins.get(l);
                xmlWriter.writeStartElement("PLUGIN");
                xmlWriter.writeAttribute("id", Integer.toString(plugin.id));
                xmlWriter.writeAttribute("CLASS", plugin.cls);
                xmlWriter.writeEndElement();
            }

            xmlWriter.writeEndElement();
        }
        xmlWriter.writeEndElement();
        xmlWriter.writeEndDocument();
    }

    /**
     * save calls this only after setting lastUser to the current non-null user name.
     */
    private void saveLastUser(Meta.GlobalDesc desc)
        throws Exception
    {
        xmlWriter.writeStartDocument();
        xmlWriter.writeStartElement("LASTUSER");
        xmlWriter.writeText(desc.lastUser);
        xmlWriter.writeEndElement();
        xmlWriter.writeEndDocument();
    }

    private void saveSnaps(LinkedList snaps)
        throws Exception
    {
        Meta.Snap snap;
        // The loop's update clause writes the SNAPSHOT end tag after each body, so each snapshot,
        // with its optional READONLY child, is closed before the next one opens.
        for(LinkedIterator iterator = snaps.iterator(); iterator.hasNext(); xmlWriter.writeEndElement())
        {
            snap = (Meta.Snap)iterator.next();
            xmlWriter.writeStartElement("SNAPSHOT");
            xmlWriter.writeAttribute("id", Integer.toString(snap.id));
            xmlWriter.writeAttribute("name", snap.name);
            if(snap.readOnly)
                xmlWriter.writeElement("READONLY", null);
        }

    }

    /**
     * Writes elements in the order UserHandler needs: databases before publications so each
     * publication's db name resolves. NETWORK is always written, even when all four values are
     * null.
     */
    private void saveUser(Meta.UserDesc desc, boolean savePwd)
        throws Exception
    {
        xmlWriter.writeStartDocument();
        xmlWriter.writeStartElement("USER");
        xmlWriter.writeAttribute("name", desc.name);
        // The password is written only when savePwd is set (save passes meta.saveP) and a password
        // exists. It is stored as Base64 of its encoded bytes.
        if(savePwd && desc.pwd != null)
        {
            byte encodedPwd[] = desc.pwd.getEncoded();
            xmlWriter.writeElement("PASSWORD", new String(Utils.encodeBase64(encodedPwd)));
        }
        int i = desc.dbs.size();
        if(i != 0)
        {
            xmlWriter.writeStartElement("DATABASES");
            for(int j = 0; j < i; j++)
            {
                Meta.DB db = (Meta.DB)desc.dbs.get(j);
                xmlWriter.writeStartElement("DATABASE");
                xmlWriter.writeAttribute("name", db.name);
                xmlWriter.writeAttribute("creator_id", Integer.toString(db.p.id));
                xmlWriter.writeEndElement();
            }

            xmlWriter.writeEndElement();
        }
        int k = desc.pubs.size();
        if(k != 0)
        {
            xmlWriter.writeStartElement("PUBLICATIONS");
            for(int l = 0; l < k; l++)
            {
                Meta.Pub pub = (Meta.Pub)desc.pubs.get(l);
                xmlWriter.writeStartElement("PUBLICATION");
                xmlWriter.writeAttribute("id", Integer.toString(pub.id));
                xmlWriter.writeAttribute("name", pub.name);
                xmlWriter.writeAttribute("db", pub.db.name);
                // Snapshots nest inside their PUBLICATION element, matching the handler's rule
                // that SNAPSHOT needs an open publication.
                if(pub.snaps.size() != 0)
                    saveSnaps(pub.snaps);
                xmlWriter.writeEndElement();
            }

            xmlWriter.writeEndElement();
        }
        Meta.Net net = desc.net;
        xmlWriter.writeStartElement("NETWORK");
        if(net.url != null)
            xmlWriter.writeElement("URL", net.url);
        if(net.proxy != null)
            xmlWriter.writeElement("PROXY", net.proxy);
        if(net.devId != null)
        {
            byte encodedDevId[] = net.devId.getEncoded();
            xmlWriter.writeElement("DEVICEID", new String(Utils.encodeBase64(encodedDevId)));
        }
        if(net.pubKey != null)
            xmlWriter.writeElement("PUBKEY", net.pubKey);
        xmlWriter.writeEndElement();
        // Closes USER; the NETWORK element was closed just above.
        xmlWriter.writeEndElement();
        xmlWriter.writeEndDocument();
    }

    /**
     * A null userName falls back to the recorded last user. Given names are upper-cased, so
     * "scott" and "SCOTT" are the same user, and having no name at all fails with -12003.
     */
    void load(Meta meta, String userName, SecureString pwd)
        throws Exception
    {
        PlatformFactory factory = PlatformFactory.getInstance();
        Files files = factory.getFiles();
        if(files.exists(globalFile))
        {
            loadXML(globalFile, new GlobalHandler(meta));
            // Freshly read global data matches the file, so it is not rewritten unless something
            // later sets the flag again.
            meta.saveG = false;
        }
        if(files.exists(lastUserFile))
            loadXML(lastUserFile, new LastUserHandler(meta));
        Meta.UserDesc desc = meta.u;
        desc.name = userName == null ? meta.g.lastUser : userName.toUpperCase();
        if(desc.name == null)
            throw new OSEException(-12003);
        // A known user's file is parsed and left unmarked. An unknown user gets the next file id,
        // e.g. maxFileId 2 gives user3.xml, and is marked so save creates that file.
        Meta.User user = meta.getUser(desc.name);
        if(user != null)
        {
            loadXML(f_user(user.fileId), new UserHandler(meta));
            meta.saveU = false;
        } else
        {
            user = new Meta.User(desc.name, meta.g.maxFileId + 1);
            meta.addUser(user);
            meta.saveU = true;
        }
        // save uses this id to pick which user file to write.
        meta.u.fileId = user.fileId;
        // saveP turns on when the user file already held a PASSWORD, so a stored password keeps
        // being written on save.
        if(meta.u.pwd != null)
            meta.saveP = true;
        // A supplied password replaces the loaded one and forces the user file to be rewritten.
        if(pwd != null)
        {
            desc.pwd = pwd;
            meta.saveU = true;
        }
    }

    /**
     * Writes in order: the global file if saveG, the last-user file if the current name differs,
     * and the user file if saveU. Each stream is closed in a finally block. A dirty flag is
     * cleared only after its write returns.
     */
    void save(Meta meta)
        throws Exception
    {
        PlatformFactory factory = PlatformFactory.getInstance();
        Files files = factory.getFiles();
        if(meta.saveG)
        {
            OutputStream globalOut = files.getOutputStream(globalFile);
            xmlWriter.setOutput(globalOut);
            try
            {
                saveGlobal(meta.g);
            }
            finally
            {
                globalOut.close();
            }
            meta.saveG = false;
        }
        // Comparing with the recorded name avoids rewriting the last-user file when the same user
        // logs in again.
        if(meta.u.name != null && !meta.u.name.equals(meta.g.lastUser))
        {
            meta.g.lastUser = meta.u.name;
            OutputStream lastUserOut = files.getOutputStream(lastUserFile);
            xmlWriter.setOutput(lastUserOut);
            try
            {
                saveLastUser(meta.g);
            }
            finally
            {
                lastUserOut.close();
            }
        }
        if(meta.saveU)
        {
            OutputStream userOut = files.getOutputStream(f_user(meta.u.fileId));
            xmlWriter.setOutput(userOut);
            try
            {
                saveUser(meta.u, meta.saveP);
            }
            finally
            {
                userOut.close();
            }
            meta.saveU = false;
        }
    }

}
