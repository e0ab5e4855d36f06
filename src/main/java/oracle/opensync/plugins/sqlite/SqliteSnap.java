/*
 * Manages one synchronized snapshot table in a SQLite database: it keeps the column definitions,
 * the primary-key and blob column indexes and the per-column type flags, and it builds the SQL
 * that works on the table. A new snapshot is built from a serialized list of column definitions,
 * which is parsed, then turned into CREATE TABLE statements and, for updatable snapshots, trigger
 * SQL. A stored snapshot is rebuilt from a cursor row instead. Updatable snapshots get a companion
 * stamp table (prefix ST_PFX) that holds one row per changed key with a one-letter state, a
 * priority and two version numbers. The triggers keep that table current on local inserts, updates
 * and deletes, and the generated SELECT joins the two tables to read pending changes.
 */
package oracle.opensync.plugins.sqlite;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import oracle.opensync.db.DBCursor;
import oracle.opensync.util.Debug;
import oracle.opensync.util.IntList;
import oracle.opensync.util.PlatformFactory;

class SqliteSnap implements SqliteExceptionConstants
{
    // attribute flags
    private static final int A_PK = 0x01;
    private static final int A_BLOB = 0x02;
    private static final int A_DATE = 0x04;
    private static final int A_BINARY = 0x08;

    /**
     * Stamp table name prefix and its columns: state letter, priority, and the two version numbers
     * written by the *Ver statements.
     */
    static final String ST_PFX = "OSE_ST$";
    static final String ST_COL = "OSE$STATE";
    static final String PRIO_COL = "OSE$PRIO";
    static final String SVER_COL = "OSE$SVER";
    static final String CVER_COL = "OSE$CVER";

    static final String COL_SEP = ", ";
    static final String TS_FMT = "%Y-%m-%d %H:%M:%f";
    static final String ROWID_COL = "_ROWID_";

    /**
     * DML codes 0-2 in makeUpdStmt act on the snapshot table and codes 3-5 act on the stamp table.
     */
    static final int DML_CNT = 3;
    static final int TRIG_CNT = 4;

    // snapshot meta types
    static final int MT_NONE = 0;
    static final int MT_INDEXES = 1;
    static final int MT_SCRIPTS = 2;

    static final String INDEX_SNAP = "C$ALL_INDEXES";
    static final String SCRIPT_SNAP = "C$SCRIPTS";

    // class members
    SqliteDB db;
    int snapId;
    int pubId;
    public String name;
    int flags;
    boolean readOnly;
    /**
     * Trigger CREATE statements and matching DROP statements, four of each, in the order AI, AD,
     * AUPK, AU; null for read-only snapshots.
     */
    Vector crCC;
    Vector drCC;
    boolean needCC;
    int metaType;
    /**
     * cols holds column names as written, including any quotes; uCols caches their unquoted forms
     * and is filled lazily by getUCol.
     */
    String[] cols;
    String[] uCols;
    byte[] attrs;
    /**
     * Indexes into cols, in primary-key clause order; blobCols stays null when no column is BLOB
     * or CLOB.
     */
    IntList pkCols;
    IntList blobCols;
    boolean hasRecs;

