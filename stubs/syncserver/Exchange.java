/*
 * Part of the stand-in for the sync server, written for this project's tests and tries (not part of
 * the app): one sync with one client. It applies the records that the client uploads to the store
 * (each snapshot id maps to a store table for that user), then sends every table of the store that
 * is not a sync_ table, in one transaction, as "<database>.<table>": a table that the client holds
 * already is truncated and refilled, any other is created with its columns first. Tables listed in
 * sync_updatable go down updatable, so that the client's changes to them come up at its next sync.
 */
package syncserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Exchange {

	private static final int PUB_ID = 1;
	private static final int PLUGIN_ID = 1;
	private static final String PLUGIN = "oracle.opensync.plugins.sqlite.SqlitePlugin";
	/** Column states, two bits a column: a value, or null. */
	private static final int VALUE = 1;
	private static final int NULL = 2;
	private static final int CHUNK = 8192;

	private final Connection db;
	private final String database;
	private String user;
	/** The snapshot ids that the client holds: it names each one in its upload. */
	private final Set<Integer> held = new HashSet<>();
	private int received;

	Exchange(Connection db, String database) {
		this.db = db;
		this.database = database;
	}

	/**
	 * A store table's columns as the client's plugin takes them; their names go down in upper case,
	 * as a server's dictionary names them, since the app reads its cursors by those names.
	 */
	private class Table {
		final String name;
		final List<String> cols = new ArrayList<>();
		final List<String> defs = new ArrayList<>();
		final List<Boolean> pk = new ArrayList<>();
		final List<Boolean> blob = new ArrayList<>();
		final List<Boolean> raw = new ArrayList<>();

		Table(String name) throws SQLException {
			this.name = name;
			List<String> keys = new ArrayList<>();
			try (PreparedStatement ps = db.prepareStatement("SELECT name, type, \"notnull\", dflt_value, pk FROM pragma_table_info(?)")) {
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String type = rs.getString(2).toUpperCase();
						cols.add(rs.getString(1));
						defs.add(rs.getString(1).toUpperCase() + " " + rs.getString(2) + (rs.getBoolean(3) ? " NOT NULL" : "")
								+ (rs.getString(4) != null ? " DEFAULT (" + rs.getString(4) + ")" : ""));
						pk.add(rs.getInt(5) > 0);
						blob.add(type.startsWith("BLOB") || type.startsWith("CLOB"));
						raw.add(type.startsWith("RAW") || type.startsWith("LONG RAW"));
						if (rs.getInt(5) > 0)
							keys.add(rs.getString(1).toUpperCase());
					}
				}
			}
			defs.add("PRIMARY KEY(" + String.join(",", keys) + ")");
		}

		byte[] definition() throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (String def : defs)
				Frames.writeValue(out, def.getBytes(UTF_8));
			return out.toByteArray();
		}
	}

	byte[] run(Frames.In in) throws Exception {
		Table table = null;
		while (in.next())
			if (in.op == 'A')
				user = Frames.In.string(in.fields);
			else if (in.op == 'T') {
				int snapId = in.fields.readInt();
				held.add(snapId);
				Object name = value("SELECT table_name FROM sync_snap WHERE user_name = ? AND snap_id = ?", user, snapId);
				table = name != null ? new Table((String) name) : null;
			} else if ((in.op == 'I' || in.op == 'U' || in.op == 'D') && table != null)
				apply(table, in);
		return download();
	}

	/** An insert or update comes with all columns and replaces the row; a delete with its key. */
	private void apply(Table t, Frames.In in) throws Exception {
		int op = in.op;
		DataInputStream f = in.fields;
		f.readInt(); // server version
		f.readInt(); // client version
		int n = t.cols.size();
		byte[] states = f.readNBytes(n + 3 >> 2);
		int[] state = new int[n];
		Object[] v = new Object[n];
		for (int i = 0; i < n; i++) {
			state[i] = states[i >> 2] >> ((i & 3) << 1) & 3;
			if (state[i] == VALUE && !t.blob.get(i)) {
				byte[] b = Frames.readValue(f);
				v[i] = t.raw.get(i) ? b : new String(b, UTF_8);
			}
		}
		// each blob's data follows in 'b' frames, the last one empty
		for (int i = 0; i < n; i++)
			if (state[i] == VALUE && t.blob.get(i)) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				while (in.next() && in.data.length > 0)
					b.write(in.data);
				v[i] = b.toByteArray();
			}
		List<String> cols = new ArrayList<>();
		List<Object> args = new ArrayList<>();
		for (int i = 0; i < n; i++)
			if (op == 'D' ? t.pk.get(i) : state[i] != 0) {
				cols.add("\"" + t.cols.get(i) + "\"" + (op == 'D' ? " = ?" : ""));
				args.add(v[i]);
			}
		if (op == 'D')
			update("DELETE FROM \"" + t.name + "\" WHERE " + String.join(" AND ", cols), args.toArray());
		else
			update("INSERT OR REPLACE INTO \"" + t.name + "\"(" + String.join(", ", cols) + ") VALUES("
					+ String.join(", ", Collections.nCopies(cols.size(), "?")) + ")", args.toArray());
		received++;
	}

	/**
	 * One transaction of the one publication, with an id above the last one that this user got,
	 * after a message frame: the client takes an unencrypted reply that starts with one.
	 */
	private byte[] download() throws Exception {
		Object last = value("SELECT tr_id FROM sync_user WHERE user_name = ?", user);
		long trId = Math.max(System.currentTimeMillis(), last != null ? ((Number) last).longValue() + 1 : 0);
		update("INSERT OR REPLACE INTO sync_user VALUES(?, ?)", user, trId);
		Object top = value("SELECT MAX(snap_id) FROM sync_snap WHERE user_name = ?", user);
		int next = Math.max(top != null ? ((Number) top).intValue() : 0, held.stream().mapToInt(Integer::intValue).max().orElse(0));

		Frames.Out out = new Frames.Out();
		out.frame('E', (byte) 2, 0, "");
		out.frame('L', PLUGIN_ID, PLUGIN);
		out.frame('Z', PUB_ID, trId, (byte) 1);
		List<String> names = new ArrayList<>();
		try (ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT LIKE 'sync\\_%' ESCAPE '\\' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' ORDER BY name")) {
			while (rs.next())
				names.add(rs.getString(1));
		}
		for (String name : names) {
			Table t = new Table(name);
			Object snapId = value("SELECT snap_id FROM sync_snap WHERE user_name = ? AND table_name = ?", user, name);
			if (snapId != null && held.contains(((Number) snapId).intValue())) {
				out.frame('T', ((Number) snapId).intValue());
				out.frame('P');
			} else {
				update("INSERT OR REPLACE INTO sync_snap VALUES(?, ?, ?)", user, name, ++next);
				boolean updatable = value("SELECT 1 FROM sync_updatable WHERE table_name = ? COLLATE NOCASE", name) != null;
				out.frame('T', next, PUB_ID, database, database + "." + name, PLUGIN_ID, (byte) (updatable ? 0 : 1));
				out.frame('C', t.definition());
			}
			rows(t, out);
		}
		out.frame('z', PUB_ID, trId, (byte) 1);
		System.out.println("sync server: " + user + ": " + received + " records in, " + names.size() + " tables out");
		return out.close();
	}

	/** Each row as an insert; blob values follow the record in 'b' frames, the last one empty. */
	private void rows(Table t, Frames.Out out) throws Exception {
		int n = t.cols.size();
		try (ResultSet rs = db.createStatement().executeQuery("SELECT * FROM \"" + t.name + "\"")) {
			while (rs.next()) {
				byte[] states = new byte[n + 3 >> 2];
				ByteArrayOutputStream values = new ByteArrayOutputStream();
				List<byte[]> blobs = new ArrayList<>();
				for (int i = 0; i < n; i++) {
					byte[] b;
					if (t.blob.get(i) || t.raw.get(i))
						b = rs.getBytes(i + 1);
					else {
						String s = rs.getString(i + 1);
						b = s != null ? s.getBytes(UTF_8) : null;
					}
					states[i >> 2] |= (b != null ? VALUE : NULL) << ((i & 3) << 1);
					if (b != null && t.blob.get(i))
						blobs.add(b);
					else if (b != null)
						Frames.writeValue(values, b);
				}
				out.frame('I', 0, 0, states, values.toByteArray());
				for (byte[] b : blobs) {
					for (int off = 0; off < b.length; off += CHUNK)
						out.frame('b', Arrays.copyOfRange(b, off, Math.min(b.length, off + CHUNK)));
					out.frame('b');
				}
			}
		}
	}

	private Object value(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	private void update(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
	}
}
