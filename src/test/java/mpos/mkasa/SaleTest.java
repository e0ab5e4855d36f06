/*
 * Drives the sale and payment screens under Robolectric against a synced local database, checking
 * both what the screens show and the rows the app writes to its draft order tables. Each test logs
 * in for a firm, picks a customer on the lists screen with the sale helper, enters articles by
 * code and often moves on with the payment helper. The assertions then read the draft header and
 * line tables through row, which hands back the selected columns joined by a bar. The private
 * helpers submit a code, reach one cell of the bill table, drive the date picker and collect views
 * of one type inside the topmost dialog; code and pickDate end with idle so that posted UI work
 * has run before the next check.
 */
package mpos.mkasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import mpos.wheel.widget.WheelView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14-23: the sale screen (code, barcode, quantity, discount, expiry, document type) and payment. */
public class SaleTest extends AppTest {

	@Test
	public void codeAndBarcodeAddLinesAndUnknownCodesAreRefused() throws Exception {
		// Order of the nested calls: a synced database first, then a login for firm 0, then the
		// sale screen for customer K001.
		SaleActivity sale = sale(login(synced(), 0), "K001");
		code(sale, "3871234001012");
		click(sale, R.id.saleCodeButton);
		sale.findViewById(R.id.saleCodeButton).performLongClick();
		// The long click starts a scan activity for a result; the test reads that intent and
		// answers it as the scanner would, with the code in the SCAN_RESULT extra.
		Intent scan = shadowOf(sale).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(sale).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1102"));
		idle();
		// The inner order by fixes the order in which group_concat joins the pairs, so the typed
		// barcode and the scanned 1102 come back as article:quantity pairs sorted by article.
		assertEquals("1:6,2:1", row("select group_concat(artikal || ':' || narucenakolicina) from (select * from ro_stavkenarudzbe_pda_temp order by artikal)"));
		assertTrue(screen(sale), screen(sale).contains("1102 - Sok od narandze 1L"));
		assertTrue(text(sale, R.id.sale_title_information).contains("8.52"));

		code(sale, "999");
		// The refusal text is built from two string resources placed around the refused code, and
		// it must appear both in the message field and somewhere on the screen.
		String refused = sale.getString(R.string.message06) + "999" + sale.getString(R.string.message05);
		assertEquals(refused, text(sale, R.id.saleMessageText));
		assertTrue(screen(sale).contains(refused));
		// The count is still 2, so the unknown code added no line.
		assertEquals("2", row("select count(*) from ro_stavkenarudzbe_pda_temp"));
	}

	@Test
	public void aLinesQuantityIsChangedOnTheWheel() throws Exception {
		SaleActivity sale = sale(login(synced(), 0), "K001");
		code(sale, "1101");
		// A plain click on the quantity cell opens the wheel popup, while the later tests use a
		// long click to type the value instead.
		cell(sale, 0, 1).performClick();
		idle();
		// The second wheel of the popup is set to item 5, which the cell then shows as 5.0.
		popup(WheelView.class).get(1).setCurrentItem(5);
		press(sale.getString(R.string.okButton));
		assertEquals("5.0", ((TextView) cell(sale, 0, 1)).getText().toString());
		// With one unit of 1101 costing 1.20, as the payment test shows, five units give the 6.00
		// in the title.
		assertTrue(text(sale, R.id.sale_title_information).contains("6.00"));
		assertEquals("5", row("select narucenakolicina from ro_stavkenarudzbe_pda_temp"));
	}

	@Test
	public void aLinesDiscountIsTypedAndSaved() throws Exception {
		SaleActivity sale = sale(login(synced(), 0), "K001");
		code(sale, "1101");
		// A long click on the discount column opens a popup with a text field; 12.5 is shown with
		// two decimals but stored as typed.
		cell(sale, 0, 2).performLongClick();
		idle();
		popup(EditText.class).get(0).setText("12.5");
		press(sale.getString(R.string.okButton));
		assertEquals("12.50", ((TextView) cell(sale, 0, 2)).getText().toString());
		assertEquals("12.5", row("select rabatkupcu1 from ro_stavkenarudzbe_pda_temp"));
	}