    // class constructors
    SqliteSnap(SqliteDB db, int snapId, int pubId, String snapName,
               int snapFlags, byte[] colDef)
        throws Exception
    {
        // colDef is a serialized string list: one definition per column, then a final PRIMARY
        // KEY(...) clause.
        this.db = db;
        this.snapId = snapId;
        this.pubId = pubId;
        this.name = snapName;
        this.flags = snapFlags;
        // Bit 0 of the flags marks a read-only snapshot, which gets no stamp table and no
        // triggers.
        this.readOnly = (snapFlags & 1) != 0;

        // parse column definitions
        Vector colDefs = SqliteUtils.readStrings(
            new ByteArrayInputStream(colDef));
        // Must run before the trigger and table builders, because they read cols, pkCols and
        // attrs.
        parseColDef(colDefs);

        // add triggers for snapshots that are updatable
        if (!readOnly)
        {
            // Only the SQL text is built here; the triggers are not executed in this constructor.
            crCC = makeCreateTriggers();
            drCC = makeDropTriggers();
            needCC = true;
        }

        // set meta type and set in flags
        if (snapName.equals(INDEX_SNAP))
            metaType = MT_INDEXES;
        else if (snapName.equals(SCRIPT_SNAP))                   
            metaType = MT_SCRIPTS;
        else                   
            metaType = MT_NONE;
        // metaType must be set before makeCreateTables, which adds a state column to meta
        // snapshots. Example: MT_SCRIPTS gives flags | 0x02000000.
        this.flags |= metaType << 24;

        // create tables
        db.executeBatch(db.conn, makeCreateTables(colDefs));
    }

    /**
     * Rebuilds a stored snapshot from cursor columns 1-8; uCols is not filled here, so getUCol
     * allocates it on first use.
     */
    SqliteSnap(SqliteDB db, DBCursor cur)
        throws Exception
    {
        this.db = db;

        // retrieve snapshot attributes:
        // id, pub id, name, columns, column attributes, flags, create/drop trigg.
        snapId = cur.getInt(1);
        pubId = cur.getInt(2);
        name = cur.getString(3);
        String colStr = cur.getString(4);
        if (colStr == null) 
            throw new SqliteException(-13002, name);
        // The column string is comma-separated, the form produced by makeColStr.
        cols = PlatformFactory.getInstance().splitString(colStr, ",");
        attrs = cur.getBytes(5);
        // attrs must hold exactly one flag byte per column, or the stored row is rejected.
        if ((attrs == null) || (attrs.length != cols.length))
            throw new SqliteException(-13002, name);
        flags = cur.getInt(6);
        readOnly = ((flags & 1) != 0);
        metaType = flags >>> 24;

        // retrieve the creation and deletion triggers
        if (!readOnly)
        {
            // Columns 7 and 8 hold the serialized create and drop trigger lists, which are read
            // only for updatable snapshots.
            crCC = SqliteUtils.readStrings(cur.getBlob(7).getInputStream());
            drCC = SqliteUtils.readStrings(cur.getBlob(8).getInputStream());
        }

        // add primary key column to set
        pkCols = new IntList(4);
        // Rebuilds pkCols and blobCols from the stored A_PK and A_BLOB bits, so pkCols follows
        // column order here rather than key clause order.
        for (int idx = 0; idx < cols.length; idx++)
        {
            if (isPKCol(idx))
                pkCols.add(idx);

            // add blob column to set
            if (isBlobCol(idx))
            {
                if (isPKCol(idx))
                    throw new SqliteException(-13007, name, cols[idx]);
                if (blobCols == null)
                    blobCols = new IntList(4);
                blobCols.add(idx);
            }
        }
    }

    // private utility methods
    private void addBeginTrigg(StringBuffer buf, String code, String when)
    {
        addBeginTrigg(buf, code, when, false);
    }

    /**
     * Writes the trigger header "CREATE TRIGGER OSETRIGG_<code>$<name> <when>". With ofCols and
     * keys a, b it adds " OF a, b" and "WHEN NEW.a <> OLD.a OR NEW.b <> OLD.b", so the trigger
     * fires only when a key value really changes.
     */
    private void addBeginTrigg(StringBuffer buf, String code, String when,
                               boolean ofCols)
    {
        buf.append("CREATE TRIGGER OSETRIGG_");
        buf.append(code);
        buf.append('$');
        buf.append(name);
        buf.append(' ');
        buf.append(when);

        // if required, add of columns clause
        int pkCnt = pkCols.size();
        if (ofCols)
        {
            buf.append(" OF ");
            for (int idx = 0; idx < pkCnt; idx++)
            {
                if (idx != 0)
                    buf.append(COL_SEP);
                buf.append(cols[pkCols.get(idx)]);
            }
        }

        buf.append(" ON ");
        buf.append(name);
        buf.append(" FOR EACH ROW");
        if (ofCols)
        {
            buf.append(" WHEN ");
            for (int idx = 0; idx < pkCnt; idx++)
            {
                String colName = cols[pkCols.get(idx)];
                if (idx != 0)
                    buf.append(" OR ");
                buf.append("NEW");
                buf.append('.');
                buf.append(colName);
                buf.append(" <> ");
                buf.append("OLD");
                buf.append('.');
                buf.append(colName);
            }
        }
        buf.append(" BEGIN ");
    }

