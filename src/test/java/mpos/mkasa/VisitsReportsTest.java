/*
 * Drives the visit screens, the reports list and background GPS tracking as firm 24, checking
 * screen contents and the rows written to the visit and GPS event tables. A visit is built screen
 * by screen: the shop, then an article, then a competitor article; each save returns to the
 * previous screen, and the final save writes the visit, its lines and a GPS event. GPS tests feed
 * fixes through the shadow location service, or send a screen-off broadcast and advance the main
 * looper, and then check the stored events and the wake lock. The private helpers log in, open a
 * new visit and fill or select fields; select idles so that spinner listeners run before the next
 * step.
 */
package mpos.mkasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.webkit.WebView;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Jobs 24-26 (visits), 36-37 (reports) and 38 (GPS tracking in the background), as firm 24. */
public class VisitsReportsTest extends AppTest {

	@Test
	public void recordsAVisitWithAnArticleAndItsCompetitorAndAGpsEvent() throws Exception {
		ListsActivity lists = loggedIn();
		type(lists, R.id.listSearchText, "most"); // the lists screen's search leaves its customer list shorter than the shop's
		VisitsActivity visit = newVisit(lists);
		click(visit, R.id.visitsShopButton);
		VisitsShopActivity shop = next(visit, VisitsShopActivity.class);
		// Row 3 of the shop list is a customer that can be visited, and choosing it raises a
		// question answered with yes.
		tapTwice(shop.getVisitsShopBodyTableLayout(), 3);
		press(shop.getString(R.string.deletePhotoYes));
		visit = next(shop, VisitsActivity.class);
		assertEquals("Market Centar d.o.o.", text(visit, R.id.visitsShopEditText));

		click(visit, R.id.visitsArticleButton);
		VisitsArticlesActivity articles = next(visit, VisitsArticlesActivity.class);
		tapTwice(articles.getVisitsArticlesBodyTableLayout(), 3);
		VisitsArticleItemActivity item = next(articles, VisitsArticleItemActivity.class);
		assertEquals("1101 - Sok od jabuke 1L", text(item, R.id.visitsArticleItemNameEditText));
		// Row 0 of the article item table opens the competitor screen for that article.
		tapTwice(item.getVisitsArticleItemBodyTableLayout(), 0);
		VisitsConcurentArticleItemActivity rival = next(item, VisitsConcurentArticleItemActivity.class);
		// Four text fields get "2" and the position spinner gets index 2, the last id being the
		// spinner.
		fill(rival, "2", 2, R.id.visitsConcurentArticleItemFacingEditText, R.id.visitsConcurentArticleItemHeightEditText,
				R.id.visitsConcurentArticleItemDepthEditText, R.id.visitsConcurentArticleItemPriceEditText, R.id.visitsConcurentArticleItemPositionSpinner);
		click(rival, R.id.visitsConcurentArticleItemSaveButton);
		item = next(rival, VisitsArticleItemActivity.class);
		fill(item, "3", 1, R.id.visitsArticleItemFacingEditText, R.id.visitsArticleItemHeightEditText, R.id.visitsArticleItemDepthEditText,
				R.id.visitsArticleItemPriceEditText, R.id.visitsArticleItemPositionSpinner);
		click(item, R.id.visitsArticleItemSaveButton);

		visit = next(item, VisitsActivity.class);
		select(visit, R.id.visitsScoreSpinner, 1);
		select(visit, R.id.visitsTypeSpinner, 2);
		select(visit, R.id.visitsOrderSpinner, 2);
		select(visit, R.id.visitsOrderReasonSpinner, 1);
		type(visit, R.id.visitsRemarkEditText, "Polica uredna");
		click(visit, R.id.visitsSaveButton);
		VisitsListActivity list = next(visit, VisitsListActivity.class);
		assertTrue(screen(list).contains("Objekat: Market Centar d.o.o."));

		// Ids 900 and 901 are left out so that only the visit saved here is read; the refusal test
		// still counts 2 rows when nothing new is saved.
		String saved = row("select id, objekat, ocjena, komentar, narudzba, bez_narudzbe_razlog, tip_posjete, kadar from ro_ocjena_posjete where id not in (900, 901)");
		// The new id is the first column, taken as the text before the first bar.
		String id = saved.substring(0, saved.indexOf('|'));
		// The saved visit holds shop 101, the chosen score, remark, order answer, reason and type,
		// and operator 20.
		assertEquals(id + "|101|1|Polica uredna|NE|1|2|20", saved);
		String line = row("select id from ro_ocj_pos_stavke where posjeta = ? and artikal = 1 and facing = 3 and ocjena_pozicije = 1", id);
		// Visit, line and competitor row are chained by id: the line of article 1 with facing 3,
		// then its competitor with facing 2.
		assertEquals("1", row("select count(*) from ro_ocj_konkurent_art where stavka_posjete = ? and proizvod = 1 and facing = 2 and ocjena_pozicije = 2", line));
		// The GPS event is tied to the visit id, with event code DEFAULT and document type
		// POSJETA.
		assertEquals("17.8081|43.3438|DEFAULT|POSJETA", row("select longitude, latitude, (select sifra from ro_gps_vrste_dogadjaja where id = dogadjaj), "
				+ "(select sifra from pr_gps_tipovi_dokumenata where id = tip_dokumenta) from ro_gps_dogadjaji where id_dokumenta = ?", id));

		// While the visit to the customer lasts, another shop can't be picked.
		click(list, R.id.newVisitButton);
		visit = next(list, VisitsActivity.class);
		click(visit, R.id.visitsShopButton);
		// Instead of opening the shop list, the visit screen shows message95, and no activity is
		// started.
		assertTrue(screen(visit).contains(visit.getString(R.string.message95)));
		assertNull(shadowOf(visit).getNextStartedActivity());
	}