	@Test
	public void anExpiryDateInItsRangeIsSavedAndOneOutsideIsRefused() throws Exception {
		ListsActivity lists = login(synced(), 24);
		shadowOf(lists).clickMenuItem(R.id.sale);
		SaleActivity sale = next(lists, SaleActivity.class);
		// Two long clicks on the empty bill move the document type two steps along its cycle, to
		// the saleOrderButton6 label (type 207 in the cycle test), before any customer is picked.
		sale.getSaleButton().performLongClick();
		sale.getSaleButton().performLongClick();
		assertEquals(sale.getString(R.string.saleOrderButton6), sale.getSaleButton().getText().toString());
		shadowOf(sale).clickMenuItem(R.id.lists);
		// Back on the lists screen, the customer is picked so that the bill for K001 is opened
		// under that document type.
		sale = sale(next(sale, ListsActivity.class), "K001");
		code(sale, "1101");

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		pickDate(sale, day);
		// Ten days ahead lies below the 30-day lower bound named in the refusal (30 to 180), so
		// the expiry cell stays empty.
		assertTrue(screen(sale), screen(sale).contains(sale.getString(R.string.error36) + " 30 " + sale.getString(R.string.error37) + " 180"));
		assertEquals("", ((TextView) cell(sale, 0, 3)).getText().toString());

		// Ten plus fifty gives sixty days ahead, inside the 30 to 180 range, so this date is kept.
		day.add(Calendar.DAY_OF_MONTH, 50);
		pickDate(sale, day);
		assertEquals(String.format("%1$td.%1$tm.%1$tY", day), ((TextView) cell(sale, 0, 3)).getText().toString());
		// The cell shows the date as day.month.year, while the table stores it as year-month-day;
		// substr keeps only those first ten characters.
		assertEquals(String.format("%1$tY-%1$tm-%1$td", day), row("select substr(datum_isteka, 1, 10) from ro_stavkenarudzbe_pda_temp"));
	}

	@Test
	public void theDocumentTypeCyclesOnAnEmptyBillOnly() throws Exception {
		ListsActivity lists = login(synced(), 24);
		shadowOf(lists).clickMenuItem(R.id.sale);
		SaleActivity sale = next(lists, SaleActivity.class);
		// The two arrays pair up by index: after each long click, the label and the sale type must
		// match that step of the cycle.
		int[] buttons = { R.string.saleOrderButton3, R.string.saleOrderButton6, R.string.saleOrderButton2, R.string.saleOrderButton };
		// The fourth step returns to the starting label, although its type stays 201, the same as
		// the third step.
		int[] types = { 204, 207, 201, 201 };
		for (int i = 0; i < buttons.length; i++) {
			sale.getSaleButton().performLongClick();
			assertEquals(sale.getString(buttons[i]), sale.getSaleButton().getText().toString());
			assertEquals(types[i], app.getGlobalVariable().getRacun().getSaleType());
		}
		// Cycling the type never leaves the bill in storno mode, and the main title keeps the
		// plain sale text.
		assertFalse(app.getGlobalVariable().getRacun().isStorno());
		assertEquals(sale.getString(R.string.sale_main), text(sale, R.id.saleMainTextView));
	}

