/*
 * The host's part, for running the app under Robolectric as a device would run it (a stand-in for
 * the device, not part of the app): it gives the app its external storage folder, the platform name
 * that the sync client checks, a device id, its media store (Media), the permissions that the
 * manifest asks for (as a user grants them at the prompt) and a sync agent service that binds to
 * nothing, then launches the manifest's launcher activity. main() is the start command: it prints
 * what the screen shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import oracle.opensync.syncagent.android.SyncAgentService;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppHost {

	/** Sets up the device around the app, with its external storage in the given folder, and creates the app. */
	public static Application boot(File storage) throws Exception {
		System.setProperty("java.vm.vendor", "The Android Project");
		// Each boot is a new process: the sync client's singletons start empty.
		for (String[] single : new String[][] { { "oracle.opensync.util.PlatformFactory", "platformFactory" },
				{ "oracle.opensync.util.PropertiesManager", "propertiesManager" }, { "oracle.opensync.db.DBFactory", "dbf" },
				{ "oracle.opensync.syncagent.Platform", "instance" } }) {
			Field field = Class.forName(single[0]).getDeclaredField(single[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, SyncAgentService.class));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return app;
	}

	/** Starts the manifest's launcher activity, as the launcher does. */
	public static Activity launch(Application app) throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts, fields and buttons that the screen shows, then any popup on top of it. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- popup --\n");
			describe(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
			CharSequence shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : text.getHint();
			if (shown.length() > 0 || view instanceof EditText)
				out.append('[').append(kind).append("] ").append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void start() throws Exception {
		System.out.print(screen(launch(boot(new File(System.getProperty("mkasa.storage"))))));
	}

	public static void main(String[] args) {
		System.setProperty("mkasa.storage", new File(args[0]).getAbsolutePath());
		Result result = new JUnitCore().run(Request.method(AppHost.class, "start"));
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