	@Test
	public void listsTheOperatorsSavedVisits() throws Exception {
		VisitsListActivity list = savedVisits();
		String shown = screen(list);
		// Only the operator's own visit from the server is listed; the other operator's Kiosk
		// Sjever visit is not.
		assertTrue(shown, shown.contains("Objekat: Trgovina Most"));
		assertTrue(shown, shown.contains("Tip posjete: Redovna posjeta"));
		assertFalse(shown, shown.contains("Kiosk Sjever"));
	}

	@Test
	public void showsASavedVisitReadOnly() throws Exception {
		VisitsListActivity list = savedVisits();
		// Double-tapping the first listed visit opens it in read-only mode.
		tapTwice(list.getvisitsListBodyTableLayout(), 0);
		VisitsActivity visit = next(list, VisitsActivity.class);
		assertEquals(visit.getString(R.string.visits_main_confirmed), text(visit, R.id.visitsMainTextView));
		assertEquals("Trgovina Most", text(visit, R.id.visitsShopEditText));
		assertEquals("Dobro", text(visit, R.id.visitsScoreReadOnlyTextView));
		assertEquals("Redovna posjeta", text(visit, R.id.visitsTypeReadOnlyTextView));
		assertEquals("DA", text(visit, R.id.visitsOrderReadOnlyTextView));
		assertEquals("Bez primjedbi", text(visit, R.id.visitsRemarkEditText));
		// In read-only mode, spinners are hidden in favour of text views, the remark is disabled
		// and the new visit buttons are gone.
		assertEquals(View.GONE, view(visit, R.id.visitsScoreSpinner).getVisibility());
		assertFalse(view(visit, R.id.visitsRemarkEditText).isEnabled());
		assertEquals(View.GONE, view(visit, R.id.newVisitButtonLayout).getVisibility());
		assertTrue(screen(visit).contains("1201 - Cokolada mlijecna 100g"));
		assertTrue(screen(visit), screen(visit).contains("Visina: 1.2; Dubina: 1.0; Cijena: 2.49"));
		// The competitor figures are read from the visit held in the global state, the first
		// competitor of the first article.
		ConcurentArtikalVisits rival = app.getGlobalVariable().getVisit().getArticles().get(0).getConcurentArtikalVisits().get(0);
		assertEquals("1.3|1.89", rival.getVisina() + "|" + rival.getCijena());
	}

	@Test
	public void reportsListShowsTheOperatorsValidReportsOfTheLevel() throws Exception {
		ListsActivity lists = loggedIn();
		shadowOf(lists).clickMenuItem(R.id.reports_list);
		ReportsListActivity reports = next(lists, ReportsListActivity.class);
		LinearLayout buttons = (LinearLayout) view(reports, R.id.reportsListLinearLayout);
		// Only one report is valid for this operator and level, so the layout holds a single
		// button.
		assertEquals(1, buttons.getChildCount());
		assertEquals("Promet komercijaliste", ((Button) buttons.getChildAt(0)).getText().toString());
	}

	@Test
	public void reportLoadsItsUrlWithItsParameters() throws Exception {
		ListsActivity lists = loggedIn();
		shadowOf(lists).clickMenuItem(R.id.reports_list);
		ReportsListActivity reports = next(lists, ReportsListActivity.class);
		((LinearLayout) view(reports, R.id.reportsListLinearLayout)).getChildAt(0).performClick();
		// idle lets the button's click start the report screen.
		idle();
		ReportActivity report = next(reports, ReportActivity.class);
		assertTrue(text(report, R.id.reportNameTextView).endsWith("Promet komercijaliste"));
		// The report URL joins the server address from setup, the report path and the operator and
		// organisation parameters.
		assertEquals("http://127.0.0.1:8088/reports/promet?p_operater=1001&p_organizacija=200",
				shadowOf((WebView) view(report, R.id.reportWebView)).getLastLoadedUrl());
	}