	@Test
	public void paymentShowsTotalsAndSavesItsFlagsOnTheDraft() throws Exception {
		PaymentActivity payment = payment(sale(login(synced(), 24), "K001"), "1101");
		// A single unit of 1101 gives a total of 1.20.
		assertEquals("1.20", text(payment, R.id.paymentTotalTextView));
		assertEquals(payment.getString(R.string.paymentConfirmOrder), text(payment, R.id.confirmedOrderButton));
		assertEquals("Market Centar d.o.o.", text(payment, R.id.paymentCustomerNameTextView));
		click(payment, R.id.paymentDiscountChekBox);
		click(payment, R.id.paymentDeliveryChekBox);
		click(payment, R.id.paymentDistantLocationChekBox);
		// Ticking the distant location box is what enables its text field.
		assertTrue(view(payment, R.id.paymentDistantLocationEditText).isEnabled());
		Spinner drivers = (Spinner) view(payment, R.id.paymentDriverSpinner);
		// idle lets the spinner's selection listener run before the draft is read.
		drivers.setSelection(2);
		idle();
		assertEquals("V02 - Ante Antic", drivers.getSelectedItem());
		// The draft header holds the document kind, delivery flag, distant location flag and
		// driver id 41 for the chosen driver. They are written as the controls change, before any
		// button is pressed.
		assertEquals("D|N|D|41",
				row("select vrsta || '|' || isporuka || '|' || udaljena_lokacija || '|' || vozac from ro_narudzbe_pda_temp"));

		// Finished, then resumed once the visit ends: the payment screen's reset keeps what the draft holds.
		type(payment, R.id.paymentDistantLocationEditText, "skladiste");
		type(payment, R.id.paymentRemarkEditText, "popust odobren");
		click(payment, R.id.unconfirmedOrderButton);
		ListsActivity lists = next(payment, ListsActivity.class);
		click(lists, R.id.customerButton);
		// Picking the customer again raises a dialog, which is answered with the yes button before
		// the saved draft is opened.
		tapTwice(lists.getListsBodyTableLayout(), "K001 - ");
		press(lists.getString(R.string.deletePhotoYes));
		click(lists, R.id.unconfirmedOrdersButton);
		// The first row of the unconfirmed orders list is the draft left above; opening it and
		// then payment reloads the screen from that row.
		tapTwice(lists.getListsBodyTableLayout(), 0);
		shadowOf(lists).clickMenuItem(R.id.payment);
		payment = next(lists, PaymentActivity.class);
		assertEquals("V02 - Ante Antic|popust odobren", ((Spinner) view(payment, R.id.paymentDriverSpinner)).getSelectedItem() + "|" + text(payment, R.id.paymentRemarkEditText));
		// Selecting three columns without a separator still yields bars, since row joins the
		// columns itself.
		assertEquals("D|D|41", row("select vrsta, udaljena_lokacija, vozac from ro_narudzbe_pda_temp"));
	}

	@Test
	public void aDraftTableMadeBeforeTheFirmHadDistantLocationsGetsTheirColumns() throws Exception {
		LoginActivity login = synced();
		// Firm 0 creates the draft table and leaves a draft for K001 before firm 24 uses the same
		// database.
		PaymentActivity payment = payment(sale(login(login, 0), "K001"), "1101");
		click(payment, R.id.unconfirmedOrderButton);
		payment = payment(sale(login(login, 24), "K002"), "1101");
		click(payment, R.id.paymentDistantLocationChekBox);
		// Customer K002 is subject 102, so the flag lands on the second draft and not on the one
		// left by firm 0.
		assertEquals("D", row("select udaljena_lokacija from ro_narudzbe_pda_temp where subjekt = 102"));
	}

	@Test
	public void aDeliveryPlaceIsChosenForTheFictitiousCustomer() throws Exception {
		// Firm 26 with customer K999, for whom the payment screen offers a delivery place button.
		PaymentActivity payment = payment(sale(login(synced(), 26), "K999"), "1101");
		click(payment, R.id.paymentDeliveryPlaceButton);
		PaymentDeliveryPlaceActivity places = next(payment, PaymentDeliveryPlaceActivity.class);
		tapTwice(places.getPaymentDeliveryPlaceBodyTableLayout(), "K002 - ");
		// Choosing K002 as the delivery place stores its subject id 102.
		assertEquals("102", row("select mjesto_isporuke from ro_narudzbe_pda_temp"));
	}

	@Test
	public void anUnconfirmedOrderIsStoredDoneAndANewBillStarts() throws Exception {
		PaymentActivity payment = payment(sale(login(synced(), 0), "K001"), "1101");
		type(payment, R.id.paymentRemarkEditText, "do podne");
		click(payment, R.id.unconfirmedOrderButton);
		next(payment, ListsActivity.class);
		// A stored unconfirmed order has status 2 and keeps the typed remark.
		assertEquals("2|do podne", row("select status_narudzbe || '|' || komentar from ro_narudzbe_pda_temp"));
		assertEquals(0, app.getGlobalVariable().getRacun().getListaDisplayArtikala().size());
		// The bill in the global state is emptied and its number cleared, ready for the next
		// document.
		assertEquals("", app.getGlobalVariable().getRacun().getBroj());
	}

