/*
 * Runs the poll screens under the polls firm, mostly on a copy of the first sync. polls() logs in
 * and opens the poll list from the menu, and open() shows one of its three lists and double-taps a
 * row into NewPollActivity. item() reaches a form input by row position through the constants.
 * temp() reads the single draft as its status followed by its item values in label order, so one
 * string comparison checks the whole draft. Photos come from the host's camera via photo(), and
 * each step idles the main looper before state is read.
 */
package mpos.mkasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import host.Media;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 27-35: polls (firm 24, which has polls on), their drafts, confirmation and photos. */
public class PollsTest extends AppTest {
	/** Items of poll A01 on the form, in order: header, text*, spinner, text+spinner, autocomplete, multiple choice. */
	private static final int COUNT = 1, PLACE = 2, TIDY = 3, RIVAL = 4, PROMO = 5;

	@Test
	public void listsTheOperatorsCurrentPollsAndOpensADraftInProgressFirst() throws Exception {
		PollsActivity polls = polls();
		// Only one poll is listed as current; "Zadovoljstvo kupca" and "Stara anketa" exist in the
		// data but are not shown. Both stored lists start empty.
		assertEquals(1, rows(polls).getChildCount());
		String shown = screen(polls);
		assertTrue(shown, shown.contains("Stanje police"));
		assertFalse(shown, shown.contains("Zadovoljstvo kupca") || shown.contains("Stara anketa"));
		click(polls, R.id.unconfirmedPollsButton);
		assertEquals(0, rows(polls).getChildCount());
		click(polls, R.id.confirmedPollsButton);
		assertEquals(0, rows(polls).getChildCount());

		NewPollActivity poll = open(polls, R.id.pollsButton, 0);
		enter(item(poll, COUNT), "3");
		// Leaving through the menu keeps the draft. Reopening polls goes straight back to the
		// draft form without any tap, with 3 still filled in.
		shadowOf(poll).clickMenuItem(R.id.polls);
		polls = next(poll, PollsActivity.class);
		poll = next(polls, NewPollActivity.class);
		assertEquals("3", ((EditText) item(poll, COUNT)).getText().toString());
	}