	@Test
	public void gpsFixesAreStoredAndScreenOffHoldsAWakeLockUntilTheNextFix() throws Exception {
		LoginActivity login = synced();
		login(login, GlobalVariable.MALISIC);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(login); // the lists screen covers it
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		// fix here takes longitude first, the reverse of SaleTest's helper; the shadow service
		// delivers the fix to the registered listeners.
		shadowOf(locations).simulateLocation(fix(17.81, 43.34, now));
		idle();
		// A plain fix is stored as a LOKACIJA event with no document type, under operator 20.
		assertEquals("17.81|43.34|LOKACIJA|null|20", row("select longitude, latitude, (select sifra from ro_gps_vrste_dogadjaja where id = dogadjaj), "
				+ "tip_dokumenta, komercijalista from ro_gps_dogadjaji"));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Three minutes of main looper time pass after screen-off, so the delayed work that takes
		// the wake lock has run.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.MINUTES);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		shadowOf(locations).simulateLocation(fix(17.82, 43.35, now + 5 * 60000));
		idle();
		// The next fix, five minutes on, releases the wake lock and is stored as a second event.
		assertFalse(lock.isHeld());
		assertEquals("2", row("select count(*) from ro_gps_dogadjaji"));

		// Logged in again from the login screen, one listener still takes the fixes.
		login(login, GlobalVariable.MALISIC);
		// Exactly one GPS listener is registered after the second login, so logging in again adds
		// no duplicate.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void visitWithoutCustomerOrArticleWithoutFiguresOrBlockedShopIsRefused() throws Exception {
		VisitsActivity visit = newVisit(loggedIn());
		select(visit, R.id.visitsScoreSpinner, 1);
		select(visit, R.id.visitsTypeSpinner, 1);
		click(visit, R.id.visitsSaveButton);
		// Saving without a shop or article is refused with the same fields-required message as the
		// article item screen.
		assertTrue(screen(visit).contains(visit.getString(R.string.visitsArticleItemFieldsRequired)));
		assertNull(shadowOf(visit).getNextStartedActivity());

		click(visit, R.id.visitsArticleButton);
		VisitsArticlesActivity articles = next(visit, VisitsArticlesActivity.class);
		tapTwice(articles.getVisitsArticlesBodyTableLayout(), 3);
		VisitsArticleItemActivity item = next(articles, VisitsArticleItemActivity.class);
		// Clearing the facing field is enough for the item save to be refused.
		type(item, R.id.visitsArticleItemFacingEditText, "");
		click(item, R.id.visitsArticleItemSaveButton);
		assertTrue(screen(item).contains(item.getString(R.string.visitsArticleItemFieldsRequired)));
		assertNull(shadowOf(item).getNextStartedActivity());

		// The visit screen is still alive under the item screen, so its shop button can be clicked
		// directly.
		click(visit, R.id.visitsShopButton);
		VisitsShopActivity shop = next(visit, VisitsShopActivity.class);
		tapTwice(shop.getVisitsShopBodyTableLayout(), 0);
		// Row 0 is the blocked shop K003, and tapping it shows a question naming it.
		assertTrue(screen(shop).contains("K003 - Kiosk Sjever"));
		press(shop.getString(R.string.deletePhotoNo));
		assertFalse(screen(shop).contains("-- popup --"));
		// Answering no closes the question without choosing the shop, and the visit customer stays
		// invalid.
		assertNull(shadowOf(shop).getNextStartedActivity());
		assertFalse(app.getGlobalVariable().getVisitCustomer().isValid());
		// The two rows are the visits that came with the sync, so none of the refusals saved a
		// visit.
		assertEquals("2", row("select count(*) from ro_ocjena_posjete"));
	}

	/** Logged in as firm 24, which records visits and GPS events. */
	private ListsActivity loggedIn() throws Exception {
		// GlobalVariable.MALISIC is the firm argument used for firm 24.
		return login(synced(), GlobalVariable.MALISIC);
	}

	/** The visits list over two visits from the server: one of the operator (20) and one of another. */
	private VisitsListActivity savedVisits() throws Exception {
		ListsActivity lists = loggedIn();
		shadowOf(lists).clickMenuItem(R.id.visits);
		return next(lists, VisitsListActivity.class);
	}

	/**
	 * Longitude comes before latitude here, unlike SaleTest's fix.
	 */
	private static Location fix(double longitude, double latitude, long time) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setTime(time);
		return fix;
	}

	/** Menu visits, then a new visit. */
	private VisitsActivity newVisit(ListsActivity lists) {
		shadowOf(lists).clickMenuItem(R.id.visits);
		VisitsListActivity list = next(lists, VisitsListActivity.class);
		click(list, R.id.newVisitButton);
		return next(list, VisitsActivity.class);
	}

	/** Types the text in the fields and picks the position, the last id. */
	private static void fill(Activity activity, String text, int position, int... ids) {
		// Every id but the last is typed into; at least one id is needed, since the last is always
		// taken as the spinner.
		for (int i = 0; i < ids.length - 1; i++)
			type(activity, ids[i], text);
		select(activity, ids[ids.length - 1], position);
	}

	private static void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		idle();
	}
}
