/*
 * Drives ListsActivity the way a user would, starting from a device copy of the first sync. Each
 * test logs in with a firm code, moves through the list levels by typing into the search field and
 * tapping rows, and then checks two things: the screen text and the app's tables through row().
 * The private helpers build on one another: pick() searches and double-taps a customer, articles()
 * chains pick() with two single taps, and order() chains articles() with a typed quantity and the
 * payment screen. Every step ends in idle(), so work posted to the main looper has run before any
 * assertion reads state.
 */
package mpos.mkasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs 5-13: customers, visits, brand/group/article lists, order quantities, bases, stored orders, reports. */
public class ListsTest extends AppTest {

	@Test
	public void customerIsFoundByTextAndPickedWithTwoTaps() throws Exception {
		// Firm 0; before searching, the sample data lists five customers.
		ListsActivity lists = login(synced(), 0);
		assertEquals(5, body(lists).getChildCount());
		// The lower-case "most" still matches "Trgovina Most", leaving one row.
		type(lists, R.id.listSearchText, "most");
		assertEquals(1, body(lists).getChildCount());
		assertTrue(screen(lists).contains("K002 - Trgovina Most"));
		// The first tap only selects the row, so no customer is set yet; the second tap sets K002
		// and moves on to its brands.
		tap(lists, 0);
		assertFalse(app.getGlobalVariable().getRacun().getCustomer().isValid());
		tap(lists, 0);
		assertEquals("K002", app.getGlobalVariable().getRacun().getCustomer().getCode());
		assertTrue(screen(lists).contains("B01 - Brend Alfa"));
	}

	@Test
	public void visitStartsOnPickAndEndsIntoTheVisitTable() throws Exception {
		// Under firm 26, picking a customer asks whether to start a visit. Confirming writes an
		// open visit row, one with no end date, to the temp table; 101 is the subject behind K001
		// in the sample data.
		ListsActivity lists = login(synced(), 26);
		pick(lists, "K001");
		assertTrue(screen(lists), screen(lists).contains(lists.getString(R.string.message90) + " K001 - Market Centar d.o.o."));
		press(lists.getString(R.string.deletePhotoYes));
		assertEquals("K001", app.getGlobalVariable().getVisitCustomer().getCode());
		assertEquals("1", row("select count(*) from su_subjekti_posjete_temp where subjekt = 101 and do_datuma is null"));

		click(lists, R.id.customerButton);
		assertEquals(1, body(lists).getChildCount());
		type(lists, R.id.listSearchText, "Trgovina");
		tapTwice(body(lists), "K002");
		press(lists.getString(R.string.deletePhotoNo)); // the switch to another customer is cancelled
		type(lists, R.id.listSearchText, "K001");
		// Picking the visited customer again asks to end the visit (message91). Yes moves the row
		// from the temp table to su_subjekti_posjete with its end date set, and it clears the
		// current customer.
		tapTwice(body(lists), 0);
		assertTrue(screen(lists).contains(lists.getString(R.string.message91) + " K001"));
		press(lists.getString(R.string.deletePhotoYes));
		assertEquals("0", row("select count(*) from su_subjekti_posjete_temp"));
		assertEquals("1", row("select count(*) from su_subjekti_posjete where subjekt = 101 and do_datuma >= od_datuma"));
		assertFalse(app.getGlobalVariable().getRacun().getCustomer().isValid());
	}

