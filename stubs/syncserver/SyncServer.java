/*
 * A stand-in for the sync server, written for this project's tests and tries (not part of the app):
 * it answers the bundled sync client's POSTs to /mobile/Consolidator on 127.0.0.1 from its own
 * SQLite store. The store is built on first start from server.sql beside this file; its RSA key pair
 * and per-user state live in the store's sync_ tables. This file holds the settings, the HTTP side
 * and the request layers (AES with the key from the client's MAC, zlib); Exchange does the sync.
 *
 * Settings (system properties): syncserver.port (8088), syncserver.store (target/syncserver.db),
 * syncserver.sql (stubs/syncserver/server.sql), syncserver.database (mkasa: setup's lokal_dsn).
 */
package syncserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.InflaterInputStream;
import javax.crypto.Cipher;
import oracle.opensync.util.ConvAtInputStream;
import oracle.opensync.util.SecureBinary;

public class SyncServer {

	/** The client's CBC starting block and the signatures of its AES and zlib layers. */
	private static final byte[] IV = { 0x4A, 0x69, 0x6E, 0x67, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final byte[] ENC = { 'E', 'N', 'C', 0 };
	private static final byte[] ZLIB = { 'Z', 'L', 'I', 'B' };
	/** Server error code after which the client drops its device id and key and asks again. */
	static final int E_AUTH = 2001;

	private static final String OWN_TABLES =
			"CREATE TABLE sync_key(id INTEGER PRIMARY KEY, public_key BLOB, private_key BLOB);"
			+ "CREATE TABLE sync_user(user_name TEXT PRIMARY KEY, tr_id INTEGER);"
			+ "CREATE TABLE sync_snap(user_name TEXT, table_name TEXT, snap_id INTEGER, PRIMARY KEY(user_name, table_name));";

	private final int port;
	private final String store;
	private final String sql;
	private final String database;
	private Connection db;
	private KeyPair keys;
	private HttpServer http;

	/** port 0 takes a free port (see getPort); store is the SQLite file, built from sql when new. */
	public SyncServer(int port, String store, String sql, String database) {
		this.port = port;
		this.store = store;
		this.sql = sql;
		this.database = database;
	}

	public void start() throws Exception {
		// sqlite-jdbc takes a JVM whose vendor reads "The Android Project" (as a test host sets it
		// for the sync client) for a device and loads no library of its own there.
		String vendor = System.getProperty("java.vm.vendor");
		System.setProperty("java.vm.vendor", "");
		try {
			db = DriverManager.getConnection("jdbc:sqlite:" + store);
		} finally {
			System.setProperty("java.vm.vendor", vendor);
		}
		db.setAutoCommit(false);
		try (ResultSet rs = db.createStatement().executeQuery("SELECT 1 FROM sqlite_master WHERE name = 'sync_key'")) {
			if (!rs.next()) {
				db.createStatement().executeUpdate(new String(Files.readAllBytes(Paths.get(sql)), UTF_8));
				db.createStatement().executeUpdate(OWN_TABLES);
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(2048);
				KeyPair pair = gen.generateKeyPair();
				PreparedStatement ps = db.prepareStatement("INSERT INTO sync_key VALUES(1, ?, ?)");
				ps.setBytes(1, pair.getPublic().getEncoded());
				ps.setBytes(2, pair.getPrivate().getEncoded());
				ps.executeUpdate();
				db.commit();
			}
		}
		try (ResultSet rs = db.createStatement().executeQuery("SELECT public_key, private_key FROM sync_key WHERE id = 1")) {
			rs.next();
			KeyFactory kf = KeyFactory.getInstance("RSA");
			keys = new KeyPair(kf.generatePublic(new X509EncodedKeySpec(rs.getBytes(1))),
					kf.generatePrivate(new PKCS8EncodedKeySpec(rs.getBytes(2))));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/mobile/Consolidator", this::handle);
		http.start();
	}

	public void stop() throws Exception {
		http.stop(0);
		db.close();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Every answer is a 200; a failure goes to the client as an error message frame. */
	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		try {
			reply = answer(ex.getRequestBody().readAllBytes());
			db.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				db.rollback();
			} catch (Exception f) {
			}
			Frames.Out out = new Frames.Out();
			out.frame('E', (byte) 0, 1, "sync server: " + e);
			reply = out.close();
		}
		ex.sendResponseHeaders(200, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	/** Takes off the request's layers: AES (key from the MAC), then zlib; a HEAD comes bare. */
	private byte[] answer(byte[] body) throws Exception {
		InputStream in = new ByteArrayInputStream(body);
		boolean zipped = Arrays.equals(body, 0, 4, ZLIB, 0, 4);
		if (Arrays.equals(body, 0, 4, ENC, 0, 4)) {
			DataInputStream pre = new DataInputStream(in);
			pre.skipBytes(ENC.length + 4);
			Frames.In.string(pre);
			byte[] salt;
			try {
				salt = salt(Frames.In.string(pre));
			} catch (GeneralSecurityException e) {
				Frames.Out out = new Frames.Out();
				out.frame('E', (byte) 0, E_AUTH, "unknown key, ask again");
				return out.close();
			}
			in = new ConvAtInputStream(in, new SecureBinary(salt), IV);
			// the client's encId and signature come before its zlib layer
			new DataInputStream(in).readFully(new byte[8 + ENC.length]);
			zipped = true;
		}
		if (zipped) {
			new DataInputStream(in).readFully(new byte[8]);
			in = new InflaterInputStream(in);
		}
		// The first frame is 'B' in a HEAD, else the client's version data, which is not needed.
		Frames.In frames = new Frames.In(in);
		if (frames.next() && frames.op == 'B') {
			Frames.Out out = new Frames.Out();
			out.frame('B', UUID.randomUUID().toString(), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
			return out.close();
		}
		return new Exchange(db, database).run(frames);
	}

	/**
	 * The AES key: the part of the MAC after ':' is base64 of the RSA-encrypted context, which
	 * mixes "orcl", four lengths and the interleaved salt, password, sequence and new password, each
	 * 4-byte block after "orcl" XORed with the block before it. The salt is the first of the four.
	 */
	private byte[] salt(String mac) throws GeneralSecurityException {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] m = rsa.doFinal(Base64.getDecoder().decode(mac.substring(mac.indexOf(':') + 1)));
		for (int i = 4 + ((m.length - 4) / 4 - 1) * 4; i > 4; i -= 4)
			for (int j = 0; j < 4; j++)
				m[i + j] ^= m[i - 4 + j];
		byte[] salt = new byte[m[4] & 0xFF];
		for (int r = 0, pos = 8; r < salt.length; r++)
			for (int k = 0; k < 4; k++)
				if (r < (m[4 + k] & 0xFF))
					if (k == 0)
						salt[r] = m[pos++];
					else
						pos++;
		return salt;
	}

	public static void main(String[] args) throws Exception {
		SyncServer server = new SyncServer(Integer.getInteger("syncserver.port", 8088),
				System.getProperty("syncserver.store", "target/syncserver.db"),
				System.getProperty("syncserver.sql", "stubs/syncserver/server.sql"),
				System.getProperty("syncserver.database", "mkasa"));
		server.start();
		System.out.println("sync server: http://127.0.0.1:" + server.getPort() + "/mobile/Consolidator");
	}
}
