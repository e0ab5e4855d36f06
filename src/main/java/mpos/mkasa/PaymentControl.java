/*
 * Drives the payment screen of a PaymentActivity from the current sales document held in
 * GlobalVariable.getRacun(). setPaymentFields fills the views from that document and calls
 * ispisUkupno for totals, display for the status message, setDriver for the driver field and
 * isDeliveryPlace for the delivery-place block. The checkbox and spinner handlers write each
 * change into the document and then into the database through the SQL class. The three closing
 * actions (unconfirmedOrderDone, confirmedOrder, newDocument) share one order of steps: validate,
 * persist through the SQL class, deactivate the activity, reset the global state, start the list
 * or sale intent with FLAG_ACTIVITY_CLEAR_TOP, and finally clear this screen's views.
 * setDriverList must fill the spinner from the cached driver array before setDriver or
 * updateUnconfirmedOrderDriver index that array by spinner position. Most exceptions are logged
 * through globalVariable.logException and shown in a pop-up instead of being rethrown.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller with no state of its own beyond the two references below; every value it shows or
 * changes lives in the activity's views or in the document returned by globalVariable.getRacun().
 */
public class PaymentControl {
	
	/**
	 * Screen whose getters supply every view, resource string, intent and the SQL class used
	 * below.
	 */
	private PaymentActivity paymentActivity;
	/**
	 * Shared application state: the current document, company number, formatters, driver cache,
	 * GPS settings and the exception logger.
	 */
	private GlobalVariable globalVariable;
	
	/**
	 * Both references are stored as given and used by every method, so neither may be null when a
	 * method is called.
	 */
	public PaymentControl(PaymentActivity paymentActivityObj, GlobalVariable globalVariableObj){
		super();
		paymentActivity = paymentActivityObj;
		globalVariable = globalVariableObj;
	}
	