	@Test
	public void brandsGroupsAndArticlesAreListedWithCounts() throws Exception {
		ListsActivity lists = login(synced(), 0);
		pick(lists, "K001");
		String screen = screen(lists);
		// The bracketed counts add up across levels. Brand B01 shows (0/3), and its groups show
		// (0/2) and (0/1): 2 + 1 = 3.
		assertTrue(screen, screen.contains("B01 - Brend Alfa\n[text] (0/3)"));
		tap(lists, 0);
		screen = screen(lists);
		assertTrue(screen, screen.contains("G01 - Napici\n[text] (0/2)") && screen.contains("G02 - Slatkisi\n[text] (0/1)"));
		tap(lists, 0);
		screen = screen(lists);
		// G01 is opened, so its two articles are listed, which matches its (0/2).
		assertTrue(screen, screen.contains("1101 - Sok od jabuke 1L") && screen.contains("MP: 1.76 KM; VP: 1.2 KM") && screen.contains("Zaliha: 240 KOM"));
		assertEquals(2, body(lists).getChildCount());
	}

	@Test
	public void articlesAreSearchedByNameCodeOrEan() throws Exception {
		ListsActivity lists = articles(login(synced(), 0));
		click(lists, R.id.listNavigationButton);
		// The search matches part of a name, an article code or the 13-digit EAN; each of these
		// narrows the list to one article.
		type(lists, R.id.listSearchText, "mlijecna");
		assertTrue(screen(lists).contains("1201 - Cokolada mlijecna 100g"));
		assertEquals(1, body(lists).getChildCount());
		type(lists, R.id.listSearchText, "3301");
		assertTrue(screen(lists).contains("3301 - Cips slani 150g"));
		type(lists, R.id.listSearchText, "3871234000022");
		assertTrue(screen(lists).contains("1102 - Sok od narandze 1L"));
		assertEquals(1, body(lists).getChildCount());
	}

	@Test
	@Config(qualifiers = "hr") // a device with a decimal comma
	public void quantityIsSavedOnTheDraftOrderAndZeroRemovesTheLine() throws Exception {
		ListsActivity lists = articles(login(synced(), 0));
		// Wheel index 3 gives quantity 3 on row 0, article 1 (1101). This first quantity also
		// creates the draft order header for subject 101.
		wheeled(lists, 0, 3);
		assertEquals("101", row("select subjekt from ro_narudzbe_pda_temp"));
		assertEquals("3", row("select narucenakolicina from ro_stavkenarudzbe_pda_temp where artikal = 1"));
		// The total is 3 × 1.2 (the VP price of 1101) = 3.60. It prints with a point even on the
		// hr device, while the button shows "3.0".
		assertEquals("Ukupno: 3.60 KM  Broj artikala: 1", text(lists, R.id.lists_title_information));
		assertEquals("3.0", quantityButton(lists, 0).getText().toString());

		typed(lists, 1, "2");
		assertEquals("2", row("select narucenakolicina from ro_stavkenarudzbe_pda_temp where artikal = 2"));
		// Quantity 0 deletes the line instead of storing 0. The total then comes only from article
		// 2: 2.64 / 2 = 1.32 each.
		wheeled(lists, 0, 0);
		assertEquals("0", row("select count(*) from ro_stavkenarudzbe_pda_temp where artikal = 1"));
		assertEquals("Ukupno: 2.64 KM  Broj artikala: 1", text(lists, R.id.lists_title_information));
		// Once the last line goes to 0, the draft header is removed too, and the list returns to
		// customers.
		typed(lists, 0, "0");
		typed(lists, 1, "0");
		assertEquals("0", row("select count(*) from ro_narudzbe_pda_temp"));
		assertEquals(ListsActivity.CUSTOMERS_LIST, app.getGlobalVariable().getListModel());
	}

	@Test
	public void baseFillsTheSaleWithItsArticles() throws Exception {
		// Under firm 15, picking a customer leads to its bases instead of brands. The first base
		// opens the sale screen with its articles in base order, 1201 first, with 12 as the base
		// amount of 1101.
		ListsActivity lists = login(synced(), 15);
		pick(lists, "K001");
		assertEquals(ListsActivity.BASE_LIST, app.getGlobalVariable().getListModel());
		assertEquals(2, body(lists).getChildCount());
		tap(lists, 0);
		next(lists, SaleActivity.class);
		Racun racun = app.getGlobalVariable().getRacun();
		assertEquals(2, racun.getListaDisplayArtikala().size());
		assertEquals("1201", racun.getListaDisplayArtikala().get(0).getSifra());
		assertEquals("1101", racun.getListaDisplayArtikala().get(1).getSifra());
		assertEquals("12", racun.getListaDisplayArtikala().get(1).getBaseItemAmount());
	}