	@Test
	public void fillingAPollSavesTheDraftAsEachItemChanges() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		enter(item(poll, COUNT), "3");
		// This is the status, then six values joined with '|'. The header is empty and COUNT is 3,
		// so "1|" + "" + "|3" + "|||" + "|" gives "1||3||||".
		assertEquals("1||3||||", temp());
		((Spinner) item(poll, PLACE)).setSelection(2);
		idle();
		touchArrow((EditText) item(poll, TIDY));
		// The arrow opens a choice dialog, and its item 2 fills in "Neuredna".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		// "konkurent b" is stored and shown as "Konkurent B", with each word capitalised.
		enter(item(poll, RIVAL), "konkurent b");
		item(poll, PROMO).performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Both clicks go to the same multiple-choice dialog. Items 0 and 2 are stored each
		// followed by ';'.
		shadowOf(choices).clickOnItem(0);
		shadowOf(choices).clickOnItem(2);
		idle();
		assertEquals("1||3|Sredina objekta|Neuredna|Konkurent B|Letak;Degustacija;", temp());
		assertEquals("Konkurent B", ((EditText) item(poll, RIVAL)).getText().toString());
	}

	@Test
	public void savingForLaterMarksThePollDoneAndListsItAsUnconfirmed() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		enter(item(poll, COUNT), "3");
		poll.getPollSaveForChangesButton().performClick();
		// Saving for later changes the status from 1 to 2. The unconfirmed list then shows the
		// values as label:value; pairs.
		assertEquals("2||3||||", temp());
		PollsActivity polls = next(poll, PollsActivity.class);
		poll = open(polls, R.id.unconfirmedPollsButton, 0);
		assertTrue(screen(polls), screen(polls).contains("Broj polica:3;"));
		assertEquals(poll.getString(R.string.new_poll_unconfirmed), text(poll, R.id.newPollTitle));
		assertEquals("3", ((EditText) item(poll, COUNT)).getText().toString());
	}

	@Test
	public void confirmingCopiesThePollWithAGpsEventAndReopensItReadOnly() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		((EditText) item(poll, COUNT)).setText("4");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		// A current GPS fix is fed straight to the listener, so confirming has a position to
		// record.
		new GPSLocationListener(app).onLocationChanged(fix);
		poll.getPollSaveButton().performClick();
		// Confirming copies the poll with status 3 and all six items. It adds a GPS event (3, type
		// 1) that points to the poll's id, and it empties the draft tables.
		String id = row("select id from ks_ankete where status = 3");
		assertEquals("6", row("select count(*) from ks_stavke_ankete where anketa = ?", id));
		assertEquals("3|1", row("select dogadjaj, tip_dokumenta from ro_gps_dogadjaji where id_dokumenta = ?", id));
		assertEquals("0", row("select count(*) from ks_ankete_temp"));
		poll = open(next(poll, PollsActivity.class), R.id.confirmedPollsButton, 0);
		assertEquals(poll.getString(R.string.new_poll_confirmed), text(poll, R.id.newPollTitle));
		assertEquals("4", ((EditText) item(poll, COUNT)).getText().toString());
		assertFalse(item(poll, COUNT).isEnabled());
		// Reopened from the confirmed list, the poll is read-only and has no save button.
		assertEquals(View.INVISIBLE, poll.getPollSaveButton().getVisibility());
	}

	@Test
	public void aConfirmedPollAndItsPhotoReachTheServerOnTheNextSync() throws Exception {
		// This test starts from an empty folder with its own server, since it must sync a second
		// time and the copy from synced() starts no server.
		LoginActivity login = setup(start(folder.newFolder()), "1", "mkasa", startServer());
		sync(login);
		ListsActivity lists = login(login, GlobalVariable.MALISIC);
		shadowOf(lists).clickMenuItem(R.id.polls);
		NewPollActivity poll = open(next(lists, PollsActivity.class), R.id.pollsButton, 0);
		enter(item(poll, COUNT), "4");
		PhotoActivity photo = photo(poll);
		type(photo, R.id.photoNameEditText, "Polica 1");
		click(photo, R.id.savePhotoButton);
		poll = next(photo, NewPollActivity.class);
		poll.getPollSaveButton().performClick();
		PollsActivity polls = next(poll, PollsActivity.class);
		String sent = row("select a.id, length(s.slika) from ks_ankete a, ks_slike s where s.dokument = a.id");

		app.getGlobalVariable().setLastSyncTimeMillis(System.currentTimeMillis() - 61000); // a minute passes before the next sync
		assertTrue(text(sync(polls), R.id.syncEditText).startsWith(app.getString(R.string.syncSuccessful)));
		// The server's SQLite store is read directly. The poll id and photo size must match what
		// the device sent, and all six items must have arrived.
		try (Connection store = DriverManager.getConnection("jdbc:sqlite:" + new File(folder.getRoot(), "server.db"));
				ResultSet got = store.createStatement().executeQuery("select a.id || '|' || length(s.slika), "
						+ "(select count(*) from ks_stavke_ankete where anketa = a.id) from ks_ankete a, ks_slike s where s.dokument = a.id")) {
			assertTrue(got.next());
			assertEquals(sent, got.getString(1));
			assertEquals(6, got.getInt(2));
		}
	}

	@Test
	public void deletingRemovesTheDraft() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		enter(item(poll, COUNT), "3");
		poll.getPollDeleteButton().performClick();
		assertEquals("0|0", row("select count(*), (select count(*) from ks_stavke_ankete_temp) from ks_ankete_temp"));
		next(poll, PollsActivity.class);
	}

	@Test
	public void aPollIsNeitherSavedNorConfirmedWithoutItsMandatoryItems() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		// Confirming with no values is refused (message07). After PLACE is set, it is refused
		// again with message08.
		poll.getPollSaveButton().performClick();
		assertTrue(screen(poll).contains(poll.getString(R.string.message07)));
		((Spinner) item(poll, PLACE)).setSelection(2);
		idle();
		poll.getPollSaveButton().performClick();
		assertTrue(screen(poll).contains(poll.getString(R.string.message08)));
		// Saving for later is refused as well: the status stays 1 and no activity starts. The
		// draft keeps the place that was written when it changed.
		poll.getPollSaveForChangesButton().performClick();
		assertEquals("1|||Sredina objekta|||", temp());
		assertEquals("0", row("select count(*) from ks_ankete"));
		assertNull(shadowOf(poll).getNextStartedActivity());
	}

	@Test
	public void aPhotoTakenForAPollIsStoredAndShown() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		PhotoActivity photo = photo(poll);
		// The photo is stored against the poll open in the app, and the form shows it 64 pixels
		// wide.
		assertEquals("1", row("select count(*) from ks_slike_temp where dokument = ? and length(slika) > 0", app.getGlobalVariable().getPoll().getId()));
		assertEquals(64, ((BitmapDrawable) ((ImageView) view(photo, R.id.photoImageView)).getDrawable()).getBitmap().getWidth());
		try (Cursor entries = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, entries.getCount()); // the camera's entry is deleted once the photo is stored
		}
		assertEquals(View.VISIBLE, view(photo, R.id.savePhotoButton).getVisibility());
	}

	@Test
	public void aPhotosNameAndDescriptionAreSavedAndShownAgain() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		PhotoActivity photo = photo(poll);
		type(photo, R.id.photoNameEditText, "Polica 1");
		type(photo, R.id.photoDescriptionEditText, "Lijeva strana");
		click(photo, R.id.savePhotoButton);
		// The name and description are saved with type -1.
		assertEquals("Polica 1|Lijeva strana|-1", row("select naziv, opis, tip from ks_slike_temp"));
		poll = next(photo, NewPollActivity.class);
		assertTrue(screen(poll).contains("Polica 1"));
		tapTwice(poll.getPhotoTableLayout(), 0);
		photo = next(poll, PhotoActivity.class);
		assertEquals("Lijeva strana", text(photo, R.id.photoDescriptionEditText));
	}

	@Test
	public void aNewPhotoIsDroppedOnDeleteAndASavedOneFromItsRow() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		PhotoActivity photo = photo(poll);
		// Deleting a photo that was never saved drops it without asking.
		click(photo, R.id.deletePhotoButton);
		assertEquals("0", row("select count(*) from ks_slike_temp"));
		poll = next(photo, NewPollActivity.class);
		assertEquals(0, poll.getPhotoTableLayout().getChildCount());

		photo = photo(poll);
		type(photo, R.id.photoNameEditText, "Polica 1");
		click(photo, R.id.savePhotoButton);
		poll = next(photo, NewPollActivity.class);
		((ViewGroup) poll.getPhotoTableLayout().getChildAt(0)).getChildAt(1).performClick();
		press(poll.getString(R.string.deletePhotoYes));
		assertEquals("0", row("select count(*) from ks_slike_temp"));
		assertEquals(0, poll.getPhotoTableLayout().getChildCount());
	}

	/** Takes a picture with the host's camera from the poll form; returns the photo screen that opens. */
	private PhotoActivity photo(NewPollActivity poll) throws Exception {
		poll.getNewPhotoButton().performClick();
		// The click starts the camera, and the host answers it with a picture, so the photo screen
		// opens next.
		Media.takePicture(poll);
		return next(poll, PhotoActivity.class);
	}

	/** The draft's status then its items' values in form order. */
	private String temp() {
		// Ordering by the labels' redosljed gives the form order that the constants follow.
		return row("select status, (select group_concat(vrijednost, '|') from (select s.vrijednost from ks_stavke_ankete_temp s, ks_anketa_labele l "
				+ "where s.stavka_id = l.id order by l.redosljed)) from ks_ankete_temp");
	}

	private PollsActivity polls() throws Exception {
		ListsActivity lists = login(synced(), GlobalVariable.MALISIC);
		shadowOf(lists).clickMenuItem(R.id.polls);
		return next(lists, PollsActivity.class);
	}

	private static TableLayout rows(PollsActivity polls) {
		return (TableLayout) view(polls, R.id.pollsBodyTable);
	}

	/** Shows a list and taps its row twice: the first tap selects it, the second opens it. */
	private NewPollActivity open(PollsActivity polls, int list, int row) {
		click(polls, list);
		tapTwice(rows(polls), row);
		return next(polls, NewPollActivity.class);
	}

	/** The input of the form's row i. */
	private static View item(NewPollActivity poll, int i) {
		// Child 1 of each form row is its input. Row 0 is the header, so COUNT starts at 1.
		return ((ViewGroup) poll.getPollMainLinearLayout().getChildAt(i)).getChildAt(1);
	}

	/** Types into a field and leaves it, as the user does. */
	private static void enter(View field, String text) {
		field.requestFocus();
		((EditText) field).setText(text);
		// Clearing focus and idling let anything run on leaving the field before temp() reads the
		// draft.
		field.clearFocus();
		idle();
	}

	/** Touches the field's drop-down arrow. */
	private static void touchArrow(EditText field) {
		// This targets the centre of the right compound drawable (index 2). For example, a width
		// of 400, right padding of 10 and a 40-wide arrow give x = 400 - 10 - 20 = 370. A field
		// with no right drawable fails here.
		int x = field.getWidth() - field.getPaddingRight() - field.getCompoundDrawables()[2].getBounds().width() / 2;
		int y = field.getHeight() - field.getPaddingTop() - field.getCompoundDrawables()[2].getBounds().height() / 2;
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP is sent, at the arrow's position.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
