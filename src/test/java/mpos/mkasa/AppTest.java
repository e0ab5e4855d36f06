package mpos.mkasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import host.AppHost;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import syncserver.SyncServer;

/**
 * The app as a user runs it: started by the host from its launcher activity, set up, synced from
 * the stand-in server, and logged in behind the licence check with the firm code that a passed
 * licence would set.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTest {
	protected static final String OPERATOR = "1001";
	/** The files of the external storage after the first sync of this run; later tests start from a copy of them. */
	private static Map<Path, byte[]> synced;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File storage;
	protected SyncServer server;
	protected GlobalApplication app;

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.stop();
	}

	/** Starts the app on a device whose external storage is the given folder. */
	protected LoginActivity start(File storage) throws Exception {
		this.storage = storage;
		app = (GlobalApplication) AppHost.boot(storage);
		return (LoginActivity) AppHost.launch(app);
	}

	/** A stand-in server with a new store made from its sample data. */
	protected String startServer() throws Exception {
		server = new SyncServer(0, new File(folder.getRoot(), "server.db").getPath(), "stubs/syncserver/server.sql", "mkasa");
		server.start();
		return "http://127.0.0.1:" + server.getPort();
	}

	/** The activity that the given one started last, created as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses the button of the popup on top that shows the label. */
	protected static void press(String label) {
		ArrayList<View> found = new ArrayList<>();
		assertTrue(label, ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !(view instanceof Button) || !label.contentEquals(((Button) view).getText()));
		found.get(0).performClick();
		idle();
	}

	/** Taps the table's row twice, as a user picks from the app's lists: the first tap selects it, the second opens it. */
	protected static void tapTwice(TableLayout table, int row) {
		for (int tap = 0; tap < 2; tap++) {
			table.getChildAt(row).performClick();
			idle();
		}
	}

	/** Taps twice the table's row that shows the text. */
	protected static void tapTwice(TableLayout table, String text) {
		ArrayList<View> found = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			table.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				tapTwice(table, i);
				return;
			}
		}
		fail(text + " not listed");
	}

	/** The first row that the query finds in the app's database, its columns joined with '|'. */
	protected String row(String sql, Object... args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = String.valueOf(args[i]);
		try (Cursor c = app.getDb().rawQuery(sql, params)) {
			assertTrue(sql, c.moveToFirst());
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				out.append(i == 0 ? "" : "|").append(c.getString(i));
			return out.toString();
		}
	}

	/** The options menu as the activity builds it when the menu key is pressed. */
	protected static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** What the screen shows, with any popup on top of it. */
	protected static String screen(Activity activity) {
		return AppHost.screen(activity);
	}

	/** Menu setup, then the setup screen's fields and save button; back on the login screen. */
	protected LoginActivity setup(LoginActivity login, String id, String dsn, String url) throws Exception {
		shadowOf(login).clickMenuItem(R.id.setup);
		SetupActivity setup = next(login, SetupActivity.class);
		type(setup, R.id.operatorIdEditText, id);
		type(setup, R.id.databaseDsnEditText, dsn);
		type(setup, R.id.mobileServerIpEditText, url);
		click(setup, R.id.saveSetupButton);
		return next(setup, LoginActivity.class);
	}

	/** Menu sync, then the sync button; returns once the sync thread has ended and its result is shown. */
	protected SyncActivity sync(Activity from) throws Exception {
		shadowOf(from).clickMenuItem(R.id.sync);
		SyncActivity sync = next(from, SyncActivity.class);
		click(sync, R.id.syncButton);
		sync.getmSyncThread().join(120000);
		idle();
		return sync;
	}

	/** A started app whose database came from the stand-in server's first sync. */
	protected LoginActivity synced() throws Exception {
		if (synced == null) {
			File first = folder.newFolder("first");
			LoginActivity login = setup(start(first), "1", "mkasa", startServer());
			sync(login);
			synced = new HashMap<>();
			try (Stream<Path> paths = Files.walk(first.toPath())) {
				for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator)
					synced.put(first.toPath().relativize(path), Files.readAllBytes(path));
			}
			return (LoginActivity) AppHost.launch(app);
		}
		File mine = folder.newFolder("device");
		for (Map.Entry<Path, byte[]> file : synced.entrySet()) {
			Path target = mine.toPath().resolve(file.getKey());
			Files.createDirectories(target.getParent());
			Files.write(target, file.getValue());
		}
		return start(mine);
	}

	/**
	 * Logs in with the operator code, from the state that a passed licence check leaves: its firm
	 * code is set when the login screen resumes (which turns on the firm's features, GPS among
	 * them), and the licence error is cleared.
	 */
	protected ListsActivity login(LoginActivity login, int firm) throws Exception {
		app.getGlobalVariable().setFirma(firm);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
		idle();
		app.getGlobalVariable().setLogError(false);
		type(login, R.id.passwordEditText, OPERATOR);
		click(login, R.id.loginButton);
		return next(login, ListsActivity.class);
	}

	protected static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