	@Test
	public void unconfirmedOrderIsResumed() throws Exception {
		// order() leaves an unconfirmed 2 × 1101 order for K001. Resuming it rebuilds the bill
		// with its one line and customer, and returns to the brands list.
		ListsActivity lists = order(login(synced(), 0), R.id.unconfirmedOrderButton);
		click(lists, R.id.unconfirmedOrdersButton);
		assertEquals(1, body(lists).getChildCount());
		tapTwice(body(lists), 0);
		Racun racun = app.getGlobalVariable().getRacun();
		assertEquals(1, racun.getListaDisplayArtikala().size());
		assertEquals("K001", racun.getCustomer().getCode());
		assertEquals(ListsActivity.BRANDS_LIST, app.getGlobalVariable().getListModel());
	}

	@Test
	public void confirmedOrderIsShownReadOnlyOnPayment() throws Exception {
		// A confirmed order opens on payment as a duplicate, with the remark and discount locked.
		ListsActivity lists = order(login(synced(), 0), R.id.confirmedOrderButton);
		click(lists, R.id.confirmedOrdersButton);
		tapTwice(body(lists), 0);
		PaymentActivity payment = next(lists, PaymentActivity.class);
		assertTrue(app.getGlobalVariable().getRacun().isDuplikat());
		assertEquals("Market Centar d.o.o.", text(payment, R.id.paymentCustomerNameTextView));
		assertFalse(view(payment, R.id.paymentRemarkEditText).isEnabled());
		assertFalse(view(payment, R.id.paymentDiscountChekBox).isEnabled());
	}

	@Test
	public void longPressedRowOpensItsReports() throws Exception {
		ListsActivity lists = login(synced(), 26);
		// The fourth customer row is long-pressed; the intent below shows that this is K001.
		// Confirming the report popup opens ReportsListActivity at level 2 for that customer.
		body(lists).getChildAt(3).performLongClick();
		idle();
		press(lists.getString(R.string.listReportOk));
		Intent intent = shadowOf(lists).getNextStartedActivity();
		assertEquals(ReportsListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("LEVEL", 0));
		assertEquals("K001", intent.getStringExtra("CUSTOMER"));
	}

	@Test
	public void blockedCustomerIsQueriedAndItsQuantitiesRefused() throws Exception {
		ListsActivity lists = login(synced(), 26);
		// K003 is blocked, so picking it asks first (message04, name, message14). No leaves the
		// customer unset.
		pick(lists, "K003");
		assertTrue(screen(lists).contains(lists.getString(R.string.message04) + "K003 - Kiosk Sjever" + lists.getString(R.string.message14)));
		press(lists.getString(R.string.deletePhotoNo));
		assertFalse(app.getGlobalVariable().getRacun().getCustomer().isValid());

		// The list is still filtered to K003. A single tap now brings two questions, and both must
		// be answered yes before the customer is set.
		tap(lists, 0);
		press(lists.getString(R.string.deletePhotoYes));
		press(lists.getString(R.string.deletePhotoYes));
		assertEquals("K003", app.getGlobalVariable().getRacun().getCustomer().getCode());
		tap(lists, 0);
		tap(lists, 0);
		// For a blocked customer, the quantity button shows message13 instead of opening the
		// picker, and no draft order is made.
		quantityButton(lists, 0).performClick();
		idle();
		assertTrue(screen(lists).contains(lists.getString(R.string.message04) + "K003 - Kiosk Sjever" + lists.getString(R.string.message13)));
		assertFalse(lists.getAlertDialog().isShowing());
		assertEquals("0", row("select count(*) from ro_narudzbe_pda_temp"));
	}

