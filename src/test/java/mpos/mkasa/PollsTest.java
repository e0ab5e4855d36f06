package mpos.mkasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 27-35: polls (firm 24, which has polls on), their drafts, confirmation and photos. */
public class PollsTest extends AppTest {
	/** Items of poll A01 on the form, in order: header, text*, spinner, text+spinner, autocomplete, multiple choice. */
	private static final int COUNT = 1, PLACE = 2, TIDY = 3, RIVAL = 4, PROMO = 5;

	@Test
	public void listsTheOperatorsCurrentPollsAndOpensADraftInProgressFirst() throws Exception {
		PollsActivity polls = polls();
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
		shadowOf(poll).clickMenuItem(R.id.polls);
		polls = next(poll, PollsActivity.class);
		poll = next(polls, NewPollActivity.class);
		assertEquals("3", ((EditText) item(poll, COUNT)).getText().toString());
	}

	@Test
	public void fillingAPollSavesTheDraftAsEachItemChanges() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		enter(item(poll, COUNT), "3");
		assertEquals("1||3||||", temp());
		((Spinner) item(poll, PLACE)).setSelection(2);
		idle();
		touchArrow((EditText) item(poll, TIDY));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		enter(item(poll, RIVAL), "konkurent b");
		item(poll, PROMO).performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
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
		new GPSLocationListener(app).onLocationChanged(fix);
		poll.getPollSaveButton().performClick();
		long id = count("select id from ks_ankete where status = 3");
		assertEquals(6, count("select count(*) from ks_stavke_ankete where anketa = " + id));
		assertEquals(31, count("select dogadjaj * 10 + tip_dokumenta from ro_gps_dogadjaji where id_dokumenta = " + id));
		assertEquals(0, count("select count(*) from ks_ankete_temp"));
		poll = open(next(poll, PollsActivity.class), R.id.confirmedPollsButton, 0);
		assertEquals(poll.getString(R.string.new_poll_confirmed), text(poll, R.id.newPollTitle));
		assertEquals("4", ((EditText) item(poll, COUNT)).getText().toString());
		assertFalse(item(poll, COUNT).isEnabled());
		assertEquals(View.INVISIBLE, poll.getPollSaveButton().getVisibility());
	}

	@Test
	public void aConfirmedPollAndItsPhotoReachTheServerOnTheNextSync() throws Exception {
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
		assertEquals(0, count("select count(*) from ks_ankete_temp") + count("select count(*) from ks_stavke_ankete_temp"));
		next(poll, PollsActivity.class);
	}

	@Test
	public void aPollIsNeitherSavedNorConfirmedWithoutItsMandatoryItems() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		poll.getPollSaveButton().performClick();
		assertTrue(screen(poll).contains(poll.getString(R.string.message07)));
		((Spinner) item(poll, PLACE)).setSelection(2);
		idle();
		poll.getPollSaveButton().performClick();
		assertTrue(screen(poll).contains(poll.getString(R.string.message08)));
		poll.getPollSaveForChangesButton().performClick();
		assertEquals("1|||Sredina objekta|||", temp());
		assertEquals(0, count("select count(*) from ks_ankete"));
		assertNull(shadowOf(poll).getNextStartedActivity());
	}

	@Test
	public void aPhotoTakenForAPollIsStoredAndShown() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		PhotoActivity photo = photo(poll);
		long id = app.getGlobalVariable().getPoll().getId();
		assertEquals(1, count("select count(*) from ks_slike_temp where dokument = " + id + " and length(slika) > 0"));
		assertEquals(64, ((BitmapDrawable) ((ImageView) view(photo, R.id.photoImageView)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, view(photo, R.id.savePhotoButton).getVisibility());
	}

	@Test
	public void aPhotosNameAndDescriptionAreSavedAndShownAgain() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		PhotoActivity photo = photo(poll);
		type(photo, R.id.photoNameEditText, "Polica 1");
		type(photo, R.id.photoDescriptionEditText, "Lijeva strana");
		click(photo, R.id.savePhotoButton);
		assertEquals("Polica 1|Lijeva strana|-1", DatabaseUtils.stringForQuery(app.getDb(), "select naziv || '|' || opis || '|' || tip from ks_slike_temp", null));
		poll = next(photo, NewPollActivity.class);
		assertTrue(screen(poll).contains("Polica 1"));
		View row = poll.getPhotoTableLayout().getChildAt(0);
		row.performClick();
		row.performClick();
		photo = next(poll, PhotoActivity.class);
		assertEquals("Lijeva strana", text(photo, R.id.photoDescriptionEditText));
	}

	@Test
	public void aNewPhotoIsDroppedOnDeleteAndASavedOneFromItsRow() throws Exception {
		NewPollActivity poll = open(polls(), R.id.pollsButton, 0);
		PhotoActivity photo = photo(poll);
		click(photo, R.id.deletePhotoButton);
		assertEquals(0, count("select count(*) from ks_slike_temp"));
		poll = next(photo, NewPollActivity.class);
		assertEquals(0, poll.getPhotoTableLayout().getChildCount());

		photo = photo(poll);
		type(photo, R.id.photoNameEditText, "Polica 1");
		click(photo, R.id.savePhotoButton);
		poll = next(photo, NewPollActivity.class);
		((ViewGroup) poll.getPhotoTableLayout().getChildAt(0)).getChildAt(1).performClick();
		press(poll.getString(R.string.deletePhotoYes));
		assertEquals(0, count("select count(*) from ks_slike_temp"));
		assertEquals(0, poll.getPhotoTableLayout().getChildCount());
	}

	/** Takes a picture with the camera from the poll form; returns the photo screen that opens. */
	private PhotoActivity photo(NewPollActivity poll) throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		poll.getNewPhotoButton().performClick();
		IntentForResult camera = shadowOf(poll).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Media.picture = new File(storage, "DCIM/" + camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getLastPathSegment() + ".jpg");
		Media.picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(Media.picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(poll).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		return next(poll, PhotoActivity.class);
	}
	/** The media store as the camera leaves it: the picture's entry points at the file it wrote. */
	public static class Media extends ContentProvider {
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, 7);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : projection)
				row.add(column.equals(MediaStore.Images.Media.DATA) ? picture.getPath()
						: column.equals(MediaStore.Images.Media.DATE_ADDED) ? String.valueOf(picture.lastModified() / 1000) : "7");
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 1;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private long count(String sql) {
		return DatabaseUtils.longForQuery(app.getDb(), sql, null);
	}

	/** The draft's status then its items' values in form order. */
	private String temp() {
		String values = DatabaseUtils.stringForQuery(app.getDb(), "select group_concat(vrijednost, '|') from (select s.vrijednost from ks_stavke_ankete_temp s, ks_anketa_labele l where s.stavka_id = l.id order by l.redosljed)", null);
		return DatabaseUtils.stringForQuery(app.getDb(), "select status from ks_ankete_temp", null) + "|" + values;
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
		rows(polls).getChildAt(row).performClick();
		rows(polls).getChildAt(row).performClick();
		idle();
		return next(polls, NewPollActivity.class);
	}

	/** The input of the form's row i. */
	private static View item(NewPollActivity poll, int i) {
		return ((ViewGroup) poll.getPollMainLinearLayout().getChildAt(i)).getChildAt(1);
	}

	/** Types into a field and leaves it, as the user does. */
	private static void enter(View field, String text) {
		field.requestFocus();
		((EditText) field).setText(text);
		field.clearFocus();
		idle();
	}

	/** Touches the field's drop-down arrow. */
	private static void touchArrow(EditText field) {
		int x = field.getWidth() - field.getPaddingRight() - field.getCompoundDrawables()[2].getBounds().width() / 2;
		int y = field.getHeight() - field.getPaddingTop() - field.getCompoundDrawables()[2].getBounds().height() / 2;
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
