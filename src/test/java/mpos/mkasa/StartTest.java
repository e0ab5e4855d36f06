/*
 * Checks the app's first start against a fresh storage folder: what the login screen offers
 * without setup, how setup is written and refused, what the first sync creates and how login is
 * gated. Each test builds its own state from start or synced, moving from setup to sync to login,
 * and reads the written setup file and database file directly from storage.
 */
package mpos.mkasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-4: start, first setup, sync, login and exit. */
public class StartTest extends AppTest {

	@Test
	public void withoutSetupOnlySetupIsOffered() throws Exception {
		LoginActivity login = start(folder.newFolder());
		// A fresh folder has no setup file, so the message and error07 are shown, and only the
		// setup menu item is visible.
		assertEquals(login.getString(R.string.noSetupFound), text(login, R.id.loginMessageTextView));
		assertTrue(screen(login).contains(login.getString(R.string.error07)));
		Menu menu = menu(login);
		assertTrue(menu.findItem(R.id.setup).isVisible());
		assertFalse(menu.findItem(R.id.sync).isVisible());
		assertFalse(menu.findItem(R.id.lists).isVisible());
	}

	@Test
	public void setupIsWrittenAndThenTheDatabaseIsMissing() throws Exception {
		LoginActivity login = setup(start(folder.newFolder()), "1", "mkasa", "http://127.0.0.1:8088");
		// Setup writes three key=value lines in the order id, local DSN and server address, each
		// ending with a newline.
		assertEquals("id=1\nlokal_dsn=mkasa\nmobile_ip=http://127.0.0.1:8088\n",
				new String(Files.readAllBytes(new File(storage, "MPOS/setup.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(login.getString(R.string.noDatabaseFound), text(login, R.id.loginMessageTextView));
		assertTrue(menu(login).findItem(R.id.sync).isVisible());
		type(login, R.id.passwordEditText, OPERATOR);
		click(login, R.id.loginButton);
		// With setup present but no database yet, sync becomes visible and a login attempt ends
		// with start_error.
		assertEquals(login.getString(R.string.start_error), text(login, R.id.loginMessageTextView));
	}

	@Test
	public void setupRefusesEmptyFieldsAndBadAddresses() throws Exception {
		LoginActivity login = start(folder.newFolder());
		shadowOf(login).clickMenuItem(R.id.setup);
		SetupActivity setup = next(login, SetupActivity.class);
		type(setup, R.id.operatorIdEditText, "1");
		type(setup, R.id.mobileServerIpEditText, "http://127.0.0.1:8088");
		click(setup, R.id.saveSetupButton);
		// Without a DSN, saving shows message08.
		assertTrue(screen(setup).contains(setup.getString(R.string.message08)));
		type(setup, R.id.databaseDsnEditText, "mkasa");
		type(setup, R.id.mobileServerIpEditText, "localhost");
		click(setup, R.id.saveSetupButton);
		// An address without a scheme is refused with message09, and neither refusal writes the
		// file or leaves the screen.
		assertTrue(screen(setup).contains(setup.getString(R.string.message09)));
		assertFalse(new File(storage, "MPOS/setup.txt").exists());
		assertNull(shadowOf(setup).getNextStartedActivity());
	}

	@Test
	public void firstSyncCreatesTheDatabaseAndTheNextStartReachesTheLicenceCheck() throws Exception {
		LoginActivity login = setup(start(folder.newFolder()), "1", "mkasa", startServer());
		SyncActivity sync = sync(login);
		assertTrue(text(sync, R.id.syncEditText), text(sync, R.id.syncEditText).startsWith(sync.getString(R.string.syncSuccessful)));
		// The first sync creates the database file inside an MKASA1 folder under MPOS.
		assertTrue(new File(storage, "MPOS/MKASA1/mkasa.db").isFile());

		// Dialogs are reset so that the screen checks below see only what the relaunch shows.
		ShadowDialog.reset();
		login = (LoginActivity) host.AppHost.launch(app);
		assertFalse(app.isStartError());
		assertTrue(app.getGlobalVariable().isConnectedToLocal());
		assertTrue(app.getGlobalVariable().isLogError());
		// After a relaunch the local database connects and no start error is set, but the licence
		// check sets the log error flag and its message is shown.
		assertTrue(screen(login), screen(login).contains("ISE - 07452"));
	}

	@Test
	public void loginRefusesWithoutLicenceOrWithWrongCodeAndOpensListsBehindIt() throws Exception {
		LoginActivity login = synced();
		type(login, R.id.passwordEditText, OPERATOR);
		click(login, R.id.loginButton);
		// While the log error flag is set, even the right operator code is refused and no screen
		// opens.
		assertEquals(login.getString(R.string.logs_error), text(login, R.id.loginMessageTextView));
		assertNull(shadowOf(login).getNextStartedActivity());

		// Clearing the flag lets the next attempts reach the check of the code itself.
		app.getGlobalVariable().setLogError(false);
		type(login, R.id.passwordEditText, "9999");
		click(login, R.id.loginButton);
		assertEquals(login.getString(R.string.loginWrongLoginData), text(login, R.id.loginMessageTextView));
		assertNull(shadowOf(login).getNextStartedActivity());

		ListsActivity lists = login(login, 0);
		assertEquals(OPERATOR, app.getGlobalVariable().getOperatorCode());
		assertFalse(lists.isFinishing());

		// The exit button finishes the login screen, which is still alive under the lists screen.
		click(login, R.id.exitButton);
		assertTrue(login.isFinishing());
	}
}