	/**
	 * Button "OK" po komunikativnom pop-up prozoru (samo poruka korisniku).<br>
	 */
	public void popupOkButtonClicked() {		
	    
	    try{
	    	// Any failure while closing the dialog is logged and reported in a new pop-up rather
	    	// than thrown to the click handler.
	    	paymentActivity.getDialog().cancel();
    	} catch (Exception e){
    		globalVariable.logException("PaymentControl.popupOkButtonClicked() [1]", e);
    		paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), 
					  "PaymentControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
    	}
	}
	
	/**
	 * Postavljanje vrijednosti kupca i popunjavanje pojedinih polja.<br>
	 */
	@SuppressWarnings("deprecation")
	protected void setPaymentFields(){

		// Customer texts are written only for a valid customer; otherwise whatever the views
		// already hold stays, which after resetLocalVariables is empty text.
		if (globalVariable.getRacun().getCustomer().isValid()){
			paymentActivity.getPaymentCustomerNameTextView().setText(globalVariable.getRacun().getCustomer().getName());
			paymentActivity.getPaymentPaymentPeriodTextView().setText(globalVariable.getRacun().getCustomer().getPaymentPeriod());
			paymentActivity.getPaymentCustomerDutyNumberTextView().setText(globalVariable.getRacun().getCustomer().getDutyNumber());
		}
		
		// Total weight is shown through the shared two-decimal formatter, so a weight of 12.5
		// appears with two decimals in the locale format of that formatter.
		paymentActivity.getPaymentWeightTextView().setText(globalVariable.getFormat2DecimalPlace().format(
																			globalVariable.getRacun().getUkupnaTezina()));
		paymentActivity.getPaymentRemarkEditText().setText(globalVariable.getRacun().getKomentar());
		
		// Totals are written first; display then recomputes the document's remainder and writes
		// the status message.
		ispisUkupno();
		
		display();
		
		// The driver field is touched only when drivers are visible for this installation;
		// otherwise the spinner keeps its current state.
		if (globalVariable.isDriverVisible()){
			setDriver();
		}
		
		// Checkboxes mirror the document flags in both directions so a screen reused for another
		// document never keeps a stale tick.
		if(globalVariable.getRacun().isDiscount()){
			paymentActivity.getPaymentDiscountChekBox().setChecked(true);
		}
		else{
			paymentActivity.getPaymentDiscountChekBox().setChecked(false);
		}
		
		if(globalVariable.getRacun().isIsporuka()){
			paymentActivity.getPaymentDeliveryChekBox().setChecked(true);
		}
		else{
			paymentActivity.getPaymentDeliveryChekBox().setChecked(false);
		}
		
		if(globalVariable.getRacun().isUdaljenaLokacija()){
			paymentActivity.getPaymentDistantLocationChekBox().setChecked(true);
		}
		else{
			paymentActivity.getPaymentDistantLocationChekBox().setChecked(false);
		}
		// The distant-location note is editable only while its flag is set; the non-duplicate
		// branch below does not change this enabled state, so it stays tied to the flag.
		paymentActivity.getPaymentDistantLocationEditText().setText(globalVariable.getRacun().getUdaljenaLokacijaKomentar());
		paymentActivity.getPaymentDistantLocationEditText().setEnabled(globalVariable.getRacun().isUdaljenaLokacija());
		
		// A duplicate document is read-only: every editable control is disabled, including the
		// distant-location note regardless of its flag.
		if (globalVariable.getRacun().isDuplikat()){
			paymentActivity.getPaymentRemarkEditText().setEnabled(false);
			paymentActivity.getPaymentDiscountChekBox().setEnabled(false);
			paymentActivity.getPaymentDeliveryChekBox().setEnabled(false);
			paymentActivity.getPaymentDriverSpinner().setEnabled(false);
			paymentActivity.getPaymentDistantLocationEditText().setEnabled(false);
			paymentActivity.getPaymentDistantLocationChekBox().setEnabled(false);
		}
		else{
			paymentActivity.getPaymentRemarkEditText().setEnabled(true);
			paymentActivity.getPaymentDiscountChekBox().setEnabled(true);
			paymentActivity.getPaymentDeliveryChekBox().setEnabled(true);
			paymentActivity.getPaymentDriverSpinner().setEnabled(true);
			paymentActivity.getPaymentDistantLocationChekBox().setEnabled(true);
		}
		
		// The delivery-place block appears only when isDeliveryPlace returns true; in a duplicate
		// the picker button is hidden and the extra text view is shown, in an editable document
		// the button is shown and that text view hidden.
		if (isDeliveryPlace()){
			if (globalVariable.getRacun().isDuplikat()){
				paymentActivity.getPaymentDeliveryLayout().setVisibility(View.VISIBLE);
				paymentActivity.getPaymentDeliveryPlaceButton().setVisibility(View.GONE);
				paymentActivity.getPaymentDeliveryPlaceEditText().setVisibility(View.VISIBLE);
				paymentActivity.getPaymentDeliveryPlaceTextView().setVisibility(View.VISIBLE);
				// A valid delivery customer's name is shown; otherwise the field is cleared so a
				// previous document's name does not remain.
				if (globalVariable.getRacun().getKupacIsporuke().isValid()) {
					paymentActivity.getPaymentDeliveryPlaceEditText().setText(globalVariable.getRacun().getKupacIsporuke().getName());
				}
				else{
					paymentActivity.getPaymentDeliveryPlaceEditText().setText("");
				}
			}
			else{
				paymentActivity.getPaymentDeliveryLayout().setVisibility(View.VISIBLE);
				paymentActivity.getPaymentDeliveryPlaceButton().setVisibility(View.VISIBLE);
				paymentActivity.getPaymentDeliveryPlaceEditText().setVisibility(View.VISIBLE);
				paymentActivity.getPaymentDeliveryPlaceTextView().setVisibility(View.GONE);
				if (globalVariable.getRacun().getKupacIsporuke().isValid()) {
					paymentActivity.getPaymentDeliveryPlaceEditText().setText(globalVariable.getRacun().getKupacIsporuke().getName());
				}
				else{
					paymentActivity.getPaymentDeliveryPlaceEditText().setText("");
				}
			}
		}
		else{
			paymentActivity.getPaymentDeliveryLayout().setVisibility(View.GONE);
			paymentActivity.getPaymentDeliveryPlaceButton().setVisibility(View.GONE);
			paymentActivity.getPaymentDeliveryPlaceEditText().setVisibility(View.GONE);
			paymentActivity.getPaymentDeliveryPlaceTextView().setVisibility(View.GONE);
		}
		
		// Sale types 205 and 206 hide the discount checkbox; every other type shows it.
		if(globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206){
			paymentActivity.getPaymentDiscountChekBox().setVisibility(View.GONE);
		}
		else{
			paymentActivity.getPaymentDiscountChekBox().setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Ispis ukupnog iznosa za platiti.<br>
	 */
	private void ispisUkupno(){
		
		// Company 21 shows the amounts with tax added: zaPlatiti 100.00 and porez 17.00 give
		// 117.00 to pay, and ukupno is raised the same way; tax itself is shown unchanged in both
		// branches.
		if (globalVariable.getFirma() != 21){
			paymentActivity.getPaymentForPayTextView().setText(globalVariable.getFormat2DecimalPlace().format(
					GlobalVariable.round(globalVariable.getRacun().getZaPlatiti(), 2)));
			paymentActivity.getPaymentTotalTextView().setText(globalVariable.getFormat2DecimalPlace().format(
					GlobalVariable.round(globalVariable.getRacun().getUkupno(), 2)));
			paymentActivity.getPaymentDutyTextView().setText(globalVariable.getFormat2DecimalPlace().format(
					GlobalVariable.round(globalVariable.getRacun().getPorez(), 2)));
			
			// Title line combines the amount to pay, the currency string and the number of entries
			// in the display list of articles.
			paymentActivity.getPaymentTitleInformation().setText(paymentActivity.getResources().getString(R.string.titleMessageTotal) + " " +
					 												globalVariable.getFormat2DecimalPlace().format(
					 																	globalVariable.getRacun().getZaPlatiti()) + 
					 												paymentActivity.getResources().getString(R.string.valute) + "  " +
					 												paymentActivity.getResources().getString(R.string.titleMessageNumberOfArticles) + 
					 												" " + globalVariable.getRacun().getListaDisplayArtikala().size());
		}
		else{
			//za firmu 21 se iznosima za platiti i ukupno dodaje porez
			paymentActivity.getPaymentForPayTextView().setText(globalVariable.getFormat2DecimalPlace().format(
					GlobalVariable.round(globalVariable.getRacun().getZaPlatiti() + globalVariable.getRacun().getPorez(), 2)));
			paymentActivity.getPaymentTotalTextView().setText(globalVariable.getFormat2DecimalPlace().format(
					GlobalVariable.round(globalVariable.getRacun().getUkupno() + globalVariable.getRacun().getPorez(), 2)));
			paymentActivity.getPaymentDutyTextView().setText(globalVariable.getFormat2DecimalPlace().format(
					GlobalVariable.round(globalVariable.getRacun().getPorez(), 2)));
			
			paymentActivity.getPaymentTitleInformation().setText(paymentActivity.getResources().getString(R.string.titleMessageTotal) + " " +
					 												globalVariable.getFormat2DecimalPlace().format(
					 																GlobalVariable.round(
																									globalVariable.getRacun().getZaPlatiti() +
																									globalVariable.getRacun().getPorez(), 2)) +
					 												paymentActivity.getResources().getString(R.string.valute) + "  " +
					 												paymentActivity.getResources().getString(R.string.titleMessageNumberOfArticles) + 
					 												" " + globalVariable.getRacun().getListaDisplayArtikala().size());
		}
	}

	/**
	 * Ispis ostalih vrijednosti (koliko je uplaceno, ... i ostali podaci vezani uz aktualni prodajni dokument).<br>
	 */
	private void display(){
		
		// The remainder stored in the document is the absolute difference rounded to two places:
		// zaPlatiti 50.00 and ukupnoPlaceno 80.00 give -30.00, stored as 30.00, so the label, not
		// the sign, tells missing from remaining.
		globalVariable.getRacun().setOstatak(GlobalVariable.round((globalVariable.getRacun().getZaPlatiti() - 
																	globalVariable.getRacun().getUkupnoPlaceno()), 2));
		globalVariable.getRacun().setOstatak(Math.abs(globalVariable.getRacun().getOstatak()));
		
		// Editable documents of type 203 get an amount message; every other editable type shows
		// the document number instead.
		if(!globalVariable.getRacun().isDuplikat()){
			if (globalVariable.getRacun().getSaleType() == 203){
				String message;
				// Paid less than due: the message adds the missing amount, but only while the
				// amount to pay is positive.
				if (globalVariable.getRacun().getZaPlatiti() > globalVariable.getRacun().getUkupnoPlaceno()) {
					message = paymentActivity.getResources().getString(R.string.paymentSaleTotal).concat(" " +
							    globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getZaPlatiti()) +
							    " " + paymentActivity.getResources().getString(R.string.valute));
					if (globalVariable.getRacun().getZaPlatiti() > 0) {
						message = message.concat(" " + paymentActivity.getResources().getString(R.string.paymentMissing) + " "
	             				                   + globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getOstatak()) + " " +
	             				               paymentActivity.getResources().getString(R.string.valute));
					}
				} 
				else if (globalVariable.getRacun().getZaPlatiti() < globalVariable.getRacun().getUkupnoPlaceno()) {
					message = paymentActivity.getResources().getString(R.string.paymentSaleTotal).concat(" " +
				    	    	globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getZaPlatiti()) +
				    	        " " + paymentActivity.getResources().getString(R.string.valute));
					if (globalVariable.getRacun().getZaPlatiti() > 0) {
						message = message.concat(" " + paymentActivity.getResources().getString(R.string.paymentRemain) + " " +
				 				                 globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getOstatak()) + " " + 
				 				                 paymentActivity.getResources().getString(R.string.valute));
					}
				} 
				else {
					// Equal amounts give only the total, without a remainder part.
					message = paymentActivity.getResources().getString(R.string.paymentSaleTotal).concat(" " +
							globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getZaPlatiti()) +
							" " + paymentActivity.getResources().getString(R.string.valute));
				}
				
				paymentActivity.getPaymentMessageTextView().setText(message);
			}
			else{
				paymentActivity.getPaymentMessageTextView().setText(paymentActivity.getResources().getString(R.string.paymentEstimateNumber).trim() + " " +
															  				globalVariable.getRacun().getBroj());
			}
		}
		else{
			// Duplicates show a label chosen by sale type plus the document number; a sale type
			// not listed leaves the previous message text unchanged.
			switch (globalVariable.getRacun().getSaleType()) {
				case 200:
					paymentActivity.getPaymentMessageTextView().setText(paymentActivity.getResources().getString(R.string.paymentDoubleInvoice).trim() 
				   										     + " " + globalVariable.getRacun().getBroj());
					break;
				case 201:
				case 204:
				case 205:
				case 206:
				case 207:
					paymentActivity.getPaymentMessageTextView().setText(paymentActivity.getResources().getString(R.string.paymentDoubleEstimate).trim() 
														     + " " + globalVariable.getRacun().getBroj());
					break;
				case 202:
					paymentActivity.getPaymentMessageTextView().setText(paymentActivity.getResources().getString(R.string.paymentDoubleDeduction).trim() 
														     + " " + globalVariable.getRacun().getBroj());
					break;
				case 203:
					paymentActivity.getPaymentMessageTextView().setText(paymentActivity.getResources().getString(R.string.paymentDoubleBill).trim() 
				 											     + " " + globalVariable.getRacun().getBroj());
					break;
			}
		}
		
	}
	
	/**
	 * Sets the discount flag only on the in-memory document, with no database update, unlike
	 * updateUnconfirmedOrderDiscount.
	 */
	public void discount(boolean discount){
		
		globalVariable.getRacun().setDiscount(discount);
	}
	
	/**
     * Ponistavanje vrijednosti svih lokalnih varijabli u aktualnoj klasi.<br>
     */
    protected void resetLocalVariables(){
    	
    	// The confirm button text is chosen from the sale type of whatever document is current at
    	// the time of the call.
    	setConfirmButtonText(globalVariable.getRacun().getSaleType());
    	paymentActivity.getPaymentMessageTextView().setText("");
    	paymentActivity.getPaymentDiscountTextView().setText("0.00");
    	paymentActivity.getPaymentTotalTextView().setText("0.0");
    	paymentActivity.getPaymentForPayTextView().setText("0.00");
    	paymentActivity.getPaymentDutyTextView().setText("0.00");
    	paymentActivity.getPaymentPaymentPeriodTextView().setText("");
    	paymentActivity.getPaymentCustomerNameTextView().setText("");
    	paymentActivity.getPaymentCustomerDutyNumberTextView().setText("");
    	paymentActivity.getPaymentDiscountChekBox().setSelected(false);
    	paymentActivity.getPaymentDeliveryChekBox().setSelected(true);
    	paymentActivity.getPaymentRemarkEditText().setText("");
    	paymentActivity.getPaymentDeliveryPlaceEditText().setText("");
    	paymentActivity.getPaymentDeliveryLayout().setVisibility(LinearLayout.GONE);
    	paymentActivity.getPaymentDeliveryPlaceButton().setVisibility(Button.GONE);
    	paymentActivity.getPaymentDeliveryPlaceEditText().setVisibility(EditText.GONE);
    	paymentActivity.getPaymentDeliveryPlaceTextView().setVisibility(TextView.GONE);
    	// The spinner is moved to its first entry only when the spinner exists and the driver
    	// cache holds at least one row; setSelection on an empty adapter is avoided.
    	if(paymentActivity.getPaymentDriverSpinner() != null && globalVariable.getPaymentDriverArray() != null && 
    		globalVariable.getPaymentDriverArray().length > 0){
    			paymentActivity.getPaymentDriverSpinner().setSelection(0);
    	}
    	
    	// Payment types are reloaded into the current document; a failure here is only logged,
    	// with no pop-up, so the reset still completes.
    	try {
    		paymentActivity.getGlobalApplication().getSqlClass().paymentTypes(globalVariable.getRacun());
		} catch (SQLException e) {
			globalVariable.logException("PaymentControl.resetLocalVariables() [1]", e);
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.resetLocalVariables() [2]", e);
		}
    }
    
    /**
     * Postavljanje teksta dugmeta za potvrdu u zavisnosti od vrste prodaje.<br>
     * 
     * INPUT PARAMETERS:
     * @param saleType (int) - vrsta prodaje
     */
    public void setConfirmButtonText(int saleType){
    
    	// A sale type outside 200 to 207 leaves the button text as it was.
    	switch (saleType) {
    		case 200:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmInvoice));
    			break;
    		case 202:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmDeduction));
	            break;
    		case 201:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmOrder));
	            break;
    		case 204:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmKO));
	            break;
    		case 205:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmRM));
	            break;
    		case 206:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmIRM));
	            break;
    		case 207:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmZM));
	            break;
    		case 203:
    			paymentActivity.getConfirmedOrderButton().setText(paymentActivity.getResources().getString(R.string.paymentConfirmBill));
	            break;
    	}
    }
    
    /**
     * Popunjavanje liste vozaca.<br>
     */
    protected void setDriverList(){
		
		try {
			// Drivers are read from the database only while the cache in GlobalVariable is null;
			// later calls reuse the cached rows.
			if (globalVariable.getPaymentDriverArray() == null){
				globalVariable.setPaymentDriverArray(paymentActivity.getGlobalApplication().getSqlClass().getDriverList());
			}
			
			// Column 1 of each row is the name shown to the user; column 0 holds the id used by
			// setDriver and updateUnconfirmedOrderDriver, so spinner position i always matches row
			// i.
			String[] drivers = new String[globalVariable.getPaymentDriverArray().length];
			
			for(int i=0; i < drivers.length; i++){
				drivers[i] = globalVariable.getPaymentDriverArray()[i][1];
			}
			
			List<String> sisDrivers = new ArrayList<String>();
			
			for(int i=0; i < drivers.length; i++){
				sisDrivers.add(drivers[i]);
			}
			
	        // The payment_spinner resource is passed as the layout for the closed spinner item.
	        ArrayAdapter<String> driverAdapter = new ArrayAdapter<String>(paymentActivity, R.drawable.payment_spinner, sisDrivers);
	        
	        // Specify the layout to use when the list of choices appears
	        driverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	        // Replacing the adapter resets the spinner's items, so setDriver must run after this
	        // to select the document's driver.
	        paymentActivity.getPaymentDriverSpinner().setAdapter(driverAdapter);
			
		} catch (SQLException e) {
			globalVariable.logException("PaymentControl.setDriverList() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.setDriverList() [2]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
	}
    
    /**
	 * Promjena fleg-a za odobren / neodobren diskont na nezakljucenom prodajnom dokumentu.<br>
	 * 
	 * INPUT PARAMETERS:
	 * @param checked (boolean) - da li je diskont odobren
	 */
    public void updateUnconfirmedOrderDiscount(boolean checked){
    	
    	try {
    		// The flag is changed in memory before the database call, so if the update throws the
    		// document keeps the new value while the error is shown.
    		globalVariable.getRacun().setDiscount(checked);
    		paymentActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderDiscount();
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.updateUnconfirmedOrderDiscount() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
    }
    
    /**
	 * Promjena fleg-a za isporucenu / neisporucenu na nezakljucenom prodajnom dokumentu.<br>
	 * 
	 * INPUT PARAMETERS:
	 * @param checked (boolean) - da li je isporuka oznacena
	 */
    public void updateUnconfirmedOrderDelivery(boolean checked){
    	
    	try {
    		// Same pattern as the discount handler, for the delivery flag.
    		globalVariable.getRacun().setIsporuka(checked);
    		paymentActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderDelivery();
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.updateUnconfirmedOrderDiscount() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
    }
    
    /**
	 * Promjena fleg-a da li postoji udaljena lokacija isporuke na nezakljucenom dokumentu.<br>
	 * 
	 * INPUT PARAMETERS:
	 * @param checked (boolean) - da li je udaljena lokacija oznacena
	 */
    public void updateUnconfirmedOrderDistantLocation(boolean checked){
    	
    	try {
    		globalVariable.getRacun().setUdaljenaLokacija(checked);
    		paymentActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderDistantLocation();
    		// The note field is enabled or disabled only after the database update returns; if it
    		// throws, the field keeps its old state.
    		paymentActivity.getPaymentDistantLocationEditText().setEnabled(checked);
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.updateUnconfirmedOrderDistantLocation() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
    }
    
    /**
	 * Promjena odabranog vozaca na nezakljucenom dokumentu.<br>
	 * 
	 * INPUT PARAMETERS:
	 * @param positionSpinner (int) - pozicija odabranog vozaca u listi
	 */
    public void updateUnconfirmedOrderDriver(int positionSpinner){
    	
    	try {
			// Spinner position indexes the cached rows directly; column 0 is parsed with
			// Long.valueOf, so a non-numeric id or a position past the array end raises an
			// exception that is caught and shown.
			if(globalVariable.getPaymentDriverArray() != null && globalVariable.getPaymentDriverArray()[positionSpinner][0] != null){
		    	globalVariable.getRacun().setVozacId(Long.valueOf(globalVariable.getPaymentDriverArray()[positionSpinner][0]));
		    }
		    else{
		    	// A null cache or a null id in the chosen row clears the driver on the document.
		    	globalVariable.getRacun().setVozacId(null);
		    }
			
			// The driver change is written after the document field is set, whichever branch ran.
			paymentActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderDriver();
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.updateUnconfirmedOrderDriver() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
    }
    
    /**
     * Postavljanje vozaca.<br>
     */
    private void setDriver(){
		
		try {
			// Statuses 102 and 103 show the driver as read-only text; statuses 100 and 101 show
			// the editable spinner; any other status changes neither view.
			if (globalVariable.getRacun().getStatusNarudzbe() == 102 || 
				globalVariable.getRacun().getStatusNarudzbe() == 103){
				paymentActivity.getPaymentDriverSpinner().setVisibility(Spinner.GONE);
				paymentActivity.getPaymentDriverReadOnlyTextView().setVisibility(TextView.VISIBLE);
				// No driver on the document gives empty text; otherwise the name is looked up by
				// id.
				if(globalVariable.getRacun().getVozacId() == null){
					paymentActivity.getPaymentDriverReadOnlyTextView().setText("");
		        }
				else if (globalVariable.getPaymentDriverArray() != null && globalVariable.getPaymentDriverArray().length > 0){
					// The search starts at row 1, so row 0 is never matched; ids are compared as
					// strings, so vozacId 15 matches a row whose column 0 is "15". With no match
					// the text view keeps its previous text.
					for(int i=1; i < globalVariable.getPaymentDriverArray().length; i++){
						if(globalVariable.getPaymentDriverArray()[i][0] != null && 
								String.valueOf(globalVariable.getRacun().getVozacId()).equals(globalVariable.getPaymentDriverArray()[i][0])){
							paymentActivity.getPaymentDriverReadOnlyTextView().setText(globalVariable.getPaymentDriverArray()[i][1]);
				        	break;
						}
					}
			    }
			}
			else if (globalVariable.getRacun().getStatusNarudzbe() == 100 || 
					globalVariable.getRacun().getStatusNarudzbe() == 101){
				paymentActivity.getPaymentDriverSpinner().setVisibility(Spinner.VISIBLE);
		        paymentActivity.getPaymentDriverReadOnlyTextView().setVisibility(TextView.GONE);
		        if(globalVariable.getRacun().getVozacId() == null){
		        	// No driver selects spinner position 0.
		        	paymentActivity.getPaymentDriverSpinner().setSelection(0);
		        }
		        else{
		        	if (globalVariable.getPaymentDriverArray() != null && globalVariable.getPaymentDriverArray().length > 0){
			        	// Spinner position equals the matched row index because setDriverList adds
			        	// names in row order; with no match the current selection stays.
			        	for(int i=1; i < globalVariable.getPaymentDriverArray().length; i++){
			        		if(globalVariable.getPaymentDriverArray()[i][0] != null && 
			        			String.valueOf(globalVariable.getRacun().getVozacId()).equals(globalVariable.getPaymentDriverArray()[i][0])){
			        				paymentActivity.getPaymentDriverSpinner().setSelection(i);
			        				break;
			        		}
				        }
			        }
		        }
			}
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.setDriver() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
	}
    
    /**
     * Provjera da li je aktualni kupac fiktivni kupac (samo za firmu 26).<br>
     * 
     * @return isFictionCustomer (boolean) - da li je aktualni kupac fiktivni kupac
     */
    private boolean isDeliveryPlace(){
    	
    	// Stays false unless the lookup below runs and returns true, including when it throws.
    	boolean isFictionCustomer = false;
    	
    	try {
    		// Only company 26 with a valid customer asks the database whether the customer code
    		// belongs to a fictitious customer.
    		if (globalVariable.getFirma() == 26 && globalVariable.getRacun().getCustomer().isValid()){
    			isFictionCustomer = paymentActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(
					                                                    				globalVariable.getRacun().getCustomer().getCode());
    		}
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.isDeliveryPlace() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
		
		return isFictionCustomer;
    }
    
    /**
     * Odabir layout-a u zavisnosti od statusa aktualne narudzbe.<br>
     * 
     * INPUT PARAMETERS:
     * @param saleStatus (int) - konstanta koja definise status aktualne narudzbe
     */
    public void setButtonLayoutVisibility(int saleStatus){
    	
    	// Exactly one of the three button layouts ends up visible for every status; any status
    	// other than 101, 102 or 103 gets the same layout as 100.
    	if (saleStatus == 100){
			paymentActivity.getUnconfirmedOrderLayout().setVisibility(LinearLayout.VISIBLE);
			paymentActivity.getUnconfirmedOrderDoneLayout().setVisibility(LinearLayout.GONE);
			paymentActivity.getConfirmedOrderLayout().setVisibility(LinearLayout.GONE);
		}
		else if (saleStatus == 101){
			paymentActivity.getUnconfirmedOrderLayout().setVisibility(LinearLayout.GONE);
			paymentActivity.getUnconfirmedOrderDoneLayout().setVisibility(LinearLayout.VISIBLE);
			paymentActivity.getConfirmedOrderLayout().setVisibility(LinearLayout.GONE);
		}
		else if (saleStatus == 102 || saleStatus == 103){
			paymentActivity.getUnconfirmedOrderLayout().setVisibility(LinearLayout.GONE);
			paymentActivity.getUnconfirmedOrderDoneLayout().setVisibility(LinearLayout.GONE);
			paymentActivity.getConfirmedOrderLayout().setVisibility(LinearLayout.VISIBLE);
		}
		else{
			paymentActivity.getUnconfirmedOrderLayout().setVisibility(LinearLayout.VISIBLE);
			paymentActivity.getUnconfirmedOrderDoneLayout().setVisibility(LinearLayout.GONE);
			paymentActivity.getConfirmedOrderLayout().setVisibility(LinearLayout.GONE);
		}
    }
    
    /**
	 * Zakljucivanje nepotvrdjene narudzbe.<br>
	 */
	public void unconfirmedOrderDone()
	{		
		try
		{				
			String remark;
			// A null remark becomes an empty string so the checks below and the database call get
			// a non-null value.
			if(paymentActivity.getPaymentRemarkEditText().getText() == null){
				remark = "";				
			}
			else{
				remark = paymentActivity.getPaymentRemarkEditText().getText().toString();
			}
			
			// The distant-location note is read only while that flag is set; otherwise an empty
			// note is sent.
			String distantLocationRemark = "";
			if(globalVariable.getRacun().isUdaljenaLokacija()){
				if(paymentActivity.getPaymentDistantLocationEditText().getText() == null){
					distantLocationRemark = "";				
				}
				else{
					distantLocationRemark = paymentActivity.getPaymentDistantLocationEditText().getText().toString();
				}
			}
			
			boolean isErrorMessage = false;
			String errorMessage = "";
			
			// Each failing check below replaces errorMessage, so when several fail the pop-up
			// shows only the last one.
			if(globalVariable.getFirma() == 26 && paymentActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(
																									globalVariable.getRacun().getCustomer().getCode()) && 
					!globalVariable.getRacun().getKupacIsporuke().isValid()){
				isErrorMessage = true;
				errorMessage = paymentActivity.getResources().getString(R.string.message88);
			}
		    
			// A discounted document needs a non-empty remark.
			if (globalVariable.getRacun().isDiscount() && (remark == null || 
		    	(remark != null && remark.length() == 0))) {
		    	isErrorMessage = true;
		    	errorMessage = paymentActivity.getResources().getString(R.string.message80);
			}
			
			if (globalVariable.getRacun().isUdaljenaLokacija() && (distantLocationRemark == null || 
			    	(distantLocationRemark != null && distantLocationRemark.length() == 0))) {
			    	isErrorMessage = true;
			    	errorMessage = paymentActivity.getResources().getString(R.string.message97);
			}
			
			if (!isErrorMessage){			
				// The database call runs only after all checks pass; a non-empty returned string
				// is treated as the error and shown.
				errorMessage = paymentActivity.getGlobalApplication().getSqlClass().setUnconfirmedOrderDone(remark, distantLocationRemark);
				if (errorMessage != null && errorMessage.length() > 0){
					isErrorMessage = true;
				}
				else{
					isErrorMessage = false;
				}
			}
			
			if(isErrorMessage){
				paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), errorMessage);
			}
			else{
				// Sale type is read before globalVariable.resetLocalVariables() so the navigation
				// below does not depend on what that reset leaves in the document.
				int saleType = globalVariable.getRacun().getSaleType();
				
				// The activity is marked inactive before the next screen is started.
				paymentActivity.setActivityActive(false);
				
				globalVariable.resetLocalVariables();
				
				// Types 200, 201 and 204 to 207 return to the lists screen, 203 returns to the
				// sale screen; any other type starts nothing but the local reset still runs.
				if (saleType == 201 || saleType == 204 || saleType == 205 || saleType == 206 || 
						saleType == 207 || saleType == 200){
				
					// FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target screen come
					// to the front and removes the activities above it from the back stack.
					paymentActivity.getListsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	paymentActivity.startActivity(paymentActivity.getListsIntent());
				}
				else if (saleType == 203){
					
					paymentActivity.getSaleIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					paymentActivity.startActivity(paymentActivity.getSaleIntent());
				}
				
				// This screen's views are cleared last, with the confirm button text taken from
				// the document current after the global reset.
				resetLocalVariables();
			}
		}
		catch (Exception e)
		{
			globalVariable.logException("PaymentControl.unconfirmedOrderDone() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
	    }
	}
	
	/**
	 * Potvrdjivanje narudzbe.<br>
	 */
	public void confirmedOrder(){

		try {
			
			boolean isErrorMessage = false;
			String errorMessage = "";
			
			// The GPS proximity check applies only to company 24 with GPS and GPS ordering
			// enabled, a document not marked as distant, and a positive distance threshold.
			if(globalVariable.getFirma() == 24 &&
					globalVariable.isGpsEnabled() && 
			        globalVariable.isGpsOrderEnabled() && 
			        !globalVariable.getRacun().isUdaljenaLokacija() && 
			        globalVariable.getDistantLocationMeters() > 0){
			    	// A customer with no location, or with latitude or longitude exactly 0, cannot
			    	// be checked and fails with message102.
			    	if (globalVariable.getRacun().getCustomer().getLocation() == null || 
			    		(globalVariable.getRacun().getCustomer().getLocation() != null && 
			    		 (globalVariable.getRacun().getCustomer().getLocation().getLatitude() == 0 || 
			    		 globalVariable.getRacun().getCustomer().getLocation().getLongitude() == 0))){
			    	
			    		isErrorMessage = true;
			    		errorMessage = paymentActivity.getResources().getString(R.string.message102);
			    	}
			    	else if (globalVariable.isDefaultGPSLocation() || 
			    			globalVariable.getLastKnownLocation() == null || 
			    			globalVariable.getLastKnownLocation().distanceTo(globalVariable.getRacun().getCustomer().getLocation()) 
			    			>= globalVariable.getDistantLocationMeters()){
			    			isErrorMessage = true;
				    		errorMessage = paymentActivity.getResources().getString(R.string.message96) 
				    						+ globalVariable.getDistantLocationMeters()
				    						+ paymentActivity.getResources().getString(R.string.message98)
				    						+ ((globalVariable.getLastKnownLocation() != null && !globalVariable.isDefaultGPSLocation())?
				    							globalVariable.getLastKnownLocation().distanceTo(
				    								globalVariable.getRacun().getCustomer().getLocation()) +
				    												paymentActivity.getResources().getString(R.string.message99) :
			    									paymentActivity.getResources().getString(R.string.message100));
			    	}
			    }
			
			// Company 26 with a fictitious customer must have a valid delivery customer chosen.
			if(globalVariable.getFirma() == 26 && paymentActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(
					globalVariable.getRacun().getCustomer().getCode()) && 
					!globalVariable.getRacun().getKupacIsporuke().isValid()){
				isErrorMessage = true;
				errorMessage = paymentActivity.getResources().getString(R.string.message88);
			}
			
			// Sale type 207 requires an expiry date on every displayed article.
			if(globalVariable.getRacun().getSaleType() == 207){
				if(!provjeriDatumIsteka()){
					isErrorMessage = true;
					errorMessage = paymentActivity.getResources().getString(R.string.message101);
				}
			}
			
			//segment koda koji vrsi provjeru popunjenosti polja za udaljenu lokaciju
			String distantLocationRemark = "";
			// Note is read only while the distant-location flag is set, as in
			// unconfirmedOrderDone.
			if(globalVariable.getRacun().isUdaljenaLokacija()){
				if(paymentActivity.getPaymentDistantLocationEditText().getText() == null){
					distantLocationRemark = "";				
				}
				else{
					distantLocationRemark = paymentActivity.getPaymentDistantLocationEditText().getText().toString();
				}
			}
			
			
			//segment koda koji vrsi provjeru popunjenosti komentara za diskontirani prodajni dokument
			String remark;
			if(paymentActivity.getPaymentRemarkEditText().getText() == null){
				remark = "";				
			}
			else{
				remark = paymentActivity.getPaymentRemarkEditText().getText().toString();
			}
			
			// Unlike the other checks, the two discount checks append to errorMessage with a "; "
			// separator, so a missing remark and an exceeded limit are both reported.
			if (globalVariable.getRacun().isDiscount()) {
		    	if (remark == null || (remark != null && remark.length() == 0)) {
		    		isErrorMessage = true;
		    		errorMessage += "; " + paymentActivity.getResources().getString(R.string.message80);
		    	}
		    	// The discount limit compares the absolute total, so a total of -1200 against a
		    	// maximum of 1000 fails the same way as +1200.
		    	if (globalVariable.isDiskontOrderPriceLimitEnabled() && Math.abs(globalVariable.getRacun().getUkupno()) > 
		    											    globalVariable.getMaxDiskontOrderPrice()){
		    		isErrorMessage = true;
		    		errorMessage += "; " + paymentActivity.getResources().getString(R.string.message89) + " " + 
		    							globalVariable.getMaxDiskontOrderPrice() + " " + 
		    							paymentActivity.getResources().getString(R.string.message83);
		    	}
			}
			
			// This check replaces the message, dropping any discount messages collected above.
			if (globalVariable.getRacun().isUdaljenaLokacija() && (distantLocationRemark == null || 
				    	(distantLocationRemark != null && distantLocationRemark.length() == 0))) {
				    	isErrorMessage = true;
				    	errorMessage = paymentActivity.getResources().getString(R.string.message97);
			}
			
			//provjera limita narudzbe kupca
			if ((globalVariable.getRacun().getSaleType() == 201 || 
					globalVariable.getRacun().getSaleType() == 204) && 
					!globalVariable.getRacun().isDiscount() && 
					globalVariable.getRacun().getCustomer().getOrderLimit() != null && 
					globalVariable.getRacun().getCustomer().getOrderLimit() < 
					Math.abs(globalVariable.getRacun().getUkupno())){
						isErrorMessage = true;
						errorMessage = paymentActivity.getResources().getString(R.string.message86) + 
						   (globalVariable.getRacun().getCustomer().getOrderLimit() < 0 ? 0 : 
					    	   	GlobalVariable.round(globalVariable.getRacun().getCustomer().getOrderLimit(), 2)) +
						    " " + paymentActivity.getResources().getString(R.string.message83);
			}

		    if (!isErrorMessage){
		    	// Persisting happens only when every check passed; a non-empty returned string
		    	// counts as failure.
		    	errorMessage = paymentActivity.getGlobalApplication().getSqlClass().setConfirmedOrder(remark, distantLocationRemark);
		    	if (errorMessage != null && errorMessage.length() > 0){
					isErrorMessage = true;
				}
				else{
					isErrorMessage = false;
				}
		    }
		    
		    if(isErrorMessage){
				paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), errorMessage);
			}
			else{
				int saleType = globalVariable.getRacun().getSaleType();
				
				paymentActivity.setActivityActive(false);
				
				//azuriranje ukupnog duga kupca
				if (globalVariable.isCustomerLimit() && !globalVariable.getRacun().isDiscount()) {
					try {
						paymentActivity.getGlobalApplication().getSqlClass().updateKupacUkpuniDug(globalVariable.getRacun());
					} catch (Exception e){
						globalVariable.logException("PaymentControl.confirmedOrder() [3]", e);
						paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), 
														 paymentActivity.getResources().getString(R.string.error04) + ": " + 
														 					globalVariable.getRacun().getBroj() + ")!" +
														 "\n" + paymentActivity.getResources().getString(R.string.message87));
					}
				}
				
				//evidentiranje gps lokacije
				if (globalVariable.isGpsEnabled()){
			    	try {
			    	    String locationForUpdate = globalVariable.getDefaultLocation();
			    		if (!globalVariable.isDefaultGPSLocation() && globalVariable.getLastKnownLocation() != null){
		    				// A fix older than the refresh period counts as old: with a 5-minute
		    				// period the cut-off is 300000 ms, so a 7-minute-old fix stores the
		    				// old-location value, a 2-minute-old one the new-location value.
		    				long diff = System.currentTimeMillis() - globalVariable.getLastKnownLocation().getTime();
		    				if (diff > (globalVariable.getVrijemeOsvjezavanjaLokacije() * 60000)){
		    					locationForUpdate = globalVariable.getOldLocation();
		    				}
			    			else{
			    				locationForUpdate = globalVariable.getNewLocation();
			    			}
		    			}
		    			else if (globalVariable.getLastKnownLocation() != null){
		    				// With the default position and a fix present, the fix's time is set
		    				// to now before it is stored.
		    				globalVariable.getLastKnownLocation().setTime(System.currentTimeMillis());
		    			}
			    	    
			    		// The stored row links the fix and the chosen location value to the GPS
			    		// order setting and the confirmed document id.
			    		paymentActivity.getGlobalApplication().getSqlClass().insertGPSLocation(globalVariable.getLastKnownLocation(), locationForUpdate, 
			    																		   globalVariable.getGpsNarudzba(), globalVariable.getRacun().getRacunId());
			    	} catch (Exception e) {
						globalVariable.logException("PaymentControl.confirmedOrder() [1]", e);
			    	}
				}
			    
			    // Same closing order as unconfirmedOrderDone: global reset, navigation by the
			    // saved sale type, then local reset.
			    globalVariable.resetLocalVariables();
			    
			    if (saleType == 201 || saleType == 204 || saleType == 205 || saleType == 206 || 
						saleType == 207 || saleType == 200){
				
					paymentActivity.getListsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	paymentActivity.startActivity(paymentActivity.getListsIntent());
				}
				else if (saleType == 203){
					
					paymentActivity.getSaleIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					paymentActivity.startActivity(paymentActivity.getSaleIntent());
				}
			    
			    resetLocalVariables();
			}
		} catch (Exception e) {
			globalVariable.logException("PaymentControl.confirmedOrder() [2]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
		}
	}

	/**
	 * Priprema za novi prodajni dokument.<br>
	 */
	public void newDocument()
	{
		try
		{
			String remark;
			if(paymentActivity.getPaymentRemarkEditText().getText() == null){
				remark = "";				
			}
			else{
				remark = paymentActivity.getPaymentRemarkEditText().getText().toString();
			}
			
			// Only the remark is saved here, with none of the checks done before confirming; a
			// non-empty returned string is shown as the error and the screen stays.
			String errorMessage = paymentActivity.getGlobalApplication().getSqlClass().updateOrderRemark(remark);

			if (errorMessage != null && errorMessage.length() > 0){
				paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), errorMessage);
			}
			else{
				int saleType = globalVariable.getRacun().getSaleType();
				
				paymentActivity.setActivityActive(false);
				
				globalVariable.resetLocalVariables();
				
				// Navigation matches unconfirmedOrderDone and confirmedOrder for the same sale
				// types.
				if (saleType == 201 || saleType == 204 || saleType == 205 || saleType == 206 || 
						saleType == 207 || saleType == 200){
				
					paymentActivity.getListsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	paymentActivity.startActivity(paymentActivity.getListsIntent());
				}
				else if (saleType == 203){
					
					paymentActivity.getSaleIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					paymentActivity.startActivity(paymentActivity.getSaleIntent());
				}
				
				resetLocalVariables();
			}
		}
		catch (Exception e)
		{
			globalVariable.logException("PaymentControl.newDocument() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
	    }
	}
	
	/**
	 * Provjerava da li je datum isteka popunjen za sve artikle.<br>
	 */
	private boolean provjeriDatumIsteka(){

		try {
			// Each display entry is cast to Artikal; the first one with a null expiry date ends
			// the check with false.
			for(int i=0; i<(globalVariable.getRacun().getListaDisplayArtikala().size()); i++){
				if(((Artikal) globalVariable.getRacun().getListaDisplayArtikala().get(i)).getDatumIsteka() == null){
					return false;
				}
			}
			
			// An empty article list passes, since no entry can fail.
			return true;
		} catch (Exception e) {
			// Any exception, such as an entry that is not an Artikal, is shown and counts as a
			// failed check, so confirmedOrder reports message101.
			globalVariable.logException("PaymentControl.provjeriDatumIsteka() [1]", e);
			paymentActivity.showPopUpMessage(paymentActivity.getResources().getString(R.string.error), e.getMessage());
			return false;
		}
	}
}