    /**
     * The trigger name must match the one made by addBeginTrigg for the same code.
     */
    private void addDropTrigg(StringBuffer buf, String code)
    {
        buf.append("DROP TRIGGER IF EXISTS OSETRIGG_");
        buf.append(code);
        buf.append('$');
        buf.append(name);
        buf.append(';');
    }

    private void addEndTrigg(StringBuffer buf)
    {
        buf.append(" END;");
    }

    /**
     * Moves the finished statement into the list and empties the buffer, so one buffer can build
     * several statements in turn.
     */
    private void addSql(StringBuffer buf, Vector ccList)
    {
        ccList.addElement(buf.toString());
        buf.setLength(0);
    }

    /**
     * Adds a stamp row for the key taken from alias (NEW or OLD) with the given state. OR IGNORE
     * keeps any existing stamp row, so the UPDATE that follows can derive the new state from the
     * old one.
     */
    private void addTriggInsTxt(StringBuffer buf, String alias, char state)
    {
        int idx;
        int pkCnt;
        buf.append("INSERT OR IGNORE INTO ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('(');
        pkCnt = pkCols.size();
        for (idx = 0; idx < pkCnt; idx++)
        {
            buf.append(cols[pkCols.get(idx)]);
            buf.append(COL_SEP);
        }
        buf.append(ST_COL);
        buf.append(") VALUES(");
        for (idx = 0; idx < pkCnt; idx++)
        {
            buf.append(alias);
            buf.append('.');
            buf.append(cols[pkCols.get(idx)]);
            buf.append(COL_SEP);
        }
        buf.append('\'');
        buf.append(state);
        buf.append('\'');
        buf.append("); ");
    }

    /**
     * Rewrites the state of the stamp row whose key matches alias, using "CASE state <expr> END".
     * Example: expr "WHEN 'D' THEN 'U' ELSE 'I'" turns D into U and every other state into I.
     */
    private void addTriggUpdTxt(StringBuffer buf, String expr, String alias)
    {
        buf.append("UPDATE ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append(" SET ");
        buf.append(ST_COL);
        buf.append(" = (CASE ");
        buf.append(ST_COL);
        buf.append(' ');
        buf.append(expr);
        buf.append(" END) WHERE ");

        int pkCnt = pkCols.size();
        for (int idx = 0; idx < pkCnt; idx++)
        {
            String colName = cols[pkCols.get(idx)];
            if (idx != 0)
                buf.append(" AND ");
            buf.append(ST_PFX);
            buf.append(name);
            buf.append('.');
            buf.append(colName);
            buf.append(" = ");
            buf.append(alias);
            buf.append('.');
            buf.append(colName);
        }
        buf.append(";");
    }

    /**
     * Returns the snapshot CREATE TABLE and, for updatable snapshots, the stamp CREATE TABLE as a
     * second entry.
     */
    private Vector makeCreateTables(Vector colDef)
    {
        int colCnt = colDef.size();
        // The definitions must be exactly the parsed columns plus the trailing key clause.
        Debug.check(colCnt == cols.length + 1);
        Vector ccList = new Vector(2);
        StringBuffer buf = new StringBuffer(256); 
        // This local pkCols is the PRIMARY KEY clause text; this.pkCols is the list of key column
        // indexes.
        String pkCols = (String) colDef.elementAt(this.cols.length); 
        int pkCnt = this.pkCols.size();
        int idx;

        // add create table for snapshot
        buf.append("CREATE TABLE ");
        buf.append(name);
        buf.append('(');
        for (idx = 0; idx < this.cols.length; idx++)
        {
            if (idx != 0)
                buf.append(COL_SEP);
            // Column definitions are copied as given, so the declared types reach SQLite
            // unchanged.
            buf.append((String) colDef.elementAt(idx));
        }
        if (metaType != MT_NONE)
        {
            buf.append(COL_SEP);
            buf.append(ST_COL);
            buf.append(" TEXT");
        }
        buf.append(COL_SEP);
        // The key clause from colDef is reused as the table constraint of both tables.
        buf.append(pkCols);
        buf.append(");");
        ccList.addElement(buf.toString());
        if (readOnly)
            return ccList;
        buf.setLength(0);

        // add create table for stamp table
        buf.append("CREATE TABLE ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('(');
        for (idx = 0; idx < pkCnt; idx++)
        {
            // Copies each key column's full definition, so stamp keys have the same names and
            // types as the snapshot keys.
            buf.append((String) colDef.elementAt(this.pkCols.get(idx)));
            buf.append(COL_SEP);
        }
        buf.append(ST_COL);
        buf.append(" TEXT");
        buf.append(COL_SEP);
        buf.append(PRIO_COL);
        // Trigger inserts set only the key and state, so new stamp rows take these defaults:
        // priority 1 and both versions 0.
        buf.append(" INTEGER DEFAULT ");
        buf.append(1);
        buf.append(COL_SEP);
        buf.append(SVER_COL);
        buf.append(" INTEGER DEFAULT ");
        buf.append(0);
        buf.append(COL_SEP);
        buf.append(CVER_COL);
        buf.append(" INTEGER DEFAULT ");
        buf.append(0);
        buf.append(COL_SEP);
        buf.append(pkCols);
        buf.append(");");
        ccList.addElement(buf.toString());

        return ccList;
    }

    private Vector makeCreateTriggers()
    {
        StringBuffer buf = new StringBuffer(256); 
        Vector ccList = new Vector(TRIG_CNT);

        // create after insert trigger code
        addBeginTrigg(buf, "AI", "AFTER INSERT");
        addTriggInsTxt(buf, "NEW", 'N');
        addTriggUpdTxt(buf, "WHEN 'D' THEN 'U' ELSE 'I'", "NEW");
        addEndTrigg(buf);
        addSql(buf, ccList);

        // create after delete trigger code
        addBeginTrigg(buf, "AD", "AFTER DELETE");
        addTriggInsTxt(buf, "OLD", 'C');
        addTriggUpdTxt(buf, "WHEN 'I' THEN 'G' ELSE 'D'", "OLD");
        addEndTrigg(buf);
        addSql(buf, ccList);

        // create after update trigger code for PK columns
        addBeginTrigg(buf, "AUPK", "AFTER UPDATE", true);
        addTriggInsTxt(buf, "OLD", 'C');
        addTriggUpdTxt(buf, "WHEN 'I' THEN 'G' ELSE 'D'", "OLD");
        addEndTrigg(buf);
        addSql(buf, ccList);

        // create after update trigger code
        addBeginTrigg(buf, "AU", "AFTER UPDATE");
        addTriggInsTxt(buf, "NEW", 'N');
        addTriggUpdTxt(buf, "WHEN 'I' THEN 'I' WHEN 'N' THEN 'I' WHEN 'G' THEN 'I' ELSE 'U'", "NEW");
        addEndTrigg(buf);
        addSql(buf, ccList);

        return ccList;
    }

    private Vector makeDropTriggers()
    {
        StringBuffer buf = new StringBuffer(128); 
        Vector ccList = new Vector(TRIG_CNT);

        addDropTrigg(buf, "AI");
        addSql(buf, ccList);
        addDropTrigg(buf, "AD");
        addSql(buf, ccList);
        addDropTrigg(buf, "AUPK");
        addSql(buf, ccList);
        addDropTrigg(buf, "AU");
        addSql(buf, ccList);
        return ccList;
    }

    /**
     * Fills cols, uCols and attrs from every definition but the last, then resolves the last
     * entry's PRIMARY KEY(...) list into pkCols. It throws when there is no column, a definition
     * is empty, a name has no type, or the key list does not match the columns.
     */
    private void parseColDef(Vector colDef)
        throws Exception
    {
        int colCnt = 0;
        String def;
        String colName;
        String colType;
        boolean isQuoted;
        int nlen;
        int idx;
        int colIdx;
        int pkCnt;
        String pkCols;

        // get user defined column list
        int ccnt = colDef.size();
        // At least one column plus the key clause is required.
        if (ccnt < 2)
            throw new SqliteException(-13002, name);

        colCnt = ccnt - 1; 
        cols = new String[colCnt]; 
        uCols = new String[colCnt]; 
        attrs = new byte[colCnt]; 

        // parse each column specification
        for (colIdx = 0; colIdx < colCnt; colIdx++)
        {
            def = ((String) colDef.elementAt(colIdx)).trim();
            if (def.length() == 0)
                throw new SqliteException(-13002, name);

            // parse out column names surrounded with quotes
            isQuoted = def.charAt(0) == '"'; 
            if (isQuoted)
            {
                // For a quoted name, nlen ends up as the name length including both quotes.
                // Example: "\"My Col\" TEXT" finds the closing quote at 6 in the substring, nlen
                // becomes 8, and the name is "\"My Col\"".
                nlen = def.substring(1).indexOf('"');
                if (nlen == -1)
                    throw new SqliteException(-13002, name);
                nlen += 2;
            }
            else
            {
                // An unquoted name ends at the first space, or at the first tab if there is no
                // space. A name with no following type fails.
                nlen = def.indexOf(' ');
                if (nlen == -1)
                    nlen = def.indexOf('\t');
                if (nlen == -1)
                    throw new SqliteException(-13002, name);
            }
            cols[colIdx] = def.substring(0, nlen);

            // parse out column/attribute type
            colType = def.substring(nlen + 1).trim().toUpperCase();
            if (colType.startsWith("BLOB")  || colType.startsWith("CLOB"))
            {
                // set the blob type attributes
                attrs[colIdx] |= A_BLOB;
                if (blobCols == null)
                    blobCols = new IntList(4);
                blobCols.add(colIdx);
            }
            else if (colType.startsWith("RAW") ||
                     colType.startsWith("LONG RAW"))
                attrs[colIdx] |= A_BINARY;
            else if (colType.startsWith("DATE") ||
                     colType.startsWith("TIME"))
                attrs[colIdx] |= A_DATE;

        }

        // extract pk column list from last column specification 
        colName = (String) colDef.elementAt(colCnt);
        if (!colName.toUpperCase().startsWith("PRIMARY KEY"))
            throw new SqliteException(-13003, name);
        // Takes the text between the first '(' and the first ')'. Example: "PRIMARY KEY(id,
        // \"Name\")" gives "id, \"Name\"".
        idx = colName.indexOf('(');
        colIdx = colName.indexOf(')');
        if ((idx == -1) || (colIdx == -1) || (idx > colIdx))
            throw new SqliteException(-13003, name);
        pkCols = colName.substring(idx + 1, colIdx);
        
        // split the pk column list string
        String[] namePair = PlatformFactory.getInstance().splitString(pkCols, ",");
        pkCnt = namePair.length;

        // add primary key column to set
        this.pkCols = new IntList(pkCnt);
        // setSize makes room so each slot can be filled with set in key clause order.
        this.pkCols.setSize(pkCnt);
        // the column search resumes after the previous key column,
        // so key columns must be listed in column order
        idx = 0;
        for (int pkIdx = 0; pkIdx < pkCnt; pkIdx++)
        {
            colName = namePair[pkIdx];
            // Key names are compared unquoted with the unquoted column names, so a quoted column
            // matches an unquoted key entry of the same spelling.
            colName = SqliteUtils.unquote(colName);
            for (; idx < colCnt; idx++)
            {
                if (colName.equals(getUCol(idx)))
                    break;
            }

            // check for error
            if (idx == colCnt)
                throw new SqliteException(-13003, name);

            // set the primary key attribute
            attrs[idx] |= A_PK;
            this.pkCols.set(pkIdx, idx);

            // reject blob primary key columns
            if ((attrs[idx] & A_BLOB) != 0)
                throw new SqliteException(-13007, name, cols[idx]);
        }
    }

    // package utility methods
    String getUCol(int idx)
    {
        // uCols is null after the cursor constructor, so it is allocated here on demand; each
        // entry is unquoted once and then cached.
        if (uCols == null)
            uCols = new String[cols.length]; 
        if (uCols[idx] == null)
            uCols[idx] = SqliteUtils.unquote(cols[idx]);
        return uCols[idx];
    }
    boolean isBinaryCol(int idx)
    {
        return ((attrs[idx] & A_BINARY) != 0);
    }

    boolean isBlobCol(int idx)
    {
        return ((attrs[idx] & A_BLOB) != 0);
    }

    boolean isDateCol(int idx)
    {
        return ((attrs[idx] & A_DATE) != 0);
    }

    boolean isPKCol(int idx)
    {
        return ((attrs[idx] & A_PK) != 0);
    }

    /**
     * Output matches the comma-separated form that the cursor constructor splits back into cols.
     */
    String makeColStr()
    {
        StringBuffer buf = new StringBuffer(128); 
        for (int idx = 0; idx < cols.length; idx++)
        {
            if (idx != 0)
                buf.append(',');
            buf.append(cols[idx]);
        }
        return buf.toString();
    }

    /**
     * Parameters are the key values in pkCols order. Meta snapshots keep the row and set its state
     * to 'D' instead of deleting it.
     */
    String makeDelete()
    {
        StringBuffer buf = new StringBuffer();
        int pkCnt = pkCols.size();
        if (metaType != MT_NONE)
        {
            buf.append("UPDATE ");
            buf.append(name);
            buf.append(" SET ");
            buf.append(ST_COL);
            buf.append(" = 'D'");
        }
        else 
        {
            buf.append("DELETE FROM ");
            buf.append(name);
        }
        buf.append(" WHERE ");

        for (int idx = 0; idx < pkCnt; idx++)
        {
            if (idx != 0)
                buf.append(" AND ");
            buf.append(cols[pkCols.get(idx)]);
            buf.append(" = ?");
        }
        return buf.toString(); 
    }

    /**
     * Removes a key's stamp row; parameters are the key values in pkCols order.
     */
    String makeDeleteVer()
    {
        StringBuffer buf = new StringBuffer(); 
        int pkCnt = pkCols.size();
        buf.append("DELETE FROM ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append(" WHERE ");

        for (int idx = 0; idx < pkCnt; idx++)
        {
            if (idx != 0)
                buf.append(" AND ");
            buf.append(cols[pkCols.get(idx)]);
            buf.append(" = ?");
        }
        return buf.toString();
    }

    /**
     * INSERT OR REPLACE overwrites any row with the same key. Parameters are every column in cols
     * order; meta snapshots set their state column to 'I' without a parameter.
     */
    String makeInsert()
    {
        StringBuffer buf = new StringBuffer(128); 

        // add fixed portion of insert
        buf.append("INSERT OR REPLACE INTO ");
        buf.append(name);
        buf.append(" (");

        // add result set columns
        int idx;
        for (idx = 0; idx < cols.length; idx++)
        {
            if (idx != 0)
                buf.append(COL_SEP);
            buf.append(cols[idx]);
        }

        // add state column for meta snapshots
        if (metaType != MT_NONE)
        {
            buf.append(COL_SEP);
            buf.append(ST_COL);
        }

        // add fixed portion of values clause
        buf.append(") VALUES (");

        // add place holders in place of result set columns 
        for (idx = 0; idx < cols.length; idx++)
        {
            if (idx != 0)
                buf.append(COL_SEP);
            buf.append('?');
        }

        // add update marker
        if (metaType != MT_NONE)
        {
            buf.append(COL_SEP);
            buf.append("'I'");
        }
        buf.append(')');
        return buf.toString(); 
    }

    /**
     * Relies on the stamp table's column order set in makeCreateTables: key columns, state,
     * priority, server version, client version. Parameters are the keys, then priority and the two
     * versions, and the state is fixed at 'C'.
     */
    String makeInsertVer()
    {
        int idx;
        int pkCnt = pkCols.size(); 
        StringBuffer buf = new StringBuffer(128); 

        // add fixed portion of insert
        buf.append("INSERT OR REPLACE INTO ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append(" VALUES(");

        // add place holders for primary key columns
        for (idx = 0; idx < pkCnt; idx++)
            buf.append("?, ");

        // add entries for stamp columns
        buf.append("'C', ?, ?, ?)");
        return buf.toString(); 
    }

    /**
     * Reads pending changes from the stamp table, left-joined to the snapshot table. Key columns
     * come from the stamp table so deleted rows still show their key; other columns are NULL for
     * them.
     */
    String makeSelect()
    {
        StringBuffer buf = new StringBuffer(128); 
        int pkCnt = pkCols.size(); 

        // add select clause and columns
        buf.append("SELECT ");

        // add each column
        for (int idx = 0; idx < cols.length; idx++)
        {
            // Only key columns get the stamp prefix, which turns "name." into "OSE_ST$name.".
            if (isPKCol(idx))
                buf.append(ST_PFX);
            buf.append(name);
            buf.append('.');
            buf.append(cols[idx]);
            buf.append(COL_SEP);
        }

        // add row id and stamp columns
        buf.append(name);
        buf.append('.');
        buf.append(ROWID_COL);
        buf.append(COL_SEP);
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('.');
        buf.append(ST_COL);
        buf.append(COL_SEP);
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('.');
        buf.append(SVER_COL);
        buf.append(COL_SEP);
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('.');
        buf.append(CVER_COL);

        // join stamp table with snapshot table
        buf.append(" FROM ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append(" LEFT OUTER JOIN ");
        buf.append(name);
        buf.append(" ON ");

        for (int idx = 0; idx < pkCnt; idx++)
        {
            if (idx != 0)
                buf.append(" AND ");
            buf.append(ST_PFX);
            buf.append(name);
            buf.append('.');
            buf.append(cols[pkCols.get(idx)]);
            buf.append(" = ");
            buf.append(name);
            buf.append('.');
            buf.append(cols[pkCols.get(idx)]);
        }

        // add where clause
        buf.append(" WHERE ");
        buf.append('(');
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('.');
        buf.append(ST_COL);
        buf.append(" = 'I' OR ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('.');
        buf.append(ST_COL);
        buf.append(" = 'U' OR ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('.');
        buf.append(ST_COL);
        buf.append(" = 'D') AND ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append('.');

        // add priority column
        buf.append(PRIO_COL);
        buf.append(" <= ?");

        return buf.toString(); 
    }

    /**
     * Parameters are the key values in pkCols order.
     */
    String makeSelectRowId()
    {
        StringBuffer buf = new StringBuffer(128); 
        int pkCnt = pkCols.size(); 
        buf.append("SELECT ");
        buf.append(ROWID_COL);
        buf.append(" FROM ");
        buf.append(name);
        buf.append(" WHERE ");
        for (int idx = 0; idx < pkCnt; idx++)
        {
            if (idx != 0)
                buf.append(" AND ");
            buf.append(cols[pkCols.get(idx)]);
            buf.append(" = ?");
        }
        return buf.toString(); 
    }

    /**
     * Codes 0-2 give insert, update and delete on the snapshot table, and 3-5 the same on the
     * stamp table; any other code raises an internal error.
     */
    String makeUpdStmt(int dmlType)
    {
        switch (dmlType)
        {
            case 0: return makeInsert(); 
            case 1: return makeUpdate(); 
            case 2: return makeDelete(); 
            case 3: return makeInsertVer(); 
            case 4: return makeUpdateVer(); 
            case 5: return makeDeleteVer(); 
            default:
            {
                // internal error: invalid DML type
                throw Debug.error("makeUpdStmt: invalid dml type: " + dmlType);
            }
        }
    }

    String makeUpdate()
    {
        StringBuffer buf = new StringBuffer(128); 
        int pkCnt = pkCols.size();

        // add fixed portion of update
        buf.append("UPDATE ");
        buf.append(name);
        buf.append(" SET ");
        
        // add modified columns
        if (pkCnt == cols.length) 
        {
            Debug.check(pkCnt > 0);
            String pkCol = cols[pkCols.get(0)]; 
            buf.append(pkCol);
            buf.append(" = ");
            buf.append(pkCol);
        }
        else
        {
            int pcIdx = 0;
            for (int idx = 0; idx < cols.length; idx++) 
            {
                // Walks the columns in order while skipping key columns, which needs pkCols sorted
                // by column index. That holds after parseColDef and after the cursor constructor.
                // idx - pcIdx counts the non-key columns already written, so a separator is added
                // only after the first. Example: key at 0, columns 1 and 2 give "c1 = ?, c2 = ?".
                if ((pcIdx < pkCnt) && (pkCols.get(pcIdx) == idx))
                    pcIdx += 1;
                else
                {
                    if (idx > pcIdx)
                        buf.append(COL_SEP);
                    buf.append(cols[idx]);
                    buf.append(" = ?");
                }
            }
        }

        // add update marker
        if (metaType != MT_NONE)
        {
            buf.append(COL_SEP);
            buf.append(ST_COL);
            buf.append(" = 'U'");
        }

        // add where clause
        buf.append(" WHERE ");

        // add primary key columns
        for (int idx = 0; idx < pkCnt; idx++) 
        {
            if (idx != 0)
                buf.append(" AND ");
            buf.append(cols[pkCols.get(idx)]);
            buf.append(" = ?");
        }
        return buf.toString(); 
    }

    /**
     * Marks a key's stamp row as synced (C). Parameters are priority, server version, client
     * version, then the keys in pkCols order.
     */
    String makeUpdateVer()
    {
        int idx;
        int pkCnt = pkCols.size(); 
        StringBuffer buf = new StringBuffer(128); 

        // add entries for stamp columns
        buf.append("UPDATE ");
        buf.append(ST_PFX);
        buf.append(name);
        buf.append(" SET ");
        buf.append(ST_COL);
        buf.append(" = 'C', ");
        buf.append(PRIO_COL);
        buf.append(" = ?");
        buf.append(COL_SEP);
        buf.append(SVER_COL);
        buf.append(" = ?");
        buf.append(COL_SEP);
        buf.append(CVER_COL);
        buf.append(" = ?");
        buf.append(" WHERE ");

        for (idx = 0; idx < pkCnt; idx++)
        {
            if (idx != 0)
                buf.append(" AND ");
            buf.append(cols[pkCols.get(idx)]);
            buf.append(" = ?");
        }
        return buf.toString(); 
    }
}