	@Test
	public void aConfirmedOrderIsStoredAndReachesTheServerOnTheNextSync() throws Exception {
		// Unlike the other tests, this one syncs against the server from startServer, so a later
		// sync can push the order.
		LoginActivity login = setup(start(folder.newFolder()), "1", "mkasa", startServer());
		sync(login);
		ListsActivity lists = login(login, 24);
		// The fix near the customer comes before confirming, so the confirmation has a current
		// position.
		fix(43.3375, 17.8150);
		PaymentActivity payment = payment(sale(lists, "K002"), "1101");
		click(payment, R.id.confirmedOrderButton);
		lists = next(payment, ListsActivity.class);
		// The confirmed order moves to the final tables with one line of quantity 1 at price 1.2,
		// and the temporary draft table is emptied.
		assertEquals("1|1|1.2", row("select (select count(*) from ro_narudzbe_pda), narucenakolicina, cijena from ro_stavkenarudzbe_pda"));
		assertEquals("0", row("select count(*) from ro_narudzbe_pda_temp"));
		assertEquals("1201.2", row("select ukupni_dug from su_subjekti where sifra = 'K002'"));
		// Confirming also writes a GPS event tied to the new document, with the event code NOVA.
		assertEquals("NOVA", row("select v.sifra from ro_gps_dogadjaji g join ro_gps_vrste_dogadjaja v on v.id = g.dogadjaj where g.id_dokumenta is not null"));

		app.getGlobalVariable().setLastSyncTimeMillis(System.currentTimeMillis() - 61000); // a minute passes before the next sync
		SyncActivity again = sync(lists);
		assertTrue(text(again, R.id.syncEditText).startsWith(app.getString(R.string.syncSuccessful)));
		// After the second sync, the totals show 0.0 unconfirmed and 1.2 confirmed, for 1.2 in
		// all.
		assertEquals("0.0|1.2|1.2", text(again, R.id.syncUnconfirmedOrdersTextView) + "|" + text(again, R.id.syncConfirmedOrdersTextView) + "|" + text(again, R.id.syncTotalTextView));
		// The server's own SQLite file is opened over JDBC to check that the order arrived;
		// try-with-resources closes the connection and result set.
		try (Connection store = DriverManager.getConnection("jdbc:sqlite:" + new File(folder.getRoot(), "server.db"));
				ResultSet order = store.createStatement().executeQuery("select n.subjekt, s.artikal from ro_narudzbe_pda n join ro_stavkenarudzbe_pda s on s.narudzba = n.id")) {
			assertTrue(order.next());
			// Subject 102 is K002 and article 1 is code 1101, as in the visit test.
			assertEquals(102, order.getInt(1));
			assertEquals(1, order.getInt(2));
			assertTrue(store.createStatement().executeQuery("select 1 from ro_gps_dogadjaji where id_dokumenta is not null").next());
		}
	}

	@Test
	public void aNewDocumentSavesTheRemarkOfAReopenedOrder() throws Exception {
		ListsActivity lists = login(synced(), 0);
		PaymentActivity payment = payment(sale(lists, "K001"), "1101");
		click(payment, R.id.unconfirmedOrderButton);
		lists = next(payment, ListsActivity.class);
		click(lists, R.id.unconfirmedOrdersButton);
		// The reopened order is found by the customer text of its row in the unconfirmed orders
		// list.
		tapTwice(lists.getListsBodyTableLayout(), "Kupac: Market Centar");
		shadowOf(lists).clickMenuItem(R.id.payment);
		payment = next(lists, PaymentActivity.class);
		type(payment, R.id.paymentRemarkEditText, "zvati prije");
		// The new document button first saves the typed remark on the reopened draft and then
		// empties the bill.
		click(payment, R.id.newOrderButton);
		next(payment, ListsActivity.class);
		assertEquals("zvati prije", row("select komentar from ro_narudzbe_pda_temp"));
		assertEquals(0, app.getGlobalVariable().getRacun().getListaDisplayArtikala().size());
	}

	@Test
	public void saleRefusesTypeChangesOnAFilledBillAndBadQuantities() throws Exception {
		SaleActivity sale = sale(login(synced(), 0), "K001");
		code(sale, "1101");
		sale.getSaleButton().performLongClick();
		// Once the bill has a line, a long click on the type button only shows message02.
		assertTrue(screen(sale).contains(sale.getString(R.string.message02)));
		// Each pair holds the typed text and the name of the expected string resource, which is
		// looked up by name through getIdentifier below.
		for (String[] typed : new String[][] { { "abc", "message85" }, { "-3", "message10" } }) {
			cell(sale, 0, 1).performLongClick();
			idle();
			popup(EditText.class).get(0).setText(typed[0]);
			press(sale.getString(R.string.okButton));
			assertTrue(screen(sale), screen(sale).contains(sale.getString(sale.getResources().getIdentifier(typed[1], "string", sale.getPackageName()))));
		}
		// Neither refused entry changes the quantity, which is still 1.
		assertEquals("1", row("select narucenakolicina from ro_stavkenarudzbe_pda_temp"));
	}