	@Test
	public void badTypedQuantitiesAndCustomerChangesDuringAVisitAreRefused() throws Exception {
		ListsActivity lists = login(synced(), 26);
		pick(lists, "K001");
		press(lists.getString(R.string.deletePhotoYes));
		tap(lists, 0);
		tap(lists, 0);
		// A typed "2.7" is stored as 2: the fraction is dropped, not rounded up to 3.
		typed(lists, 0, "2.7");
		assertEquals("2", row("select narucenakolicina from ro_stavkenarudzbe_pda_temp"));
		typed(lists, 0, "x");
		assertTrue(screen(lists).contains(lists.getString(R.string.message85)));
		// A negative quantity is refused with message10, and the stored 2 stays.
		typed(lists, 0, "-3");
		assertTrue(screen(lists).contains(lists.getString(R.string.message10)));
		assertEquals("2", row("select narucenakolicina from ro_stavkenarudzbe_pda_temp"));
		assertFalse(view(lists, R.id.unconfirmedOrdersButton).isEnabled());
		// During a visit, switching customer is refused with message92, and the draft stays on
		// subject 101.
		click(lists, R.id.customerButton);
		tapTwice(body(lists), 0);
		assertTrue(screen(lists).contains(lists.getString(R.string.message92)));
		assertEquals("101", row("select subjekt from ro_narudzbe_pda_temp"));
	}

	/* helpers */

	private static TableLayout body(ListsActivity lists) {
		return (TableLayout) lists.findViewById(R.id.listsBodyTable);
	}

	private static void tap(ListsActivity lists, int row) {
		// A single click only. It selects a customer row, but on brand and group rows the tests
		// use it to step one level down.
		body(lists).getChildAt(row).performClick();
		idle();
	}

	/** Searches the customer by code and taps its row twice. */
	private static void pick(ListsActivity lists, String code) {
		type(lists, R.id.listSearchText, code);
		tapTwice(body(lists), 0);
	}

	/** Customer K001, then brand Alfa, group Napici: articles 1101 and 1102. */
	private static ListsActivity articles(ListsActivity lists) {
		pick(lists, "K001");
		tap(lists, 0);
		tap(lists, 0);
		return lists;
	}

	private static Button quantityButton(ListsActivity lists, int row) {
		// This is the button's place in the row layout: the row's first child is a LinearLayout,
		// and its first child is the button. A change to the row layout breaks this cast chain.
		return (Button) ((LinearLayout) ((TableRow) body(lists).getChildAt(row)).getChildAt(0)).getChildAt(0);
	}

	/** Tap on the row's quantity button, the quantity set on the wheel, then the picker's OK. */
	private static void wheeled(ListsActivity lists, int row, int quantity) {
		quantityButton(lists, row).performClick();
		idle();
		// The wheel item index equals the quantity: index 3 stored 3, and index 0 removed the
		// line.
		lists.getQuantityWheelView().setCurrentItem(quantity);
		press(lists.getString(R.string.okButton));
	}

	/** Long press on the row's quantity button, the quantity typed, then the input's OK. */
	private static void typed(ListsActivity lists, int row, String quantity) {
		// A long press, unlike a click, opens the typed-amount input instead of the wheel.
		quantityButton(lists, row).performLongClick();
		idle();
		lists.getAmountEditText().setText(quantity);
		press(lists.getString(R.string.okButton));
	}

	/** An order of 2 x 1101 for K001 finished on the payment screen with the given button. */
	private ListsActivity order(ListsActivity lists, int button) {
		// Row 0 after articles() is 1101, and the payment screen is reached from the options menu.
		typed(articles(lists), 0, "2");
		shadowOf(lists).clickMenuItem(R.id.payment);
		PaymentActivity payment = next(lists, PaymentActivity.class);
		click(payment, button);
		return next(payment, ListsActivity.class);
	}
}
