/*
 * The host's media store and camera (a stand-in for the device's, not part of the app). The media
 * store keeps its image entries in its own SQLite table: each insert gets a new id, a DATA file in
 * the device's external storage for the camera to write and its DATE_ADDED in seconds; query,
 * update and delete act on those rows with the selection and order they are given. The camera
 * answers an activity's ACTION_IMAGE_CAPTURE by writing a picture to the file of the entry in
 * EXTRA_OUTPUT and returning RESULT_OK. AppHost.boot registers the store; the tests call the camera
 * where a user takes a picture.
 */
package host;

import static android.provider.MediaStore.Images.Media.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class Media extends ContentProvider {
	/** The store of the device's last boot; a new boot closes it. */
	private static SQLiteDatabase images;

	@Override
	public boolean onCreate() {
		if (images != null)
			images.close();
		images = SQLiteDatabase.create(null);
		images.execSQL("create table images (" + _ID + " integer primary key autoincrement, " + DATA + " text, " + DISPLAY_NAME + " text, "
				+ SIZE + " integer, " + TITLE + " text, " + DATE_ADDED + " integer)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = images.insert("images", null, values);
		ContentValues file = new ContentValues();
		file.put(DISPLAY_NAME, "IMG_" + id + ".jpg");
		file.put(DATA, new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera/IMG_" + id + ".jpg").getPath());
		file.put(DATE_ADDED, System.currentTimeMillis() / 1000);
		Uri entry = ContentUris.withAppendedId(uri, id);
		update(entry, file, null, null);
		return entry;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return images.query("images", projection, where(uri, selection), args(uri, args), null, null, order);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return images.update("images", values, where(uri, selection), args(uri, args));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return images.delete("images", where(uri, selection), args(uri, args));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/** An entry's address (the collection's plus an id) narrows the selection to that entry. */
	private static String where(Uri uri, String selection) {
		return isEntry(uri) ? DatabaseUtils.concatenateWhere(_ID + " = ?", selection) : selection;
	}

	private static String[] args(Uri uri, String[] args) {
		String[] id = { uri.getLastPathSegment() };
		return !isEntry(uri) ? args : args == null ? id : DatabaseUtils.appendSelectionArgs(id, args);
	}

	private static boolean isEntry(Uri uri) {
		return uri.getPathSegments().size() > EXTERNAL_CONTENT_URI.getPathSegments().size();
	}

	/** The camera: takes the picture that the activity asked for last and hands it the result. */
	public static void takePicture(Activity activity) throws Exception {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()))
			throw new IllegalStateException("no picture was asked for");
		Uri entry = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
		File picture;
		try (Cursor cursor = activity.getContentResolver().query(entry, new String[] { DATA }, null, null, null)) {
			cursor.moveToFirst();
			picture = new File(cursor.getString(0));
		}
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues size = new ContentValues();
		size.put(SIZE, picture.length());
		activity.getContentResolver().update(entry, size, null, null);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