	@Test
	public void confirmingRefusesFarFromTheCustomerOverTheLimitAndDiscountWithoutRemark() throws Exception {
		ListsActivity lists = login(synced(), 24);
		SaleActivity sale = sale(lists, "K002");
		code(sale, "3302");
		cell(sale, 0, 1).performLongClick();
		idle();
		// A quantity of 999 of article 3302 is what takes this order over the limit checked on
		// confirming.
		popup(EditText.class).get(0).setText("999");
		press(sale.getString(R.string.okButton));
		shadowOf(sale).clickMenuItem(R.id.payment);
		PaymentActivity payment = next(sale, PaymentActivity.class);
		click(payment, R.id.confirmedOrderButton);
		// The first refusal reports message86 followed by the figure 3800.0.
		assertTrue(screen(payment), screen(payment).contains(payment.getString(R.string.message86) + "3800.0"));
		click(payment, R.id.paymentDiscountChekBox);
		click(payment, R.id.confirmedOrderButton);
		String remark = "; " + payment.getString(R.string.message80);
		// With the discount box ticked, a second refusal, message96 with 500, appears, and the
		// remark refusal joins it because no remark was typed.
		assertTrue(screen(payment), screen(payment).contains(payment.getString(R.string.message96) + "500"));
		assertTrue(screen(payment).contains(remark));
		fix(43.3375, 17.8150);
		click(payment, R.id.confirmedOrderButton);
		// After a fix near the customer, the refusal still ends with the remark part, now straight
		// after a closing bracket; no order is stored in the final table.
		assertTrue(screen(payment), screen(payment).contains("] " + remark + "\n"));
		assertEquals("0", row("select count(*) from ro_narudzbe_pda"));
	}

	private SaleActivity sale(ListsActivity lists, String customer) {
		// Rows are found by their text prefix "code - " so that the code does not also match other
		// columns.
		tapTwice(lists.getListsBodyTableLayout(), customer + " - ");
		Dialog visit = ShadowDialog.getLatestDialog();
		// getLatestDialog can return a dialog that was already dismissed, so the yes button is
		// pressed only while the dialog is showing.
		if (visit != null && visit.isShowing())
			press(lists.getString(R.string.deletePhotoYes));
		shadowOf(lists).clickMenuItem(R.id.sale);
		return next(lists, SaleActivity.class);
	}

	private PaymentActivity payment(SaleActivity sale, String code) {
		code(sale, code);
		shadowOf(sale).clickMenuItem(R.id.payment);
		return next(sale, PaymentActivity.class);
	}

	/** A location fix as the platform hands it to the app's listener. */
	private void fix(double latitude, double longitude) {
		// The fix goes straight to a new listener's onLocationChanged rather than through the
		// location service, and it is stamped with the current time.
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		new GPSLocationListener(app).onLocationChanged(location);
	}

	private static void code(SaleActivity sale, String code) {
		type(sale, R.id.saleCodeText, code);
		// The done action makes the field handle the code as if done had been pressed on the
		// keyboard; idle then lets the added line be drawn.
		sale.getSaleCodeText().onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private static View cell(SaleActivity sale, int row, int column) {
		// A table row holds its cells as containers, each with its view as first child; columns 1,
		// 2 and 3 are quantity, discount and expiry.
		return ((ViewGroup) ((ViewGroup) sale.getSaleBodyTableLayout().getChildAt(row)).getChildAt(column)).getChildAt(0);
	}

	private static void pickDate(SaleActivity sale, Calendar day) {
		cell(sale, 0, 3).performClick();
		idle();
		// Clicking the expiry cell opens a DatePickerDialog, which is then the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from zero, just as updateDate expects, so the values pass through
		// unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The views of the type that the popup on top holds, in screen order. */
	private static <T extends View> List<T> popup(Class<T> type) {
		// The search starts at the decor view of the latest dialog, so views of the activity below
		// are never included.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, new ArrayList<>());
	}

	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		// Each view is checked before its children, so a parent precedes its descendants and
		// siblings keep their child order.
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		// The caller's list is filled in place and returned, so one list collects every level of
		// the recursion.
		return found;
	}
}
